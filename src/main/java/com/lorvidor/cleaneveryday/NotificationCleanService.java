/*
 * Publishes the listener in a static field while the system has it connected, so other code can
 * reach its notifications without binding to it.
 */
package com.lorvidor.cleaneveryday;

import android.service.notification.NotificationListenerService;

/**
 * The notification listener the user grants access to; while the system keeps it connected,
 * NotificationManagerFragment lists and clears the notifications it holds.
 */
public class NotificationCleanService extends NotificationListenerService {
    private static NotificationCleanService instance;

    /**
     * The connected listener, or null while none is.
     */
    public static NotificationCleanService getInstance() {
        return instance;
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        // Set only between the connect and disconnect callbacks; callers must check for null
        // before each use.
        instance = this;
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        instance = null;
    }
}
