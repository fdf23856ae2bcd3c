/*
 * Builds scene2d action sequences to add to actors. bounce() squashes the actor while moving it
 * -30 on y, then restores its position and scale over 0.3 seconds each. The Sound variants first
 * set alpha to 0, make the actor visible and fade it in over half a second, so they work on actors
 * that start hidden. Sounds play through run actions, so they fire exactly when that point of the
 * sequence is reached.
 */
package com.evtarix.batibot.tv.scene2d.animations;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;

/**
 * Wrapper utility class used for crazy animations :P
 *
 */
public class Animations {

    /**
     * Both phases take 0.3 seconds, and the -30/+30 moves and the return to scale 1,1 leave the
     * actor where it started after 0.6 seconds.
     */
    public static SequenceAction bounce() {
        SequenceAction seq = Actions.sequence();

        ParallelAction jumpUp = Actions.parallel();
        MoveByAction translateToTop = Actions.moveBy(0, -30, 0.3f, Interpolation.sine);
        // Scaling to 1.2 by 0.8 widens the actor and flattens it for the squash.
        ScaleToAction scaleUpX = Actions.scaleTo(1.2f, 0.8f, 0.3f);
        jumpUp.addAction(translateToTop);
        jumpUp.addAction(scaleUpX);
        seq.addAction(jumpUp);

        ParallelAction fallDown = Actions.parallel();
        MoveByAction translateToBot = Actions.moveBy(0, 30, 0.3f, Interpolation.sine);
        ScaleToAction scaleDownX = Actions.scaleTo(1f, 1f, 0.3f);
        fallDown.addAction(translateToBot);
        fallDown.addAction(scaleDownX);
        seq.addAction(fallDown);

        return seq;
    }

    /**
     * Total time is 0.5 seconds of fade plus two 0.6-second bounces, 1.7 seconds, and the sound
     * plays once per bounce, twice in all.
     */
    public static SequenceAction bounce(final Sound bounce) {
        SequenceAction seq = Actions.sequence();
        seq.addAction(Actions.alpha(0));
        seq.addAction(Actions.visible(true));
        seq.addAction(Actions.fadeIn(.5f));

        SequenceAction bounceSeq = Actions.sequence();
        ParallelAction jumpUp = Actions.parallel();
        MoveByAction translateToTop = Actions.moveBy(0, -30, 0.3f, Interpolation.sine);
        ScaleToAction scaleUpX = Actions.scaleTo(1.2f, 0.8f, 0.3f);
        jumpUp.addAction(translateToTop);
        jumpUp.addAction(scaleUpX);
        bounceSeq.addAction(jumpUp);
        // Play the bounce sound between the squash and the rebound
        bounceSeq.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                bounce.play();
            }
        }));

        ParallelAction fallDown = Actions.parallel();
        MoveByAction translateToBot = Actions.moveBy(0, 30, 0.3f, Interpolation.sine);
        ScaleToAction scaleDownX = Actions.scaleTo(1f, 1f, 0.3f);
        fallDown.addAction(translateToBot);
        fallDown.addAction(scaleDownX);
        bounceSeq.addAction(fallDown);

        // The repeat runs bounceSeq twice, including its sound action.
        seq.addAction(Actions.repeat(2, bounceSeq));
        return seq;
    }

    /**
     * The sound plays once, right after the fade-in and before the rotation starts.
     */
    public static SequenceAction dance(final Sound wiggle) {
        SequenceAction seq = Actions.sequence();
        seq.addAction(Actions.alpha(0));
        seq.addAction(Actions.visible(true));
        seq.addAction(Actions.fadeIn(.5f));
        // Play the wiggle sound
        seq.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                wiggle.play();
            }
        }));

        SequenceAction dance = Actions.sequence();
        // The rotations sum to 15 - 30 + 30 - 15 = 0, so the actor ends at its original angle
        // after 1.6 seconds of swinging.
        dance.addAction(Actions.rotateBy(15, .4f, Interpolation.sine));
        dance.addAction(Actions.rotateBy(-30, .4f, Interpolation.sine));
        dance.addAction(Actions.rotateBy(30, .4f, Interpolation.sine));
        dance.addAction(Actions.rotateBy(-15, .4f, Interpolation.sine));

        seq.addAction(dance);
        return seq;
    }

}
