package com.velrevik.core.accountpanel;

public final class R {
    private R() {
    }

    public static final class bool {
        private bool() {
        }

        public static int velrevik_hide_purchases = 2130968576;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int flag_ar = 2131165204;
        public static int flag_de = 2131165205;
        public static int flag_el = 2131165206;
        public static int flag_en = 2131165207;
        public static int flag_fa = 2131165208;
        public static int flag_fil = 2131165209;
        public static int flag_fr = 2131165210;
        public static int flag_it = 2131165211;
        public static int flag_ja = 2131165212;
        public static int flag_nl = 2131165213;
        public static int flag_ro = 2131165214;
        public static int flag_ru = 2131165215;
        public static int flag_sv = 2131165216;
        public static int flag_tr = 2131165217;
        public static int flag_uk = 2131165218;
        public static int flag_ur = 2131165219;
        public static int flag_vi = 2131165220;
        public static int flag_zh_cn = 2131165221;
        public static int flag_zh_tw = 2131165222;
        public static int ic_panel_cloud = 2131165234;
    }

    public static final class string {
        private string() {
        }

        public static int panel_account_not_found = 2131558667;
        public static int panel_add_account = 2131558668;
        public static int panel_change_photo = 2131558669;
        public static int panel_close = 2131558670;
        public static int panel_code_send_failed = 2131558671;
        public static int panel_code_wrong = 2131558672;
        public static int panel_done = 2131558673;
        public static int panel_get_more = 2131558674;
        public static int panel_hide_accounts = 2131558675;
        public static int panel_language = 2131558676;
        public static int panel_language_add = 2131558677;
        public static int panel_language_add_title = 2131558678;
        public static int panel_language_empty = 2131558679;
        public static int panel_language_failed = 2131558680;
        public static int panel_language_lede = 2131558681;
        public static int panel_language_move_down = 2131558682;
        public static int panel_language_move_up = 2131558683;
        public static int panel_language_no_matches = 2131558684;
        public static int panel_language_preferred = 2131558685;
        public static int panel_language_preferred_hint = 2131558686;
        public static int panel_language_preferred_title = 2131558687;
        public static int panel_language_remove = 2131558688;
        public static int panel_language_search = 2131558689;
        public static int panel_manage_account = 2131558690;
        public static int panel_manage_devices = 2131558691;
        public static int panel_network_error = 2131558692;
        public static int panel_password_failed = 2131558693;
        public static int panel_password_wrong = 2131558694;
        public static int panel_plan_basic = 2131558695;
        public static int panel_privacy_policy = 2131558696;
        public static int panel_show_accounts = 2131558697;
        public static int panel_sign_in_again = 2131558698;
        public static int panel_storage_clean = 2131558699;
        public static int panel_storage_get = 2131558700;
        public static int panel_storage_of = 2131558701;
        public static int panel_storage_percent_of = 2131558702;
        public static int panel_storage_unlimited = 2131558703;
        public static int panel_storage_used = 2131558704;
        public static int panel_terms = 2131558705;
    }
}
