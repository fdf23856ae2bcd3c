/*
 * Runs the tracing lesson for one letter. show() builds the stage from per-letter textures, sounds
 * and a dots.xml file, then plays a timed entrance that presents the letter pair and an item
 * picture. Tapping the lapis button starts tracing: reset() turns each XML stroke into hidden dot
 * images, and showTracesAndSun() reveals the current stroke and puts the sun on its first dot.
 * inputProcessor lets the player drag the sun over the dots in order while painting. next()
 * handles a finished stroke, restart() a skipped dot, and showGameOver() the end. dots, currentDot
 * and points hold the shared tracing state.
 */
package com.evtarix.batibot.tv.screens.abc;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;
import com.evtarix.batibot.tv.Assets;
import com.evtarix.batibot.tv.Batibot;
import com.evtarix.batibot.tv.scene2d.DrawableActor;
import com.evtarix.batibot.tv.scene2d.listener.OnClickListener;
import com.evtarix.batibot.tv.screens.BatibotScreen;
import com.evtarix.batibot.tv.utils.XML;

/**
 * Screen for the letter Letter.letters[index]. Stroke data is kept as XML text and parsed again on
 * each reset() rather than kept as elements.
 */
public class LetterScreen2 extends BatibotScreen {

	/**
	 * Asset keys, all under "alphabet/<letter>/". The first four take file names from attributes
	 * of the dots.xml root; the rest use fixed file names.
	 */
	private String letterKey;
	private String maskKey;
	private String letterSoundKey;
	private String letterPhoneticKey;
	private String letterBigKey;
	private String letterSmallKey;
	private String letterPairKey;
	private String itemIllustrationKey, itemNameKey, itemSoundKey;
	private String itemIllustrationButtonKey;

	/**
	 * guide and letter are both centred at (640, 360), with the draw layer between them; letter
	 * shows the same mask texture that the draw layer uses.
	 */
	private Image background, guide, backArrow, nextArrow, lapis, letterPairButton, abc, letter, itemIllustration, itemName, itemIllustrationButton;
	private Image letterBig, letterSmall;
	private Sound itemSound, letterSound, letterPhonetic;
	private DrawableActor draw;
	private XML xml;
	private Group letterGroup, sun;

	private boolean isGameOver;
	/**
	 * Number of restart() calls, that is, how often a dot was reached out of order; reported in
	 * showGameOver().
	 */
	private int retry = 0;
	/**
	 * Seconds since the screen started rendering, summed in render(). It includes the entrance
	 * animation and is rounded when reported.
	 */
	private float time = 0;
	/**
	 * Points painted by completed strokes, collected in next() so restart() can repaint them after
	 * erasing the failed attempt.
	 */
	Array<Vector2> points = new Array<Vector2>();

	private int index;
	public static final String VIEW = "letter";

	/**
	 * Strokes still to trace, in XML order. The head is the stroke in progress, and next() drops
	 * it once it is finished.
	 */
	private Array<Array<Image>> dots = new Array<Array<Image>>();
	/**
	 * Dots of the current stroke not yet reached. Index 0 is the next target, and the last entry
	 * is the hidden end point.
	 */
	private Array<Image> currentDot = new Array<Image>();

	public LetterScreen2 (Batibot batibot, int index) {
		super(batibot);
		this.batibot = batibot;
		this.index = index;
	}

	@Override
	public void show() {
		// Reports the view, then adds inputProcessor to the current input processor, which must
		// already be an InputMultiplexer or the cast fails.
		batibot.parse.trackView(VIEW + " " + Letter.letters[index]);

		((InputMultiplexer) Gdx.input.getInputProcessor()).addProcessor(inputProcessor);

		background = new Image(Assets.abc_background);
		background.setPosition(640, 360, Align.center);
		addActor(background);

		// For an entry A in Letter.letters this gives key "alphabet/A" and XML key
		// "alphabet/A/dots.xml".
		String key = "alphabet/" + Letter.letters[index];
		String xmlKey = key + "/dots.xml";
		xml = Assets.xmls.get(xmlKey);
		XmlReader reader = new XmlReader();
		// Only the root attributes are read here; its children, the strokes, are parsed again in
		// reset().
		Element root = reader.parse(xml.getString());

		// Asset keys
		letterKey = key + "/" + root.get("letter");
		maskKey = key + "/" + root.get("mask");
		letterSoundKey = key + "/" + root.get("music");
		letterPhoneticKey = key + "/" + root.get("sound");
		letterBigKey = key + "/letter-big.png";
		letterSmallKey = key + "/letter-small.png";
		letterPairKey = key + "/letter-pair.png";
		itemIllustrationKey = key + "/item-illustration.png";
		itemNameKey = key + "/item-name.png";
		itemSoundKey = key + "/item-sound.mp3";
		itemIllustrationButtonKey = key + "/item-illustration-button.png";
		itemSound = Assets.sounds.get(itemSoundKey);
		letterSound = Assets.sounds.get(letterSoundKey);
		letterPhonetic = Assets.sounds.get(letterPhoneticKey);

		// Prepare draw mechanic
		FileHandle vertexShader = Gdx.files.internal("vertex.glsl");
		// The draw layer renders with this shader; the uniforms below bind the texture sampler to
		// unit 0 and the mask sampler to unit 1.
		FileHandle fragmentShader = Gdx.files.internal("fragment.glsl");
		ShaderProgram shader = new ShaderProgram(vertexShader, fragmentShader);
		// On a failed compile the log is written and exit is only requested, so the rest of show()
		// still runs.
		if (!shader.isCompiled()) {
			Gdx.app.log("Shader", shader.getLog());
			Gdx.app.exit();
		}
		// Uniforms can only be set while the program is bound, hence the begin/end pair.
		shader.begin();
		shader.setUniformi("u_texture", 0);
		shader.setUniformi("u_mask", 1);
		shader.end();

		abc = new Image(Assets.abc_back);
		abc.setOrigin(Align.top);
		abc.setPosition(80, 720, Align.top);
		abc.addListener(onAbcClickListener);
		addActor(abc);

		nextArrow = new Image(Assets.abc_next_arrow);
		nextArrow.setOrigin(Align.center);
		nextArrow.setPosition(1200, 70, Align.center);
		nextArrow.addListener(onNextClickListener);
		addActor(nextArrow);

		backArrow = new Image(Assets.abc_back_arrow);
		backArrow.setOrigin(Align.center);
		backArrow.setPosition(80, 70, Align.center);
		backArrow.addListener(onPrevClickListener);
		addActor(backArrow);

		lapis = new Image(Assets.abc_lapis);
		lapis.setOrigin(Align.center);
		lapis.setPosition(1200, 360, Align.center);
		lapis.addListener(onLapisClickListener);
		addActor(lapis);

		letterPairButton = new Image(Assets.textures.get(letterPairKey));
		letterPairButton.setOrigin(Align.center);
		letterPairButton.setPosition(80, 360, Align.center);
		letterPairButton.addListener(new OnClickListener(letterPhonetic));
		addActor(letterPairButton);

		guide = new Image(Assets.textures.get(letterKey));
		guide.setOrigin(Align.center);
		guide.setPosition(640, 360, Align.center);
		addActor(guide);

		// Actors are added in drawing order, so the guide is under the draw layer and the mask
		// image letter is above it.
		draw = new DrawableActor(Assets.textures.get(maskKey), shader);
		draw.setPosition(640, 360, Align.center);
		draw.setOrigin(Align.center);
		addActor(draw);

		letter = new Image(Assets.textures.get(maskKey));
		letter.setOrigin(Align.center);
		letter.setPosition(640, 360, Align.center);
		addActor(letter);

		// letterGroup's left edge sits at x = 640. letterBig is aligned by its bottom-right corner
		// to the group's origin and shifted 20 left, so it ends at x = 620. letterSmall starts 40
		// to the right, at x = 680, and 10 up. The big letter therefore sits left of the centre
		// line and the small one right of it.
		letterBig = new Image(Assets.textures.get(letterBigKey));
		letterSmall = new Image(Assets.textures.get(letterSmallKey));
		letterBig.setPosition(0, 0, Align.bottomRight);
		letterSmall.setPosition(0, 0, Align.bottomLeft);
		letterBig.moveBy(-20, 0);
		letterSmall.moveBy(40, 10);
		// The group takes letterBig's size so that the centre origin used when it shrinks is
		// computed from that size.
		letterGroup = new Group();
		letterGroup.setSize(letterBig.getWidth(), letterBig.getHeight());
		letterGroup.setPosition(640, 360, Align.left);
		letterGroup.setOrigin(Align.center);
		letterGroup.addActor(letterBig);
		letterGroup.addActor(letterSmall);
		addActor(letterGroup);

		itemIllustration = new Image(Assets.textures.get(itemIllustrationKey));
		itemIllustration.setPosition(640, 400, Align.center);
		itemIllustration.setOrigin(Align.center);
		addActor(itemIllustration);

		itemName = new Image(Assets.textures.get(itemNameKey));
		itemName.setOrigin(Align.center);
		itemName.setPosition(640, 75, Align.center);
		addActor(itemName);

		itemIllustrationButton = new Image(Assets.abc_lapis);
		itemIllustrationButton.setOrigin(Align.center);
		itemIllustrationButton.setPosition(1200, 360, Align.center);
		addActor(itemIllustrationButton);

		// Dots are created here, after the other actors, so they draw above them; sun is added
		// after this call and so draws above the dots.
		reset();

		sun = new Group();

		Image ray = new Image(Assets.abc_sun_ray);
		Image body = new Image(Assets.abc_sun_body);
		ray.setOrigin(Align.center);
		body.setOrigin(Align.center);
		// The ray shrinks by 0.1 and grows back, each over one second, forever, giving a
		// two-second pulse.
		ray.addAction(Actions.forever(Actions.sequence(
			Actions.scaleBy(-.1f, -.1f, 1),
			Actions.scaleBy(.1f, .1f, 1)
		)));

		sun.addActor(ray);
		sun.addActor(body);
		// The children are centred at (100, 103), the middle of the 200 by 207 group, so scaling
		// about the group's centre origin keeps them in place.
		sun.setSize(200, 207);
		ray.setPosition(100, 103, Align.center);
		body.setPosition(100, 103, Align.center);
		sun.setOrigin(Align.center);
		addActor(sun);

		// Removing the arrow at either end keeps index + 1 and index - 1 inside 0..Letter.MAX for
		// the navigation listeners.
		if (index == 0) {
			backArrow.remove();
		} else if (index == Letter.MAX) {
			nextArrow.remove();
		}

		// Tapping the item picture or its name replays the item sound.
		itemIllustration.addListener(new OnClickListener(itemSound));
		itemName.addListener(new OnClickListener(itemSound));
		itemIllustrationButton.addListener(onItemIllustrationButtonClickListener);
		lapis.addListener(onLapisClickListener);
		letter.addListener(onLetterClickListener);

		// Everything is built visible; the entrance hides it and brings it back on a timeline.
		showEntranceAnimation();
	}

	/**
	 * Rebuilds the tracing state from the XML. Each child of the root is one stroke, and each
	 * grandchild is one dot whose x and y default to 0 when absent. Dots stay invisible until
	 * showTracesAndSun() reveals them. currentDot ends up holding the first stroke, so a root with
	 * no children makes dots.get(0) fail.
	 */
	private void reset() {
		XmlReader reader = new XmlReader();
		Element root = reader.parse(xml.getString());

		// Clearing the painting and both lists first lets tracing start over from the first
		// stroke.
		draw.erase();
		dots.clear();
		currentDot.clear();

		for (int i = 0; i < root.getChildCount(); i++) {
			Element element = root.getChild(i);
			Array<Image> dot = new Array<Image>();

			for (int j = 0; j < element.getChildCount(); j++) {
				Element child = element.getChild(j);
				float x = child.getFloat("x", 0);
				float y = child.getFloat("y", 0);
				Image image = createDot(x, y);
				addActor(image);
				dot.add(image);
			}

			dots.add(dot);
		}

		// currentDot is a separate list, so removing dots from it leaves the stroke in dots intact
		// for restart().
		currentDot.addAll(dots.get(0));
	}

	/**
	 * Dot image centred on (x, y) and hidden, so it takes no part until revealed.
	 */
	public Image createDot(float x, float y) {
		Image image = new Image(Assets.abc_dot);
		image.setOrigin(Align.center);
		image.setPosition(x, y, Align.center);
		image.setVisible(false);
		return image;
	}

	/**
	 * Reveals a stroke's dots one by one and grows the sun onto its first dot. Dot i scales and
	 * fades in over i * 0.25 s, so with four dots the grow times are 0, 0.25, 0.5 and 0.75 s, and
	 * the dots seem to spread along the stroke. The sun takes dot.size * 0.25 s, which is 1 s for
	 * that stroke. The stroke must not be empty, since peek() and get(0) need an element.
	 */
	public void showTracesAndSun(Array<Image> dot) {
		for (int i = 0; i < dot.size; i++) {
			Image image = dot.get(i);
			SequenceAction action = Actions.sequence();
			action.addAction(Actions.alpha(0));
			action.addAction(Actions.scaleTo(0, 0));
			// The last dot is skipped here and forced hidden below. It marks the stroke's end,
			// which getCollisionIndex() still finds through its bounds test.
			if (i != dot.size - 1) action.addAction(Actions.visible(true));
			action.addAction(Actions.parallel(
				Actions.scaleTo(1.0f, 1.0f, i * .25f, Interpolation.sine),
				Actions.alpha(1, i * .25f)
			));
			image.addAction(action);
		}

		dot.peek().setVisible(false);

		// sun is brought to the front so it stays above the dots that reset() may have just added.
		sun.toFront();
		// The sun is moved before it becomes visible, so it never shows at its previous place.
		sun.addAction(Actions.sequence(
			Actions.alpha(0),
			Actions.scaleTo(0, 0),
			Actions.moveToAligned(dot.get(0).getX(Align.center), dot.get(0).getY(Align.center), Align.center),
			Actions.visible(true),
			Actions.parallel(
				Actions.scaleTo(1.0f, 1.0f, dot.size * .25f, Interpolation.sine),
				Actions.alpha(1, dot.size * .25f)
			))
		);
	}

	/**
	 * Hides the controls, then starts one action sequence per actor, all timed from now. The
	 * letter pair fades in over 0.5 s and the letter sound plays. The big letter pulses with the
	 * phonetic at 2 s and the small one at 4 s. At 5.5 s the pair slides to x = 0 while shrinking
	 * over 0.75 s. The item picture flies in from 5.75 s, and its sound plays at 6.75 s. The name,
	 * lapis, pair button and arrows slide in from 6 s to 7 s. Guide, sun, mask image and item
	 * button stay hidden.
	 */
	private void showEntranceAnimation() {
		letterGroup.setVisible(false);
		itemIllustration.setVisible(false);
		itemIllustrationButton.setVisible(false);
		itemName.setVisible(false);
		lapis.setVisible(false);
		backArrow.setVisible(false);
		nextArrow.setVisible(false);
		guide.setVisible(false);
		sun.setVisible(false);
		letter.setVisible(false);
		letterPairButton.setVisible(false);

		letterGroup.addAction(Actions.sequence(
			Actions.fadeOut(0),
			Actions.visible(true),
			Actions.fadeIn(.5f),
			Actions.run(new Runnable() {
				@Override
				public void run() {
					playLetterSound();
				}
			}),
			Actions.delay(5),
			Actions.parallel(
				Actions.moveToAligned(0, 360, Align.center, .75f, Interpolation.swing),
				Actions.scaleTo(0, 0, .75f)
			)
		));

		letterBig.addAction(Actions.sequence(
			Actions.scaleTo(1, 1),
			Actions.delay(2),
			Actions.run(new Runnable() {
				@Override
				public void run() {
					playLetterPhonetic();
				}
			}),
			Actions.scaleTo(1.1f, 1.1f, .75f, Interpolation.swing),
			Actions.scaleTo(1f, 1f, .75f, Interpolation.swing)
		));

		letterSmall.addAction(Actions.sequence(
			Actions.scaleTo(1, 1),
			Actions.delay(4),
			Actions.run(new Runnable() {
				@Override
				public void run() {
					playLetterPhonetic();
				}
			}),
			Actions.scaleTo(1.1f, 1.1f, .75f, Interpolation.swing),
			Actions.scaleTo(1f, 1f, .75f, Interpolation.swing)
		));

		// Touch stays off until the item sound has started, so a tap during the fly-in cannot play
		// the sound on top of it.
		itemIllustration.addAction(Actions.sequence(
			Actions.touchable(Touchable.disabled),
			Actions.scaleTo(0, 0),
			Actions.moveToAligned(1280, 400, Align.center),
			Actions.delay(5.75f),
			Actions.visible(true),
			Actions.parallel(
				Actions.moveToAligned(640, 400, Align.center, .75f, Interpolation.swing),
				Actions.scaleTo(1, 1, .75f)
			),
			Actions.delay(.25f),
			Actions.run(new Runnable() {
				@Override
				public void run() {
					playItemSound();
				}
			}),
			Actions.touchable(Touchable.enabled)
		));

		itemName.addAction(Actions.sequence(
			Actions.moveToAligned(640, -300, Align.center),
			Actions.visible(true),
			Actions.delay(6f),
			Actions.moveToAligned(640, 75, Align.center, 1, Interpolation.swing)
		));

		lapis.addAction(Actions.sequence(
			Actions.moveToAligned(1500, 360, Align.center),
			Actions.visible(true),
			Actions.delay(6f),
			Actions.moveToAligned(1200, 360, Align.center, 1, Interpolation.swing)
		));

		letterPairButton.addAction(Actions.sequence(
			Actions.moveToAligned(-220, 360, Align.center),
			Actions.visible(true),
			Actions.delay(6f),
			Actions.moveToAligned(80, 360, Align.center, 1, Interpolation.swing)
		));

		// An arrow removed in show() is no longer on the stage, so its sequence never runs and it
		// stays away.
		nextArrow.addAction(Actions.sequence(
			Actions.moveToAligned(1500, 70, Align.center),
			Actions.visible(true),
			Actions.delay(6f),
			Actions.moveToAligned(1200, 70, Align.center, 1, Interpolation.swing)
		));

		backArrow.addAction(Actions.sequence(
			Actions.moveToAligned(-220, 70, Align.center),
			Actions.visible(true),
			Actions.delay(6f),
			Actions.moveToAligned(80, 70, Align.center, 1, Interpolation.swing)
		));
	}

	private void playLetterSound() {
		letterSound.play();
	}

	private void playItemSound() {
		itemSound.play();
	}

	private void playLetterPhonetic() {
		letterPhonetic.play();
	}

	/**
	 * Lapis taps always go to onLapis2Click().
	 */
	private void onLapisClick() {
		onLapis2Click();
	}

	private void onLapis1Click() {
		lapis.addAction(Actions.sequence(
			Actions.moveToAligned(1500, 360, Align.center, .75f, Interpolation.swing),
			Actions.touchable(Touchable.enabled)
		));

		itemIllustration.addAction(Actions.sequence(
			Actions.touchable(Touchable.disabled),
			Actions.parallel(
				Actions.moveToAligned(0, 400, Align.center, .75f, Interpolation.swing),
				Actions.scaleTo(0, 0, .75f)
			),
			Actions.touchable(Touchable.enabled)
		));

		itemIllustrationButton.addAction(Actions.sequence(
			Actions.moveToAligned(1200, 360, Align.center, .75f, Interpolation.swing),
			Actions.touchable(Touchable.enabled)
		));

		itemName.addAction(Actions.sequence(
			Actions.moveToAligned(640, -300, Align.center, .75f, Interpolation.swing)
		));

		letter.addAction(Actions.sequence(
			Actions.scaleTo(0, 0),
			Actions.moveToAligned(1280, 360, Align.center),
			Actions.visible(true),
			Actions.parallel(
				Actions.moveToAligned(640, 360, Align.center, .75f, Interpolation.swing),
				Actions.scaleTo(1, 1, .75f)
			)
		));
	}

	/**
	 * Switches from the picture to tracing. Navigation, the pair button and the item slide away,
	 * and the guide grows in from the right over 0.75 s; only once it has arrived are the dots
	 * rebuilt and the first stroke revealed. The mask image is hidden, and the draw layer is
	 * cleared and shown, so the player paints onto an empty canvas over the guide.
	 */
	private void onLapis2Click() {
		// Touch is off while the button moves, so a second tap cannot stack another run of these
		// sequences.
		lapis.addAction(Actions.sequence(
			Actions.touchable(Touchable.disabled),
			Actions.moveToAligned(1500f, 360, Align.center, .75f, Interpolation.swing),
			Actions.touchable(Touchable.enabled)
		));

		nextArrow.addAction(Actions.sequence(
			Actions.moveToAligned(1500, 70, Align.center, .75f, Interpolation.swing)
		));

		backArrow.addAction(Actions.sequence(
			Actions.moveToAligned(-220, 70, Align.center, .75f, Interpolation.swing)
		));

		letterPairButton.addAction(Actions.sequence(
			Actions.touchable(Touchable.disabled),
			Actions.moveToAligned(-220, 360, Align.center, .75f, Interpolation.swing),
			Actions.touchable(Touchable.enabled)
		));

		itemIllustration.addAction(Actions.sequence(
			Actions.touchable(Touchable.disabled),
			Actions.parallel(
				Actions.moveToAligned(0, 400, Align.center, .75f, Interpolation.swing),
				Actions.scaleTo(0, 0, .75f)
			),
			Actions.touchable(Touchable.enabled)
		));

		itemName.addAction(Actions.sequence(
			Actions.moveToAligned(640, -300, Align.center, .75f, Interpolation.swing)
		));

		guide.addAction(Actions.sequence(
			Actions.scaleTo(0, 0),
			Actions.moveToAligned(1280, 360, Align.center),
			Actions.visible(true),
			Actions.parallel(
				Actions.moveToAligned(640, 360, Align.center, .75f, Interpolation.swing),
				Actions.scaleTo(1, 1, .75f)
			),
			Actions.run(new Runnable() {
				@Override
				public void run() {
					// reset() runs here rather than straight away so the dots appear only after
					// the guide is in place; it also sets currentDot back to the first stroke.
					reset();
					showTracesAndSun(currentDot);
				}
			})
		));

		// visible(false) runs at once, so the rest of the sequence moves the hidden mask image
		// back into place for showGameOver() to fade in.
		letter.addAction(Actions.sequence(
			Actions.scaleTo(0, 0),
			Actions.moveToAligned(1280, 360, Align.center),
			Actions.visible(false),
			Actions.parallel(
				Actions.moveToAligned(640, 360, Align.center, .75f, Interpolation.swing),
				Actions.scaleTo(1, 1, .75f)
			)
		));

		draw.erase();
		draw.addAction(Actions.sequence(
			Actions.visible(true)
		));
	}

	/**
	 * Reverses the lapis view. Guide and mask image shrink away to the left, lapis and item name
	 * return, and the item picture grows in from the right, becoming touchable again only after it
	 * has arrived.
	 */
	private void onItemIllustrationButtonClick() {
		itemIllustrationButton.addAction(Actions.sequence(
			Actions.moveToAligned(1500, 360, Align.center, .75f, Interpolation.swing),
			Actions.touchable(Touchable.enabled)
		));

		guide.addAction(Actions.sequence(
			Actions.parallel(
				Actions.moveToAligned(0, 360, Align.center, .75f, Interpolation.swing),
				Actions.scaleTo(0, 0, .75f)
			)
		));

		letter.addAction(Actions.sequence(
			Actions.parallel(
				Actions.moveToAligned(0, 360, Align.center, .75f, Interpolation.swing),
				Actions.scaleTo(0, 0, .75f)
			)
		));

		lapis.addAction(Actions.sequence(
			Actions.moveToAligned(1200, 360, Align.center, .75f, Interpolation.swing)
		));

		itemName.addAction(Actions.sequence(
			Actions.moveToAligned(640, 75, Align.center, .75f, Interpolation.swing)
		));

		itemIllustration.addAction(Actions.sequence(
			Actions.touchable(Touchable.disabled),
			Actions.scaleTo(0, 0),
			Actions.moveToAligned(1280, 400, Align.center),
			Actions.visible(true),
			Actions.parallel(
				Actions.moveToAligned(640, 400, Align.center, .75f, Interpolation.swing),
				Actions.scaleTo(1, 1, .75f)
			),
			Actions.touchable(Touchable.enabled)
		));
	}

	/**
	 * Plays the phonetic and ignores further taps on the mask image for one second, so repeated
	 * taps cannot overlap the sound.
	 */
	private void onLetterClick() {
		letter.addAction(Actions.sequence(
			Actions.touchable(Touchable.disabled),
			Actions.run(new Runnable() {
				@Override
				public void run() {
					playLetterPhonetic();
				}
			}),
			Actions.delay(1),
			Actions.touchable(Touchable.enabled)
		));
	}

	/**
	 * Called by the input processor when the last dot of the current stroke is reached. The
	 * finished stroke is dropped from dots. If strokes are left, the next one is loaded into
	 * currentDot, which is empty at this point, and revealed; otherwise the lesson ends.
	 */
	public void next() {
		dots.removeIndex(0);

		// Points are saved once per finished stroke, so restart() can bring back completed strokes
		// while discarding the failed one.
		points.addAll(draw.getPoints());

		if (dots.size == 0) {
			isGameOver = true;
			showGameOver();
		} else {
			currentDot.addAll(dots.get(0));
			showTracesAndSun(currentDot);
		}
	}

	/**
	 * Ends tracing. The sun fades, and the mask image fades back in over 0.5 s with the phonetic.
	 * Guide and canvas are hidden after 0.5 s, and after 1 s the item button, pair button and
	 * arrows slide back in. Analytics gets the letter, the restart count and the elapsed seconds
	 * rounded to a whole number, so 42.6 s becomes "43".
	 */
	private void showGameOver() {
		sun.addAction(Actions.fadeOut(.5f));

		letter.addAction(Actions.sequence(
			Actions.alpha(0, 0),
			Actions.visible(true),
			Actions.alpha(1, .5f),
			Actions.run(new Runnable() {
				@Override
				public void run() {
					playLetterPhonetic();
				}
			})
		));

		guide.addAction(Actions.sequence(
			Actions.delay(.5f),
			Actions.visible(false)
		));

		draw.addAction(Actions.sequence(
			Actions.delay(.5f),
			Actions.visible(false)
		));

		itemIllustrationButton.addAction(Actions.sequence(
			Actions.delay(1f),
			Actions.moveToAligned(1500, 360, Align.center),
			Actions.visible(true),
			Actions.moveToAligned(1200, 360, Align.center, .75f, Interpolation.swing)
		));

		letterPairButton.addAction(Actions.sequence(
			Actions.delay(1f),
			Actions.moveToAligned(-220, 360, Align.center),
			Actions.visible(true),
			Actions.moveToAligned(80, 360, Align.center, .75f, Interpolation.swing)
		));

		nextArrow.addAction(Actions.sequence(
			Actions.delay(1f),
			Actions.moveToAligned(1500, 70, Align.center),
			Actions.visible(true),
			Actions.moveToAligned(1200, 70, Align.center, 1, Interpolation.swing)
		));

		backArrow.addAction(Actions.sequence(
			Actions.delay(1f),
			Actions.moveToAligned(-220, 70, Align.center),
			Actions.visible(true),
			Actions.moveToAligned(80, 70, Align.center, 1, Interpolation.swing)
		));

		batibot.parse.trackABC(Letter.letters[index], Integer.toString(retry), Integer.toString(Math.round(time)));
	}

	/**
	 * Called when a later dot is reached out of order. The canvas is wiped and the saved points of
	 * finished strokes are repainted. currentDot is refilled from the unchanged head of dots, and
	 * the stroke is revealed again from its start; retry counts the restart.
	 */
	public void restart()  {
		draw.erase();
		draw.restorePoints(points);
		currentDot.clear();
		currentDot.addAll(dots.get(0));
		showTracesAndSun(currentDot);
		retry++;
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		// Accumulates frame time for the report in showGameOver().
		time += delta;
	}

	/**
	 * Turns touches into tracing. A drag counts only when it begins on the sun; each move is then
	 * checked against currentDot, the sun follows the finger and the canvas is painted. Every
	 * handler returns false, so events are still passed on to the other processors in the
	 * multiplexer.
	 */
	public InputProcessor inputProcessor = new InputAdapter() {

		// last is the previous touch point. It holds screen coordinates until a hit on the sun
		// converts it to stage coordinates.
		private Vector2 last = new Vector2();
		private Vector2 temp = new Vector2();
		// True while a drag that started on the sun is in progress.
		private boolean isHit = false;

		@Override
		public boolean touchDown(int x, int y, int pointer, int button) {
			last.set(x, y);
			temp.set(last);

			// The hit test works in the sun's own coordinates and includes its children, the ray
			// and body images.
			sun.screenToLocalCoordinates(temp);

			isHit = sun.hit(temp.x, temp.y, true) != null;

			if (isHit) {
				stage.screenToStageCoordinates(last);
				temp.set(last);
				draw.stageToLocalCoordinates(temp);
				// y is flipped so the point handed to draw() is measured down from the canvas's
				// top edge.
				temp.y = draw.getHeight() - temp.y;
				draw.draw(temp);
			}

			return false;
		}


		@Override
		public boolean touchDragged(int x, int y, int pointer) {
			if (isHit) {
				// Example with dots [a, b, c, end]: touching a gives 0 and collects it; b or c
				// gives 1 or 2 and restarts; end gives -1 until it is the only dot left.
				int collisionIndex = getCollisionIndex(x, y, currentDot);
				if (collisionIndex > 0) {
					isHit = false;
					restart();
					Assets.writing.stop();
				}

				else {
					// A result of -1 also lands here, so moving between dots just moves the sun
					// and paints.
					if (collisionIndex == 0) {
						Image image = currentDot.removeIndex(0);
						image.setVisible(false);
						// A tick sounds for each dot reached except the stroke's last, which gets
						// the bounce sound instead.
						if (currentDot.size > 0) Assets.toink.play();

						// Returning early skips the move and paint below, so nothing is drawn
						// after the stroke is complete.
						if (currentDot.size == 0) {
							isHit = false;
							Assets.writing.stop();
							Assets.bounce3.play();
							next();
							return false;
						}
					}

					// The move is measured in stage coordinates from the previous point, and the
					// sun is shifted by the same amount so it stays under the finger.
					temp.set(x, y);
					stage.screenToStageCoordinates(temp);
					float dx = last.x - temp.x;
					float dy = last.y - temp.y;

					sun.moveBy(-dx, -dy);

					last.set(temp);

					temp.set(last);
					draw.stageToLocalCoordinates(temp);
					temp.y = draw.getHeight() -  temp.y;
					draw.draw(temp);

					Assets.writing.play();
				}
			}

			return false;
		}

		// Lifting the finger ends the drag; a new drag must again start on the sun.
		@Override
		public boolean touchUp(int x, int y, int pointer, int button) {
			isHit = false;
			Assets.writing.stop();
			return false;
		}
	};

	/**
	 * Returns the index of the first image whose bounds contain the screen point (x, y), or -1. A
	 * hit on the last image counts only when it is the sole one left, so the end of a stroke
	 * cannot be reached before the dots leading to it. Where images overlap, the lower index wins
	 * because the loop stops at the first match.
	 */
	public int getCollisionIndex(float x, float y, Array<Image> images) {
		Vector2 temp = new Vector2();

		int hitIndex = -1;

		for (int i = 0; i < images.size; i++) {
			Image image = images.get(i);

			temp.set(x, y);
			image.screenToLocalCoordinates(temp);

			// A bounds test, not hit(): hit() skips hidden actors, and the last dot stays hidden.
			if (temp.x >= 0 && temp.x < image.getWidth() && temp.y >= 0 && temp.y < image.getHeight()) {
				hitIndex = i;
				break;
			}
		}

		// Example: with three images, a hit on index 2 becomes -1; with one image, a hit on index
		// 0 stays 0.
		if (hitIndex == images.size - 1 && images.size > 1) hitIndex = -1;

		return hitIndex;
	}

	/**
	 * Leaves for the letter selection screen. Every actor but the background loses its actions and
	 * listeners and fades out over 0.5 s, so no button reacts during the change. A second,
	 * transparent background is added on top and fades in from 0.5 s to 1 s to cover the stage
	 * before the screen is switched.
	 */
	@Override
	public void onBackPressed() {
		batibot.parse.trackClick("back", VIEW + " " + Letter.letters[index]);
		clearActions();
		for (int i = 0; i < currentDot.size; i++) {
			Image dot = currentDot.get(i);
			dot.clearActions();
			dot.addAction(Actions.fadeOut(.5f));
		}

		for (Actor actor : stage.getActors()) {
			if (actor != background) {
				actor.clear();
				actor.addAction(Actions.fadeOut(.5f));
			}
		}

		Image background = new Image(Assets.abc_background);
		background.setPosition(640, 360, Align.center);
		addActor(background);

		background.addAction(Actions.sequence(
			Actions.alpha(0),
			Actions.delay(.5f),
			Actions.fadeIn(0.5f),
			Actions.run(new Runnable() {
				@Override
				public void run() {
					batibot.setScreen(new LetterSelectionScreen(batibot));
				}
			})
		));
	}

	/**
	 * The abc button takes the same path as the back key.
	 */
	OnClickListener onAbcClickListener = new OnClickListener(Assets.click) {
		@Override
		public void onClick(Actor actor) {
			onBackPressed();
		}
	};

	OnClickListener onItemIllustrationButtonClickListener = new OnClickListener(Assets.click) {
		@Override
		public void onClick(Actor actor) {
			onItemIllustrationButtonClick();
		}
	};

	OnClickListener onLetterClickListener = new OnClickListener(Assets.click) {
		@Override
		public void onClick(Actor actor) {
			onLetterClick();
		}
	};

	OnClickListener onLapisClickListener = new OnClickListener(Assets.click) {
		@Override
		public void onClick(Actor actor) {
			onLapisClick();
		}
	};

	OnClickListener onNextClickListener = new OnClickListener(Assets.click) {
		@Override
		public void onClick(Actor actor) {
			batibot.setScreen(new LetterScreen2(batibot, index + 1));
		}
	};

	OnClickListener onPrevClickListener = new OnClickListener(Assets.click) {
		@Override
		public void onClick(Actor actor) {
			batibot.setScreen(new LetterScreen2(batibot, index - 1));
		}
	};
}
