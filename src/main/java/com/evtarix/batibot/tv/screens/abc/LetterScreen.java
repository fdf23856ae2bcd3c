/*
 * Shows one tracing exercise for the letter at a given index. show() reads that letter's XML for
 * texture and sound keys and for its strokes, builds the screen, and starts by animating the
 * guide. When that animation ends, the first stroke's dots and the sun marker appear. The input
 * processor lets the child drag the sun over the dots in order, drawing onto a masked actor.
 * next(), restart() and showGameOver() move the run between strokes, while retry and time collect
 * the figures reported at the end.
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
import com.badlogic.gdx.math.MathUtils;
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
import com.evtarix.batibot.tv.scene2d.animations.Animations;
import com.evtarix.batibot.tv.scene2d.listener.OnClickListener;
import com.evtarix.batibot.tv.screens.BatibotScreen;
import com.evtarix.batibot.tv.utils.XML;

public class LetterScreen extends BatibotScreen {

	public static final String VIEW = "letter";

	private Image background;
	private Image abc;
	private Image guide;
	private Image letter;
	private Image nextArrow;
	private Image backArrow;
	private DrawableActor draw;

	/**
	 * Count of restarts caused by skipping ahead to a later dot; it is reported in showGameOver.
	 */
	private int retry = 0;
	/**
	 * Seconds accumulated by render since the screen began rendering; rounded when reported.
	 */
	private float time = 0;

	/**
	 * Position in Letter.letters; the arrow handlers build neighbouring screens with index - 1 or
	 * index + 1.
	 */
	private int index;

	private Group sun;

	/**
	 * Drawn points from every finished stroke, so restart can redraw them after erasing the stroke
	 * in progress.
	 */
	Array<Vector2> points = new Array<Vector2>();
	/**
	 * One inner array per stroke, in XML order; the head (index 0) is always the stroke being
	 * traced.
	 */
	private Array<Array<Image>> dots = new Array<Array<Image>>();
	/**
	 * Dots of the current stroke still to be reached; touchDragged removes them from the front as
	 * they are hit.
	 */
	private Array<Image> currentDot = new Array<Image>();

	String xmlKey;
	String letterKey;
	String musicKey;
	String maskKey;
	String soundKey;

	public LetterScreen(Batibot batibot, int index) {
		super(batibot);
		this.batibot = batibot;
		this.index = index;
	}
	@Override
	public void show() {
		batibot.parse.trackView(VIEW + " " + Letter.letters[index]);
		((InputMultiplexer)Gdx.input.getInputProcessor()).addProcessor(inputProcessor);
		background = new Image(Assets.abc_background);
		background.setPosition(640, 360, Align.center);
		addActor(background);

		abc = new Image(Assets.abc_back);
		abc.setPosition(50, 650, Align.left);
		abc.setOrigin(Align.center);
		abc.addListener(onAbcClickListener);
		addActor(abc);

		nextArrow = new Image(Assets.abc_next_arrow);
		nextArrow.setPosition(1230, 100, Align.right);
		nextArrow.setOrigin(Align.center);
		nextArrow.addListener(onNextClickListener);
		addActor(nextArrow);

		backArrow = new Image(Assets.abc_back_arrow);
		backArrow.setPosition(50, 100, Align.left);
		backArrow.setOrigin(Align.center);
		backArrow.addListener(onPrevClickListener);
		addActor(backArrow);

		if(index == 0)	{
			backArrow.setVisible(false);
		}
		if(index == Letter.letters.length -1) {
			nextArrow.setVisible(false);
		}

		String key = "alphabet/" + Letter.letters[index];
		String xmlKey = key + "/dots.xml";
		Gdx.app.log("LetterScreen", "Key is " + xmlKey);
		XML xml = Assets.xmls.get(xmlKey);
		XmlReader reader = new XmlReader();
		// The root carries the letter, mask, music and sound file names as attributes, and each
		// child element is one stroke whose children are points.
		Element root = reader.parse(xml.getString());

		letterKey = key + "/" + root.get("letter");
		maskKey = key + "/" + root.get("mask");
		musicKey = key + "/" + root.get("music");
		soundKey = key + "/" + root.get("sound");
		guide = new Image(Assets.textures.get(letterKey));
		addActor(guide);
		guide.setOrigin(Align.center);
		guide.setPosition(640, 360, Align.center);

		FileHandle vertexFile = Gdx.files.internal("vertex.glsl");
		FileHandle fragmentFile = Gdx.files.internal("fragment.glsl");
		ShaderProgram shader = new ShaderProgram(vertexFile, fragmentFile);
		// A failed compile logs the shader log and exits the app instead of drawing with a broken
		// shader.
		if (!shader.isCompiled()) {
			Gdx.app.log("Shader", shader.getLog());
			Gdx.app.exit();
		}
		shader.begin();
		// Setting u_mask to 1 makes the mask texture come from texture unit 1, whereas
		// u_texture is 0, which binds to texture unit 0, the unit SpriteBatch uses by default.
		shader.setUniformi("u_texture", 0);
		shader.setUniformi("u_mask", 1);
		shader.end();
		// The drawing surface and the finished-letter image both use the mask texture; the image
		// stays hidden until showGameOver fades it in.
		draw = new DrawableActor(Assets.textures.get(maskKey), shader);
		draw.setPosition(640, 360, Align.center);
		draw.setOrigin(Align.center);
		addActor(draw);

		letter = new Image(Assets.textures.get(maskKey));
		letter.setOrigin(Align.center);
		letter.setPosition(640, 360, Align.center);
		letter.setVisible(false);
		letter.addListener(onLetterClickListener);
		addActor(letter);

		// load the dots
		for (int i = 0; i < root.getChildCount(); i ++) {
			Element child = root.getChild(i);
			Array<Image> dot = new Array<Image>();
			for (int j = 0; j < child.getChildCount(); j++) {
				Element point = child.getChild(j);
				// A point missing an x or y attribute falls back to 0 on that axis.
				float x = point.getFloat("x", 0);
				float y = point.getFloat("y", 0);
				Image img = createDot(x, y);
				addActor(img);
				dot.add(img);
			}
			dots.add(dot);
		}

		sun = new Group();
		Image ray = new Image(Assets.abc_sun_ray);
		Image body = new Image(Assets.abc_sun_body);
		ray.setOrigin(Align.center);
		body.setOrigin(Align.center);
		ray.addAction(Actions.forever(Actions.sequence(
			Actions.scaleBy(-0.1f, -0.1f, 1),
			Actions.scaleBy(0.1f, 0.1f, 1)
		)));
		sun.addActor(ray);
		sun.addActor(body);
		sun.setSize(200, 207);
		ray.setPosition(100, 103, Align.center);
		body.setPosition(100, 103, Align.center);
		sun.setOrigin(Align.center);
		sun.setVisible(false);
		addActor(sun);
		sun.addAction(Actions.forever(Actions.sequence(
			Actions.moveBy(0, -10, 0.5f, Interpolation.sine),
			Actions.moveBy(0, 10, 0.5f, Interpolation.sine)
		)));

		// bounce or dance
		SequenceAction action;
		if(MathUtils.randomBoolean())	{
			action = Animations.bounce(Assets.bounce4);
		}
		else	{
			action = Animations.dance(Assets.wiggle);
		}
		// Appended to the guide's intro animation so the first stroke and the sun only appear once
		// it has played.
		action.addAction(Actions.run(new Runnable() {
			@Override
			public void run() {
				currentDot.addAll(dots.get(0));
				showTracesAndSun(currentDot);
			}
		}));
		guide.addAction(action);

		playMusic();
	}

	/**
	 * Plays the music key 0.5 s after the call, then the sound key 1.5 s later, i.e. 2.0 s after
	 * the call.
	 */
	void playMusic()	{
		// play music first then sound

		addAction(Actions.sequence(
			Actions.delay(0.5f),
			Actions.run(new Runnable() {
				@Override
				public void run() {
					Sound sound = Assets.sounds.get(musicKey);
					sound.play();
				}
			}),
			Actions.delay(1.5f),
			Actions.run(new Runnable() {
				@Override
				public void run() {
					Sound sound = Assets.sounds.get(soundKey);
					sound.play();
				}
			})
		));
	}

	@Override
	public void onBackPressed() {
		batibot.parse.trackClick("back", VIEW + " " + Letter.letters[index]);

		clearActions();
		for (int i = 0; i < currentDot.size; i++) {
			Image dot = currentDot.get(i);
			dot.clearActions();
			dot.addAction(Actions.fadeOut(0.5f));
		}
		sun.clearActions();
		abc.clearActions();
		backArrow.clearActions();
		nextArrow.clear();
		guide.clearActions();
		letter.clearActions();
		sun.addAction(Actions.fadeOut(0.5f));
		abc.addAction(Actions.fadeOut(0.5f));
		backArrow.addAction(Actions.fadeOut(0.5f));
		nextArrow.addAction(Actions.fadeOut(0.5f));
		guide.addAction(Actions.fadeOut(0.5f));
		letter.addAction(Actions.fadeOut(0.5f));

		// A new background added on top fades in from alpha 0 after the other actors' 0.5 s
		// fade-out, hiding the screen before the switch to the selection screen.
		final Image background = new Image(Assets.abc_background);
		background.setPosition(640, 360, Align.center);
		addActor(background);

		background.addAction(Actions.sequence(
			Actions.alpha(0),
			Actions.delay(0.5f), 
			Actions.fadeIn(0.5f), 
			Actions.run( new Runnable() {
				@Override
				public void run() {
					batibot.setScreen(new LetterSelectionScreen(batibot));
				}
			})));
	}

	/**
	 * Expects a non-empty stroke, since it reads its first and last dots. Dot i fades and scales
	 * in over i * 0.25 s, so with four dots the durations are 0, 0.25 and 0.5 s. The last dot
	 * never gets a visible action and is hidden, so its target is not shown. The sun jumps to the
	 * first dot's centre and grows over size * 0.25 s, 1.0 s for four dots.
	 */
	public void showTracesAndSun(Array<Image> dot)	{

		for (int i = 0; i < dot.size; i++) {

			Image img = dot.get(i);
			SequenceAction action = Actions.sequence();
			action.addAction(Actions.alpha(0));
			action.addAction(Actions.scaleTo(0, 0));
			if (i != dot.size - 1) {
				action.addAction(Actions.visible(true));
			}
			action.addAction(
					Actions.parallel(
							Actions.scaleTo(1, 1, (i * 0.25f), Interpolation.sine),
							Actions.alpha(1, (i * 0.25f))
					) );
			img.addAction(action);
		}
		dot.peek().setVisible(false);
		sun.addAction(Actions.sequence(
			Actions.alpha(0),
			Actions.scaleTo(0, 0),
			Actions.moveToAligned(dot.get(0).getX(Align.center), dot.get(0).getY(Align.center), Align.center),
			Actions.visible(true),
			Actions.parallel(
				Actions.scaleTo(1, 1, (dot.size * 0.25f), Interpolation.sine),
				Actions.alpha(1, (dot.size * 0.25f))
                ) ));
	}

	public Image createDot(float x, float y) {

		Image img = new Image(Assets.abc_dot);
		img.setOrigin(Align.center);
		img.setPosition(x, y, Align.center);
		img.setVisible(false);
		return img;
	}

	/**
	 * remove the finished stroke from the dots array,
	 * keep the drawn points and show the next stroke or the game over
	 */
	public void next()	{

		dots.removeIndex(0);
		points.addAll(draw.getPoints());

		if(dots.size == 0)	{
			showGameOver();
		}
		else	{
			currentDot.addAll(dots.get(0));
			showTracesAndSun(currentDot);
		}

	}

	private void showGameOver() {

		sun.addAction(Actions.fadeOut(0.5f));

		// Both branches run together: the letter is fully faded in at 0.5 s, and only at 0.55 s
		// are the guide and the drawing hidden, so the letter covers them when they go.
		letter.addAction(
		Actions.parallel(
			Actions.sequence(
				Actions.delay(0.55f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						guide.setVisible(false);
						draw.setVisible(false);
					}
				})
			),
			Actions.sequence(
				Actions.alpha(0, 0),
				Actions.visible(true),
				Actions.alpha(1, 0.5f),
				Actions.run(new Runnable() {
				@Override
				public void run() {
					Sound sound = Assets.sounds.get(soundKey);
					sound.play();
				}
			})
		)));
		// Reports the letter, the retry count and the elapsed whole seconds, e.g. 12.6 s becomes
		// "13".
		batibot.parse.trackABC(Letter.letters[index], Integer.toString(retry), Integer.toString(Math.round(time)));
	}

	public void restart()	{

		// Erases all ink, then redraws the finished strokes from points, so only the current
		// stroke restarts. dots.get(0) still holds every dot of that stroke, because touchDragged
		// only removes them from currentDot.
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
		time += delta;
	}

	/**
	 * Tests each image in order with the screen point converted to its local coordinates and
	 * returns the first hit, or -1. A hit on the last image while more than one remain also gives
	 * -1, so the end of a stroke cannot be reached early: with [a, b, c], touching c gives -1, but
	 * once only c is left it gives 0.
	 */
	public int getCollisionIndex(float x, float y, Array<Image> actor) {

		int index = -1;
		Vector2 temp = new Vector2();

		for (int i = 0; i < actor.size; i++) {
			Image img = actor.get(i);
			temp.set(x, y);
			img.screenToLocalCoordinates(temp);
			if (img.hit(temp.x, temp.y, true) != null) {
				index = i;
				break;
			}
		}

		// we hit the last dot but there is still remaining
		if (index == actor.size - 1 && actor.size > 1) {
			index = -1;
		}

		return index;
	}

	/**
	 * Blocks touches on the sun for one 1 s bob, then advances to the next stroke and re-enables
	 * touches.
	 */
	private void danceSun() {
		sun.addAction(Actions.sequence(
			Actions.touchable(Touchable.disabled),
			Actions.repeat(1,
					Actions.sequence(
                  Actions.moveBy(0, -10, 0.5f, Interpolation.sine),
                  Actions.moveBy(0, 10, 0.5f, Interpolation.sine) )
                  ),
                                  Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                    	next();
                                    }
                                  }),
			Actions.touchable(Touchable.enabled)
		));
	}

	public InputProcessor inputProcessor = new InputAdapter() {
		private Vector2 last = new Vector2();
		private Vector2 temp = new Vector2();
		private boolean isHit = false;

		// A trace only starts when the press lands on the sun. The point is then turned into the
		// drawing actor's coordinates with y flipped from its height before drawing. Returning
		// false lets other processors still receive the event.
		@Override
		public boolean touchDown(int x, int y, int pointer, int button) {
			last.set(x, y);
			temp.set(last);
			sun.screenToLocalCoordinates(temp);
			isHit = sun.hit(temp.x, temp.y, true) != null;

			if (isHit) {
				stage.screenToStageCoordinates(last);
				temp.set(last);
				draw.stageToLocalCoordinates(temp);
				temp.y = draw.getHeight() - temp.y;
				draw.draw(temp);
			}
			return false;
		}

		@Override
		public boolean touchDragged(int x, int y, int pointer) {
			if (isHit) {
				int index = getCollisionIndex(x, y, currentDot);
				// A positive index means a dot was skipped, so the stroke is restarted and
				// dragging stops until the sun is pressed again.
				if (index > 0) {
					isHit = false;
					restart();
					Assets.writing.stop();
				}
				else {
					// Reaching the next dot consumes it; the last one finishes the stroke and
					// returns before moving the sun.
					if(index == 0) {
						Image dot = currentDot.removeIndex(0);
						dot.setVisible(false);
						if(currentDot.size > 0)
							Assets.toink.play();
						if (currentDot.size == 0) {
							isHit = false; 
							Assets.writing.stop();
							Assets.bounce3.play();
							next();
							return false;
						}
					}
					temp.set(x, y);
					stage.screenToStageCoordinates(temp);
					// The sun follows the finger by the drag delta in stage coordinates: from last
					// (100, 200) to (110, 195), dx = -10 and dy = 5, so the sun moves by (10, -5).
					float dx = last.x - temp.x;
					float dy = last.y - temp.y;
					sun.moveBy(-dx, -dy);
					last.set(temp);
					temp.set(last);
					draw.stageToLocalCoordinates(temp);
					temp.y = draw.getHeight() - temp.y;
					draw.draw(temp);

					Assets.writing.play();
				}
			}

			return false;
		}

		@Override
		public boolean touchUp(int x, int y, int pointer, int button) {
			// Clearing isHit means later drags do nothing until a new press lands on the sun.
			isHit = false;
			Assets.writing.stop();
			return false;
		}
	};

	OnClickListener onAbcClickListener = new OnClickListener(Assets.click) {
		@Override
		public void onClick(Actor view) {
			onBackPressed();
		}
	};

	OnClickListener onLetterClickListener = new OnClickListener(Assets.click) {
		@Override
		public void onClick(Actor view) {
			onLetterClick();
		}
	};

	/**
	 * The back arrow is hidden at index 0, so index - 1 is never below zero when this runs from
	 * its click.
	 */
	private void onPrevClick() {
		//deinit here
		this.clearActions();

		//track click
		batibot.parse.trackClick("prev", VIEW + " " + Letter.letters[index]);

		//proceed to previous letter
		batibot.setScreen(new LetterScreen(batibot, index - 1));
	}

	/**
	 * The next arrow is hidden on the last letter, so index + 1 stays within Letter.letters.
	 */
	private void onNextClick() {
		//deinit here
		this.clearActions();

		//track click
		batibot.parse.trackClick("next", VIEW + " " + Letter.letters[index]);

		//proceed to next screen
		batibot.setScreen(new LetterScreen(batibot, index + 1));
	}

	OnClickListener onNextClickListener = new OnClickListener(Assets.click) {
		@Override
		public void onClick(Actor view) {
			onNextClick();
		}
	};

	OnClickListener onPrevClickListener = new OnClickListener(Assets.click) {
		@Override
		public void onClick(Actor view) {
			onPrevClick();
		}
	};


	/**
	 * The letter image only becomes visible in showGameOver, so this replay of the letter's sound
	 * is normally reached after the tracing is done.
	 */
	private void onLetterClick() {
		Sound sound = Assets.sounds.get(soundKey);
		sound.play();
		batibot.parse.trackClick(VIEW +" "+ Letter.letters[index], VIEW + " " + Letter.letters[index]);
	}
}
