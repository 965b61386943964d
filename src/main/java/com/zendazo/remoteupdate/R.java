package com.zendazo.remoteupdate;

public final class R {
    private R() {}
    public static final class color {
        private color() {}

        public static int btn_color_idem_blue = 2131099757;

        public static int primary_text = 2131100038;
    }
    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin = 2131165267;

        public static int activity_vertical_margin = 2131165268;
    }
    public static final class drawable {
        private drawable() {}

        public static int background_fg_gradient = 2131230829;

        public static int ic_error_indicator = 2131231080;

        public static int ic_notification_updater = 2131231137;
    }
    public static final class id {
        private id() {}

        public static int abort = 2131296325;

        public static int activity_main = 2131296392;

        public static int auto_scroll_checkbox = 2131296478;

        public static int back_button_wrapper = 2131296481;

        public static int btn_check_for_updates = 2131296543;

        public static int btn_clear_log = 2131296545;

        public static int button_wrapper = 2131296594;

        public static int cnt_found_updates = 2131296676;

        public static int container = 2131296702;

        public static int content = 2131296706;

        public static int editPwdInput = 2131296900;

        public static int expand_content = 2131296929;

        public static int infobar_error = 2131297114;

        public static int infobar_errormsg = 2131297115;

        public static int information = 2131297125;

        public static int layout_root = 2131297194;

        public static int menu_settings = 2131297259;

        public static int message = 2131297260;

        public static int permissionserror = 2131297441;

        public static int settings = 2131297638;

        public static int show_logs = 2131297649;

        public static int show_update_details = 2131297653;

        public static int update_app = 2131298128;

        public static int update_channel = 2131298131;

        public static int update_flavor = 2131298133;

        public static int update_info_wrapper = 2131298134;

        public static int update_log = 2131298135;

        public static int update_state = 2131298136;
    }
    public static final class layout {
        private layout() {}

        public static int activity_main = 2131492895;

        public static int password_dialog = 2131493185;

        public static int permission_dialog = 2131493186;

        public static int update_dashboard = 2131493225;

        public static int update_log_line = 2131493226;
    }
    public static final class menu {
        private menu() {}

        public static int options_menu = 2131558413;
    }
    public static final class mipmap {
        private mipmap() {}

        public static int ic_updater = 2131623937;
    }
    public static final class string {
        private string() {}

        public static int ru_dialog_allow_installation = 2131823291;

        public static int ru_hint_missing_installatin_permission = 2131823299;
    }
    public static final class style {
        private style() {}

        public static int AlarmButton = 2131886080;

        public static int AlertDialogStyleDiag = 2131886083;

        public static int PrefButton = 2131886361;

        public static int PrefDialog = 2131886362;

        public static int PrefEditText = 2131886363;

        public static int PrefText = 2131886364;

        public static int PreferenceTheme = 2131886365;

        public static int PreferencesTheme_ActionBarTheme = 2131886366;

        public static int StopButtonAccent = 2131886410;

        public static int TextStyle_ErrorMsg = 2131886530;

        public static int UpdaterAppTheme = 2131886684;
    }
    public static final class xml {
        private xml() {}

        public static int preferences = 2132017152;

        public static int provider_paths = 2132017153;
    }
}
