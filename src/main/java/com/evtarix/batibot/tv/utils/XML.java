package com.evtarix.batibot.tv.utils;

import com.badlogic.gdx.files.FileHandle;

/**
 * The text of an XML asset, read once when XMLLoader loads it.
 */
public class XML {
    private final String string;

    public XML(FileHandle file) {
        string = file.readString("UTF-8");
    }

    public String getString() {
        return string;
    }
}
