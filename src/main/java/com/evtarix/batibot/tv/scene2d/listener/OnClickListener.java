/*
 * A gesture listener that turns a press and release on an actor into a click with a scale
 * animation. touchDown shrinks the listener's actor to 75% over 0.15 s. touchUp plays the click
 * sound, waits, scales the actor back, then calls onClick unless a long press happened. pan
 * cancels the click and only restores the scale. The flags isClick and isLongClick carry state
 * between these callbacks. onClick and onLongClick are empty here, so behaviour comes from
 * overriding them.
 */
package com.evtarix.batibot.tv.scene2d.listener;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;

public class OnClickListener extends ActorGestureListener {
    /**
     * May be null; the release sequence checks for null before playing, so a silent listener is
     * allowed.
     */
    private Sound soundClick;
    private boolean           isClick = false;
    /**
     * Set by longPress and cleared at the end of the release sequence, so a long press suppresses
     * the onClick of the touchUp that follows it.
     */
    private boolean           isLongClick = false;

    public OnClickListener(Sound soundClick) {
        this.soundClick = soundClick;
    }

    public void onLongClick(Actor actor) {

    }

    public void onClick(Actor actor) {

    }

    @Override
    public boolean longPress(Actor actor, float x, float y) {
        isLongClick = true;
        onLongClick(actor);
        return false;
    }

    @Override
    public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // isClick stays true until the release sequence ends or a drag starts, so another
        // touchDown cannot restart the shrink partway through.
        if (!isClick) {
            isClick = true;
            final Actor actor = event.getListenerActor();
            actor.addAction(Actions.sequence(Actions.scaleTo(0.75f, 0.75f, 0.15f)));
        }
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        if (isClick) {
            final Actor actor = event.getListenerActor();
            // The actor stays untouchable for the whole release sequence, about 0.3 s (0.15 s
            // delay plus 0.15 s scale-up), so no new press can start while it runs; the last step
            // re-enables it.
            actor.setTouchable(Touchable.disabled);
            actor.addAction(Actions.sequence(
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if (soundClick != null) {
                                soundClick.play();
                            }
                        }
                    }),
                    Actions.delay(0.15f),
                    Actions.scaleTo(1.0f, 1.0f, 0.15f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // The flags are reset only here, after the animation finishes, so
                            // isClick stays true and blocks touchDown until the whole release has
                            // played out.
                            if (!isLongClick) onClick(actor);
                            isLongClick = false;
                            isClick = false;
                            actor.setTouchable(Touchable.enabled);
                        }
                    })));
        }
    }

    @Override
    public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
        // A drag restores the scale and clears isClick at once, so the touchUp that ends it
        // calls no onClick and later pan events queue nothing more.
        if (isClick) {
            isClick = false;
            final Actor actor = event.getListenerActor();
            actor.addAction(Actions.sequence(
                    Actions.delay(0.15f),
                    Actions.scaleTo(1.0f, 1.0f, 0.15f)));
        }
    }
}
