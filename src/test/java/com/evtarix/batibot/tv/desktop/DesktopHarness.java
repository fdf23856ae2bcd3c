package com.evtarix.batibot.tv.desktop;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationLogger;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** The desktop start in its own thread; records the calls the game makes to its services and its log. */
public class DesktopHarness extends DesktopLauncher {
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    public final Thread thread = new Thread(this::start);

    public static DesktopHarness start(String api, String cdn) {
        System.setProperty("batibot.api", api);
        System.setProperty("batibot.cdn", cdn);
        DesktopHarness harness = new DesktopHarness();
        harness.thread.start();
        harness.waitFor(() -> Gdx.app != null && harness.hook(), 30);
        return harness;
    }

    private boolean hook() {
        final ApplicationLogger logger = new Lwjgl3ApplicationLogger() {
            @Override
            public void log(String tag, String message) {
                log.add(tag + ": " + message);
                super.log(tag, message);
            }
        };
        Gdx.app.setApplicationLogger(logger);
        return true;
    }

    @Override
    public void back() {
        calls.add("back");
        super.back();
    }

    @Override
    public void openBatibotGames() {
        calls.add("openBatibotGames");
    }

    @Override
    public void playVideo(String path) {
        calls.add("playVideo " + path);
    }

    /** Runs on the render thread and waits for the result. */
    public <T> T gl(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<T>(callable);
        Gdx.app.postRunnable(task);
        try {
            return task.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public void waitFor(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            try {
                if (Gdx.app != null && gl(condition::getAsBoolean)) return;
                Thread.sleep(100);
            } catch (Exception | AssertionError e) {
                if (!thread.isAlive()) break;
            }
        }
        throw new AssertionError("timed out");
    }

    /** A tap at stage coordinates; the window is 1280x720, so screen y is flipped. */
    public void tap(final float x, final float y) {
        gl(() -> input().touchDown((int) x, 720 - (int) y, 0, 0));
        gl(() -> input().touchUp((int) x, 720 - (int) y, 0, 0));
        sleep(600);
    }

    public InputProcessor input() {
        return Gdx.input.getInputProcessor();
    }

    public void waitLog(String line, int seconds) {
        waitFor(() -> log.contains(line), seconds);
    }

    /** Answers the Swing yes/no dialog that the game opened. */
    public void answer(final boolean yes) throws Exception {
        final String text = yes ? "Yes" : "No";
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    final AbstractButton button = find((Container) window, text);
                    assertTrue(button != null);
                    SwingUtilities.invokeAndWait(button::doClick);
                    sleep(300);
                    return;
                }
            }
            sleep(100);
        }
        throw new AssertionError("no dialog");
    }

    private static AbstractButton find(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText()))
                return (AbstractButton) component;
            if (component instanceof Container) {
                AbstractButton button = find((Container) component, text);
                if (button != null) return button;
            }
        }
        return null;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
