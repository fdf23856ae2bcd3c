/*
 * Platform actions; the message dialog reports its answer as an int through
 * OnMessageDialogListener.
 */
package com.evtarix.batibot.tv.interfaces;

public interface IApp {
    void back();

    void openBatibotGames();

    void playABCVideo();

    void showMessageDialog(String message, OnMessageDialogListener listener);

    public interface OnMessageDialogListener {
        void onResponse(int response);
    }
}
