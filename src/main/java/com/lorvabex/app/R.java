package com.lorvabex.app;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static int launch_navy = 2131034180;
    }

    public static final class drawable {
        private drawable() {}
        public static int earning_illustration = 2131165303;
        public static int hero_brand = 2131165306;
        public static int home_mod_art = 2131165307;
        public static int channel_send_icon = 2131165305;
        public static int hub_icon = 2131165308;
        public static int hub_mark = 2131165309;
        public static int ic_announcement = 2131165310;
        public static int ic_arrow = 2131165311;
        public static int ic_back = 2131165312;
        public static int ic_chevron = 2131165319;
        public static int ic_chevron_left = 2131165318;
        public static int ic_clock = 2131165320;
        public static int ic_close = 2131165321;
        public static int ic_copy = 2131165322;
        public static int ic_crown = 2131165323;
        public static int ic_download = 2131165324;
        public static int ic_earning = 2131165325;
        public static int ic_file = 2131165326;
        public static int ic_gaming = 2131165327;
        public static int ic_globe = 2131165346;
        public static int ic_grid = 2131165328;
        public static int ic_home = 2131165329;
        public static int ic_info = 2131165330;
        public static int ic_menu = 2131165331;
        public static int ic_moon = 2131165332;
        public static int ic_more = 2131165333;
        public static int ic_notifications = 2131165334;
        public static int ic_offer_tag = 2131165335;
        public static int ic_refresh = 2131165336;
        public static int ic_search = 2131165337;
        public static int ic_share = 2131165338;
        public static int ic_social = 2131165339;
        public static int ic_streaming = 2131165340;
        public static int ic_support = 2131165341;
        public static int ic_telegram = 2131165342;
        public static int ic_tools = 2131165343;
        public static int ic_version = 2131165344;
        public static int launch_background = 2131165345;
        public static int youtube_catalog = 2131165362;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131492864;
    }

    public static final class string {
        private string() {}
        public static int gcm_defaultSenderId = 2131624000;
        public static int google_api_key = 2131624001;
        public static int google_app_id = 2131624002;
        public static int google_crash_reporting_api_key = 2131624003;
        public static int google_storage_bucket = 2131624004;
        public static int project_id = 2131624066;
    }

    public static final class style {
        private style() {}
        public static int Theme_LorvaBex = 2131689743;
    }

    public static final class xml {
        private xml() {}
        public static int apk_paths = 2131820544;
        public static int data_extraction_rules = 2131820545;
    }
}
