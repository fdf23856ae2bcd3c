package com.evtarix.batibot.tv.interfaces;

/**
 * Abstraction for starting playback of the video at a given path.
 */
public interface IVideoPlayer {
    void playVideo(String path);
}
