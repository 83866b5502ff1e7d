package com.velrevik.hub;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int ic_launcher_bg = 2131034131;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher_fg = 2131165231;
        public static int ic_velrevik = 2131165233;
        public static int ic_provider_discord = 2131165237;
        public static int ic_provider_google = 2131165238;
        public static int ic_provider_x = 2131165239;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131492864; // 0x7f0c0000
    }

    public static final class string {
        private string() {
        }

        public static int account_label = 2131558400;
        public static int action_about = 2131558401;
        public static int action_accept = 2131558402;
        public static int action_add = 2131558403;
        public static int action_back = 2131558404;
        public static int action_cancel = 2131558405;
        public static int action_change = 2131558406;
        public static int action_changing = 2131558407;
        public static int action_checking = 2131558408;
        public static int action_close = 2131558409;
        public static int action_confirm = 2131558410;
        public static int action_create_account = 2131558411;
        public static int action_decline = 2131558412;
        public static int action_disconnect = 2131558413;
        public static int action_go_back = 2131558414;
        public static int action_help = 2131558415;
        public static int action_invite = 2131558416;
        public static int action_keep = 2131558417;
        public static int action_remove = 2131558418;
        public static int action_remove_named = 2131558419;
        public static int action_removed = 2131558420;
        public static int action_save = 2131558421;
        public static int action_saving = 2131558422;
        public static int action_search_settings = 2131558423;
        public static int action_see_plans = 2131558424;
        public static int action_send_code = 2131558425;
        public static int action_sign_in = 2131558426;
        public static int action_sign_in_instead = 2131558427;
        public static int action_sign_out = 2131558428;
        public static int action_turn_off = 2131558429;
        public static int action_turn_on = 2131558430;
        public static int action_unblock = 2131558431;
        public static int action_verify = 2131558432;
        public static int app_name = 2131558436;
        public static int avatar_rotate_90 = 2131558437;
        public static int err_cannot_signin = 2131558469;
        public static int err_code_wrong = 2131558470;
        public static int err_connect_start = 2131558471;
        public static int err_didnt_save = 2131558472;
        public static int err_didnt_work = 2131558473;
        public static int err_link_invalid = 2131558474;
        public static int err_method_not_setup = 2131558475;
        public static int err_no_browser = 2131558476;
        public static int err_open_image = 2131558477;
        public static int err_password_short = 2131558478;
        public static int err_remove_retry = 2131558479;
        public static int err_save_retry = 2131558480;
        public static int err_save_value = 2131558481;
        public static int err_send_code = 2131558482;
        public static int err_signin_cancelled = 2131558483;
        public static int err_signin_cancelled_full = 2131558484;
        public static int err_signin_failed = 2131558485;
        public static int err_signin_retry = 2131558486;
        public static int err_start_setup = 2131558487;
        public static int err_superseded = 2131558488;
        public static int err_unexpected = 2131558489;
        public static int fam_benefits_note = 2131558493;
        public static int fam_created = 2131558494;
        public static int fam_disband = 2131558495;
        public static int fam_disbanded = 2131558496;
        public static int fam_family_of = 2131558497;
        public static int fam_invite_email = 2131558498;
        public static int fam_invite_sent = 2131558499;
        public static int fam_leave = 2131558500;
        public static int fam_no_members = 2131558501;
        public static int fam_plans_hint = 2131558502;
        public static int fam_setup = 2131558503;
        public static int fam_share_hint = 2131558504;
        public static int fam_welcome = 2131558505;
        public static int fam_you_left = 2131558506;
        public static int fam_your_family = 2131558507;
        public static int field_change_photo = 2131558508;
        public static int field_choose_gallery = 2131558509;
        public static int field_confirm_password = 2131558510;
        public static int field_cool = 2131558511;
        public static int field_country = 2131558512;
        public static int field_country_hint = 2131558513;
        public static int field_current_password = 2131558514;
        public static int field_edit_photo = 2131558515;
        public static int field_edit_profile = 2131558516;
        public static int field_email = 2131558517;
        public static int field_email_address = 2131558518;
        public static int field_first_name = 2131558519;
        public static int field_last_name = 2131558520;
        public static int field_last_name_opt = 2131558521;
        public static int field_new_password = 2131558522;
        public static int field_original = 2131558523;
        public static int field_password = 2131558524;
        public static int field_phone = 2131558525;
        public static int field_phone_cc = 2131558526;
        public static int field_phone_number = 2131558527;
        public static int field_saturation = 2131558528;
        public static int field_search_country = 2131558529;
        public static int field_take_selfie = 2131558530;
        public static int field_username = 2131558531;
        public static int field_verification_code = 2131558532;
        public static int field_vivid = 2131558533;
        public static int field_vivid2 = 2131558534;
        public static int field_warm = 2131558535;
        public static int hub_account_cannot_signin = 2131558536;
        public static int hub_at_least_8 = 2131558537;
        public static int hub_connect_cancelled = 2131558538;
        public static int hub_connect_failed = 2131558539;
        public static int hub_connect_provider = 2131558540;
        public static int hub_connect_provider_sub = 2131558541;
        public static int hub_connect_taken = 2131558542;
        public static int hub_connect_timeout = 2131558543;
        public static int hub_connected_ok = 2131558544;
        public static int hub_continue_with_provider = 2131558545;
        public static int hub_days_ago = 2131558546;
        public static int hub_device_prompt_hint = 2131558547;
        public static int hub_devices_hint = 2131558548;
        public static int hub_disconnect_title = 2131558549;
        public static int hub_disconnect_warning = 2131558550;
        public static int hub_family_invite_hint = 2131558551;
        public static int hub_family_join_hint = 2131558552;
        public static int hub_filter_cool = 2131558553;
        public static int hub_filter_mono = 2131558554;
        public static int hub_filter_original = 2131558555;
        public static int hub_filter_vivid = 2131558556;
        public static int hub_filter_warm = 2131558557;
        public static int hub_email_supporting = 2131558433;
        public static int hub_hours_ago = 2131558558;
        public static int hub_just_now = 2131558559;
        public static int hub_last_changed = 2131558560;
        public static int hub_mins_ago = 2131558561;
        public static int hub_name = 2131558562;
        public static int hub_next = 2131558563;
        public static int hub_no_recovery_yet = 2131558564;
        public static int hub_not_linked = 2131558565;
        public static int hub_not_verified = 2131558566;
        public static int hub_or_continue_with = 2131558567;
        public static int hub_phone_dial_note = 2131558568;
        public static int hub_provider_account = 2131558569;
        public static int hub_provider_not_configured = 2131558570;
        public static int hub_remove_last_recovery = 2131558571;
        public static int hub_remove_recovery = 2131558572;
        public static int hub_session_label = 2131558573;
        public static int hub_shown_for_recognition = 2131558574;
        public static int hub_signin_cancelled = 2131558575;
        public static int hub_signin_failed = 2131558576;
        public static int hub_signin_no_account = 2131558577;
        public static int hub_signin_superseded = 2131558578;
        public static int hub_six_digit_code = 2131558579;
        public static int hub_the_account = 2131558580;
        public static int hub_totp_account_note = 2131558581;
        public static int hub_totp_setup_key = 2131558582;
        public static int hub_totp_step_1 = 2131558583;
        public static int hub_totp_step_2 = 2131558584;
        public static int hub_two_step = 2131558585;
        public static int hub_two_step_off = 2131558586;
        public static int hub_two_step_on = 2131558587;
        public static int hub_username_hint = 2131558588;
        public static int hub_vip_spam_note = 2131558589;
        public static int label_privacy = 2131558592;
        public static int label_someone = 2131558593;
        public static int label_terms = 2131558594;
        public static int label_the_account = 2131558595;
        public static int link_connected = 2131558434;
        public static int link_discord = 2131558596;
        public static int link_google = 2131558597;
        public static int link_lose_signin = 2131558598;
        public static int link_none = 2131558599;
        public static int link_x = 2131558600;
        public static int manage_account_title = 2131558658;
        public static int manage_footer_note = 2131558659;
        public static int mfa_email_code = 2131558660;
        public static int mfa_whatsapp_code = 2131558661;
        public static int mfa_whatsapp_code_to = 2131558662;
        public static int page_account = 2131558665;
        public static int page_two_factor = 2131558666;
        public static int people_blocked = 2131558706;
        public static int people_contacts = 2131558707;
        public static int people_manage_sub = 2131558708;
        public static int people_none_blocked = 2131558709;
        public static int reg_change_number = 2131558712;
        public static int reg_choose_address = 2131558713;
        public static int reg_choose_username = 2131558714;
        public static int reg_code_failed = 2131558715;
        public static int reg_code_sent = 2131558716;
        public static int reg_code_title = 2131558717;
        public static int reg_create = 2131558718;
        public static int reg_created = 2131558719;
        public static int reg_email_note = 2131558720;
        public static int reg_email_or_username = 2131558721;
        public static int reg_enter_code = 2131558722;
        public static int reg_enter_email = 2131558723;
        public static int reg_enter_first = 2131558724;
        public static int reg_enter_password = 2131558725;
        public static int reg_enter_phone = 2131558726;
        public static int reg_failed = 2131558727;
        public static int reg_phone_note = 2131558728;
        public static int reg_phone_title = 2131558729;
        public static int reg_resend = 2131558730;
        public static int reg_send_code = 2131558731;
        public static int reg_tell_name = 2131558732;
        public static int reg_username_rule = 2131558733;
        public static int reg_verify_create = 2131558734;
        public static int reg_welcome = 2131558735;
        public static int row_current_plan = 2131558736;
        public static int row_data_privacy = 2131558737;
        public static int row_data_privacy_sub = 2131558738;
        public static int row_devices = 2131558739;
        public static int row_family = 2131558740;
        public static int row_family_sub = 2131558741;
        public static int row_language = 2131558742;
        public static int row_language_sub = 2131558743;
        public static int row_linked_apps = 2131558744;
        public static int row_linked_apps_sub = 2131558745;
        public static int row_people_sharing = 2131558746;
        public static int row_people_sharing_sub = 2131558747;
        public static int row_personal_info = 2131558748;
        public static int row_personal_info_sub = 2131558749;
        public static int row_personal_sub = 2131558750;
        public static int row_plan_benefits = 2131558751;
        public static int row_security = 2131558752;
        public static int row_security_sub = 2131558753;
        public static int row_wallet = 2131558754;
        public static int row_wallet_sub = 2131558755;
        public static int row_your_plan = 2131558756;
        public static int sec_2fa_on = 2131558757;
        public static int sec_add_another_address = 2131558758;
        public static int sec_add_one_hint = 2131558759;
        public static int sec_add_phone = 2131558760;
        public static int sec_add_recovery_email = 2131558761;
        public static int sec_add_recovery_phone = 2131558762;
        public static int sec_authenticator = 2131558763;
        public static int sec_authenticator_hint = 2131558764;
        public static int sec_authenticator_on = 2131558765;
        public static int sec_backup_code = 2131558766;
        public static int sec_change_number = 2131558767;
        public static int sec_change_password = 2131558768;
        public static int sec_change_your_password = 2131558769;
        public static int sec_choose_confirm = 2131558770;
        public static int sec_choose_signin = 2131558771;
        public static int sec_code_turn_off = 2131558772;
        public static int sec_codes_web_note = 2131558773;
        public static int sec_device_browser = 2131558774;
        public static int sec_device_prompt = 2131558775;
        public static int sec_device_prompt_hint = 2131558776;
        public static int sec_enter_code = 2131558777;
        public static int sec_enter_verification = 2131558778;
        public static int sec_lose_way_back = 2131558779;
        public static int sec_no_sessions = 2131558780;
        public static int sec_other_options = 2131558781;
        public static int sec_velrevik_session = 2131558782;
        public static int sec_password_changed = 2131558783;
        public static int sec_passwords_no_match = 2131558784;
        public static int sec_recovery_codes_hint = 2131558785;
        public static int sec_recovery_email = 2131558786;
        public static int sec_recovery_emails = 2131558787;
        public static int sec_recovery_number = 2131558788;
        public static int sec_recovery_phone = 2131558789;
        public static int sec_remove_account_device = 2131558790;
        public static int sec_remove_address = 2131558791;
        public static int sec_remove_recovery_phone = 2131558792;
        public static int sec_setup_authenticator = 2131558793;
        public static int sec_signin_choose = 2131558794;
        public static int sec_signs_out_everywhere = 2131558795;
        public static int sec_this_device = 2131558796;
        public static int sec_unknown_device = 2131558797;
        public static int sec_verified = 2131558798;
        public static int sec_whatsapp_code = 2131558799;
        public static int sec_whatsapp_confirm = 2131558800;
        public static int sec_where_signed_in = 2131558801;
        public static int signin_intro = 2131558803;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_Velrevik = 2131623947;
    }

    public static final class xml {
        private xml() {
        }

        public static int authenticator = 2131755008;
        public static int hub_paths = 2131755009;
    }
}
