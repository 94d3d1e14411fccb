/* Stand-in for the GDT ad SDK, which no registry serves: it initialises, but never serves an ad. */
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    /**
     * Empty here, unlike the real initialisation.
     */
    public static void init(Context context, String appId) {
    }
}
