/*
 * Drives MainActivity through Robolectric and checks its button, sound player, play count, toasts
 * and ads from the outside. Each test builds an activity, taps the image button, and may advance
 * the main looper or the activity lifecycle before asserting. The shadow media player reports the
 * raw sound as lasting 3000 ms. The ad classes log "banner ad requested" on each banner load and
 * "interstitial ad shown" on each show, so ad behaviour is checked by counting log lines. The play
 * count persists in shared preferences under "playNbr".
 */
package com.jaeger.fivesixkmodem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Length given to the sound, in milliseconds; tests advance the clock past it to reach the end
	 * of playback.
	 */
	private static final int SOUND_MILLIS = 3000;

	@Before
	public void registerSound() {
		// Without media info for the activity's raw-resource URI, the shadow player could not
		// prepare the sound. The second argument is a preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("android.resource://com.jaeger.fivesixkmodem/" + R.raw.sound),
				new ShadowMediaPlayer.MediaInfo(SOUND_MILLIS, 0));
	}

	private static void idle() {
		// Runs only tasks already due on the main looper, such as posted toasts, without moving
		// the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View button(MainActivity activity) {
		return activity.findViewById(R.id.imgbutton);
	}

	private static int picture(View button) {
		// The image button's drawable may switch with its state, so getCurrent picks the active
		// image before its source resource id is read.
		return shadowOf(((ImageButton) button).getDrawable().getCurrent()).getCreatedFromResId();
	}

	private static long logLines(String text) {
		return ShadowLog.getLogs().stream().filter(item -> item.msg.contains(text)).count();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void openingTheScreenShowsTheButtonPreparesTheSoundAndRequestsABanner() {
		// setup runs the lifecycle through resume, so the sound gets prepared. With no saved
		// count, the count starts at 1.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertTrue(button(activity).isShown());
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		assertEquals(1, activity.plays);
		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(activity.mp).getState());
		assertEquals(1, logLines("banner ad requested"));
	}

	@Test
	public void tapBeforeTheSoundIsPreparedShowsLoadingToastAndCountsAPlay() {
		// create alone leaves the sound unprepared. The tap therefore takes the loading branch,
		// which still raises the count from 1 to 2.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

		button(activity).performClick();
		idle();

		assertEquals(string(R.string.toast_loaded), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.mp.isPlaying());
		assertEquals(2, activity.plays);
	}

	@Test
	public void tapPlaysFromTheStartAtTheMusicStreamShare() {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.AUDIO_SERVICE);
		// The player's volume is expected to be the current level over the stream maximum: 7 of 15
		// here gives about 0.467 per channel.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View button = button(activity);

		button.performClick();

		assertTrue(activity.mp.isPlaying());
		assertTrue(button.isSelected());
		assertEquals(R.drawable.on, picture(button));
		assertEquals(7f / 15f, shadowOf(activity.mp).getLeftVolume(), 0.001f);
		assertEquals(7f / 15f, shadowOf(activity.mp).getRightVolume(), 0.001f);
		assertEquals(1, activity.plays);

		// A start after a pause replays from the beginning rather than resuming.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		button.performClick();
		button.performClick();
		idle();
		assertEquals(0, activity.mp.getCurrentPosition());
	}

	@Test
	public void tapAgainPausesTurnsTheButtonOffAndCountsAPlay() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View button = button(activity);

		button.performClick();
		button.performClick();

		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(activity.mp).getState());
		assertFalse(button.isSelected());
		assertEquals(R.drawable.off, picture(button));
		// Only stops count: the first tap plays and leaves the count at 1, and the second tap
		// pauses and raises it to 2.
		assertEquals(2, activity.plays);
	}

	@Test
	public void theSoundEndingShowsConnectedToast() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		button(activity).performClick();
		// Advancing 3100 ms passes the 3000 ms end of the sound, so the completion handler runs
		// and posts the connected toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SOUND_MILLIS + 100));

		assertFalse(activity.mp.isPlaying());
		assertEquals(string(R.string.toast_connected), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingTheScreenPausesAndResetsTheButton() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		View button = button(activity);
		button.performClick();

		// Pausing the activity must also clear the button's selected state. Otherwise the next tap
		// would be taken as a stop.
		controller.pause();

		assertFalse(activity.mp.isPlaying());
		assertFalse(button.isSelected());

		// The next tap starts playback again instead of counting a stop.
		button.performClick();
		assertTrue(activity.mp.isPlaying());
		assertEquals(1, activity.plays);
	}

	@Test
	public void anInterstitialLoadedAtAMultipleOfThreeIsShownAtTheNextCount() {
		// Seeding 2 makes the second tap's stop raise the count to 3. This is the first multiple
		// of three.
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE)
				.edit().putInt("playNbr", 2).commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View button = button(activity);

		button.performClick(); // plays, count 2: nothing loaded yet
		button.performClick(); // stops, count 3: loads one
		button.performClick(); // plays, count 3: loads again
		// The interstitial stays loaded until show clears it, so the second load at count 3
		// changes nothing.
		assertEquals(0, logLines("interstitial ad shown"));

		button.performClick(); // stops, count 4: shows it
		assertEquals(1, logLines("interstitial ad shown"));

		button.performClick(); // plays, count 4: used up, nothing shown
		assertEquals(1, logLines("interstitial ad shown"));
	}

	@Test
	public void theCountIsSavedOnDestroyAndReadBackAtTheNextStart() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		View button = button(controller.get());
		button.performClick();
		button.performClick();

		// Playing and then stopping raises the count from 1 to 2. destroy must write it, because
		// the new activity reads 2 back at creation.
		controller.pause().stop().destroy();

		assertEquals(2, RuntimeEnvironment.getApplication()
				.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE).getInt("playNbr", 0));
		assertEquals(2, Robolectric.buildActivity(MainActivity.class).setup().get().plays);
	}
}
