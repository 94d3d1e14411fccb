/*
 * Inflates access_permission and wires its one button; the fragment keeps no state and reads
 * nothing back after the user returns.
 */
package com.lorvidor.cleaneveryday.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lorvidor.cleaneveryday.R;

/**
 * Shown while the app has no notification access: sends the user to the system's
 * notification-listener setting.
 */
public class AcccessPermissionFragment extends Fragment {

    /**
     * Takes no arguments, so every instance is the same.
     */
    public static AcccessPermissionFragment newInstance() {
        return new AcccessPermissionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.access_permission, container, false);
        view.findViewById(R.id.btn_open_access).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the user grants access there, the system connects NotificationCleanService,
                // and its getInstance then stops returning null.
                startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            }
        });
        return view;
    }
}
