/*
 * Builds and animates the main menu: four menu images, a credits button, a second small button
 * that opens a web page, a character strip, and a credits panel that slides down from above.
 * show() creates every actor, hooks all six tappable images to one shared listener and then starts
 * the entrance animation. The videos, abc and karaoke handlers log the click through
 * batibot.parse, shrink every button, slide the characters down and call batibot.setScreen once
 * those animations end. The games handler logs the click and hands off to batibot.app at once.
 * Buttons are made untouchable during animations so a tap cannot start a second transition midway.
 */
package com.evtarix.batibot.tv.screens;

import static com.badlogic.gdx.math.Interpolation.sine;
import static com.badlogic.gdx.math.Interpolation.swing;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.touchable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.evtarix.batibot.tv.Assets;
import com.evtarix.batibot.tv.Batibot;
import com.evtarix.batibot.tv.scene2d.listener.OnClickListener;
import com.evtarix.batibot.tv.screens.abc.LetterSelectionScreen;

public class MainMenuScreen extends BatibotScreen {
    /**
     * View name passed to every trackView and trackClick call on this screen, so its analytics
     * events share one key.
     */
    public static final String VIEW = "main menu";

    private Image background;
    private Image batibotCharacters;

    private Image creditsButton;
    private Image creditsFb;

    /**
     * Holds the panel art and the scrolling text, so the whole panel slides as one unit.
     */
    private Group credits;

    private Image videos;
    private Image abc;
    private Image games;
    private Image karaoke;

    public MainMenuScreen(Batibot batibot) {
        super(batibot);
    }

    //-----------------------------------------------------
    // Event Listeners
    //-----------------------------------------------------

    private OnClickListener onClickListener = new OnClickListener(Assets.click) {
        @Override
        public void onClick(Actor actor) {
            // Dispatch is by reference identity against the six fields assigned in show(); any
            // other actor carrying this listener does nothing.
            if (actor == games)
                onGamesClick();
            else if (actor == videos)
                onVideosClick();
            else if (actor == karaoke)
                onKaraokeClick();
            else if (actor == abc)
                onAbcClick();
            else if (actor == creditsButton)
                onCreditsButtonClick();
            else if (actor == creditsFb)
                onCreditsFbClick();
        }
    };

    //-----------------------------------------------------
    // Game Life Cycle
    //-----------------------------------------------------

    @Override
    public void show() {
        // The view is logged on each show, before any actor is built.
        batibot.parse.trackView(VIEW);

        background = new Image(Assets.batibot_background);
        background.setPosition(0, 0, Align.bottomLeft);
        addActor(background);

        videos = new Image(Assets.batibot_videos);
        // The four menu buttons share one row at y=360, centred at x=280, 520, 760 and 1000, 240
        // px apart; setOrigin(center) makes the later scale actions grow and shrink each button
        // about its middle instead of its corner.
        videos.setPosition(140 * 2, 180 * 2, Align.center);
        videos.setOrigin(Align.center);
        addActor(videos);

        abc = new Image(Assets.batibot_abc);
        abc.setPosition(260 * 2, 180 * 2, Align.center);
        abc.setOrigin(Align.center);
        addActor(abc);

        games = new Image(Assets.batibot_games);
        games.setPosition(380 * 2, 180 * 2, Align.center);
        games.setOrigin(Align.center);
        addActor(games);

        karaoke = new Image(Assets.batibot_karaoke);
        karaoke.setPosition(500 * 2, 180 * 2, Align.center);
        karaoke.setOrigin(Align.center);
        addActor(karaoke);

        batibotCharacters = new Image(Assets.batibot_characters);
        // Centred on x=640 with its bottom on y=0; showEntranceAnimation then pushes it below the
        // screen before raising it.
        batibotCharacters.setPosition(640f, 0, Align.bottom);
        addActor(batibotCharacters);

        // One listener instance serves all six buttons and tells them apart in onClick.
        videos.addListener(onClickListener);
        abc.addListener(onClickListener);
        games.addListener(onClickListener);
        karaoke.addListener(onClickListener);

        creditsButton = new Image(Assets.credits_button);
        creditsButton.setOrigin(Align.center);
        // Credits button sits at (1200, 660), with the second button 80 px to its left at (1120,
        // 660), near the top-right corner.
        creditsButton.setPosition(600.f * 2, 330 * 2, Align.center);
        creditsButton.addListener(onClickListener);
        addActor(creditsButton);

        creditsFb = new Image(Assets.credits_fb);
        creditsFb.setOrigin(Align.center);
        creditsFb.setPosition(560.f * 2, 330 * 2, Align.center);
        creditsFb.addListener(onClickListener);
        addActor(creditsFb);

        // the credits panel starts hidden above the screen
        credits = new Group();
        credits.setSize(1280, 720);
        // The group is 1280 by 720 at the origin, so lifting it 750 px leaves it wholly above a
        // 720-high view until onCreditsButtonClick slides it back.
        credits.moveBy(0, 750);
        addActor(credits);

        // This local shadows the background field only inside show(); onAbcClick later fades the
        // menu background field, not this panel art.
        Image background = new Image(Assets.credits_background);
        background.setPosition(640f, 720, Align.top);
        credits.addActor(background);

        final Table container = new Table();
        credits.addActor(container);

        // The container is 40 px shorter than the panel art and its top sits at 700, 20 px under
        // the art's top at 720, so its bottom (740 minus height) is also 20 px above the art's
        // bottom (720 minus height).
        container.setSize(background.getWidth(), background.getHeight() - 40);
        container.setPosition(640f, 700, Align.top);

        final Table table = new Table();
        // The ScrollPane lets credits text taller than the container scroll instead of overflowing
        // it.
        ScrollPane scroll = new ScrollPane(table);

        Image text = new Image(Assets.credits_text);
        table.add(text);

        container.add(scroll);

        credits.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A click anywhere on the panel closes it: putting the top at y=1480 places the
                // 720-high group at y=760, just above the view, and touch is off during the 0.5 s
                // slide so a second click cannot restart it.
                credits.addAction(sequence(
                        touchable(Touchable.disabled),
                        moveToAligned(640f, 1480, Align.top, 0.5f, sine),
                        touchable(Touchable.enabled)
                ));
                // The button was disabled when the panel opened; enabling it only after the same
                // 0.5 s keeps it from reopening the panel mid-slide.
                creditsButton.addAction(sequence(
                        delay(0.5f),
                        touchable(Touchable.enabled)
                ));
            }
        });

        // Must come after every actor above exists, since it adds actions to all of them.
        showEntranceAnimation();
    }

    /**
     * Each button starts at scale 0 and untouchable, grows to full size over 1 s with swingOut,
     * then becomes tappable; the delays of 0, 0.5, 1.0 and 1.5 s before the endless 2 s, 10 px bob
     * put the four buttons out of phase, so they bob in a ripple from left to right.
     */
    private void showEntranceAnimation() {
        videos.addAction(sequence(
                scaleTo(0, 0), touchable(Touchable.disabled),
                scaleTo(1, 1, 1, Interpolation.swingOut), touchable(Touchable.enabled),
                delay(0),forever(sequence(
                        moveBy(0, -10, 1, sine),
                        moveBy(0,  10, 1, sine)
                ))
        ));
        abc.addAction(sequence(
                scaleTo(0, 0), touchable(Touchable.disabled),
                scaleTo(1, 1, 1, Interpolation.swingOut), touchable(Touchable.enabled),
                delay(0.5f),forever(sequence(
                        moveBy(0, -10, 1, sine),
                        moveBy(0,  10, 1, sine)
                ))
        ));
        games.addAction(sequence(
                scaleTo(0, 0), touchable(Touchable.disabled),
                scaleTo(1, 1, 1, Interpolation.swingOut), touchable(Touchable.enabled),
                delay(1.0f),forever(sequence(
                        moveBy(0, -10, 1, sine),
                        moveBy(0,  10, 1, sine)
                ))
        ));
        karaoke.addAction(sequence(
                scaleTo(0, 0), touchable(Touchable.disabled),
                scaleTo(1, 1, 1, Interpolation.swingOut), touchable(Touchable.enabled),
                delay(1.5f),forever(sequence(
                        moveBy(0, -10, 1, sine),
                        moveBy(0,  10, 1, sine)
                ))
        ));
        // The two credits buttons grow in like the menu buttons but do not bob.
        creditsButton.addAction(sequence(
                scaleTo(0, 0), touchable(Touchable.disabled),
                scaleTo(1, 1, 1, Interpolation.swingOut), touchable(Touchable.enabled)
        ));
        creditsFb.addAction(sequence(
                scaleTo(0, 0), touchable(Touchable.disabled),
                scaleTo(1, 1, 1, Interpolation.swingOut), touchable(Touchable.enabled)
        ));

        // The strip drops by its full height at once so it starts hidden below the bottom edge,
        // waits 1 s, then rises 90% of its height over 1 s; a 300 px strip ends with its bottom at
        // y=-30.
        batibotCharacters.addAction(sequence(
                moveBy(0, -batibotCharacters.getHeight()),
                delay(1.0f),
                moveBy(0, batibotCharacters.getHeight() * 0.90f, 1.0f, swing)
        ));
    }


    //-----------------------------------------------------
    // Keyboard Callbacks
    //-----------------------------------------------------

    @Override
    public void onBackPressed() {
        // Logs the back press, passes navigation to batibot.app.back(), then clears the inherited
        // isBackKeyPress flag.
        batibot.parse.trackClick("back", VIEW);
        batibot.app.back();
        isBackKeyPress = false;
    }

    //-----------------------------------------------------
    // Click Callback
    //-----------------------------------------------------

    private void onGamesClick() {
        batibot.parse.trackClick("games", VIEW);
        // No exit animation here; control goes to batibot.app straight after logging.
        batibot.app.openBatibotGames();
    }
    public void onCreditsFbClick() {
        // Opens a web page through the platform's handler; unlike the other buttons this click is
        // not logged.
        Gdx.net.openURI("https://www.facebook.com/examplepage");
    }

    private void onVideosClick() {
        batibot.parse.trackClick("videos", VIEW);

        // Clearing stops the forever bob loops on the four menu buttons so the shrink does not run
        // alongside ongoing movement.
        videos.clearActions();
        abc.clearActions();
        games.clearActions();
        karaoke.clearActions();

        // Touch is disabled first in each sequence, so no button can be tapped again while the 1 s
        // swingIn shrink runs.
        videos.addAction(sequence(touchable(Touchable.disabled), scaleTo(0, 0, 1, Interpolation.swingIn)));
        abc.addAction(sequence(touchable(Touchable.disabled),scaleTo(0, 0, 1, Interpolation.swingIn)));
        games.addAction(sequence(touchable(Touchable.disabled),scaleTo(0, 0, 1, Interpolation.swingIn)));
        karaoke.addAction(sequence(touchable(Touchable.disabled),scaleTo(0, 0, 1, Interpolation.swingIn)));
        creditsButton.addAction(sequence(touchable(Touchable.disabled),scaleTo(0, 0, 1, Interpolation.swingIn)));
        creditsFb.addAction(sequence(touchable(Touchable.disabled),scaleTo(0, 0, 1, Interpolation.swingIn)));

        // Slides the character strip fully off the bottom over the same 1 s as the shrink.
        batibotCharacters.addAction(sequence(moveBy(0, -batibotCharacters.getHeight(), 1.0f, sine)));

        // The 1 s delay matches the shrink and the slide, so the next screen replaces this one
        // only after both have ended.
        addAction(sequence(delay(1.0f), run(new Runnable() {
            @Override
            public void run() {
                batibot.setScreen(new KwentongBatibotScreen(batibot));
            }
        })));
    }

    private void onAbcClick() {
        batibot.parse.trackClick("abc", VIEW);

        videos.clearActions();
        abc.clearActions();
        games.clearActions();
        karaoke.clearActions();

        // Added and then sent to the back, behind the menu background, so it stays hidden until
        // that background fades away.
        Image abcBackground = new Image(Assets.abc_background);
        abcBackground.setPosition(0, 0, Align.bottomLeft);
        addActor(abcBackground);
        abcBackground.toBack();

        videos.addAction(sequence(touchable(Touchable.disabled), scaleTo(0, 0, 1, Interpolation.swingIn)));
        abc.addAction(sequence(touchable(Touchable.disabled),scaleTo(0, 0, 1, Interpolation.swingIn)));
        games.addAction(sequence(touchable(Touchable.disabled),scaleTo(0, 0, 1, Interpolation.swingIn)));
        karaoke.addAction(sequence(touchable(Touchable.disabled),scaleTo(0, 0, 1, Interpolation.swingIn)));
        creditsButton.addAction(sequence(touchable(Touchable.disabled),scaleTo(0, 0, 1, Interpolation.swingIn)));
        creditsFb.addAction(sequence(touchable(Touchable.disabled),scaleTo(0, 0, 1, Interpolation.swingIn)));

        batibotCharacters.addAction(sequence(moveBy(0, -batibotCharacters.getHeight(), 1.0f, sine)));

        // After the 1 s shrink the menu background fades over 0.5 s to reveal the abc background,
        // and only then, about 1.5 s after the click, does the letter selection screen open.
        background.addAction(sequence(
                delay(1.0f),
                fadeOut(0.5f),
                run(new Runnable() {
                    @Override
                    public void run() {
                        switchToLetterSelectionScreen();
                    }
                })
        ));
    }

    /**
     * Same exit sequence as onVideosClick, ending on KaraokeScreen after 1 s.
     */
    private void onKaraokeClick() {
        batibot.parse.trackClick("karaoke", VIEW);

        videos.clearActions();
        abc.clearActions();
        games.clearActions();
        karaoke.clearActions();

        videos.addAction(sequence(touchable(Touchable.disabled), scaleTo(0, 0, 1, Interpolation.swingIn)));
        abc.addAction(sequence(touchable(Touchable.disabled),scaleTo(0, 0, 1, Interpolation.swingIn)));
        games.addAction(sequence(touchable(Touchable.disabled),scaleTo(0, 0, 1, Interpolation.swingIn)));
        karaoke.addAction(sequence(touchable(Touchable.disabled),scaleTo(0, 0, 1, Interpolation.swingIn)));
        creditsButton.addAction(sequence(touchable(Touchable.disabled),scaleTo(0, 0, 1, Interpolation.swingIn)));
        creditsFb.addAction(sequence(touchable(Touchable.disabled),scaleTo(0, 0, 1, Interpolation.swingIn)));

        batibotCharacters.addAction(sequence(moveBy(0, -batibotCharacters.getHeight(), 1.0f, sine)));

        addAction(
                sequence(delay(1.0f), run(new Runnable() {
                    @Override
                    public void run() {
                        batibot.setScreen(new KaraokeScreen(batibot));
                    }
                })));
    }

    private void onCreditsButtonClick() {
        // Disabling the button while the panel is open keeps repeated taps from stacking move
        // actions; the panel's own click listener turns it back on.
        creditsButton.setTouchable(Touchable.disabled);
        // For the 1280 by 720 group, aligning its top to y=720 at x=640 returns its corner to (0,
        // 0), so the panel fills the view after 0.5 s.
        credits.addAction(sequence(
                moveToAligned(640f, 720, Align.top, 0.5f, sine)
        ));
    }

    //-----------------------------------------------------
    // Screen Navigation
    //-----------------------------------------------------

    private void switchToLetterSelectionScreen() {
        // Called from the Runnable queued in onAbcClick once the background fade has finished.
        batibot.setScreen(new LetterSelectionScreen(batibot));
    }
}
