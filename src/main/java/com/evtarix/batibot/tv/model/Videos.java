package com.evtarix.batibot.tv.model;

import com.badlogic.gdx.utils.Array;

/**
 * Holds the single abc video plus the karaoke and kwentongBatibot video lists.
 */
public class Videos {
    public Video abc = new Video();
    public Array<Video> karaoke = new Array<>();
    public Array<Video> kwentongBatibot = new Array<>();
}
