package cn.ixnotor.shane.xjw;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int sc_transparent_background = 0x7f060000;
    }
    public static final class drawable {
        public static final int blue_button = 0x7f020000;
        public static final int button = 0x7f020001;
        public static final int checked_flase = 0x7f020002;
        public static final int checked_true = 0x7f020003;
        public static final int edit_background = 0x7f020004;
        public static final int ic_launcher = 0x7f020005;
        public static final int loading_bg = 0x7f020006;
        public static final int login_logo = 0x7f020007;
        public static final int logo = 0x7f020008;
        public static final int main_tab_check_1 = 0x7f020009;
        public static final int progressbar = 0x7f02000a;
        public static final int shape_dialog = 0x7f02000b;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f050000;
        public static final int activity_vertical_margin = 0x7f050001;
    }
    public static final class id {
        public static final int RadioGroup01 = 0x7f090004;
        public static final int action_settings = 0x7f09000e;
        public static final int back = 0x7f09000c;
        public static final int btn_login = 0x7f090007;
        public static final int list = 0x7f09000d;
        public static final int name = 0x7f09000b;
        public static final int pwd = 0x7f090003;
        public static final int school_text = 0x7f090001;
        public static final int select = 0x7f090000;
        public static final int student = 0x7f090005;
        public static final int teacher = 0x7f090006;
        public static final int tvLoad = 0x7f09000a;
        public static final int username = 0x7f090002;
        public static final int webview = 0x7f090009;
        public static final int zc_btn = 0x7f090008;
    }
    public static final class layout {
        public static final int activity_login = 0x7f030000;
        public static final int activity_main = 0x7f030001;
        public static final int dialog_layout = 0x7f030002;
        public static final int list_item = 0x7f030003;
        public static final int listview = 0x7f030004;
    }
    public static final class menu {
        public static final int main = 0x7f080000;
    }
    public static final class string {
        public static final int action_settings = 0x7f070000;
        public static final int app_name = 0x7f070001;
        public static final int hello_world = 0x7f070002;
        public static final int zc = 0x7f070003;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f040000;
        public static final int AppTheme = 0x7f040001;
        public static final int dialog = 0x7f040002;
    }
}
