package com.quarotor.branded;

import android.widget.TextView;

import com.quarotor.branded.activity.MainActivity;
import com.quarotor.branded.model.OnAir;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start under Robolectric, its host here (not a test): launches MainActivity and prints
 * what the listen-now bar shows. -DonAir="Show name" stores that on-air show first.
 */
public class Start extends AppTestBase {

    @Test
    public void start() {
        if (System.getProperty("onAir") != null) {
            store(new OnAir(System.getProperty("onAir"), false));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Listen-now bar: " + ((TextView) activity.findViewById(R.id.listenNowButton)).getText()
                + " | " + ((TextView) activity.findViewById(R.id.onAirTextView)).getText());
    }
}
