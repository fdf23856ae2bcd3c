/*
 * Loads and holds every image, sound, music track, font and XML file the app uses, as static
 * fields and maps that any screen can read. load() must run first: it blocks until the splash
 * atlas and the short theme are ready, then queues everything else and returns at once. The caller
 * then calls update() repeatedly, using getProgress() for a bar, until update() returns true. Only
 * then may retrieve() run, which pulls each loaded asset into its field or into the maps keyed by
 * path. One AssetManager is shared by all the methods, and dispose() releases it.
 */
package com.evtarix.batibot.tv;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.utils.XmlReader;
import com.evtarix.batibot.tv.utils.XML;
import com.evtarix.batibot.tv.utils.XMLLoader;

import java.util.HashMap;

public class Assets {

    /**
     * Set in retrieve() from the font generated at size 20 under the name "size20.ttf".
     */
    public static BitmapFont font;
    public static Sound toink;
    public static Sound click;
    public static Music writing;
    public static Music batibotTvTheme;
    public static Music batibotTvThemeMono;
    public static Sound bounce3;
    public static Sound bounce4;
    public static Sound wiggle;

    /**
     * The textures, xmls, sounds and musics maps are filled by retrieveAbc() from the entries in
     * assets.xml, keyed by each entry's path attribute; a path listed twice keeps only its last
     * lookup.
     */
    public static HashMap<String, TextureRegion> item_map = new HashMap<String, TextureRegion>();
    public static HashMap<String, Texture> textures = new HashMap<String, Texture>();
    public static HashMap<String, XML> xmls = new HashMap<String, XML>();
    public static HashMap<String, Sound> sounds = new HashMap<String, Sound>();
    public static HashMap<String, Music> musics = new HashMap<String, Music>();

    // splash
    private static TextureAtlas splash;
    /**
     * The splash regions are set during load() itself, so the splash screen can draw them while
     * the rest is still loading.
     */
    public static TextureRegion splash_background;
    public static TextureRegion splash_logo;
    public static TextureRegion splash_progress_bar;
    public static TextureRegion splash_loading_bar;
    public static TextureRegion splash_loading;
    public static TextureRegion smart;

    // credits
    private static TextureAtlas credits;
    public static TextureRegion credits_button;
    public static TextureRegion credits_background;
    public static TextureRegion credits_text;
    public static TextureRegion credits_fb;

    // batibot
    private static TextureAtlas batibot;
    /**
     * Null until retrieve() runs, like every region below that is taken from the batibot, abc and
     * credits atlases.
     */
    public static TextureRegion batibot_background;
    public static TextureRegion batibot_abc;
    public static TextureRegion batibot_games;
    public static TextureRegion batibot_karaoke;
    public static TextureRegion batibot_videos;
    public static TextureRegion batibot_characters;
    public static TextureRegion batibot_head_karaoke;
    public static TextureRegion batibot_head_tv;
    public static TextureRegion batibot_thumbs_download;
    public static TextureRegion batibot_thumbs_play;
    public static TextureRegion batibot_thumbs_body;
    public static TextureRegion batibot_video_loading_bar;
    public static TextureRegion batibot_video_progress_bar;

    // abc
    private static TextureAtlas abc;
    public static TextureRegion abc_background;
    public static TextureRegion abc_back;
    public static TextureRegion abc_dot;
    public static TextureRegion abc_sun_body;
    public static TextureRegion abc_sun_ray;
    public static TextureRegion abc_next_arrow;
    public static TextureRegion abc_back_arrow;
    public static TextureRegion abc_play_icon;
    public static TextureRegion abc_lapis;
    public static TextureRegion letter_a;
    public static TextureRegion letter_b;
    public static TextureRegion letter_c;
    public static TextureRegion letter_d;
    public static TextureRegion letter_e;
    public static TextureRegion letter_f;
    public static TextureRegion letter_g;
    public static TextureRegion letter_h;
    public static TextureRegion letter_i;
    public static TextureRegion letter_j;
    public static TextureRegion letter_k;
    public static TextureRegion letter_l;
    public static TextureRegion letter_m;
    public static TextureRegion letter_n;
    public static TextureRegion letter_ngi;
    public static TextureRegion letter_nye;
    public static TextureRegion letter_o;
    public static TextureRegion letter_p;
    public static TextureRegion letter_q;
    public static TextureRegion letter_r;
    public static TextureRegion letter_s;
    public static TextureRegion letter_t;
    public static TextureRegion letter_u;
    public static TextureRegion letter_v;
    public static TextureRegion letter_w;
    public static TextureRegion letter_x;
    public static TextureRegion letter_y;
    public static TextureRegion letter_z;

    /**
     * Single manager shared by every static method here; assets queued in load() stay queued until
     * update() or a blocking finish call processes them.
     */
    private static AssetManager assetManager = new AssetManager();
    /**
     * Starts as the file name, but loadAbc() and retrieveAbc() overwrite it with the file's text
     * and read the file by its literal path.
     */
    private static String xml = "assets.xml";
    
    public static void load() {
        // Lets libGDX reload managed textures through this manager after the graphics context is
        // lost, as happens on Android.
        Texture.setAssetManager(assetManager);
        FileHandleResolver resolver = new InternalFileHandleResolver();
        assetManager.setLoader(XML.class, new XMLLoader(new InternalFileHandleResolver()));
        assetManager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
        // Any name ending in ".ttf" is routed to the FreeType loader, which first loads a
        // generator through the loader registered above and then builds the bitmap font.
        assetManager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));

        // load the splash assets first
        assetManager.load("splash", TextureAtlas.class);
        // Queued with the splash atlas so the theme can play during the splash.
        assetManager.load("music/Batibot Theme (Original) Short.mp3", Music.class);

        // wait until they are finished loading
        assetManager.finishLoadingAsset("splash");
        // Both calls block the calling thread until that asset is loaded; the other queued assets
        // are not waited on.
        assetManager.finishLoadingAsset("music/Batibot Theme (Original) Short.mp3");

        // load splash assets
        splash = assetManager.get("splash", TextureAtlas.class);

        // create the splash TextureRegion here.
        splash_background = splash.findRegion("background");
        // findRegion returns null when the atlas has no region of that name, so a misnamed region
        // only shows up when it is drawn.
        splash_logo = splash.findRegion("logo");
        splash_progress_bar = splash.findRegion("progress-bar");
        splash_loading_bar = splash.findRegion("loading-bar");
        splash_loading = splash.findRegion("loading");
        smart = splash.findRegion("smart");
        // Taken right after its blocking load, so screens can start the theme before update() has
        // finished the rest.
        batibotTvTheme = assetManager.get("music/Batibot Theme (Original) Short.mp3", Music.class);

        // and now the rest of the assets we need.
        assetManager.load("abc", TextureAtlas.class);
        // Everything queued from here on loads only as update() is called, and none of it is
        // usable until retrieve().
        assetManager.load("batibot", TextureAtlas.class);
        assetManager.load("credits", TextureAtlas.class);
        assetManager.load("music/toink.mp3", Sound.class);
        assetManager.load("music/click_sfx.mp3", Sound.class);
        assetManager.load("music/writing_longer.mp3", Music.class);
        assetManager.load("music/bounce4.mp3", Sound.class);
        assetManager.load("music/bounce3.mp3", Sound.class);
        assetManager.load("music/wiggle.mp3", Sound.class);
        assetManager.load("music/Batibot Theme (Original) Reprise.mp3", Music.class);

        // load the size 20 font.
        FreetypeFontLoader.FreeTypeFontLoaderParameter size20Params = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        // "size20.ttf" is only the asset name; the actual font file comes from fontFileName, and
        // the glyphs are rendered at size 20.
        size20Params.fontFileName = "font/Roboto-Medium.ttf";
        size20Params.fontParameters.size = 20;
        assetManager.load("size20.ttf", BitmapFont.class, size20Params);

        // Adds the assets.xml entries to the same queue, so getProgress() also counts them.
        loadAbc();
    }

    /**
     * Reads assets.xml and queues one asset per direct child of its root, choosing the type from
     * the element name matched case-insensitively, so "texture" and "Texture" both load a Texture;
     * children with any other name are skipped.
     */
    private static void loadAbc() {
        // handle abc
        xml = Gdx.files.internal("assets.xml").readString();
        XmlReader reader = new XmlReader();
        XmlReader.Element root = reader.parse(xml);
        for (int i = 0; i < root.getChildCount(); i++) {
            XmlReader.Element element = root.getChild(i);
            // Each handled element needs a path attribute, which becomes the asset name used again
            // in retrieveAbc().
            if (element.getName().equalsIgnoreCase("Texture")) assetManager.load(element.get("path"), Texture.class);
            else if (element.getName().equalsIgnoreCase("Music")) assetManager.load(element.get("path"), Music.class);
            else if (element.getName().equalsIgnoreCase("Sound")) assetManager.load(element.get("path"), Sound.class);
            else if (element.getName().equalsIgnoreCase("XML")) assetManager.load(element.get("path"), XML.class);
        }
    }

    /**
     * Walks assets.xml in the same order and with the same name rules as loadAbc(), so each path
     * it queued is fetched here and stored in the map for its type.
     */
    private static void retrieveAbc() {
        // handle abc
        xml = Gdx.files.internal("assets.xml").readString();
        XmlReader reader = new XmlReader();
        XmlReader.Element root = reader.parse(xml);
        for (int i = 0; i < root.getChildCount(); i++) {
            XmlReader.Element element = root.getChild(i);
            // Textures go through getTexture() so each one gets linear filtering before it is
            // stored.
            if (element.getName().equalsIgnoreCase("Texture")) textures.put(element.get("path"), getTexture(element.get("path")));
            else if (element.getName().equalsIgnoreCase("Music")) musics.put(element.get("path"), getMusic(element.get("path")));
            else if (element.getName().equalsIgnoreCase("Sound")) sounds.put(element.get("path"), getSound(element.get("path")));
            else if (element.getName().equalsIgnoreCase("XML")) xmls.put(element.get("path"), getXML(element.get("path")));
        }
    }

    /**
     * Each call advances loading by a step and returns true once the whole queue, including the
     * assets.xml entries, is done.
     */
    public static boolean update() {
        return assetManager.update();
    }

    /**
     * It is important that this method isn't called unless you have ensured
     * that all assets have been loaded, otherwise when you try to retrieve
     * the asset it might not yet available.
     */
    public static void retrieve() {
        // These get calls rely on the names queued in load(); a name that was never queued or has
        // not finished loading makes get fail instead of returning null.
        batibot = assetManager.get("batibot", TextureAtlas.class);
        abc = assetManager.get("abc", TextureAtlas.class);
        credits = assetManager.get("credits", TextureAtlas.class);

        credits_button = credits.findRegion("credits-button");
        credits_background = credits.findRegion("credits-background");
        credits_text = credits.findRegion("credits-text");
        credits_fb = credits.findRegion("credits-fb");

        batibot_background = batibot.findRegion("batibot-background");
        batibot_abc = batibot.findRegion("batibot-abc");
        batibot_games = batibot.findRegion("batibot-games");
        batibot_karaoke = batibot.findRegion("batibot-karaoke");
        batibot_videos = batibot.findRegion("batibot-videos");
        batibot_characters = batibot.findRegion("batibot-characters");
        batibot_head_karaoke = batibot.findRegion("batibot-head-karaoke");
        batibot_head_tv = batibot.findRegion("batibot-head-tv");
        batibot_thumbs_download = batibot.findRegion("batibot-thumbs-download");
        batibot_thumbs_play = batibot.findRegion("batibot-thumbs-play");
        batibot_thumbs_body = batibot.findRegion("batibot-thumbs-body");
        batibot_video_loading_bar = batibot.findRegion("batibot-video-loading-bar");
        batibot_video_progress_bar = batibot.findRegion("batibot-video-progress-bar");

        // The generated 20-size font shares this manager's lifetime and is released by dispose().
        font = assetManager.get("size20.ttf", BitmapFont.class);

        abc_background = abc.findRegion("abc-background");
        abc_back = abc.findRegion("abc-back");
        abc_dot = abc.findRegion("abc-dot");
        abc_sun_body = abc.findRegion("abc-sun-body");
        abc_sun_ray = abc.findRegion("abc-sun-ray");
        abc_next_arrow = abc.findRegion("abc-next-arrow");
        abc_back_arrow = abc.findRegion("abc-back-arrow");
        abc_play_icon = abc.findRegion("abc-play-icon");
        abc_lapis = abc.findRegion("abc-lapis");
        // Letter regions use bare lowercase names, plus "nye" and "ngi" for the two extra letters.
        letter_a = abc.findRegion("a");
        letter_b = abc.findRegion("b");
        letter_c = abc.findRegion("c");
        letter_d = abc.findRegion("d");
        letter_e = abc.findRegion("e");
        letter_f = abc.findRegion("f");
        letter_g = abc.findRegion("g");
        letter_h = abc.findRegion("h");
        letter_i = abc.findRegion("i");
        letter_j = abc.findRegion("j");
        letter_k = abc.findRegion("k");
        letter_l = abc.findRegion("l");
        letter_m = abc.findRegion("m");
        letter_n = abc.findRegion("n");
        letter_nye = abc.findRegion("nye");
        letter_ngi = abc.findRegion("ngi");
        letter_o = abc.findRegion("o");
        letter_p = abc.findRegion("p");
        letter_q = abc.findRegion("q");
        letter_r = abc.findRegion("r");
        letter_s = abc.findRegion("s");
        letter_t = abc.findRegion("t");
        letter_u = abc.findRegion("u");
        letter_v = abc.findRegion("v");
        letter_w = abc.findRegion("w");
        letter_x = abc.findRegion("x");
        letter_y = abc.findRegion("y");
        letter_z = abc.findRegion("z");

        toink = assetManager.get("music/toink.mp3", Sound.class);
        click = assetManager.get("music/click_sfx.mp3", Sound.class);
        writing = assetManager.get("music/writing_longer.mp3", Music.class);
        bounce4 = assetManager.get("music/bounce4.mp3", Sound.class);
        bounce3 = assetManager.get("music/bounce3.mp3", Sound.class);
        wiggle = assetManager.get("music/wiggle.mp3", Sound.class);
        batibotTvThemeMono = assetManager.get("music/Batibot Theme (Original) Reprise.mp3", Music.class);

        // Runs last, after all fixed-name assets are set, to fill the maps from assets.xml.
        retrieveAbc();
    }

    /**
     * Fetches a loaded texture and sets linear filtering for both minification and magnification,
     * which smooths scaled drawing; this applies only to textures listed in assets.xml, not to
     * atlas regions.
     */
    private static Texture getTexture(String name) {
        Texture texture = assetManager.get(name, Texture.class);
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return texture;
    }

    private static Sound getSound(String name) {
        return assetManager.get(name, Sound.class);
    }

    private static Music getMusic(String name) {
        return assetManager.get(name, Music.class);
    }

    private static XML getXML(String name) {
        return assetManager.get(name, XML.class);
    }

    /**
     * Fraction from 0 to 1 of the queued assets that have loaded, for drawing a progress bar.
     */
    public static float getProgress() {
        return assetManager.getProgress();
    }

    /**
     * Disposes the splash, batibot and abc atlases, then the manager together with the assets it
     * loaded.
     */
    public static void dispose() {
        splash.dispose();
        batibot.dispose();
        abc.dispose();
        assetManager.dispose();
    }
}
