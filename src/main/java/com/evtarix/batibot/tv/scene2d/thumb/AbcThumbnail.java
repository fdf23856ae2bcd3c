/*
 * A scene2d group that draws a video thumbnail icon and shows its download state through the
 * DownloadVideoTask progress callbacks. A play overlay and a download overlay sit on the icon, and
 * a loading bar with a progress bar on top of it sits over the icon's lower edge. onResume marks
 * the thumbnail as downloading and bobs the download icon. onProgress shows the bars and stretches
 * the progress bar. onFinish swaps the download icon for the play icon. load restores this state
 * from the file already on external storage, so setVideo must come first. reset returns everything
 * to the not-downloaded look.
 */
package com.evtarix.batibot.tv.scene2d.thumb;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.evtarix.batibot.tv.Assets;
import com.evtarix.batibot.tv.download.DownloadVideoTask;
import com.evtarix.batibot.tv.model.Video;

public class AbcThumbnail extends Group implements DownloadVideoTask.OnDownloadProgressListener {
    /**
     * body's size drives the whole layout: the overlays centre on it, the bars take its width and
     * the group's size is derived from it.
     */
    private Image           body, play, download, progressBar, loadingBar;
    private Group           group;
    /**
     * Stored as a fraction from 0 to 1, not as a percentage, because it is applied directly as the
     * progress bar's scaleX.
     */
    private float           percent;
    private Video           video;
    /**
     * Gates setProgress: set by onResume and setDownloading, cleared by onFinish, onFailed and
     * reset.
     */
    private boolean         isDownloading;
    private boolean         isFinish;

    public AbcThumbnail() {
        body            = new Image(Assets.abc_play_icon);
        play            = new Image(Assets.batibot_thumbs_play);
        download        = new Image(Assets.batibot_thumbs_download);
        loadingBar      = new Image(Assets.batibot_video_loading_bar);
        progressBar     = new Image(Assets.batibot_video_progress_bar);
        group           = new Group();

        group.addActor(body);
        group.addActor(play);
        group.addActor(download);

        // Both overlays are centred on the body, and their centre origin makes any scaling or
        // rotation happen about their middle.
        play.setPosition(body.getWidth() / 2, body.getHeight() / 2, Align.center);
        download.setPosition(body.getWidth() / 2, body.getHeight() / 2, Align.center);

        play.setOrigin(Align.center);
        download.setOrigin(Align.center);

        // A left origin makes scaleX grow the bar from its left edge; for example scaleX 0.5 fills
        // half the body width. scaleY 2 doubles the bar's thickness.
        progressBar.setOrigin(Align.left);
        loadingBar.setOrigin(Align.left);
        progressBar.setWidth(body.getWidth());
        loadingBar.setWidth(body.getWidth());
        progressBar.setScaleY(2.0f);
        loadingBar.setScaleY(2.0f);

        addActor(group);
        addActor(loadingBar);
        addActor(progressBar);

        // The extra 70 units give room below the icon: the icon group is raised to y=70 and both
        // bars to y=75, so they overlap its bottom edge and are drawn over it because they were
        // added later.
        setSize(body.getWidth(), body.getHeight() + 70);
        setOrigin(Align.center);

        group.moveBy(0.0f, 70.0f);
        loadingBar.moveBy(0.0f, 75.0f);
        progressBar.moveBy(0.0f, 75.0f);

        reset();
    }

    public float getProgress() {
        return this.percent;
    }

    /**
     * Ignored unless a download is running, so callbacks that arrive after finish, failure or
     * reset do not move the bar.
     */
    public void setProgress(float percent) {
        if (this.isDownloading) {
            _setProgress(percent);
        }
    }

    /**
     * Skips the isDownloading check; load uses it to show progress before any download callback
     * arrives.
     */
    private void _setProgress(float percent) {
        this.percent = percent;
        progressBar.setScaleX(percent);
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    /**
     * Needs video to be set first, since it reads video.path and video.size. For a 50 MB file with
     * an expected size of 100 MB, progress is 0.5, percent is 50 and the bar shows half. The int
     * cast truncates, so 99.9% becomes 99, and onFinish runs only when the result is exactly 100.
     */
    public void load() {
        FileHandle video = Gdx.files.external("batibot/" + this.video.path);
        if (video.exists()) {
            float progress = video.length() / (float) this.video.size;
            int percent = (int) (progress * 100);

            if (percent == 100) {
                Gdx.app.log("Thumbnail", "finish");
                onFinish();
            }

            _setProgress(percent / 100.0f);

        } else {
            // With no file, the bar is set to empty but its visibility is left as it was.
            _setProgress(0);
            Gdx.app.log(AbcThumbnail.class.getSimpleName(), "File not exist");
        }
    }

    @Override
    public void onProgress(int percent) {
        progressBar.setVisible(true);
        loadingBar.setVisible(true);
        // The callback's whole percentage becomes a fraction, for example 37 gives 0.37. It only
        // shows if setProgress accepts it while isDownloading is true.
        this.setProgress(percent / 100.0f);
    }

    @Override
    public void onFinish() {
        download.setVisible(false);
        progressBar.setVisible(false);
        loadingBar.setVisible(false);
        play.setVisible(true);
        isDownloading = false;
        isFinish = true;
    }

    @Override
    public void onFailed() {
        isDownloading = false;
        isFinish = false;
        // A failure clears both state flags and then reuses the cancel animation to bring the
        // download icon back to centre.
        onCancel();
    }

    @Override
    public void onCancel() {
        // clearActions stops the endless bob that onResume or click started; the icon then glides
        // back to centre over 1 s with sine easing.
        download.clearActions();
        download.addAction(Actions.moveToAligned(body.getWidth() / 2, body.getHeight() / 2, Align.center, 1, Interpolation.sine));
    }

    @Override
    public void onResume() {
        isDownloading = true;
        // Bobs the icon 10 units down and back up, one second each way, repeating until onCancel
        // clears it.
        download.addAction(Actions.forever(Actions.sequence(
                Actions.moveBy(0.0f, -10.0f, 1.0f, Interpolation.sine),
                Actions.moveBy(0.0f, 10.0f, 1.0f, Interpolation.sine))));
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    public boolean isFinish() {
        return isFinish;
    }

    /**
     * Starts the same bob as onResume but leaves isDownloading unchanged, so setProgress still
     * ignores updates until onResume runs.
     */
    public void click() {
        download.addAction(Actions.forever(Actions.sequence(
                Actions.moveBy(0.0f, -10.0f, 1.0f, Interpolation.sine),
                Actions.moveBy(0.0f, 10.0f, 1.0f, Interpolation.sine))));
    }

    /**
     * Resets state flags and visibility only; the download icon's running actions and position are
     * left as they are.
     */
    public void reset() {
        isFinish = false;
        isDownloading = false;
        percent  = 0.0f;
        play.setVisible(false);
        download.setVisible(true);
        progressBar.setVisible(false);
        loadingBar.setVisible(false);
        progressBar.setScaleX(0.0f);
    }

    public boolean hasVideo() {
        return video != null;
    }
}
