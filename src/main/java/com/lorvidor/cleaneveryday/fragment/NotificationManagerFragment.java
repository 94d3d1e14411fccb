/*
 * Shows the device's clearable notifications, read once from the NotificationCleanService instance
 * when the view is created, with one text row each in a list. The rows list is filled in
 * onCreateView and read again in onClick. There the service cancels everything, and the size of
 * rows becomes the count passed to CleanOverFragment. When no service instance exists, the list
 * stays empty and the empty view shows.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.app.Notification;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lorvidor.cleaneveryday.NotificationCleanService;
import com.lorvidor.cleaneveryday.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the clearable notifications the app's listener holds; 清理 clears them and shows the
 * result page with their count.
 */
public class NotificationManagerFragment extends Fragment implements View.OnClickListener {
    /**
     * Filled by onCreateView; its size is the number reported as cleaned.
     */
    private List<String> rows = new ArrayList<>();

    public static NotificationManagerFragment newInstance() {
        return new NotificationManagerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_manager, container, false);
        NotificationCleanService service = NotificationCleanService.getInstance();
        if (service != null) {
            PackageManager pm = getActivity().getPackageManager();
            for (StatusBarNotification sbn : service.getActiveNotifications()) {
                // Ongoing, non-clearable notifications are neither listed nor counted.
                if (!sbn.isClearable()) {
                    continue;
                }
                CharSequence app;
                try {
                    // Label of the posting app; a package the manager can't resolve shows its
                    // package name instead.
                    app = pm.getApplicationLabel(pm.getApplicationInfo(sbn.getPackageName(), 0));
                } catch (PackageManager.NameNotFoundException e) {
                    app = sbn.getPackageName();
                }
                // The title, else the text, else the app alone
                CharSequence title = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
                if (title == null) {
                    title = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
                }
                // Example: app "Mail" with title "Meeting" gives "Mail  Meeting"; with neither a
                // title nor a text, just "Mail".
                rows.add(title == null ? app.toString() : app + "  " + title);
            }
        }
        ListView list = view.findViewById(R.id.notification_list);
        list.setEmptyView(view.findViewById(R.id.notification_empty));
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        view.findViewById(R.id.btn_clean_notification).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        NotificationCleanService service = NotificationCleanService.getInstance();
        if (service != null) {
            // The count shown next comes from rows, not from what this call actually removed.
            service.cancelAllNotifications();
        }
        // Replaces this fragment in its own container; the second argument names the page the
        // result came from.
        getFragmentManager().beginTransaction()
                .replace(getId(), CleanOverFragment.newInstance((long) rows.size(), "NotificationManagerFragment"), "cleanover")
                .commit();
    }
}
