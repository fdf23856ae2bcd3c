/*
 * Robolectric tests for AndroidLauncher. BeforeClass starts a local ParseServer on a free port and
 * sets batibot.parse, so every onCreate points Parse at it. Each test builds a fresh activity, and
 * After clears Parse so the next onCreate can initialize it again. The tests check the dialog
 * answers, the intents for videos and games, back, and analytics events reaching the server.
 */
package com.evtarix.batibot.tv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.evtarix.batibot.tv.Config;
import com.evtarix.stubs.ParseServer;
import com.parse.ParseReset;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Jobs 8 and 9: the Android start's services, and analytics sent to the Parse stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    static ParseServer parse;
    AndroidLauncher launcher;

    @BeforeClass
    public static void startParse() throws Exception {
        // Port 0 lets the system pick a free port; url() reports the address.
        parse = new ParseServer(0);
        // Must be set before any activity is built, because onCreate reads it.
        System.setProperty("batibot.parse", parse.url());
    }

    @Before
    public void start() {
        // Granted before setup() so that onCreate runs with this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // setup() drives the activity through create, start and resume.
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
    }

    @After
    public void stop() {
        // Clears Parse's process-wide state, since each test's onCreate initializes Parse again.
        ParseReset.destroy();
    }

    private int answer(int button) {
        final List<Integer> answers = new ArrayList<Integer>();
        // answers::add is the listener, collecting each response the dialog delivers.
        launcher.showMessageDialog("Would you like to delete this video?", answers::add);
        // Idling the main looper runs the runOnUiThread task, so the dialog exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Would you like to delete this video?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Runs the click, which posts the answer as a libGDX runnable.
        shadowOf(Looper.getMainLooper()).idle();
        // The answer reaches the game on its render thread, which does not run here.
        for (Runnable runnable : launcher.getRunnables()) runnable.run();
        // Exactly one answer per click.
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    @Test
    public void dialogAnswersOneForYesAndZeroForNo() {
        // Yes yields 1 and No yields 0, as set in AndroidLauncher.answer.
        assertEquals(1, answer(DialogInterface.BUTTON_POSITIVE));
        assertEquals(0, answer(DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void videosGamesAndBackGoToThePhone() {
        launcher.playVideo("karaoke/Bahay Kubo.mp4");
        Intent video = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        // Only the end is checked because the external storage root depends on the environment.
        assertTrue(video.getData().getPath().endsWith("/batibot/karaoke/Bahay Kubo.mp4"));

        launcher.openBatibotGames();
        Intent games = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, games.getAction());
        assertEquals(Config.GAMES_URL, games.getDataString());

        launcher.back();
        // exit takes effect only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void analyticsReachTheParseServer() throws Exception {
        launcher.batibot.parse.trackView("main menu");
        launcher.batibot.parse.trackClick("games", "main menu");
        launcher.batibot.parse.trackABC("nye", "1", "42");
        launcher.batibot.parse.trackDownloadVideo("Episode 1", "kwentong batibot");
        // Polls up to 200 times, 100 ms apart (about 20 s), and stops as soon as four events have
        // arrived. Idling the looper lets main-thread work go on.
        for (int i = 0; i < 200 && parse.events.size() < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // In the expected strings the dimensions are listed alphabetically, not in call order:
        // click lists name before view.
        assertTrue(parse.events.contains("screen {view=main menu}"));
        assertTrue(parse.events.contains("click {name=games, view=main menu}"));
        assertTrue(parse.events.contains("abc_finish {letter=nye, retry=1, time=42}"));
        assertTrue(parse.events.contains("download_video {category_name=kwentong batibot, video_name=Episode 1}"));
    }
}
