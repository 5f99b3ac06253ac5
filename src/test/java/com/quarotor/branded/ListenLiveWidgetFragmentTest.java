/*
 * Checks the listen-now bar that MainActivity adds: its button label, icon and on-air text for
 * each mix of stored OnAir row and current player. It also checks what a click on the button or on
 * the whole bar sends or opens. Sections the bar opens show up only as the activity title.
 */
package com.quarotor.branded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarotor.branded.activity.MainActivity;
import com.quarotor.branded.helper.Utility;
import com.quarotor.branded.model.OnAir;
import com.quarotor.branded.model.Podcast;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class ListenLiveWidgetFragmentTest extends AppTestBase {

    private MainActivity activity;
    private Button button;
    private TextView onAirText;
    private View bar;

    /**
     * Builds the activity fresh, so the bar reads whatever state was stored or set on the
     * application beforehand.
     */
    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        button = activity.findViewById(R.id.listenNowButton);
        onAirText = activity.findViewById(R.id.onAirTextView);
        bar = activity.findViewById(R.id.listenLiveWidgetView);
    }

    /** "play" or "pause", told apart by the icon bitmap's colour (play is green, pause orange). */
    private String icon() {
        // Index 2 is the button's right-hand compound drawable; the colour of one pixel decides,
        // with green above red meaning play.
        int pixel = ((BitmapDrawable) button.getCompoundDrawables()[2]).getBitmap().getPixel(5, 6);
        return Color.green(pixel) > Color.red(pixel) ? "play" : "pause";
    }

    private String title() {
        return activity.getTitle().toString();
    }

    @Test
    public void mainActivityStartsWithTheBar() {
        start();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ListenLiveWidgetFragment);
        assertTrue(button.isShown() && onAirText.isShown());
    }

    @Test
    public void nothingPlayedYetOffersTheOnAirShow() {
        store(new OnAir("Morning Show", false));
        start();
        assertEquals("LISTEN NOW", button.getText().toString());
        assertEquals("play", icon());
        assertEquals("MORNING SHOW", onAirText.getText().toString());
        bar.performClick();
        assertEquals("Listen Live", title());
    }

    @Test
    public void onDemandOffersPodcasts() {
        store(new OnAir("Morning Show", true));
        start();
        assertEquals("RADIO ON DEMAND", onAirText.getText().toString());
        button.performClick();
        assertEquals("Podcasts", title());
    }

    @Test
    public void withoutAnOnAirRowTheBarOpensNothing() {
        start();
        // performClick returns false because the bar has no click listener, and the title stays
        // the app's label.
        assertFalse(bar.performClick());
        assertEquals("Branded", title());
    }

    @Test
    public void livePlayerBarStartsAndStopsTheStream() {
        store(new OnAir("Morning Show", false));
        app().setCurrentPlayer(BrandedApplication.PlayerType.LISTENLIVE);
        app().setPlaying(true);
        start();
        assertEquals("NOW PLAYING", button.getText().toString());
        assertEquals("pause", icon());
        assertEquals("MORNING SHOW", onAirText.getText().toString());

        // The icon flips to play at once, before any service answers; the playing flag is then
        // cleared by hand because no service runs here.
        button.performClick();
        assertEquals("StreamService STOP", nextCommand());
        assertEquals("play", icon());
        app().setPlaying(false);
        button.performClick();
        assertEquals("StreamService PLAY", nextCommand());
        bar.performClick();
        assertEquals("Listen Live", title());
    }

    @Test
    public void livePlayerOnDemandFallsBackToListenNow() {
        store(new OnAir("Morning Show", true));
        app().setCurrentPlayer(BrandedApplication.PlayerType.LISTENLIVE);
        start();
        assertEquals("LISTEN NOW", button.getText().toString());
        assertEquals("RADIO ON DEMAND", onAirText.getText().toString());
    }

    @Test
    public void podcastPlayerBarPlaysTheSelectedPodcast() {
        store(new Podcast("p1", "http://localhost/ep4.mp3", "Ep 4", "Morning", "pl1"));
        app().setSelectedPodcastURL("http://localhost/ep4.mp3");
        app().setCurrentPlayer(BrandedApplication.PlayerType.PODCASTS);
        start();
        assertEquals("NOW PLAYING", button.getText().toString());
        assertEquals("MORNING: EP 4", onAirText.getText().toString());

        button.performClick();
        assertEquals("PodcastService PLAY", nextCommand());
        assertEquals(List.of("podcast action=play show=Morning title=Ep 4",
                "audio_playback show=Morning source=listen now bar title=Ep 4"), events());
        bar.performClick();
        assertEquals("Podcasts", title());
    }

    @Test
    public void podcastPlayerBarWithoutSelectionDoesNothing() {
        store(new Podcast("p1", "http://localhost/ep4.mp3", "Ep 4", "", "pl1"));
        app().setSelectedPodcastURL("http://localhost/ep4.mp3");
        app().setCurrentPlayer(BrandedApplication.PlayerType.PODCASTS);
        app().setPlaying(true);
        start();
        assertEquals("EP 4", onAirText.getText().toString());

        app().setSelectedPodcastURL(null);
        button.performClick();
        assertNull(nextCommand());
        assertTrue(events().isEmpty());
    }

    @Test
    public void deepLinksOpenTheirSection() {
        start();
        Utility.deepLink("app://unknown", "", activity, null);
        assertEquals("Branded", title());
        Utility.deepLink("app://podcasts", "", activity, null);
        assertEquals("Podcasts", title());
        Utility.deepLink("app://listenlive", "", activity, null);
        assertEquals("Listen Live", title());
    }
}
