/* Stand-in for the TT ad SDK, which no registry serves: it initialises, but never serves an ad. */
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTSplashAd {
    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdSkip();

        void onAdShow(View view, int type);

        void onAdTimeOver();
    }

    View getSplashView();

    void setSplashInteractionListener(AdInteractionListener listener);
}
