/*
 * Loading screen: it starts asset loading and the theme music, and shows a logo with a progress
 * bar. Each frame it eases the bar toward Assets.getProgress() and polls Assets.update(). When
 * update() first reports completion, it calls Assets.retrieve(), fades every actor out over a
 * white backdrop and moves on to SmartSplashScreen. The isAssetsLoaded flag makes that completion
 * step run once. Music alternates between two theme tracks through completion listeners set in
 * playA and playB, whatever the loading state.
 */
package com.evtarix.batibot.tv.screens;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.evtarix.batibot.tv.Assets;
import com.evtarix.batibot.tv.Batibot;

public class SplashScreen extends BatibotScreen {
    // temp resources
    private Array<Disposable> disposables;

    private Image background;
    private Image logo;
    private Image loadingBar;
    private Image progressBar;
    private Image loading;

    /**
     * Guards the completion branch in render(), so retrieve and the exit animation run once even
     * if Assets.update() keeps returning true on later frames.
     */
    private boolean isAssetsLoaded = false;
    /**
     * Displayed fill fraction of the bar, starting at 0 and eased toward the real progress each
     * frame.
     */
    private float percent;

    public SplashScreen(Batibot batibot) {
        super(batibot);
        disposables = new Array<Disposable>();
    }

    @Override
    public void show() {
        Assets.load();
        playA();
        background = new Image(Assets.splash_background);
        background.setPosition(640f, 360f, Align.center);
        addActor(background);

        logo = new Image(Assets.splash_logo);
        logo.setPosition(640f, 360f, Align.center);
        addActor(logo);

        loading = new Image(Assets.splash_loading);
        loading.setPosition(640f, 130f, Align.center);
        addActor(loading);
        
        loadingBar = new Image(Assets.splash_loading_bar);
        loadingBar.setPosition(640f, 180f, Align.center);
        addActor(loadingBar);

        progressBar = new Image(Assets.splash_progress_bar);
        progressBar.setPosition(640f, 180f, Align.center);
        // A left origin makes setScaleX in render() stretch the bar rightward from its left end,
        // over the loading bar drawn at the same centre.
        progressBar.setOrigin(Align.left);
        addActor(progressBar);

        showEntranceAnimation();
    }

    /**
     * Each of playA and playB starts one track and registers a listener that starts the other when
     * it ends, so the two tracks alternate indefinitely; the listener is set after setMusic so it
     * attaches to the track just set.
     */
    public void playA() {
        batibot.setMusic(Assets.batibotTvTheme, false);
        batibot.music.setOnCompletionListener(new Music.OnCompletionListener() {
            @Override
            public void onCompletion(Music music) {
                playB();
            }
        });
    }

    public void playB() {
        batibot.setMusic(Assets.batibotTvThemeMono, false);
        batibot.music.setOnCompletionListener(new Music.OnCompletionListener() {
            @Override
            public void onCompletion(Music music) {
                playA();
            }
        });
    }

    public void showEntranceAnimation() {
        // Each image is made transparent at once and then fades in over 0.5 s; background and
        // loading are not animated here.
        logo.addAction(sequence(fadeOut(0), fadeIn(0.5f)));
        loadingBar.addAction(sequence(fadeOut(0), fadeIn(0.5f)));
        progressBar.addAction(sequence(fadeOut(0), fadeIn(0.5f)));

    }

    //-----------------------------------------------------
    // Resource Collector
    //-----------------------------------------------------

    public Texture newSquare(int width, int height, Color color) {
        // Same helper as in SmartSplashScreen: the pixmap is freed once the texture exists, and
        // the texture is kept for dispose().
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
        for (Disposable disposable : disposables)
            disposable.dispose();
    }

    //-----------------------------------------------------
    // Rendering
    //-----------------------------------------------------

    @Override
    public void render(float delta) {
        super.render(delta);

        // linear.apply(a, b, t) returns a + (b - a) * t, so percent closes 10% of the remaining
        // gap each frame; with progress 1.0 it goes 0, 0.1, 0.19, 0.271 and approaches 1 without a
        // fixed frame count.
        percent = Interpolation.linear.apply(percent, Assets.getProgress(), 0.1f);
        progressBar.setScaleX(percent);

        // update returns TRUE when loading is complete
        if (Assets.update() && !isAssetsLoaded) {
            Assets.retrieve();
            isAssetsLoaded = true;
            startExitAnimation();
            Gdx.app.log("Loading", "Loading asset complete");
        }
    }

    //-----------------------------------------------------
    // Animation
    //-----------------------------------------------------

    private void startExitAnimation() {
        final float duration = 0.5f;
        // Only the actors present now get the fade; the white square is added afterwards, so it
        // stays opaque.
        for (Actor actor : getActors()) {
            actor.addAction(fadeOut(duration));
        }

        Image background = new Image(newSquare(1280, 720, Color.WHITE));
        background.setPosition(640f, 360f, Align.center);
        addActor(background);
        // Behind the fading images, so white shows through as they vanish.
        background.toBack();

        // The new image is already opaque, so alpha(1.0f, duration) acts as a 0.5 s timer that
        // fires the screen switch when the fade-out ends.
        background.addAction(sequence(alpha(1.0f, duration), run(new Runnable() {
            @Override
            public void run() {
                switchToNextScreen();
            }
        })));
    }

    //-----------------------------------------------------
    // Screen Navigation
    //-----------------------------------------------------

    private void switchToNextScreen() {
        // SmartSplashScreen also opens on a full-screen white square, so the hand-off shows no
        // flash.
        batibot.setScreen(new SmartSplashScreen(batibot));
    }

}
