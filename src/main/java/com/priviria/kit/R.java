package com.priviria.kit;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
    }
    public static final class id {
        public static final int but_choose=0x7f080002;
        public static final int but_go=0x7f080003;
        public static final int edittext=0x7f080001;
        public static final int menu_about=0x7f080006;
        public static final int menu_clear_cache=0x7f080005;
        public static final int menu_dark_mod=0x7f080004;
        public static final int view_pager=0x7f080000;
    }
    public static final class layout {
        public static final int activity_about=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int fragment_one=0x7f030002;
        public static final int fragment_two=0x7f030003;
    }
    public static final class menu {
        public static final int main=0x7f070000;
    }
    public static final class string {
        public static final int about=0x7f05001f;
        public static final int app_name=0x7f050000;
        public static final int auto_scanning=0x7f05000e;
        public static final int choose=0x7f050001;
        public static final int choose_theme=0x7f05000f;
        public static final int clear_cache_finish=0x7f05001a;
        public static final int count_format=0x7f050010;
        public static final int dialog_getdownurl_result_message=0x7f05000a;
        public static final int dialog_getdownurl_result_title=0x7f050009;
        public static final int dialog_getdownurl_title=0x7f050008;
        public static final int download=0x7f05000b;
        public static final int error_detail=0x7f05001e;
        public static final int file_not_exists=0x7f050004;
        public static final int font_preview=0x7f050014;
        public static final int getDownurl=0x7f050007;
        public static final int hint=0x7f050011;
        public static final int input_share_content=0x7f050006;
        public static final int input_theme_path=0x7f050002;
        public static final int install=0x7f050013;
        public static final int install_theme=0x7f050003;
        public static final int install_theme_hint=0x7f050012;
        public static final int makeing_theme=0x7f050015;
        public static final int menu_about=0x7f050018;
        public static final int menu_clear_cache=0x7f050016;
        public static final int menu_dark_mod=0x7f050017;
        public static final int menu_finish=0x7f05001b;
        public static final int menu_settings=0x7f050019;
        public static final int occur_error=0x7f05001d;
        public static final int please_input_content=0x7f05000d;
        public static final int please_input_file_path=0x7f05000c;
        public static final int toast_copied=0x7f05001c;
        public static final int unsupported_file_format=0x7f050005;
    }
    public static final class style {
        public static final int AppTheme=0x7f060000;
        public static final int AppTheme_Dark=0x7f060001;
    }
    public static final class array {
        public static final int tab_item=0x7f040000;
    }
}
