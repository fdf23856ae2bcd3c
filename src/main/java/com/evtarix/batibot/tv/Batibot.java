/*
 * Runs the app as a libGDX Game that shows the splash screen and fetches the video list at the
 * same time. create() sends a GET to the configured API; the response listener stores the body in
 * preferences on a 2xx status and then always calls load(). load() decrypts whatever is stored and
 * parses it into videos, so a failed request still uses the copy saved on an earlier run. render()
 * clears to the background color each frame, and setMusic() keeps a single track playing.
 */
package com.evtarix.batibot.tv;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Json;
import com.evtarix.batibot.tv.download.Downloader;
import com.evtarix.batibot.tv.interfaces.IApp;
import com.evtarix.batibot.tv.interfaces.ICrypto;
import com.evtarix.batibot.tv.interfaces.IVideoPlayer;
import com.evtarix.batibot.tv.model.Videos;
import com.evtarix.batibot.tv.screens.SplashScreen;
import com.evtarix.xyz.IParse;

public class Batibot extends Game {

    /**
     * Parsed once from hex and used as the clear color in every render() call.
     */
    private Color color = Color.valueOf("4b5797");
    public Videos videos = new Videos();
    public IApp app;
    public ICrypto crypto;
    public IVideoPlayer videoPlayer;
    public IParse parse;
    public Downloader kwentongBatibotDownloader = new Downloader();
    public Downloader karaokeDownloader = new Downloader();
    public Music music;

    public Batibot(IApp app, ICrypto crypto, IVideoPlayer videoPlayer, IParse parse) {
        this.app = app;
        this.crypto = crypto;
        this.videoPlayer = videoPlayer;
        this.parse = parse;
    }

    @Override
    public void create() {
        // Keeps the Android back key from closing the app directly, so screens can handle it.
        Gdx.input.setCatchBackKey(true);
        setScreen(new SplashScreen(this));
        // Sent after the splash screen is set, so it is shown while the request is in flight.
        loadBatibotAPI();
    }

    public void loadBatibotAPI() {
        Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
        httpRequest.setUrl(Config.API_URL);
        Gdx.net.sendHttpRequest(httpRequest, onBatibotAPIResponse);
    }

    private Net.HttpResponseListener onBatibotAPIResponse = new Net.HttpResponseListener() {
		@Override
		public void handleHttpResponse(Net.HttpResponse httpResponse) {
            Gdx.app.log("Loading", "SUCCESS");
            String text = httpResponse.getResultAsString();
            // Stored as received, and decrypted only when read back in load(). An error status
            // keeps the stored copy.
            if (httpResponse.getStatus().getStatusCode() / 100 == 2) save(text);
            load();
		}

		@Override
		public void failed(Throwable t) {
            Gdx.app.log("Loading", "FAILED");
            // On failure or cancellation nothing is saved, and load() parses the copy left by an
            // earlier successful run.
            load();
		}

		@Override
		public void cancelled() {
            load();
		}
	};

    @Override
    public void render() {
        Gdx.gl.glClearColor(color.r, color.g, color.b, color.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        super.render();
    }

    public void setMusic(Music music, boolean isLooping) {
        // The previous track is stopped before being replaced; the new music must be non-null,
        // since it is used right away.
        if (this.music != null) this.music.stop();
        this.music = music;
        this.music.setLooping(isLooping);
        this.music.play();
    }

    private void save(String text) {
        // flush() writes the preference to storage so the text survives a restart.
        Gdx.app.getPreferences("batibot").putString("videos", text).flush();
    }

    private void load() {
        String key = "CRYPTO_KEY_PLACEHOLDER";

        String enc = Gdx.app.getPreferences("batibot").getString("videos");

        Json json = new Json();

        try {
            // Any exception from decrypting or parsing the stored text is caught below and leaves
            // videos as an empty Videos.
            videos = json.fromJson(Videos.class, crypto.decrypt(enc, key));
        }
        catch(Exception e) {
            Gdx.app.log("Loading", "There's an error in decoding crpyto");
            videos = new Videos();
        }

        Gdx.app.log("Loading", "Successfully decoded");
        Gdx.app.log("Loading", "Available kewntong batibot videos: " + videos.kwentongBatibot.size);
        Gdx.app.log("Loading", "Available karaoke videos: " + videos.karaoke.size);
    }

}
