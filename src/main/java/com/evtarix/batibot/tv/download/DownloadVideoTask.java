/*
 * Downloads one video's file from Config.CDN_URL into external storage under "batibot/" plus the
 * video path, resuming a cached partial file with an HTTP Range request. call() runs on an
 * AsyncExecutor thread and reports progress, cancel, finish and failure by posting runnables to
 * the libGDX app thread, so listener methods run there. Cancelling is cooperative: cancel() only
 * sets a flag that the copy loop checks after each buffer is written. A FileNotFoundException
 * deletes the cached file and retries the whole download once.
 */
package com.evtarix.batibot.tv.download;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.async.AsyncTask;
import com.evtarix.batibot.tv.Config;
import com.evtarix.batibot.tv.model.Video;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class DownloadVideoTask implements AsyncTask<Void> {
    /**
     * Volatile because cancel() is called from another thread than the one running call().
     */
    private volatile boolean cancelled;
    /**
     * Kept for the life of the task, so a task gets one retry in total, not one per call.
     */
    private boolean retried;
    private OnDownloadProgressListener onDownloadProgressListener;
    /**
     * Percent of the whole file, 0 to 100; the copy loop also stops once it reaches 100.
     */
    private int progress = 0;
    private Video video;

    public boolean isCancelled() {
        return this.cancelled;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public DownloadVideoTask(Video video) {
        this.video = video;
    }

    public void setOnDownloadProgressListener(OnDownloadProgressListener listener) {
        this.onDownloadProgressListener = listener;
    }

    @Override
    public Void call() throws Exception {
        HttpURLConnection conn = null;
        RandomAccessFile output = null;
        try {
            // The video path is URL-encoded and sent as the "param" query value rather than as
            // part of the URL path.
            String url = Config.CDN_URL + "?param=" + URLEncoder.encode(this.video.path, "UTF-8");
            Gdx.app.log(DownloadVideoTask.class.getSimpleName(), "Downloading:" + url);
            long downloaded = 0;
            int oldProgress = 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The local cache path mirrors the video path, so the same video always resumes into
            // the same file.
            FileHandle handle = Gdx.files.external("batibot/" + this.video.path);
            File file = handle.file();
            if (handle.exists()) {
                // Resume a partial download from where the cached file ends
                conn.setAllowUserInteraction(true);
                conn.setRequestProperty("Range", "bytes=" + handle.length() + "-");
            } else {
                // Parent directories must exist before the empty file can be created.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            conn.setConnectTimeout(14000);
            conn.setReadTimeout(20000);
            conn.connect();
            // Any non-2xx status (for example 404 or 500) is thrown here and ends in the generic
            // catch, which reports onFailed.
            if (conn.getResponseCode() / 100 != 2) {
                throw new Exception("Invalid response code!");
            }
            String contentRange = conn.getHeaderField("content-range");
            if (contentRange != null) {
                // Takes the start offset from the header, e.g. "bytes 500-999/1000" loses its
                // first six characters to give "500-999/1000", and the part before the first "-"
                // gives 500.
                downloaded = Long.parseLong(contentRange.substring("bytes=".length()).split("-")[0]);
            }
            // With no Content-Range the server sent the whole file, so the old partial copy is
            // dropped and writing starts at offset 0.
            if (contentRange == null && file.exists()) {
                file.delete();
            }
            // Total size is the bytes still to come plus the offset already on disk, e.g. 500
            // remaining plus 500 cached gives 1000.
            long contentLength = conn.getContentLength() + downloaded;
            BufferedInputStream stream = new BufferedInputStream(conn.getInputStream());
            output = new RandomAccessFile(file, "rw");
            // Seeking to the resume offset makes new bytes follow those already cached instead of
            // overwriting them.
            output.seek(downloaded);
            byte[] buffer = new byte[1024];
            while (true) {
                int bytesRead = stream.read(buffer, 0, buffer.length);
                if (bytesRead == -1 || this.progress == 100) {
                    break;
                }
                downloaded += bytesRead;
                output.write(buffer, 0, bytesRead);
                // Computed in long so 100 times a large byte count cannot overflow; e.g. 250 of
                // 1000 bytes gives 25.
                this.progress = (int) ((100 * downloaded) / contentLength);
                if (isCancelled()) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (DownloadVideoTask.this.onDownloadProgressListener != null) {
                                DownloadVideoTask.this.onDownloadProgressListener.onCancel();
                            }
                        }
                    });
                    output.close();
                    stream.close();
                    return null;
                } else if (oldProgress != this.progress) {
                    oldProgress = this.progress;
                    // The runnable reads the progress field when it runs on the app thread, so it
                    // may report a newer value than the one that triggered it.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            if (DownloadVideoTask.this.onDownloadProgressListener != null) {
                                DownloadVideoTask.this.onDownloadProgressListener.onProgress(DownloadVideoTask.this.progress);
                            }
                        }
                    });
                }
            }
            output.close();
            stream.close();
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (DownloadVideoTask.this.onDownloadProgressListener != null) {
                        DownloadVideoTask.this.onDownloadProgressListener.onFinish();
                    }
                }
            });
        } catch (FileNotFoundException e) {
            Gdx.app.log("DownloadVideoTask", "Error:" + e.getMessage());
            // The cached file is deleted and the whole download is retried once from scratch by
            // calling call() again on the same thread; a second failure is reported as onFailed.
            Gdx.files.external("batibot/" + this.video.path).delete();
            if (!this.retried) {
                this.retried = true;
                call();
            } else {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (DownloadVideoTask.this.onDownloadProgressListener != null) {
                            DownloadVideoTask.this.onDownloadProgressListener.onFailed();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (DownloadVideoTask.this.onDownloadProgressListener != null) {
                        DownloadVideoTask.this.onDownloadProgressListener.onFailed();
                    }
                }
            });
        } finally {
            // Closes the file on every exit path, including after an exception; a second close of
            // an already closed file has no effect.
            if (output != null) output.close();
            if (conn != null) conn.disconnect();
        }
        return null;
    }

    /**
     * onResume is called by Downloader.addListener when a listener attaches to a task that is
     * already registered.
     */
    public interface OnDownloadProgressListener {
        void onCancel();

        void onFailed();

        void onFinish();

        void onProgress(int progress);

        void onResume();
    }
}
