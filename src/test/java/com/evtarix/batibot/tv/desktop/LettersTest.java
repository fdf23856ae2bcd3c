/*
 * Desktop tests for the letter screens, run in name order because each starts where the previous
 * one stopped. a ends on the "nye" lesson, b works on that screen, and c traces it and returns to
 * the selection screen. BeforeClass starts the game with both URLs at a local address these tests
 * expect nothing to answer, waits for the main menu, and taps through to letter selection. A
 * lesson is known to have opened when its "[Parse] screen view=letter ..." line appears in the
 * log.
 */
package com.evtarix.batibot.tv.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ScreenUtils;
import com.evtarix.batibot.tv.Assets;
import com.evtarix.batibot.tv.scene2d.DrawableActor;
import com.evtarix.batibot.tv.screens.MainMenuScreen;
import com.evtarix.batibot.tv.screens.abc.LetterScreen2;
import com.evtarix.batibot.tv.screens.abc.LetterSelectionScreen;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 6 and 7: the letters open their lessons, and a letter is traced to the end. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LettersTest {
    static DesktopHarness h;

    @BeforeClass
    public static void start() throws Exception {
        h = DesktopHarness.start("http://127.0.0.1:9/api", "http://127.0.0.1:9/cdn");
        h.waitFor(() -> h.batibot.getScreen() instanceof MainMenuScreen, 120);
        // Fixed pauses here and below are the only timing the test has; there is no signal for
        // when a screen accepts taps.
        DesktopHarness.sleep(1500);
        h.tap(520, 360);
        h.waitFor(() -> h.batibot.getScreen() instanceof LetterSelectionScreen, 10);
    }

    static void open(float x, float y, String letter) {
        DesktopHarness.sleep(3500);
        h.tap(x, y);
        // Matches DesktopParse's line for trackView("letter " + letter), for example "[Parse]
        // screen view=letter nye".
        h.waitLog("[Parse] screen view=letter " + letter, 10);
        assertTrue(h.batibot.getScreen() instanceof LetterScreen2);
        DesktopHarness.sleep(7500);
    }

    static void back() {
        // Escape, sent on the render thread, reaches BatibotScreen's back handler.
        h.gl(() -> h.input().keyDown(Input.Keys.ESCAPE));
        h.waitFor(() -> h.batibot.getScreen() instanceof LetterSelectionScreen, 10);
    }

    @Test
    public void a_eachLetterOpensItsOwnLessonAndTheArrowsMoveBetweenThem() {
        // 28 matches the length of Letter.letters; images carrying an Integer user object are
        // counted as the letter buttons.
        assertEquals(28, h.find(Image.class).stream().filter(i -> i.getUserObject() instanceof Integer).count());
        open(150, 600, "a");
        // The left arrow on "a" does not wrap to "z"; this is checked by the absence of a "letter
        // z" line after 1 s.
        h.tap(80, 70);
        DesktopHarness.sleep(1000);
        assertTrue(!h.log.contains("[Parse] screen view=letter z"));
        h.tap(1200, 70);
        h.waitLog("[Parse] screen view=letter b", 10);
        DesktopHarness.sleep(7500);
        // Clearing the log keeps the wait for "letter a" from matching the earlier line.
        h.log.clear();
        h.tap(80, 70);
        h.waitLog("[Parse] screen view=letter a", 10);
        back();
        open(970, 90, "z");
        // The right arrow on "z" leaves the lesson open.
        h.tap(1200, 70);
        DesktopHarness.sleep(1000);
        assertTrue(h.batibot.getScreen() instanceof LetterScreen2);
        back();
        // Leaves the "nye" lesson open for test b.
        open(1060, 440, "nye");
    }

    @Test
    public void b_theLastDotCountsOnlyWhenItIsTheOnlyOneLeft() {
        // Relies on test a having left a LetterScreen2 showing.
        final LetterScreen2 screen = (LetterScreen2) h.batibot.getScreen();
        h.gl(() -> {
            Array<Image> dots = new Array<Image>();
            for (int i = 0; i < 3; i++) {
                // Three dots at stage x 100, 200 and 300, y 100; only the first two are visible.
                dots.add(screen.createDot(100 + 100 * i, 100));
                dots.peek().setVisible(i < 2);
                screen.addActor(dots.peek());
            }
            // y 620 is 720 minus 100, so the dots are hit in top-left input coordinates. The
            // visible dots give 0 and 1. The hidden third dot gives -1, and so does the gap at x
            // 150.
            assertEquals(0, screen.getCollisionIndex(100, 620, dots));
            assertEquals(1, screen.getCollisionIndex(200, 620, dots));
            assertEquals(-1, screen.getCollisionIndex(300, 620, dots));
            assertEquals(-1, screen.getCollisionIndex(150, 620, dots));
            // libGDX removeRange includes both ends, so indices 0 and 1 go. The hidden dot is left
            // alone and now counts, at index 0.
            dots.removeRange(0, 1);
            assertEquals(0, screen.getCollisionIndex(300, 620, dots));
            // Removes the added dots so the lesson looks as before for test c.
            for (Image dot : dots) dot.remove();
            return true;
        });

        // reveal() shows the whole mask (the placeholder's flat colour) at the next draw.
        final DrawableActor draw = h.find(DrawableActor.class).get(0);
        // Clears to black, draws the actor with a fresh batch, and reads the 1x1 pixel at 640,360
        // as RGBA bytes. Red must be within 2 of 204 and green within 2 of 61.
        byte[] pixel = h.gl(() -> {
            draw.reveal();
            SpriteBatch batch = new SpriteBatch();
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            batch.begin();
            draw.draw(batch, 1);
            batch.end();
            batch.dispose();
            draw.erase();
            return ScreenUtils.getFrameBufferPixels(640, 360, 1, 1, false);
        });
        assertEquals(204, pixel[0] & 0xff, 2);
        assertEquals(61, pixel[1] & 0xff, 2);
    }

    /**
     * touchDown at stage y from, then drag events in steps of 5 toward to, then touchUp at to. For
     * example, drag(560, 520, 210) sends 62 drag events, at 520, 515, … 215. from minus to must be
     * a multiple of 5, or the loop never reaches to.
     */
    static void drag(int x, int from, int to) {
        h.gl(() -> h.input().touchDown(x, 720 - from, 0, 0));
        for (int y = from; y != to; y += from < to ? 5 : -5) {
            final int at = y;
            h.gl(() -> h.input().touchDragged(x, 720 - at, 0));
        }
        h.gl(() -> h.input().touchUp(x, 720 - to, 0, 0));
        DesktopHarness.sleep(2000);
    }

    @Test
    public void c_tracingEveryStrokeEndsTheLessonAndReportsIt() {
        h.tap(1200, 360);
        DesktopHarness.sleep(2500);
        // Skipping from the first dot to the third restarts the stroke.
        h.gl(() -> h.input().touchDown(560, 200, 0, 0));
        h.gl(() -> h.input().touchDragged(560, 205, 0));
        h.gl(() -> h.input().touchDragged(560, 400, 0));
        h.gl(() -> h.input().touchUp(560, 400, 0, 0));
        DesktopHarness.sleep(2000);
        drag(560, 520, 210);
        // After the first full stroke, no abc_finish line has been logged yet.
        assertTrue(!h.log.stream().anyMatch(line -> line.startsWith("[Parse] abc_finish")));
        drag(720, 520, 210);
        // The time value varies, so only the prefix of trackABC's line is matched.
        h.waitFor(() -> h.log.stream().anyMatch(line -> line.startsWith("[Parse] abc_finish retry=1 letter=nye time=")), 5);

        // The item button brings the item back.
        DesktopHarness.sleep(1000);
        h.tap(1200, 360);
        DesktopHarness.sleep(1000);
        // Finds the image drawn from the nye item texture that Assets loaded.
        Image item = h.find(Image.class).stream().filter(i -> i.getDrawable() instanceof TextureRegionDrawable
                && ((TextureRegionDrawable) i.getDrawable()).getRegion().getTexture()
                == Assets.textures.get("alphabet/nye/item-illustration.png")).findFirst().get();
        // The item sits centred at x 640 (within 1) at full scale.
        assertEquals(640, item.getX(Align.center), 1);
        assertEquals(1, item.getScaleX(), 0.01);
        // Leaves the app on LetterSelectionScreen.
        back();
    }
}
