package com.quarotor.branded.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.quarotor.branded.ListenLiveWidgetFragment;

/**
 * The launcher screen with the listen-now bar. Its sections' screens are not in this code: a deep
 * link into one (Utility.deepLink) shows as the section's title.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ListenLiveWidgetFragment()).commit();
        }
    }
}
