/*
 * Builds a menu screen with 28 letter images in four rows, a back arrow and one downloadable video
 * thumbnail. The letters scale in one after another, and the arrow and thumbnail pop in once the
 * last letter has started. Tapping a letter logs the click, fades out the letters, arrow and
 * thumbnail, and after one second opens LetterScreen2 for that letter's index. Back fades every
 * actor except the background and crossfades to the main menu. The thumbnail downloads, cancels or
 * plays its video depending on its state, and a long press asks whether to delete the stored
 * video.
 */
package com.evtarix.batibot.tv.screens.abc;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.evtarix.batibot.tv.Assets;
import com.evtarix.batibot.tv.Batibot;
import com.evtarix.batibot.tv.download.DownloadVideoTask;
import com.evtarix.batibot.tv.interfaces.IApp;
import com.evtarix.batibot.tv.model.Video;
import com.evtarix.batibot.tv.scene2d.listener.OnClickListener;
import com.evtarix.batibot.tv.scene2d.thumb.AbcThumbnail;
import com.evtarix.batibot.tv.screens.BatibotScreen;
import com.evtarix.batibot.tv.screens.MainMenuScreen;

public class LetterSelectionScreen extends BatibotScreen {
	
	public static final String VIEW = "abc";
	
	private AbcThumbnail abc;
	private Image background;
	private Image backArrow;
	
	private Array<Image> letters = new Array<Image>();
	
	/**
	 * The index comes from the user object set in show(), which is the image's position in
	 * letters; Letter.letters is indexed with the same number, so the two orders must match.
	 */
	private OnClickListener onClickListener = new OnClickListener(Assets.click) {
		@Override
		public void onClick(Actor actor) {
			// user object holds the letter's index
			Integer index = (Integer) actor.getUserObject();
			batibot.parse.trackClick(Letter.letters[index], VIEW);
			showExitAnimation(index);
		}
	};

	OnClickListener onBackClickListener = new OnClickListener(Assets.click) {
		@Override
		public void onClick(Actor actor) {
			batibot.parse.trackClick("back", VIEW);
			onBackPressed();
		}
	};

	OnClickListener onThumbClickListener = new OnClickListener(Assets.click) {
		@Override
		public void onClick(Actor actor) {
			AbcThumbnail thumb = (AbcThumbnail) actor;
			// Three states: a finished video plays, an idle one starts downloading, and one
			// already downloading is cancelled.
			if(thumb.isFinish()){
				play(thumb);
			}else if(!thumb.isDownloading()){
				thumb.click();
				download(thumb);
			} else {				
				stop(thumb);
			}
			
		}

		@Override
		public void onLongClick(Actor actor) {
			final AbcThumbnail thumb = (AbcThumbnail) actor;
			batibot.app.showMessageDialog("Would you like to delete this video?", new IApp.OnMessageDialogListener() {
				@Override
				public void onResponse(int which) {
					// Only response 1 deletes; any other value is logged as declining.
					if(which == 1){
						delete(thumb);
						batibot.parse.trackClick("delete_yes", VIEW);
					} else {
						batibot.parse.trackClick("delete_no", VIEW);
					}
				}
			});
		}
	};
	
	public LetterSelectionScreen(Batibot batibot) {
		super(batibot);
	}
	
	@Override
	public void show() {
		batibot.parse.trackView(VIEW);
		batibot.music.setVolume(0.6f);
		background = new Image(Assets.abc_background);
		// Centered on 640,360, the same point the transition image in onBackPressed uses, so the
		// two overlap exactly.
		background.setPosition(640, 360, Align.center);
		addActor(background);
		
		backArrow = new Image(Assets.abc_back_arrow);
		backArrow.setPosition(50, 100, Align.left);
		// The origin is at the center so the scale-in animation grows from the middle instead of
		// the lower-left corner.
		backArrow.setOrigin(Align.center);
		backArrow.addListener(onBackClickListener);
		addActor(backArrow);

		abc = new AbcThumbnail();
		abc.setPosition(1230, 70, Align.right);
		abc.setOrigin(Align.center);
		abc.addListener(onThumbClickListener);
		abc.setVideo(batibot.videos.abc);
		abc.load();
		abc.addListener(onThumbClickListener);
		// Registered with the downloader under the video's name, the same key that addTask and
		// cancel use below.
		batibot.karaokeDownloader.addListener(batibot.videos.abc.name, abc);
		addActor(abc);
		
		Image a = createLetter(Assets.letter_a, 150, 600);
		Image b = createLetter(Assets.letter_b, 290, 600);
		Image c = createLetter(Assets.letter_c, 430, 600);
		Image d = createLetter(Assets.letter_d, 570, 600);
		Image e = createLetter(Assets.letter_e, 710, 600);
		Image f = createLetter(Assets.letter_f, 850, 600);
		Image g = createLetter(Assets.letter_g, 990, 600);
		Image h = createLetter(Assets.letter_h, 1130, 600);
		Image i = createLetter(Assets.letter_i, 270, 430);
		Image j = createLetter(Assets.letter_j, 360, 430);
		Image k = createLetter(Assets.letter_k, 500, 430);
		Image l = createLetter(Assets.letter_l, 640, 430);
		Image m = createLetter(Assets.letter_m, 780, 430);
		Image n = createLetter(Assets.letter_n, 920, 430);
		Image nye = createLetter(Assets.letter_nye, 1060, 440);
		Image ngi = createLetter(Assets.letter_ngi, 250, 260);
		Image o = createLetter(Assets.letter_o, 430, 260);
		Image p = createLetter(Assets.letter_p, 570, 260);
		Image q = createLetter(Assets.letter_q, 710, 260);
		Image r = createLetter(Assets.letter_r, 850, 260);
		Image s = createLetter(Assets.letter_s, 990, 260);
		Image t = createLetter(Assets.letter_t, 1120, 260);
		Image u = createLetter(Assets.letter_u, 290, 90);
		Image v = createLetter(Assets.letter_v, 430, 90);
		Image w = createLetter(Assets.letter_w, 570, 90);
		Image x = createLetter(Assets.letter_x, 710, 90);
		Image y = createLetter(Assets.letter_y, 840, 90);
		Image z = createLetter(Assets.letter_z, 970, 90);
		
		// The order of these adds sets each letter's index: a is 0, nye is 14, ngi is 15 and z is
		// 27.
		letters.add(a);
		letters.add(b);
		letters.add(c);
		letters.add(d);
		letters.add(e);
		letters.add(f);
		letters.add(g);
		letters.add(h);
		letters.add(i);
		letters.add(j);
		letters.add(k);
		letters.add(l);
		letters.add(m);
		letters.add(n);
		letters.add(nye);
		letters.add(ngi);
		letters.add(o);
		letters.add(p);
		letters.add(q);
		letters.add(r);
		letters.add(s);
		letters.add(t);
		letters.add(u);
		letters.add(v);
		letters.add(w);
		letters.add(x);
		letters.add(y);
		letters.add(z);
				

		for(int num=0; num<letters.size; num++){
			Image letter = letters.get(num);
			// Stored as a boxed Integer, which the click listener casts back.
			letter.setUserObject(num);
			letter.addListener(onClickListener);
			addActor(letter);
		}
		
		// With 28 letters this is 2.8 seconds; the last letter starts at 2.7 seconds, so the arrow
		// and thumbnail start growing just after it.
		float startDelay = letters.size * 0.1f;
		// A scaleTo with no duration hides the actor at once, then it swings up to full size over
		// one second.
		abc.addAction(sequence(scaleTo(0f, 0f), delay(startDelay), scaleTo(1f, 1f, 1f, Interpolation.swing)));
		backArrow.addAction(sequence(scaleTo(0f, 0f), delay(startDelay), scaleTo(1f, 1f, 1f, Interpolation.swing)));
				
		showEntranceAnimation();
	}
	
	@Override
	public void onBackPressed() {
		batibot.music.setVolume(1.0f);
		float fadeInOutDuration = 0.5f;
		
		// The background stays visible so the transition image can fade in over it while
		// everything else fades out in 0.5 seconds.
		for(Actor actor : getActors()) {
			if(actor != background) {
				actor.addAction(fadeOut(fadeInOutDuration));
			}
		}
		
		Image transitionImage = new Image(Assets.batibot_background);
		transitionImage.setPosition(640, 360, Align.center);
		transitionImage.getColor().a = 0;
		addActor(transitionImage);
		// The main menu replaces this screen after one second: a 0.5 second wait while the other
		// actors fade, then a 0.5 second fade-in of the transition image.
		transitionImage.addAction(sequence(delay(fadeInOutDuration),fadeIn(fadeInOutDuration),run(new Runnable() {
			@Override
			public void run() {
				batibot.setScreen(new MainMenuScreen(batibot));
			}
		})));
	}
	
	private void showEntranceAnimation() {
		for(int num=0; num<letters.size; num++){
			Image letter = letters.get(num);
			// Letter num waits 0.1 times num seconds, so letter 5 starts at 0.5 seconds, giving a
			// wave that follows the order of letters.
			letter.addAction(sequence(scaleTo(0f, 0f), delay(0.1f * num), scaleTo(1f, 1f, 1f, Interpolation.swing)));
		}
	}

	private void showExitAnimation(final Integer index) {
		for(int num=0; num<letters.size; num++){
			Image letter = letters.get(num);
			// Touch is turned off before the fade so a second tap cannot start another screen
			// change during the one-second fade.
			letter.setTouchable(Touchable.disabled);
			letter.addAction(fadeOut(1));
		}

		abc.setTouchable(Touchable.disabled);
		backArrow.setTouchable(Touchable.disabled);
		abc.addAction(fadeOut(1));
		backArrow.addAction(fadeOut(1));
		// Runs on the screen itself after the one-second fades; the index is capped at Letter.MAX
		// before it is passed on.
		addAction(sequence(delay(1), run(new Runnable() {
			@Override
			public void run() {
				batibot.setScreen(new LetterScreen2(batibot, Math.min(index, Letter.MAX)));
			}
		})));
		
	}

	private static Image createLetter(TextureRegion region, float x, float y) {
		Image button = new Image(region);
		button.setPosition(x, y, Align.center);
		button.setOrigin(Align.center);
		return button;
	}
	
	private void download(AbcThumbnail thumbnail) {
		Video video = thumbnail.getVideo();
		// Marked as downloading before the task is queued, so the next tap on the thumbnail takes
		// the cancel branch.
		thumbnail.setDownloading(true);
		DownloadVideoTask task = new DownloadVideoTask(thumbnail.getVideo());
		task.setOnDownloadProgressListener(thumbnail);
		batibot.karaokeDownloader.addTask(video.name, task);
		batibot.parse.trackDownloadVideo(video.name, VIEW);
	}
	
	private void stop(AbcThumbnail thumbnail) {
		Video video = thumbnail.getVideo();
		thumbnail.setDownloading(false);
		thumbnail.onCancel();
		batibot.karaokeDownloader.cancel(video.name);
		batibot.parse.trackStopDownloadVideo(video.name, VIEW);
	}
	
	private void play(AbcThumbnail thumbnail) {
		Video video = thumbnail.getVideo();
		batibot.videoPlayer.playVideo(thumbnail.getVideo().path);
		batibot.parse.trackPlayVideo(video.name, VIEW);
	}
	
	private void delete(AbcThumbnail thumbnail) {
		// Any running download is cancelled first. The stored path under the batibot folder on
		// external storage is then removed both as a directory and as a file, and the thumbnail is
		// reset and reloaded.
		stop(thumbnail);
		Video video = thumbnail.getVideo();
		FileHandle fileHandle = Gdx.files.external("batibot/" + video.path);
		fileHandle.deleteDirectory();
		fileHandle.delete();
		thumbnail.reset();
		thumbnail.load();
		batibot.parse.trackDeleteVideo(video.name, VIEW);
	}
}
