package com.evtarix.batibot.tv.android;

public final class R {

    public static final class attr {
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837504;
        public static final int ic_media_back = 2130837505;
        public static final int ic_media_fullscreen_shrink = 2130837506;
        public static final int ic_media_fullscreen_stretch = 2130837507;
        public static final int ic_media_pause = 2130837508;
        public static final int ic_media_play = 2130837509;
    }

    public static final class id {
        public static final int back = 2131099653;
        public static final int container = 2131099648;
        public static final int ffwd = 2131099657;
        public static final int fullscreen = 2131099662;
        public static final int mediacontroller_progress = 2131099660;
        public static final int next = 2131099658;
        public static final int pause = 2131099656;
        public static final int prev = 2131099654;
        public static final int rew = 2131099655;
        public static final int time = 2131099661;
        public static final int time_current = 2131099659;
        public static final int videoSurface = 2131099651;
        public static final int videoSurfaceContainer = 2131099650;
        public static final int video_container = 2131099649;
        public static final int video_view = 2131099652;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int activity_video_player = 2130903041;
        public static final int fragment_video_player = 2130903042;
        public static final int media_controller = 2130903043;
    }

    public static final class string {
        public static final int app_name = 2130968576;
        public static final int description = 2130968577;
    }

    public static final class style {
        public static final int GdxTheme = 2131034112;
    }
}
