package com.evtarix.batibot.tv;

/**
 * Endpoints are chosen once, when this class is initialised.
 */
public class Config {

    /**
     * When in DEBUG mode, different/local URLs will be used.
     */
    public static final boolean DEBUG = false;

    /** Debug API URL */
    public static final String DEBUG_API_URL = "http://192.168.254.101/api";

    /** Debug CDN URL */
    public static final String DEBUG_CDN_URL = "http://192.168.254.101/cdn";

    /** Production API URL */
    public static final String PROD_API_URL = "https://api.kids-shows.example/v1";

    /** Production CDN URL */
    public static final String PROD_CDN_URL = "https://cdn.kids-shows.example/v1";

    /** The games app's store page */
    public static final String GAMES_URL = "https://play.google.com/store/apps/details?id=com.evtarix.batibot.games";

    /**
     * Assigned by the static block below, from the branch picked by DEBUG. A launcher may replace
     * them from a setting before the game starts.
     */
    public static String API_URL = "";
    public static String CDN_URL = "";

    static {
        // DEBUG is a constant, so switching endpoints means editing it and rebuilding.
        if (DEBUG) {
            API_URL = DEBUG_API_URL;
            CDN_URL = DEBUG_CDN_URL;
        }
        else {
            API_URL = PROD_API_URL;
            CDN_URL = PROD_CDN_URL;
        }
    }

}
