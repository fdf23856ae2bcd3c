package com.evtarix.batibot.tv.screens.abc;

/**
 * The letters in LetterSelectionScreen's order; also the atlas regions and folders under alphabet/.
 */
public class Letter {
    public static final String[] letters = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n",
            "nye", "ngi", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    public static final int MAX = letters.length - 1;
}
