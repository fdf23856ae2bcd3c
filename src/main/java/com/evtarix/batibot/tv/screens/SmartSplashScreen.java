/*
 * Shows a logo on a white backdrop, then cross-fades into the main menu background and hands over
 * to MainMenuScreen. All timing comes from actions queued in showEntranceAnimation: the logo fades
 * in over 0.5 s, holds for 2 s and fades out over 0.5 s. The splash background fades in from 2.5 s
 * to 3.0 s, the menu background from 3.0 s to 4.0 s, and its final run action switches screens.
 * The white backdrop is a generated texture tracked in disposables and released in dispose().
 */
package com.evtarix.batibot.tv.screens;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.evtarix.batibot.tv.Assets;
import com.evtarix.batibot.tv.Batibot;

public class SmartSplashScreen extends BatibotScreen {
    /**
     * Textures created by newSquare, released together in dispose().
     */
    private Array<Disposable> disposables = new Array<Disposable>();
    private Image logo;

    public SmartSplashScreen(Batibot batibot) {
        super(batibot);
    }

    //-----------------------------------------------------
    // Game Life Cycle
    //-----------------------------------------------------

    @Override
    public void show() {
        Image background = new Image(newSquare(1280, 720, Color.WHITE));
        background.setPosition(0, 0, Align.bottomLeft);
        addActor(background);
        
        logo = new Image(Assets.smart);
        logo.setPosition(640f, 360f, Align.center);
        addActor(logo);

        showEntranceAnimation();
    }

    public void showEntranceAnimation() {
        // Logo hold time; the splash background waits wait + 0.5 s, so it starts fading in just as
        // the logo starts fading out (0.5 + 2.0 = 2.5 s).
        float wait = 2.0f;

        logo.addAction(sequence(fadeOut(0), fadeIn(0.5f), delay(wait), fadeOut(0.5f)));

        Image background = new Image(Assets.splash_background);
        background.setPosition(0, 0, Align.bottomLeft);
        // Added after the logo, so it draws over it; scene2d draws children in the order they were
        // added.
        addActor(background);
        background.addAction(sequence(fadeOut(0), delay(wait + 0.5f), fadeIn(0.5f)));

        // The same texture the main menu uses as its background; it is fully opaque at 4.0 s, so
        // the switch to MainMenuScreen shows no visible jump.
        Image bg2 = new Image(Assets.batibot_background);
        bg2.setPosition(0, 0, Align.bottomLeft);
        addActor(bg2);

        bg2.addAction(sequence(alpha(0), delay(3.0f), fadeIn(1.0f),
                run(new Runnable() {
                    @Override
                    public void run() {
                        switchToNextScreen();
                    }
                })
        ));
    }

    //-----------------------------------------------------
    // Screen Navigation
    //-----------------------------------------------------

    private void switchToNextScreen() {
        batibot.setScreen(new MainMenuScreen(batibot));
    }

    //-----------------------------------------------------
    // Resource Collector
    //-----------------------------------------------------

    public Texture newSquare(int width, int height, Color color) {
        // Fills an RGB888 pixmap with one colour and uploads it as a texture without mipmaps; the
        // pixmap is freed at once and the texture is recorded so dispose() can release it.
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGB888);
        pixmap.setColor(color);
        pixmap.fillRectangle(0, 0, width, height);
        Texture texture = new Texture(pixmap, Pixmap.Format.RGB888, false);
        pixmap.dispose();
        disposables.add(texture);
        return texture;
    }

    @Override
    public void dispose() {
        // Releases only the textures made by newSquare; images taken from Assets are left alone.
        for (Disposable disposable : disposables)
            disposable.dispose();
    }

}
