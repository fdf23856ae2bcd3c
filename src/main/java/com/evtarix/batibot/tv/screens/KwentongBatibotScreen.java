/*
 * Lists the Kwentong Batibot videos in a scrolling five-column grid and handles play, download,
 * cancel and delete for each through the kwentongBatibotDownloader and the video player. show()
 * creates every cell hidden, then binds one to each video and connects it to the downloader by
 * name. When no video has full progress, it offers to download the first one. All actions are
 * tracked through batibot.parse under VIEW.
 */
package com.evtarix.batibot.tv.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.evtarix.batibot.tv.Assets;
import com.evtarix.batibot.tv.Batibot;
import com.evtarix.batibot.tv.download.DownloadVideoTask;
import com.evtarix.batibot.tv.interfaces.IApp;
import com.evtarix.batibot.tv.model.Video;
import com.evtarix.batibot.tv.scene2d.listener.OnClickListener;
import com.evtarix.batibot.tv.scene2d.thumb.Thumbnail;

public class KwentongBatibotScreen extends BatibotScreen {
	
	public static final String VIEW = "kwentong batibot";
	public static final String MESSAGE = "Would you like to download your First Kwentong Batibot?";
	
	private Image background;
	private Image head;
	private Table container;
	private Array<Thumbnail> thumbnails = new Array<Thumbnail>();
	
	/**
	 * What a tap does depends on the thumbnail's state. Finished means play, not downloading means
	 * start a download, and downloading means cancel. A long press opens a delete confirmation.
	 */
	OnClickListener onThumbClickListener = new OnClickListener(Assets.click) {
		@Override
		public void onClick(Actor actor) {
			Thumbnail thumbnail = (Thumbnail) actor;
			if (thumbnail.isFinish()) {
				play(thumbnail);
				batibot.parse.trackClick("play_video", VIEW);
			}else if (!thumbnail.isDownloading()) {
				thumbnail.click();
				download(thumbnail);
				batibot.parse.trackClick("download_video", VIEW);
			}else {
				stop(thumbnail);
				batibot.parse.trackClick("stop_video", VIEW);
			}
		}
		
		@Override
		public void onLongClick(Actor actor) {
			final Thumbnail thumbnail = (Thumbnail) actor;
			batibot.app.showMessageDialog("Would you like to delete this video?", new IApp.OnMessageDialogListener() {
				@Override
				public void onResponse(int response) {
					// Only response 1 deletes; every other response is logged as delete_no.
					if (response == 1) {
						delete(thumbnail);
						batibot.parse.trackClick("delete_yes", VIEW);
					}else {
						batibot.parse.trackClick("delete_no", VIEW);
					}
				}
			});
		}
	};
	
	private OnClickListener onBackClickListener = new OnClickListener(Assets.click) {
		@Override
		public void onClick(Actor actor) {
			onBackPressed();
		}
	};

	public KwentongBatibotScreen(Batibot batibot) {
		super(batibot);
	}

	@Override
	public void show() {
		batibot.parse.trackView(VIEW);
		background = new Image(Assets.batibot_background);
		background.setPosition(640, 360, Align.center);
		addActor(background);
		
		head = new Image(Assets.batibot_head_tv);
		head.setPosition(0, 720, Align.topLeft);
		head.setOrigin(Align.topLeft);
		head.addListener(onBackClickListener);
		addActor(head);
		
		container = new Table();
		addActor(container);
		
		Table inner = new Table();
		container.setSize(1280, 720-head.getHeight());
		
		// five thumbnails per row, rounding the row count up
		Array<Video> videos = batibot.videos.kwentongBatibot;
		// Example: 7 videos give r = 1 and c = 2, so r becomes 2, making 10 cells with 3 left
		// hidden. Zero videos produce no rows.
		int r = videos.size/5;
		int c = videos.size%5;
		if (c!= 0) r +=1;
		
		ScrollPane scroll = new ScrollPane(inner);
		
		inner.top().left();
		for (int i = 0; i < r; i++) {
			for (int j = 0; j < 5; j++) {
				// Every cell starts hidden so incomplete rows keep their five-column layout.
				Thumbnail thumb = new Thumbnail();
				inner.add(thumb).expandX();
				thumb.setVisible(false);
				thumbnails.add(thumb);
			}
			inner.row();
		}
		
		boolean hasAVideo = false;
		
		// Video i goes into cell i. The grid was sized so that at least this many cells exist.
		for (int i = 0; i < videos.size ; i++) {
			Video video = videos.get(i);
			Thumbnail thumbnail = thumbnails.get(i);
			thumbnail.setVisible(true);
			thumbnail.setText(video.name);
			thumbnail.setVideo(video);
			thumbnail.load();
			thumbnail.addListener(onThumbClickListener);
			// The downloader is keyed by video name and passes progress for that name to this
			// thumbnail.
			batibot.kwentongBatibotDownloader.addListener(video.name, thumbnail);
			
			thumbnail.addAction(Actions.sequence(
					Actions.scaleTo(0, 0),
					Actions.scaleTo(1, 1, 1, Interpolation.swing)));
			
			// Only an exact progress of 1.0 counts as downloaded, so an empty list also leads to
			// the prompt below.
			if (thumbnail.getProgress() == 1.0f) hasAVideo = true;
		}
		
		if (!hasAVideo) {
			batibot.app.showMessageDialog(MESSAGE, new IApp.OnMessageDialogListener() {
				@Override
				public void onResponse(int response) {
					if (response == 1) {
						// Only starts a download if the grid has at least one cell.
						downloadFirstVideo();
						batibot.parse.trackClick("auto_download_yes", VIEW);
					}else {
						batibot.parse.trackClick("auto_download_no", VIEW);
					}
				}
			});
		}
		
		container.add(scroll).expand().fill();
		head.addAction(Actions.sequence(
				Actions.scaleTo(0, 0),
				Actions.scaleTo(1, 1, 1, Interpolation.swing)));
		
	}

	/**
	 * Cell 0 holds the first video whenever the list is not empty. The size check skips the empty
	 * grid.
	 */
	public void downloadFirstVideo() {
		if (thumbnails.size > 0) {
			Thumbnail thumb = thumbnails.get(0);
			thumb.click();
			download(thumb);
		}
	}
	
	@Override
	public void onBackPressed() {
		batibot.parse.trackClick("back", VIEW);
		// Touch is disabled before shrinking so the header and thumbnails ignore taps while
		// leaving. The 1.5-second delay outlasts the 1-second animations before the main menu is
		// shown.
		head.addAction(Actions.sequence(
				Actions.touchable(Touchable.disabled),
				Actions.scaleTo(0, 0, 1, Interpolation.swing)));
		for (Thumbnail thumb : thumbnails)
		thumb.addAction(Actions.sequence(
				Actions.touchable(Touchable.disabled),
				Actions.scaleTo(0, 0, 1, Interpolation.swingIn)));
		addAction(Actions.sequence(
				Actions.delay(1.5f),
				Actions.run(new Runnable() {
					@Override
					public void run() {
						batibot.setScreen(new MainMenuScreen(batibot));
					}
				})));
	}
	
	private void download(Thumbnail thumbnail) {
		Video video = thumbnail.getVideo();
		// Marking the thumbnail as downloading before queueing means a second tap reaches stop().
		thumbnail.setDownloading(true);
		DownloadVideoTask task = new DownloadVideoTask(thumbnail.getVideo());
		task.setOnDownloadProgressListener(thumbnail);
		batibot.kwentongBatibotDownloader.addTask(video.name, task);
		batibot.parse.trackDownloadVideo(video.name, VIEW);
	}
	
	private void stop(Thumbnail thumbnail) {
		Video video = thumbnail.getVideo();
		thumbnail.setDownloading(false);
		thumbnail.onCancel();
		// The task is cancelled by the same video name that addTask used.
		batibot.kwentongBatibotDownloader.cancel(video.name);
		batibot.parse.trackStopDownloadVideo(video.name, VIEW);
	}
	
	private void play(Thumbnail thumbnail) {
		Video video = thumbnail.getVideo();
		batibot.videoPlayer.playVideo(thumbnail.getVideo().path);
		batibot.parse.trackPlayVideo(video.name, VIEW);
	}
	
	private void delete(Thumbnail thumbnail) {
		// The download is cancelled first through stop() before anything is deleted.
		stop(thumbnail);
		Video video = thumbnail.getVideo();
		FileHandle file = Gdx.files.external("batibot/"+video.path);
		// Both calls are made so the path is removed whether it is a directory or a single file.
		// The thumbnail is then reset and reloaded.
		file.deleteDirectory();
		file.delete();
		thumbnail.reset();
		thumbnail.load();
		batibot.parse.trackDeleteVideo(video.name, VIEW);
	}

}
