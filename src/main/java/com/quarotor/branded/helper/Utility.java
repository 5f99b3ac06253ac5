package com.quarotor.branded.helper;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.quarotor.branded.activity.MainActivity;

public class Utility {

    public static int pixelsFromDP(Context context, float dp) {
        // Scales by the display density and rounds: 10 dp at density 1.5 gives 15 px, and 3 dp at
        // 1.5 gives 4.5, which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isCarUiMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
    }

    /** Opens the section an app:// link names; a link it does not know changes nothing. */
    public static void deepLink(String url, String title, MainActivity mainActivity, Bundle extras) {
        // Exact string match, so a null url throws here instead of being ignored.
        if (url.equals("app://listenlive")) {
            mainActivity.setTitle("Listen Live");
        } else if (url.equals("app://podcasts")) {
            mainActivity.setTitle("Podcasts");
        }
    }
}
