package com.norretix.food2.google.resources;

public final class R {
    public static final class drawable {
        public static final int noti_icon = 2131034179;
    }
    public static final class integer {
        public static final int google_play_services_version = 2131165185;
    }
    public static final class string {
        public static final int app_name = 2131296256;
        public static final int facebook_app_id = 2131296293;
        public static final int fb_login_protocol_scheme = 2131296294;
    }
}
