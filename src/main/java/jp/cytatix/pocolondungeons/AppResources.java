/*
 * Holds integer resource identifiers in nested holder classes, one per resource kind: drawable,
 * id, layout, string, style and xml. The outer class and every nested class have only a private
 * constructor, so none is ever instantiated and each value is read statically as
 * AppResources.kind.name. LocalNotificationReceiver, for example, reads drawable.status_bar_icon
 * as a notification's small icon. The fields hold plain numbers and nothing here checks them, so
 * each one must equal the id that the packaged resources give that name.
 */
package jp.cytatix.pocolondungeons;

/**
 * Resource ids of the application.
 */
public final class AppResources {
    /**
     * Private so the outer class works purely as a namespace for the groups below.
     */
    private AppResources() {
    }

    /**
     * Ids of image resources.
     */
    public static final class drawable {
        private drawable() {
        }

        /**
         * These fields are not final, so they are not compile-time constants: callers read them at
         * run time and cannot use them where Java requires a constant, such as a switch case
         * label.
         */
        public static int bg_bottom_margin_image = 2131165270;
        public static int bg_side_margin_image_left = 2131165271;
        public static int bg_side_margin_image_right = 2131165272;
        public static int bg_top_margin_image = 2131165273;

        public static int ic_launcher = 2131165322;
        public static int ic_launcher_background = 2131165323;
        public static int ic_launcher_foreground = 2131165324;
        public static int ic_stat_gcm = 2131165329;
        public static int icon = 2131165330;
        public static int icon_round = 2131165331;

        /**
         * Passed to NotificationCompat.Builder.setSmallIcon by LocalNotificationReceiver.
         */
        public static int status_bar_icon = 2131165344;
    }

    /**
     * Ids of views declared in layouts.
     */
    public static final class id {
        private id() {
        }

        public static int display = 2131230830;
        public static int end = 2131230833;
        public static int sign_in_button = 2131230902;
        public static int sign_out_button = 2131230903;
        public static int start = 2131230912;
    }

    /**
     * Ids of layout resources.
     */
    public static final class layout {
        private layout() {
        }

        public static int layout = 2131427364;
        public static int main = 2131427365;
    }

    /**
     * Ids of string resources; within this group, as in the others, entries are listed in
     * ascending order of both name and value.
     */
    public static final class string {
        private string() {
        }

        public static int achievement_armor_collector = 2131558427;
        public static int achievement_baby = 2131558428;
        public static int achievement_battle_master = 2131558429;
        public static int achievement_chain_master = 2131558430;
        public static int achievement_combo_master = 2131558431;
        public static int achievement_first_class_master = 2131558432;
        public static int achievement_helmet_collector = 2131558433;
        public static int achievement_hero_of_hero = 2131558434;
        public static int achievement_independent_wonderer = 2131558435;
        public static int achievement_monster_breeder = 2131558436;
        public static int achievement_monster_doctor = 2131558437;
        public static int achievement_monster_master = 2131558438;
        public static int achievement_narikin = 2131558439;
        public static int achievement_ningenkokuhou = 2131558440;
        public static int achievement_smithery_master = 2131558441;
        public static int achievement_veteran_master = 2131558442;
        public static int achievement_veteran_wonderer = 2131558443;
        public static int achievement_warrior = 2131558444;
        public static int achievement_weapon_collector = 2131558445;
        public static int achievement_zako_wanderer = 2131558446;
        public static int achievement_zenigeba = 2131558447;
        public static int app_id = 2131558448;
        public static int app_long_name = 2131558449;
        public static int app_name = 2131558450;
        public static int basegamenativeactivity_signin_failed = 2131558451;
        public static int basegamenativeactivity_signin_successed = 2131558452;
        public static int clear = 2131558453;
        public static int com_crashlytics_android_build_id = 2131558454;
        public static int default_web_client_id = 2131558496;
        public static int facebook_app_id = 2131558497;
        public static int fb_login_protocol_scheme = 2131558498;
        public static int firebase_database_url = 2131558500;
        public static int gamehelper_app_misconfigured = 2131558501;
        public static int gamehelper_license_failed = 2131558502;
        public static int gamehelper_sign_in_failed = 2131558503;
        public static int gamehelper_unknown_error = 2131558504;
        public static int gamenativejnihelper_unknown_error = 2131558505;
        public static int gamenativejnihelper_unsign_in_failed = 2131558506;
        public static int gcm_defaultSenderId = 2131558507;
        public static int google_api_key = 2131558508;
        public static int google_app_id = 2131558509;
        public static int google_crash_reporting_api_key = 2131558510;
        public static int google_storage_bucket = 2131558511;
        public static int leaderboard_name1_id = 2131558512;
        public static int leaderboard_name2_id = 2131558513;
        public static int project_id = 2131558514;
        public static int send = 2131558516;
    }

    /**
     * Ids of style and theme resources.
     */
    public static final class style {
        private style() {
        }

        public static int AlertDialog = 2131623936;
        public static int MyTheme_AppCompat_NoActionBarFullScreen = 2131624102;
        public static int MyTheme_Appcompat_Translucent = 2131624103;
        public static int MyTheme_Appcompat_Translucent_NoActionBar = 2131624104;
    }

    /**
     * Ids of XML resources.
     */
    public static final class xml {
        private xml() {
        }

        public static int paths = 2131755010;
    }
}
