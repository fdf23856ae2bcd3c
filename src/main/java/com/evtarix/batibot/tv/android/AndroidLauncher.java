/*
 * Starts the game on Android. onCreate first points the Parse SDK at its keys and, when the
 * batibot.parse property is set, at that server. Only then does it build Batibot, with this
 * activity as both app and video player, and hand it to libGDX. Dialogs are built on the Android
 * UI thread, and each answer is posted back to the libGDX render thread: 1 for Yes, 0 for No.
 * Videos and the games link leave the app as ACTION_VIEW intents. Videos are read from external
 * storage under batibot/.
 */
package com.evtarix.batibot.tv.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.evtarix.batibot.tv.Batibot;
import com.evtarix.batibot.tv.Config;
import com.evtarix.batibot.tv.interfaces.IApp;
import com.evtarix.batibot.tv.interfaces.IVideoPlayer;
import com.evtarix.batibot.tv.utils.Crypto;
import com.evtarix.xyz.AndroidParse;
import com.parse.Parse;

/**
 * The activity Android starts: Parse first, then Batibot with this activity as its app and video
 * player. The system property batibot.parse replaces the Parse SDK's own server.
 */
public class AndroidLauncher extends AndroidApplication implements IApp, IVideoPlayer {
	/**
	 * Public so playABCVideo can read the catalogue and tests can reach the game's tracker.
	 */
	public Batibot batibot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Parse.Configuration.Builder parse = new Parse.Configuration.Builder(this)
				.applicationId("PARSE_APPLICATION_ID_PLACEHOLDER")
				.clientKey("PARSE_CLIENT_KEY_PLACEHOLDER");
		// The server is set only when the property exists; otherwise the builder keeps the SDK's
		// default.
		String server = System.getProperty("batibot.parse");
		if (server != null) parse.server(server);
		// Parse is initialized before Batibot and its AndroidParse are created, so the game never
		// starts without it.
		Parse.initialize(parse.build());

		batibot = new Batibot(this, new Crypto(), this, new AndroidParse());
		// initialize starts the libGDX lifecycle for the game.
		initialize(batibot, new AndroidApplicationConfiguration());
	}

	@Override
	public void back() {
		// exit() ends the libGDX application; the test sees the activity finishing once the main
		// looper has run.
		exit();
	}

	@Override
	public void openBatibotGames() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.GAMES_URL)));
	}

	@Override
	public void playABCVideo() {
		playVideo(batibot.videos.abc.path);
	}

	@Override
	public void showMessageDialog(final String message, final OnMessageDialogListener listener) {
		// An AlertDialog must be built on Android's UI thread, so the work is queued there
		// whatever thread calls this.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(AndroidLauncher.this)
						.setMessage(message)
						.setPositiveButton("Yes", answer(listener, 1))
						.setNegativeButton("No", answer(listener, 0))
						.show();
			}
		});
	}

	/**
	 * Both buttons share this factory, with response 1 for Yes and 0 for No. The listener runs
	 * through postRunnable on the render thread, so it can change game state without locking.
	 */
	private static DialogInterface.OnClickListener answer(final OnMessageDialogListener listener, final int response) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						listener.onResponse(response);
					}
				});
			}
		};
	}

	@Override
	public void playVideo(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(Gdx.files.external("batibot/" + path).file()), "video/*");
		startActivity(intent);
	}
}
