/*
 * Shared base for the screens. Each screen owns a Stage with a 1280x720 world fitted to the
 * window. The constructor replaces the global input processor, so the most recently built screen
 * gets all input: the stage first, then a handler for the back key. render advances and draws the
 * stage, resize refits the viewport, and dispose frees the stage.
 */
package com.evtarix.batibot.tv.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.evtarix.batibot.tv.Batibot;

/**
 * Base of every screen: a stage with a 1280x720 virtual size fitted to the window. The back key
 * (and Escape on the desktop) calls onBackPressed once, guarded by isBackKeyPress.
 */
public class BatibotScreen extends ScreenAdapter {

    protected Batibot batibot;
    protected Stage stage;
    /**
     * Set on the first back press and never cleared here, so later presses on this screen are
     * ignored unless a subclass resets it.
     */
    protected boolean isBackKeyPress = false;

    public BatibotScreen(Batibot batibot) {
        this.batibot = batibot;
        stage = new Stage(new FitViewport(1280, 720));
        // The multiplexer tries the stage first; the adapter sees only key events the stage did
        // not handle.
        Gdx.input.setInputProcessor(new InputMultiplexer(stage, new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                if ((keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) && !isBackKeyPress) {
                    isBackKeyPress = true;
                    onBackPressed();
                    // Consumes the back key; any other key returns false so it passes on.
                    return true;
                }
                return false;
            }
        }));
    }

    /**
     * Does nothing by default; subclasses override it to react to back.
     */
    public void onBackPressed() {
    }

    public void addActor(Actor actor) {
        stage.addActor(actor);
    }

    public Array<Actor> getActors() {
        return stage.getActors();
    }

    public void addAction(Action action) {
        stage.addAction(action);
    }

    /**
     * Clears only the root group's actions, which include those added through addAction, since
     * Stage.addAction adds to the root. Child actors keep theirs.
     */
    public void clearActions() {
        stage.getRoot().clearActions();
    }

    @Override
    public void render(float delta) {
        // Acting before drawing makes each frame show the updates for this delta.
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        // true centres the camera, so the world's (0,0) stays at the bottom left of the fitted
        // area.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void dispose() {
        stage.dispose();
    }
}
