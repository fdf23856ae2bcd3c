/*
 * Runs the game on the desktop through LWJGL3. start copies the batibot.api and batibot.cdn
 * properties into Config before creating the application, whose constructor runs the game loop and
 * returns only when the loop ends. Yes/no dialogs run on Swing's event thread, and their answer is
 * posted back to the render thread as 1 or 0. Videos and the games link open through
 * Gdx.net.openURI.
 */
package com.evtarix.batibot.tv.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.evtarix.batibot.tv.Batibot;
import com.evtarix.batibot.tv.Config;
import com.evtarix.batibot.tv.interfaces.IApp;
import com.evtarix.batibot.tv.interfaces.IVideoPlayer;
import com.evtarix.batibot.tv.utils.Crypto;
import com.evtarix.xyz.DesktopParse;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Runs Batibot in a 1280x720 window with the desktop's plainest services. The system properties
 * batibot.api and batibot.cdn replace Config's URLs.
 */
public class DesktopLauncher implements IApp, IVideoPlayer {
    /**
     * Created with the launcher itself, before start runs, so subclasses and tests can read it
     * before the window exists.
     */
    public final Batibot batibot = new Batibot(this, new Crypto(), this, new DesktopParse());

    public static void main(String[] args) {
        new DesktopLauncher().start();
    }

    public void start() {
        // The property wins when it is set; otherwise the current value stays.
        Config.API_URL = System.getProperty("batibot.api", Config.API_URL);
        Config.CDN_URL = System.getProperty("batibot.cdn", Config.CDN_URL);
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Batibot");
        config.setWindowedMode(1280, 720);
        // Blocks in the game loop until the application exits.
        new Lwjgl3Application(batibot, config);
    }

    @Override
    public void back() {
        // Ending the loop makes start return.
        Gdx.app.exit();
    }

    @Override
    public void openBatibotGames() {
        Gdx.net.openURI(Config.GAMES_URL);
    }

    @Override
    public void playABCVideo() {
        playVideo(batibot.videos.abc.path);
    }

    @Override
    public void showMessageDialog(final String message, final OnMessageDialogListener listener) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // showConfirmDialog blocks the Swing thread until answered. Closing the window
                // returns something other than YES_OPTION, so it counts as 0.
                final int response = JOptionPane.showConfirmDialog(null, message, "Batibot",
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ? 1 : 0;
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(response);
                    }
                });
            }
        });
    }

    @Override
    public void playVideo(String path) {
        // The file under external batibot/ becomes a file URI that the system's default handler
        // opens.
        Gdx.net.openURI(Gdx.files.external("batibot/" + path).file().toURI().toString());
    }
}
