/*
 * One desktop test from start to exit. The game starts with both URLs at an unreachable local
 * address and has up to 120 s to reach the main menu. The test then checks asset counts, the
 * logged view and an empty catalogue, the games button, and the credits panel sliding in and out.
 * Finally, Escape on the menu calls back, which the harness records before exiting, so the game
 * thread ends.
 */
package com.evtarix.batibot.tv.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.evtarix.batibot.tv.Assets;
import com.evtarix.batibot.tv.screens.MainMenuScreen;

import org.junit.Test;

/** Jobs 1 and 3: the start through both splash screens to the main menu, then the menu. */
public class MainMenuTest {

    @Test
    public void startLoadsEveryAssetThenMenuButtonsAndBackKeyReachTheirTargets() throws Exception {
        final DesktopHarness h = DesktopHarness.start("http://127.0.0.1:9/api", "http://127.0.0.1:9/cdn");
        h.waitFor(() -> h.batibot.getScreen() instanceof MainMenuScreen, 120);
        // 28 letters as in Letter.letters: one XML each, seven textures each and three sounds
        // each.
        assertEquals(28, Assets.xmls.size());
        assertEquals(28 * 7, Assets.textures.size());
        assertEquals(28 * 3, Assets.sounds.size());
        for (Object region : new Object[] {Assets.font, Assets.batibot_background, Assets.credits_text,
                Assets.abc_lapis, Assets.letter_ngi, Assets.batibotTvThemeMono, Assets.wiggle, Assets.smart})
            assertNotNull(region);
        assertTrue(h.log.contains("[Parse] screen view=main menu"));
        // Nothing stored and the server down: empty lists.
        assertTrue(h.log.contains("[Loading] Available karaoke videos: 0"));

        final MainMenuScreen menu = (MainMenuScreen) h.batibot.getScreen();
        DesktopHarness.sleep(1500);
        h.tap(760, 360);
        h.waitFor(() -> h.calls.contains("openBatibotGames"), 5);

        // The credits panel is taken to be the top-level full-width Group that is not a Table,
        // searched on the render thread.
        final Group credits = h.gl(() -> {
            for (Actor actor : menu.getActors())
                if (actor instanceof Group && !(actor instanceof Table) && actor.getWidth() == 1280) return (Group) actor;
            return null;
        });
        h.tap(1200, 660);
        // y 0 means the panel is in view; y 720 or more means it is above the window.
        h.waitFor(() -> credits.getY() == 0, 5);
        h.tap(640, 400);
        h.waitFor(() -> credits.getY() >= 720, 5);

        h.gl(() -> h.input().keyDown(Input.Keys.ESCAPE));
        // Waits up to 20 s. Exiting the game loop makes start return, and the thread ends.
        h.thread.join(20000);
        // "back" must be the last recorded call.
        assertEquals("back", h.calls.get(h.calls.size() - 1));
        assertFalse(h.thread.isAlive());
    }
}
