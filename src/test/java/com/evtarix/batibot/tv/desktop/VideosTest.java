/*
 * Desktop tests of the video catalogue and downloads against a local VideoServer that serves a
 * temporary folder. They run in name order because each uses the state the previous one left. a
 * checks the catalogue and its stored fallback, b to d download and play through the screens, and
 * e drives DownloadVideoTask directly through failing cases. The files are random bytes of fixed
 * sizes, and every download is compared byte for byte with the served file under external
 * batibot/. AfterClass exits the game and stops the server.
 */
package com.evtarix.batibot.tv.desktop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.evtarix.batibot.tv.Config;
import com.evtarix.batibot.tv.download.DownloadVideoTask;
import com.evtarix.batibot.tv.download.Downloader;
import com.evtarix.batibot.tv.model.Video;
import com.evtarix.batibot.tv.scene2d.thumb.AbcThumbnail;
import com.evtarix.batibot.tv.scene2d.thumb.Thumbnail;
import com.evtarix.batibot.tv.screens.KaraokeScreen;
import com.evtarix.batibot.tv.screens.KwentongBatibotScreen;
import com.evtarix.batibot.tv.screens.MainMenuScreen;
import com.evtarix.batibot.tv.screens.abc.LetterSelectionScreen;
import com.evtarix.stubs.VideoServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Jobs 2, 4, 5 and the video half of 6 against the video API and CDN stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VideosTest {
    static File folder;
    static VideoServer server;
    static DesktopHarness h;

    @BeforeClass
    public static void start() throws Exception {
        folder = Files.createTempDirectory("videos").toFile();
        // These sizes are checked later: test a expects 250000 for Episode 2, and test e needs ABC
        // Song to be exactly 100000 bytes.
        video("abc/ABC Song.mp4", 100000);
        video("karaoke/Bahay Kubo.mp4", 120000);
        video("karaoke/Leron Leron.mp4", 120000);
        video("kwentongBatibot/Episode 1.mp4", 150000);
        video("kwentongBatibot/Episode 2.mp4", 250000);
        // Port 0 lets the system pick a free port.
        server = new VideoServer(folder, 0);
        // The API and the CDN share one server, under /api and /cdn.
        h = DesktopHarness.start(server.url("/api"), server.url("/cdn"));
        h.waitFor(() -> h.batibot.getScreen() instanceof MainMenuScreen, 120);
        DesktopHarness.sleep(1500);
    }

    @AfterClass
    public static void stop() {
        // Exit is called on the render thread, and the game thread ends with the loop.
        h.gl(() -> { Gdx.app.exit(); return true; });
        server.stop();
    }

    static void video(String path, int size) throws Exception {
        byte[] bytes = new byte[size];
        // The generator is seeded with the size, so content is repeatable; the two 120000-byte
        // karaoke files are identical.
        new Random(size).nextBytes(bytes);
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    static byte[] served(String path) throws Exception {
        return Files.readAllBytes(new File(folder, path).toPath());
    }

    static FileHandle local(String path) {
        // The same location DesktopLauncher.playVideo opens.
        return Gdx.files.external("batibot/" + path);
    }

    @Test
    public void a_catalogueIsReadFromTheServerThenFromTheStoredCopy() {
        h.waitLog("[Loading] Available karaoke videos: 2", 10);
        assertTrue(h.log.contains("[Loading] Available kewntong batibot videos: 2"));
        assertEquals("abc/ABC Song.mp4", h.batibot.videos.abc.path);
        // get(1) is Episode 2, with the size the server reports.
        Video episode = h.batibot.videos.kwentongBatibot.get(1);
        assertEquals("Episode 2", episode.name);
        assertEquals(250000, episode.size);

        // Server down: the stored copy.
        h.log.clear();
        // Port 9 does not answer, so loading logs FAILED, and the lists still come out at two
        // karaoke videos.
        Config.API_URL = "http://127.0.0.1:9/api";
        h.batibot.loadBatibotAPI();
        h.waitLog("[Loading] FAILED", 10);
        h.waitLog("[Loading] Available karaoke videos: 2", 10);

        // An error status keeps the stored copy.
        h.log.clear();
        Config.API_URL = server.url("/cdn");
        h.batibot.loadBatibotAPI();
        h.waitLog("[Loading] Available karaoke videos: 2", 10);

        // A stored copy that does not decrypt: empty lists, no crash.
        h.log.clear();
        // The stored catalogue under preferences "batibot", key "videos", is encrypted with a
        // different key, so Crypto.decrypt fails its tag check and the lists come out empty.
        Gdx.app.getPreferences("batibot").putString("videos", new com.evtarix.batibot.tv.utils.Crypto()
                .encrypt("{}", "another key")).flush();
        h.batibot.loadBatibotAPI();
        h.waitLog("[Loading] Available karaoke videos: 0", 10);
        assertEquals(0, h.batibot.videos.kwentongBatibot.size);

        // Restores the real API so the later tests have a catalogue.
        Config.API_URL = server.url("/api");
        h.batibot.loadBatibotAPI();
        h.waitLog("[Loading] Available karaoke videos: 2", 10);
    }

    @Test
    public void b_kwentongBatibotDownloadsCancelsResumesPlaysAndDeletes() throws Exception {
        h.tap(280, 360);
        h.waitFor(() -> h.batibot.getScreen() instanceof KwentongBatibotScreen, 10);
        // Nothing downloaded: the screen offers the first video.
        h.answer(true);
        final List<Thumbnail> thumbs = h.find(Thumbnail.class);
        h.waitFor(() -> thumbs.get(0).isFinish(), 20);
        assertArrayEquals(served("kwentongBatibot/Episode 1.mp4"), local("kwentongBatibot/Episode 1.mp4").readBytes());

        final Thumbnail second = thumbs.get(1);
        // The first tap starts the download, and the second, once past 20 percent, stops it with a
        // partial file left.
        h.tap(second, 0);
        h.waitFor(() -> second.getProgress() > 0.2f, 10);
        h.tap(second, 0);
        DesktopHarness.sleep(500);
        long partial = local("kwentongBatibot/Episode 2.mp4").length();
        assertTrue(partial > 0 && partial < 250000);
        assertFalse(second.isFinish());
        h.tap(second, 0);
        h.waitFor(() -> second.isFinish(), 20);
        // The resumed request asks from the partial length. For example, a 60000-byte partial file
        // gives "bytes=60000-" in the server's record.
        assertTrue(server.requests.contains("kwentongBatibot/Episode 2.mp4 bytes=" + partial + "-"));
        assertArrayEquals(served("kwentongBatibot/Episode 2.mp4"), local("kwentongBatibot/Episode 2.mp4").readBytes());

        h.tap(second, 0);
        h.waitFor(() -> h.calls.contains("playVideo kwentongBatibot/Episode 2.mp4"), 5);

        // A 1500 ms hold opens the delete dialog. No keeps the file, and Yes deletes it so the
        // thumbnail is no longer finished.
        h.tap(second, 1500);
        h.answer(false);
        assertTrue(local("kwentongBatibot/Episode 2.mp4").exists());
        h.tap(second, 1500);
        h.answer(true);
        h.waitFor(() -> !second.isFinish(), 5);
        assertFalse(local("kwentongBatibot/Episode 2.mp4").exists());

        backToMenu();
    }

    @Test
    public void c_karaokeDownloadsAndPlays() throws Exception {
        h.tap(1000, 360);
        h.waitFor(() -> h.batibot.getScreen() instanceof KaraokeScreen, 10);
        // Declines the offer, so nothing downloads before the tap on the second thumbnail, Leron
        // Leron.
        h.answer(false);
        final Thumbnail thumb = h.find(Thumbnail.class).get(1);
        DesktopHarness.sleep(1000);
        downloadThenPlay(thumb, thumb::isFinish, "karaoke/Leron Leron.mp4");
        backToMenu();
    }

    @Test
    public void d_abcVideoDownloadsAndPlays() throws Exception {
        h.tap(520, 360);
        h.waitFor(() -> h.batibot.getScreen() instanceof LetterSelectionScreen, 10);
        final AbcThumbnail thumb = h.find(AbcThumbnail.class).get(0);
        DesktopHarness.sleep(4000);
        downloadThenPlay(thumb, thumb::isFinish, "abc/ABC Song.mp4");
    }

    /**
     * The first tap downloads and the bytes are compared with the served file; the second tap
     * plays, which the harness records.
     */
    static void downloadThenPlay(Actor thumb, BooleanSupplier finished, String path) throws Exception {
        h.tap(thumb, 0);
        h.waitFor(finished, 20);
        assertArrayEquals(served(path), local(path).readBytes());
        h.tap(thumb, 0);
        h.waitFor(() -> h.calls.contains("playVideo " + path), 5);
    }

    static void backToMenu() {
        h.gl(() -> h.input().keyDown(Input.Keys.ESCAPE));
        h.waitFor(() -> h.batibot.getScreen() instanceof MainMenuScreen, 10);
        DesktopHarness.sleep(1500);
    }

    @Test
    public void e_aMissingPathOrARangePastTheEndFails() throws Exception {
        Video missing = new Video();
        missing.path = "karaoke/none.mp4";
        // A path the server does not have ends in onFailed.
        assertEquals("onFailed", download(missing));

        Video done = h.batibot.videos.abc;
        // Test d left ABC Song complete, so the request starts at byte 100000, its full size, and
        // fails; the server's record shows that range.
        assertTrue(local(done.path).length() == done.size);
        assertEquals("onFailed", download(done));
        assertTrue(server.requests.contains("abc/ABC Song.mp4 bytes=100000-"));

        // A download path that cannot be opened as a file, even after the retry.
        Video blocked = h.batibot.videos.karaoke.get(0);
        // Writing batibot/<path>/x makes the download path a folder, so it cannot be opened as a
        // file.
        local(blocked.path + "/x").writeString("x", false);
        assertEquals("onFailed", download(blocked));
    }

    /**
     * Records whichever of onCancel, onFailed or onFinish fires last and ignores progress and
     * resume. The task is added under its video path, with up to 10 s allowed for a result.
     */
    static String download(Video video) throws Exception {
        final AtomicReference<String> result = new AtomicReference<String>();
        DownloadVideoTask task = new DownloadVideoTask(video);
        task.setOnDownloadProgressListener(new DownloadVideoTask.OnDownloadProgressListener() {
            public void onCancel() { result.set("onCancel"); }
            public void onFailed() { result.set("onFailed"); }
            public void onFinish() { result.set("onFinish"); }
            public void onProgress(int progress) { }
            public void onResume() { }
        });
        new Downloader().addTask(video.path, task);
        h.waitFor(() -> result.get() != null, 10);
        return result.get();
    }
}
