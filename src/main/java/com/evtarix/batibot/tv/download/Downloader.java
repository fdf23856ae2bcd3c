/*
 * Keeps download tasks keyed by video string and runs them on an AsyncExecutor with one thread, so
 * downloads run one at a time in submission order.
 */
package com.evtarix.batibot.tv.download;

import com.badlogic.gdx.utils.async.AsyncExecutor;

import java.util.HashMap;

public class Downloader {
    private AsyncExecutor executor;
    private HashMap<String, DownloadVideoTask> tasks = new HashMap<>();

    public Downloader() {
        int maxConcurrentThreads = 1;
        this.executor = new AsyncExecutor(maxConcurrentThreads);
    }

    /**
     * Putting under an existing key replaces the map entry but does not cancel the earlier task,
     * which still runs.
     */
    public void addTask(String video, DownloadVideoTask task) {
        this.tasks.put(video, task);
        this.executor.submit(task);
    }

    public void cancel(String video) {
        DownloadVideoTask task = this.tasks.get(video);
        if (task != null) {
            task.cancel();
            // The key stays with a null value, so later addListener calls for this video do
            // nothing.
            this.tasks.put(video, null);
        }
    }

    public void addListener(String video, DownloadVideoTask.OnDownloadProgressListener listener) {
        DownloadVideoTask task = this.tasks.get(video);
        if (task != null) {
            task.setOnDownloadProgressListener(listener);
            listener.onResume();
        }
    }
}
