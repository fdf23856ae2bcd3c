/*
 * Writes each tracking call to the libGDX log under the tag "Parse". Each public method picks one
 * event name and passes its values as name/value pairs, which track joins as "event name=value
 * name=value". The desktop tests wait for these exact lines, so the order of the pairs matters.
 */
package com.evtarix.xyz;

import com.badlogic.gdx.Gdx;

/**
 * Writes each tracking call to the libGDX log, named as AndroidParse sends it to Parse.
 */
public class DesktopParse implements IParse {

	private void track(String event, String... dimensions) {
		StringBuilder text = new StringBuilder(event);
		// Walks the arguments two at a time, so callers must pass an even count; every method here
		// does.
		for (int i = 0; i < dimensions.length; i += 2)
			text.append(' ').append(dimensions[i]).append('=').append(dimensions[i + 1]);
		// Example: trackClick("games", "main menu") logs "click view=main menu name=games", which
		// the desktop backend prints with a "[Parse] " prefix.
		Gdx.app.log("Parse", text.toString());
	}

	@Override
	public void trackView(String view) {
		track("screen", "view", view);
	}

	@Override
	public void trackClick(String name, String view) {
		track("click", "view", view, "name", name);
	}

	@Override
	public void trackABC(String letter, String retry, String time) {
		// The order retry, letter, time is what LettersTest matches in "abc_finish retry=1
		// letter=nye time=".
		track("abc_finish", "retry", retry, "letter", letter, "time", time);
	}

	@Override
	public void trackPlayVideo(String name, String category) {
		track("play_video", "video_name", name, "category_name", category);
	}

	@Override
	public void trackDownloadVideo(String name, String category) {
		track("download_video", "video_name", name, "category_name", category);
	}

	@Override
	public void trackStopDownloadVideo(String name, String category) {
		track("stop_download_video", "video_name", name, "category_name", category);
	}

	@Override
	public void trackDeleteVideo(String name, String category) {
		track("delete_video", "video_name", name, "category_name", category);
	}

}
