/*
 * Reports user actions as analytics events through the Parse SDK. Each method builds a fresh map
 * of string dimensions from its arguments and passes it, with a fixed event name, to
 * ParseAnalytics.trackEventInBackground. No state is shared between calls, and no method needs to
 * be called first.
 */
package com.evtarix.xyz;

import com.parse.ParseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class AndroidParse implements IParse {

	@Override
	public void trackView(String view) {
		HashMap<String, String> dimensions = new HashMap<String, String>();
		dimensions.put("view", view);

		// The event is recorded as "screen", not "view"; "view" is only the dimension key. Sending
		// in the background lets the call return before the event is delivered.
		ParseAnalytics.trackEventInBackground("screen", dimensions);
	}

	@Override
	public void trackClick(String name, String view) {
		HashMap<String, String> dimensions = new HashMap<String, String>();
		dimensions.put("view", view);
		dimensions.put("name", name);

		// A click carries both the screen and the clicked name, so reports can group clicks by
		// screen.
		ParseAnalytics.trackEventInBackground("click", dimensions);
	}

	@Override
	public void trackABC(String letter, String retry, String time) {
		Map<String, String> dimensions = new HashMap<String, String>();
		dimensions.put("retry", retry);
		dimensions.put("letter", letter);
		dimensions.put("time", time);

		// Retry and time arrive already as strings, so callers format them before passing them in.
		ParseAnalytics.trackEventInBackground("abc_finish", dimensions);
	}

	@Override
	public void trackPlayVideo(String name, String category) {
		Map<String, String> dimensions = new HashMap<String, String>();
		// The four video methods share these two keys and differ only in event name.
		dimensions.put("video_name", name);
		dimensions.put("category_name", category);

		ParseAnalytics.trackEventInBackground("play_video", dimensions);
	}
	
	@Override
	public void trackStopDownloadVideo(String name, String category) {
		Map<String, String> dimensions = new HashMap<String, String>();
		dimensions.put("video_name", name);
		dimensions.put("category_name", category);

		ParseAnalytics.trackEventInBackground("stop_download_video", dimensions);
	}
	
	@Override
	public void trackDownloadVideo(String name, String category) {
		Map<String, String> dimensions = new HashMap<String, String>();
		dimensions.put("video_name", name);
		dimensions.put("category_name", category);

		ParseAnalytics.trackEventInBackground("download_video", dimensions);
	}
	
	@Override
	public void trackDeleteVideo(String name, String category) {
		Map<String, String> dimensions = new HashMap<String, String>();
		dimensions.put("video_name", name);
		dimensions.put("category_name", category);

		ParseAnalytics.trackEventInBackground("delete_video", dimensions);
	}

}
