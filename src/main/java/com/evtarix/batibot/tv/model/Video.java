package com.evtarix.batibot.tv.model;

/**
 * One video of the catalogue; path is relative to the CDN and to external "batibot/".
 */
public class Video {
    public String name;
    public String path;
    public long size;
}
