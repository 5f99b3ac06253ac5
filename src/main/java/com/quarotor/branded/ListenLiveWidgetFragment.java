/*
 * A player bar fragment with one button and a scrolling label, rebuilt on every resume from the
 * application's current player state. Each resume picks one of three setups: podcast playback,
 * live stream playback, or a default state read from the first OnAir row in the default Realm.
 * Button taps either toggle playback by sending play or stop intents to the stream or podcast
 * service, or navigate by app deep link. Taps elsewhere on the bar always navigate. Play and pause
 * icons are rebuilt from bitmaps, then scaled and tinted, each time the shown state changes.
 */
package com.quarotor.branded;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.quarotor.branded.activity.MainActivity;
import com.quarotor.branded.helper.Analytics;
import com.quarotor.branded.helper.Utility;
import com.quarotor.branded.model.GenericPodcast;
import com.quarotor.branded.model.OnAir;
import com.quarotor.branded.service.PodcastService;
import com.quarotor.branded.service.StreamService;

import io.realm.Realm;

public class ListenLiveWidgetFragment extends Fragment {

    /**
     * Set in onCreateView; every setup method writes to these views, so none of them may run
     * before the view is created.
     */
    private View parentView;
    private Button listenNowButton;
    private TextView onAirTextView;
    private RelativeLayout listenLiveWidgetView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_listen_live_widget, container, false);
        listenNowButton = parentView.findViewById(R.id.listenNowButton);
        onAirTextView = parentView.findViewById(R.id.onAirTextView);
        // A TextView scrolls a marquee only while it is selected, so this turns scrolling on for a
        // label whose layout asks for marquee ellipsizing.
        onAirTextView.setSelected(true);
        listenLiveWidgetView = parentView.findViewById(R.id.listenLiveWidgetView);
        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Setup runs here rather than in onCreateView so the bar picks up player changes made
        // while the fragment was not visible.
        setupButtonState();
    }

    private void setupButtonState() {
        // A null player gives the default setup, PODCASTS gives the podcast setup, and any other
        // player type gives the live setup.
        if (BrandedApplication.getContext().getCurrentPlayer() != null) {
            if (BrandedApplication.getContext().getCurrentPlayer() == BrandedApplication.PlayerType.PODCASTS) {
                setupPodcastsButton();
            } else {
                setupListenLiveButton();
            }
        } else {
            setupDefaultButton();
        }
    }

    private void setupDefaultButton() {
        // Each setup opens its own Realm instance and closes it at the end. Any value a listener
        // needs later must be copied out of the row before that close.
        Realm realmOnAir = Realm.getDefaultInstance();

        final OnAir onAirInfo = realmOnAir.where(OnAir.class).findFirst();

        // With no OnAir row, nothing on the bar is changed, so the button keeps whatever text and
        // listeners it already had.
        if (onAirInfo != null && onAirInfo.isValid()) {
            listenNowButton.setText(getString(R.string.listen_now));
            setPlayImage();

            // An on-demand row shows a fixed string in place of the show name.
            if (onAirInfo.isGoToOnDemand()) {
                onAirTextView.setText(getString(R.string.on_air_show_radio_on_demand));
            } else {
                onAirTextView.setText(onAirInfo.getName().toUpperCase());
            }

            // Read now: the row can't be read once realmOnAir closes below.
            final boolean goToOnDemand = onAirInfo.isGoToOnDemand();

            // In the default state, both the button and the bar only navigate. Neither one starts
            // playback.
            listenNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (goToOnDemand) {
                        goPodcasts();
                    } else {
                        goListenLive();
                    }
                }
            });

            listenLiveWidgetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (goToOnDemand) {
                        goPodcasts();
                    } else {
                        goListenLive();
                    }
                }
            });
        }

        realmOnAir.close();
    }

    private void setupListenLiveButton() {
        Realm realmOnAir = Realm.getDefaultInstance();

        final OnAir onAirInfo = realmOnAir.where(OnAir.class).findFirst();

        if (onAirInfo != null && onAirInfo.isValid()) {
            // An on-demand row makes the live setup fall back to the default setup. That opens a
            // second Realm instance while this one is still open, and each method closes its own.
            if (onAirInfo.isGoToOnDemand()) {
                setupDefaultButton();
            } else {

                listenNowButton.setText(getString(R.string.now_playing));

                // The icon shows what the next tap will do: while audio plays it shows pause,
                // otherwise play.
                if (BrandedApplication.getContext().isPlaying()) {
                    setPauseImage();
                } else {
                    setPlayImage();
                }

                onAirTextView.setText(onAirInfo.getName().toUpperCase());

                // Here the button toggles the stream, while a tap on the rest of the bar opens the
                // live screen.
                listenNowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playPauseListenLive();
                    }
                });

                listenLiveWidgetView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goListenLive();
                    }
                });

            }
        }

        realmOnAir.close();
    }

    private void setupPodcastsButton() {
        listenNowButton.setText(getString(R.string.now_playing));

        if (BrandedApplication.getContext().isPlaying()) {

            setPauseImage();
        } else {
            setPlayImage();
        }

        // With no selected podcast, the label keeps its previous text, but the listeners below are
        // still installed.
        GenericPodcast podcast = BrandedApplication.getContext().getSelectedPodcast();

        if (podcast != null) {
            String showAndEpisodeName = "";

            // Example: show "Morning" with title "Ep 5" gives "MORNING: EP 5", and an empty show
            // gives just "EP 5".
            if (!podcast.getShow().isEmpty()) {
                showAndEpisodeName = podcast.getShow() + ": " + podcast.getTitle();
            } else {
                showAndEpisodeName = podcast.getTitle();
            }

            onAirTextView.setText(showAndEpisodeName.toUpperCase());
        }

        listenNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPausePodcasts();
            }
        });

        listenLiveWidgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPodcasts();
            }
        });
    }

    private void setPlayImage() {
        // The cast requires the drawable resource to be a bitmap. Any other drawable type throws
        // ClassCastException.
        Bitmap playBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.listen_live_player_play)).getBitmap();

        // The bitmap is scaled to 10 by 12 dp, converted to pixels by Utility.pixelsFromDP, with
        // filtering on.
        Drawable playIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(playBitmap, Utility.pixelsFromDP(getActivity(), 10.0F), Utility.pixelsFromDP(getActivity(), 12.0F), true));

        // SRC_IN keeps the icon's alpha shape and fills it with the link color. Older versions
        // tint through a DrawableCompat wrapper instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            playIcon.setColorFilter(getResources().getColor(R.color.link_color), PorterDuff.Mode.SRC_IN);
            // The icon goes in the right-hand compound slot, after the button text.
            listenNowButton.setCompoundDrawablesWithIntrinsicBounds(null, null, playIcon, null);
        } else {
            Drawable compatPlayIcon = DrawableCompat.wrap(playIcon);
            DrawableCompat.setTint(compatPlayIcon, getResources().getColor(R.color.link_color));
            listenNowButton.setCompoundDrawablesWithIntrinsicBounds(null, null, compatPlayIcon, null);
        }

        listenNowButton.setCompoundDrawablePadding(Utility.pixelsFromDP(getActivity(), 6.0F));
    }

    private void setPauseImage() {
        // Mirrors setPlayImage with the pause bitmap, so both icons share one size, tint and
        // padding.
        Bitmap pauseBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.listen_live_player_pause)).getBitmap();

        Drawable pauseIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(pauseBitmap, Utility.pixelsFromDP(getActivity(), 10.0F), Utility.pixelsFromDP(getActivity(), 12.0F), true));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            pauseIcon.setColorFilter(getResources().getColor(R.color.link_color), PorterDuff.Mode.SRC_IN);
            listenNowButton.setCompoundDrawablesWithIntrinsicBounds(null, null, pauseIcon, null);
        } else {
            Drawable compatPauseIcon = DrawableCompat.wrap(pauseIcon);
            DrawableCompat.setTint(compatPauseIcon, getResources().getColor(R.color.link_color));
            listenNowButton.setCompoundDrawablesWithIntrinsicBounds(null, null, compatPauseIcon, null);
        }

        listenNowButton.setCompoundDrawablePadding(Utility.pixelsFromDP(getActivity(), 6.0F));
    }

    private void goListenLive() {
        // The host activity must be a MainActivity, or the cast throws.
        Utility.deepLink("app://listenlive", "", (MainActivity) getActivity(), null);
    }

    private void goPodcasts() {
        Utility.deepLink("app://podcasts", "", (MainActivity) getActivity(), null);
    }

    private void playPauseListenLive() {
        // The icon is swapped at once, based on isPlaying at tap time, without waiting for the
        // service to change state.
        if (BrandedApplication.getContext().isPlaying()) {
            stopStreamService();

            setPlayImage();
        } else {
            startStreamService();

            setPauseImage();
        }
    }

    private void playPausePodcasts() {
        // With no selected podcast, a tap does nothing in either branch: no intent, no icon
        // change, no analytics.
        if (BrandedApplication.getContext().isPlaying()) {
            if (BrandedApplication.getContext().getSelectedPodcast() != null) {

                stopPodcastService();

                setPlayImage();

                //analytics
                Analytics.getInstance(getActivity()).trackFirebasePodcastEvent("pause", BrandedApplication.getContext().getSelectedPodcast(), null, getActivity());
                // Two events are logged per tap: a generic pause event and a player event tagged
                // with the "listen now bar" source.
                Analytics.getInstance(getActivity()).trackFirebasePodcastPlayerEvent(Analytics.PodcastPlayerEvent.AUDIO_PAUSE, "listen now bar",
                        BrandedApplication.getContext().getSelectedPodcast(), getActivity());

            }
        } else {

            if (BrandedApplication.getContext().getSelectedPodcast() != null) {
                startPodcastService();
                setPauseImage();

                //analytics
                Analytics.getInstance(getActivity()).trackFirebasePodcastEvent("play", BrandedApplication.getContext().getSelectedPodcast(), null, getActivity());
                // Same pair as the pause branch, logged as a play and a playback event.
                Analytics.getInstance(getActivity()).trackFirebasePodcastPlayerEvent(Analytics.PodcastPlayerEvent.AUDIO_PLAYBACK, "listen now bar",
                        BrandedApplication.getContext().getSelectedPodcast(), getActivity());
            }

        }
    }

    private void startStreamService() {
        Intent startIntent = new Intent(getActivity(), StreamService.class);
        // The stream and podcast services receive the same two action strings, and the intent's
        // target class decides which player acts.
        startIntent.setAction("com.quarotor.k1025.ACTION_PLAYER_PLAY");
        // Stop requests below also go through startForegroundService. The action string, not the
        // call, tells the service which command it is.
        ContextCompat.startForegroundService(getActivity(), startIntent);
    }

    private void stopStreamService() {
        Intent stopIntent = new Intent(getActivity(), StreamService.class);
        stopIntent.setAction("com.quarotor.k1025.ACTION_PLAYER_STOP");
        ContextCompat.startForegroundService(getActivity(), stopIntent);
    }

    private void startPodcastService() {
        Intent startIntent = new Intent(getActivity(), PodcastService.class);
        startIntent.setAction("com.quarotor.k1025.ACTION_PLAYER_PLAY");
        ContextCompat.startForegroundService(getActivity(), startIntent);
    }

    private void stopPodcastService() {
        Intent stopIntent = new Intent(getActivity(), PodcastService.class);
        stopIntent.setAction("com.quarotor.k1025.ACTION_PLAYER_STOP");
        ContextCompat.startForegroundService(getActivity(), stopIntent);
    }

    /**
     * Nothing is written to the saved state; the bar is rebuilt from application state on the next
     * resume.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

}
