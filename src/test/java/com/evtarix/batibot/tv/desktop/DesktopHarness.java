/*
 * Test harness built on DesktopLauncher. start gives the process a temporary user.home and the two
 * URL properties, copies System.out into log line by line, and runs the launcher's blocking start
 * on its own thread. The service overrides record calls instead of leaving the app; back still
 * exits afterwards. gl runs work on the render thread and waits for it, and waitFor, tap and find
 * are built on gl. Gdx.app is null until the game has started, so nothing that touches it works
 * before start returns.
 */
package com.evtarix.batibot.tv.desktop;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.evtarix.batibot.tv.screens.BatibotScreen;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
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
    /**
     * Synchronized because the render thread adds to it while the test thread reads.
     */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Filled from whichever thread prints.
     */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Runs DesktopLauncher.start, which blocks in the game loop for the game's whole life, so
     * isAlive tells whether the game still runs.
     */
    public final Thread thread = new Thread(this::start);

    public static DesktopHarness start(String api, String cdn) throws Exception {
        // On the desktop, Gdx.files.external resolves against user.home, so each run starts with
        // no downloaded videos.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        System.setProperty("batibot.api", api);
        // Set before the thread starts because start reads them.
        System.setProperty("batibot.cdn", cdn);
        final DesktopHarness harness = new DesktopHarness();
        final PrintStream out = System.out;
        // Catches Gdx.app.log output, which the desktop backend prints to System.out. Every byte
        // still goes to the real stream.
        System.setOut(new PrintStream(new OutputStream() {
            private final StringBuilder line = new StringBuilder();

            @Override
            public synchronized void write(int b) {
                out.write(b);
                // Bytes are appended one char each, so non-ASCII text is split per byte. The
                // newline ends the line and is not stored.
                if (b != '\n') line.append((char) b);
                else {
                    harness.log.add(line.toString());
                    line.setLength(0);
                }
            }
        }, true));
        harness.thread.start();
        // Returns as soon as Gdx.app exists and a posted task has run, meaning the game loop is
        // turning; it waits up to 30 s.
        harness.waitFor(() -> true, 30);
        return harness;
    }

    @Override
    public void back() {
        calls.add("back");
        super.back();
    }

    @Override
    public void openBatibotGames() {
        // Only recorded, so no browser opens during tests.
        calls.add("openBatibotGames");
    }

    @Override
    public void playVideo(String path) {
        calls.add("playVideo " + path);
    }

    /** Runs on the render thread and waits for the result. */
    public <T> T gl(Callable<T> callable) {
        FutureTask<T> task = new FutureTask<T>(callable);
        // Posted runnables run at the start of the next frame.
        Gdx.app.postRunnable(task);
        try {
            // Waits up to 20 s. A timeout or an exception thrown by the callable becomes an
            // AssertionError.
            return task.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public void waitFor(BooleanSupplier condition, int seconds) {
        // Multiplies as a long so large waits do not overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            try {
                // Gdx.app is null until the application has been created. The condition runs on
                // the render thread, so it reads game state between frames.
                if (Gdx.app != null && gl(condition::getAsBoolean)) return;
                Thread.sleep(100);
            } catch (Exception | AssertionError e) {
                // Failures are retried while the game thread lives; once it has died the loop
                // stops and the timeout is reported at once.
                if (!thread.isAlive()) break;
            }
        }
        throw new AssertionError("timed out");
    }

    /** A tap at stage coordinates; the window is 1280x720, so screen y is flipped. */
    public void tap(final float x, final float y) {
        // Input uses a top-left origin. With the 1280x720 window mapping one to one, stage y 600
        // becomes screen y 120.
        gl(() -> input().touchDown((int) x, 720 - (int) y, 0, 0));
        gl(() -> input().touchUp((int) x, 720 - (int) y, 0, 0));
        // A fixed pause so the tap's effects can play out before the next step.
        sleep(600);
    }

    /** A tap, or with a hold a long press, on the middle of an actor's top part. */
    public void tap(final Actor actor, long hold) {
        // 70 units below the actor's top edge, centred horizontally; the coordinates are computed
        // on the render thread.
        final Vector2 at = gl(() -> actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() - 70)));
        gl(() -> input().touchDown((int) at.x, 720 - (int) at.y, 0, 0));
        // A hold of 0 is a tap; VideosTest uses 1500 ms as a long press.
        sleep(hold);
        gl(() -> input().touchUp((int) at.x, 720 - (int) at.y, 0, 0));
        sleep(600);
    }

    /** Every actor of the type on the current screen, in stage order. */
    public <T extends Actor> List<T> find(final Class<T> type) {
        return gl(() -> {
            List<T> found = new ArrayList<T>();
            // The copied array doubles as a work queue: a group's children are appended to its
            // end, giving a breadth-first walk. A matching actor's own children are not searched.
            Array<Actor> actors = new Array<Actor>(((BatibotScreen) batibot.getScreen()).getActors());
            for (int i = 0; i < actors.size; i++) {
                if (type.isInstance(actors.get(i))) found.add(type.cast(actors.get(i)));
                else if (actors.get(i) instanceof Group) actors.addAll(((Group) actors.get(i)).getChildren());
            }
            return found;
        });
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
        // Polls up to 100 times, 100 ms apart (about 10 s), for a visible JDialog, then clicks the
        // button whose label is "Yes" or "No".
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    final AbstractButton button = find((Container) window, text);
                    assertTrue(button != null);
                    // The click runs on the Swing thread; the 300 ms pause lets the answer reach
                    // the render thread.
                    SwingUtilities.invokeAndWait(button::doClick);
                    sleep(300);
                    return;
                }
            }
            sleep(100);
        }
        throw new AssertionError("no dialog");
    }

    /**
     * Depth-first through nested containers; returns the first button with the exact label, or
     * null.
     */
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
