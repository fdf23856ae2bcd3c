/*
 * Shows the karaoke videos as a scrollable grid of thumbnails and turns taps on them into play,
 * download, cancel or delete calls on the shared karaoke downloader and video player. show()
 * builds the background, the header and a grid of hidden thumbnails. It then fills one thumbnail
 * per video and registers each with the downloader under the video's name. If no video is fully
 * downloaded, it offers to fetch the first one. Each user action is also reported through
 * batibot.parse, tagged with VIEW.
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

public class KaraokeScreen extends BatibotScreen {
	
	public static final String VIEW = "karaoke";
	public static final String MESSAGE = "Would you like to download your First Karaoke?";
	
	private Image background;
	private Image head;
	private Table container;
	private Array<Thumbnail> thumbnails = new Array<Thumbnail>();
	
	/**
	 * A tap is decided by the thumbnail's own state. A finished download plays, an idle one starts
	 * downloading, and one in progress is cancelled. A long press asks for confirmation before
	 * deleting.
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
					// Only response 1 is treated as yes; any other value is logged as a decline.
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

	public KaraokeScreen(Batibot batibot) {
		super(batibot);
	}

	@Override
	public void show() {
		batibot.parse.trackView(VIEW);
		background = new Image(Assets.batibot_background);
		background.setPosition(640, 360, Align.center);
		addActor(background);
		
		head = new Image(Assets.batibot_head_karaoke);
		head.setPosition(0, 720, Align.topLeft);
		head.setOrigin(Align.topLeft);
		head.addListener(onBackClickListener);
		addActor(head);
		
		container = new Table();
		addActor(container);
		
		Table inner = new Table();
		container.setSize(1280, 720-head.getHeight());
		
		// five thumbnails per row, rounding the row count up
		Array<Video> videos = batibot.videos.karaoke;
		// Example: with 12 videos, r = 2 and c = 2, so r becomes 3 and 15 thumbnails are made. The
		// last 3 stay hidden. With no videos, r is 0 and the grid is empty.
		int r = videos.size/5;
		int c = videos.size%5;
		if (c!= 0) r +=1;
		
		ScrollPane scroll = new ScrollPane(inner);
		
		inner.top().left();
		for (int i = 0; i < r; i++) {
			for (int j = 0; j < 5; j++) {
				// Cells start hidden so a partial last row still has five columns. Only the first
				// videos.size cells are made visible below.
				Thumbnail thumb = new Thumbnail();
				inner.add(thumb).expandX();
				thumb.setVisible(false);
				thumbnails.add(thumb);
			}
			inner.row();
		}
		
		boolean hasAVideo = false;
		
		// Thumbnail i is paired with video i, which works because the grid holds at least
		// videos.size cells.
		for (int i = 0; i < videos.size; i++) {
			Video video = videos.get(i);
			Thumbnail thumbnail = thumbnails.get(i);
			thumbnail.setVisible(true);
			thumbnail.setText(video.name);
			thumbnail.setVideo(video);
			thumbnail.load();
			thumbnail.addListener(onThumbClickListener);
			// Registering under the video name lets progress from the karaoke downloader reach
			// this thumbnail.
			batibot.karaokeDownloader.addListener(video.name, thumbnail);
			
			thumbnail.addAction(Actions.sequence(
					Actions.scaleTo(0, 0),
					Actions.scaleTo(1, 1, 1, Interpolation.swing)));
			
			// Only a progress of exactly 1.0 after load() counts as a downloaded video. If the
			// list is empty, hasAVideo stays false.
			if (thumbnail.getProgress() == 1.0f) hasAVideo = true;
		}
		
		if (!hasAVideo) {
			// This prompt also appears when there are no videos at all. downloadFirstVideo then
			// does nothing because the grid is empty.
			batibot.app.showMessageDialog(MESSAGE, new IApp.OnMessageDialogListener() {
				@Override
				public void onResponse(int response) {
					if (response == 1) {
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
	 * The first grid cell always holds videos[0] when any video exists. The size check covers the
	 * empty case.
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
		// Touch is disabled before the 1-second shrink so taps during the exit animation are
		// ignored. The 1.5-second delay below lets the animations end before the main menu
		// replaces this screen.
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
		// The downloading flag is set before the task is queued, so the next tap on this thumbnail
		// goes to stop() instead.
		thumbnail.setDownloading(true);
		DownloadVideoTask task = new DownloadVideoTask(thumbnail.getVideo());
		task.setOnDownloadProgressListener(thumbnail);
		batibot.karaokeDownloader.addTask(video.name, task);
		batibot.parse.trackDownloadVideo(video.name, VIEW);
	}
	
	private void stop(Thumbnail thumbnail) {
		Video video = thumbnail.getVideo();
		thumbnail.setDownloading(false);
		thumbnail.onCancel();
		// Cancellation is by video name, the same key used by addListener and addTask.
		batibot.karaokeDownloader.cancel(video.name);
		batibot.parse.trackStopDownloadVideo(video.name, VIEW);
	}
	
	private void play(Thumbnail thumbnail) {
		Video video = thumbnail.getVideo();
		batibot.videoPlayer.playVideo(thumbnail.getVideo().path);
		batibot.parse.trackPlayVideo(video.name, VIEW);
	}
	
	private void delete(Thumbnail thumbnail) {
		// stop() runs first so the downloader's task for this name is cancelled before the files
		// are removed.
		stop(thumbnail);
		Video video = thumbnail.getVideo();
		FileHandle file = Gdx.files.external("batibot/"+video.path);
		// The path under external storage is removed both as a directory and as a file, whichever
		// form it has. reset() and load() then refresh the thumbnail.
		file.deleteDirectory();
		file.delete();
		thumbnail.reset();
		thumbnail.load();
		batibot.parse.trackDeleteVideo(video.name, VIEW);
	}

}
