/*
 * Plays a bundled sound clip from one toggle button and keeps a tap counter in shared preferences
 * that decides when a full-screen ad is requested or shown. onCreate restores the counter and
 * wires up the player and ads, onClick toggles playback and raises the counter, and onDestroy
 * frees the player and saves the counter. The playing state in selec is mirrored onto the button's
 * selected state.
 */
package com.jaeger.fivesixkmodem;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity implements View.OnClickListener {
	
	public static final String PREFS_NAME = "StoredData";
	
	ImageButton play;
	boolean selec = false;
	boolean first_time = true;
	
	MediaPlayer mp;
	
	boolean loaded = false;
	
	private InterstitialAd interstitial;
	int plays;
	int timeBeforeAd = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// The count defaults to 1, so with timeBeforeAd at 3 the first check (1 % 3) does not
		// request an ad.
		plays = settings.getInt("playNbr", 1);

		play = findViewById(R.id.imgbutton);
		play.setOnClickListener(this);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Preparing the audio player
		mp = MediaPlayer.create(this, R.raw.sound);
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// onClick refuses to play, showing a toast instead, until this flag is set.
				loaded = true;
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Context context = getApplicationContext();
				CharSequence text = context.getResources().getString(R.string.toast_connected);
				int duration = Toast.LENGTH_SHORT;

				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
			}
		});

		final AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice("YOUR_TEST_DEVICE_ID")
			.build();
		mAdView.loadAd(adRequest);

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_AD_UNIT_ID");

		displayInterstitial();
	}

	@Override
	public void onClick(View v) {
		// selec true means the clip is playing, so this tap pauses it and counts as a play.
		if (selec && loaded) {
			mp.pause();

			selec = !selec;

			plays++;
		} else if (loaded) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Scales the clip by the current stream level over its maximum, e.g. 5 of 15 gives
			// about 0.33.
			float volume = actualVolume / maxVolume;

			// Rewinds first, so a paused clip restarts rather than resumes.
			mp.seekTo(0);
			mp.setVolume(volume, volume);
			mp.start();

			selec = !selec;
		} else {
			Context context = getApplicationContext();
			CharSequence text = context.getResources().getString(R.string.toast_loaded);
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(context, text, duration);
			toast.show();

			// Taps made before the clip is ready also advance the counter.
			plays++;
		}

		v.setSelected(selec);
		displayInterstitial();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mp.isPlaying())
			mp.pause();
		// Clears the toggle so the button does not look active after returning.
		selec = false;
		play.setSelected(selec);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mp != null) {
			if (mp.isPlaying())
				mp.stop();
			mp.release();
			mp = null;
		}

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("playNbr", plays);
		editor.commit();
	}

	private void displayInterstitial() {
		// Each multiple of 3 requests a new ad, and other calls show one only if an earlier
		// request has loaded, e.g. count 3 loads and count 4 shows.
		if (plays % timeBeforeAd == 0) {
			AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("YOUR_TEST_DEVICE_ID")
				.build();
			interstitial.loadAd(adRequest);
		} else if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}
}
