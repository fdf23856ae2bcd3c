/*
 * Declares the analytics calls the app can make, for screen views, clicks, an ABC result and four
 * video actions, each taking only string arguments.
 */
package com.evtarix.xyz;

public interface IParse {

	public void trackView(String view);

	public void trackClick(String name, String view);

	public void trackABC(String letter, String retry, String time);
	
	public void trackPlayVideo(String name, String category);
	
	public void trackDownloadVideo(String name, String category);
	
	public void trackStopDownloadVideo(String name, String category);
	
	public void trackDeleteVideo(String name, String category);

}
