/*
 * Groups named int constants inside a nested Strings class. Nothing here runs; each name simply
 * maps to a fixed number.
 */
package com.evlalor.provider;

/**
 * Holds only a static nested class with static members, so none of its data depends on an
 * instance.
 */
public final class ResourceIds {
    /**
     * Each field is a static final int set from a literal, which makes it a compile-time constant.
     * Code that reads one gets the number inlined when it is compiled, so a changed value takes
     * effect there only after that code is recompiled.
     */
    public static final class Strings {
        /**
         * Values rise strictly in declaration order, so no two constants share a number. This
         * first run, through abc_toolbar_collapse_description, is consecutive: 2131755009 to
         * 2131755037, twenty-nine values.
         */
        public static final int abc_action_bar_home_description = 2131755009;
        public static final int abc_action_bar_up_description = 2131755010;
        public static final int abc_action_menu_overflow_description = 2131755011;
        public static final int abc_action_mode_done = 2131755012;
        public static final int abc_activity_chooser_view_see_all = 2131755013;
        public static final int abc_activitychooserview_choose_application = 2131755014;
        public static final int abc_capital_off = 2131755015;
        public static final int abc_capital_on = 2131755016;
        public static final int abc_font_family_body_1_material = 2131755017;
        public static final int abc_font_family_body_2_material = 2131755018;
        public static final int abc_font_family_button_material = 2131755019;
        public static final int abc_font_family_caption_material = 2131755020;
        public static final int abc_font_family_display_1_material = 2131755021;
        public static final int abc_font_family_display_2_material = 2131755022;
        public static final int abc_font_family_display_3_material = 2131755023;
        public static final int abc_font_family_display_4_material = 2131755024;
        public static final int abc_font_family_headline_material = 2131755025;
        public static final int abc_font_family_menu_material = 2131755026;
        public static final int abc_font_family_subhead_material = 2131755027;
        public static final int abc_font_family_title_material = 2131755028;
        public static final int abc_search_hint = 2131755029;
        public static final int abc_searchview_description_clear = 2131755030;
        public static final int abc_searchview_description_query = 2131755031;
        public static final int abc_searchview_description_search = 2131755032;
        public static final int abc_searchview_description_submit = 2131755033;
        public static final int abc_searchview_description_voice = 2131755034;
        public static final int abc_shareactionprovider_share_with = 2131755035;
        public static final int abc_shareactionprovider_share_with_application = 2131755036;
        public static final int abc_toolbar_collapse_description = 2131755037;
        /**
         * Numbering is not contiguous from here. It jumps 19 to app_name, then steps by 1, 17, 7
         * and 13 before the next consecutive run starts.
         */
        public static final int app_name = 2131755056;
        public static final int appbar_scrolling_view_behavior = 2131755057;
        public static final int bottom_sheet_behavior = 2131755074;
        public static final int character_counter_pattern = 2131755081;
        /**
         * From here through commonui_retry the values run without a gap, 2131755094 to 2131755139,
         * covering the com_facebook, common_google_play_services and commonui names.
         */
        public static final int com_facebook_device_auth_instructions = 2131755094;
        public static final int com_facebook_image_download_unknown_error = 2131755095;
        public static final int com_facebook_internet_permission_error_message = 2131755096;
        public static final int com_facebook_internet_permission_error_title = 2131755097;
        public static final int com_facebook_like_button_liked = 2131755098;
        public static final int com_facebook_like_button_not_liked = 2131755099;
        public static final int com_facebook_loading = 2131755100;
        public static final int com_facebook_loginview_cancel_action = 2131755101;
        public static final int com_facebook_loginview_log_in_button = 2131755102;
        public static final int com_facebook_loginview_log_in_button_continue = 2131755103;
        public static final int com_facebook_loginview_log_in_button_long = 2131755104;
        public static final int com_facebook_loginview_log_out_action = 2131755105;
        public static final int com_facebook_loginview_log_out_button = 2131755106;
        public static final int com_facebook_loginview_logged_in_as = 2131755107;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131755108;
        public static final int com_facebook_send_button_text = 2131755109;
        public static final int com_facebook_share_button_text = 2131755110;
        public static final int com_facebook_smart_device_instructions = 2131755111;
        public static final int com_facebook_smart_device_instructions_or = 2131755112;
        public static final int com_facebook_smart_login_confirmation_cancel = 2131755113;
        public static final int com_facebook_smart_login_confirmation_continue_as = 2131755114;
        public static final int com_facebook_smart_login_confirmation_title = 2131755115;
        public static final int com_facebook_tooltip_default = 2131755116;
        public static final int common_google_play_services_enable_button = 2131755117;
        public static final int common_google_play_services_enable_text = 2131755118;
        public static final int common_google_play_services_enable_title = 2131755119;
        public static final int common_google_play_services_install_button = 2131755120;
        public static final int common_google_play_services_install_text = 2131755121;
        public static final int common_google_play_services_install_title = 2131755122;
        public static final int common_google_play_services_notification_channel_name = 2131755123;
        public static final int common_google_play_services_notification_ticker = 2131755124;
        public static final int common_google_play_services_unknown_issue = 2131755125;
        public static final int common_google_play_services_unsupported_text = 2131755126;
        public static final int common_google_play_services_update_button = 2131755127;
        public static final int common_google_play_services_update_text = 2131755128;
        public static final int common_google_play_services_update_title = 2131755129;
        public static final int common_google_play_services_updating_text = 2131755130;
        public static final int common_google_play_services_wear_update_text = 2131755131;
        public static final int common_open_on_phone = 2131755132;
        public static final int common_signin_button_text = 2131755133;
        public static final int common_signin_button_text_long = 2131755134;
        public static final int commonui_dialog_title_tips = 2131755135;
        public static final int commonui_loading_tips = 2131755136;
        public static final int commonui_no_network_toast = 2131755137;
        public static final int commonui_refresh = 2131755138;
        public static final int commonui_retry = 2131755139;
        /**
         * The four dialog_button_text names take the consecutive values 2131755150 to 2131755153,
         * after a gap of 11 from commonui_retry.
         */
        public static final int dialog_button_text_cancel = 2131755150;
        public static final int dialog_button_text_confirm = 2131755151;
        public static final int dialog_button_text_next = 2131755152;
        public static final int dialog_button_text_ok = 2131755153;
        /**
         * The gaps widen between the next single entries: 2131755187, 2131755190, 2131755246 and
         * 2131755257 are separated by 3, 56 and 11.
         */
        public static final int facebook_app_id = 2131755187;
        public static final int gcm_fallback_notification_channel_label = 2131755190;
        public static final int loading_tips = 2131755246;
        public static final int messenger_send_button_text = 2131755257;
        /**
         * password_toggle_content_description and the four path_password names form one
         * consecutive run, 2131755265 to 2131755269.
         */
        public static final int password_toggle_content_description = 2131755265;
        public static final int path_password_eye = 2131755266;
        public static final int path_password_eye_mask_strike_through = 2131755267;
        public static final int path_password_eye_mask_visible = 2131755268;
        public static final int path_password_strike_through = 2131755269;
        public static final int search_menu_title = 2131755311;
        /**
         * The largest jump in the class is here: from search_menu_title at 2131755311 to
         * 2131756895, a step of 1584.
         */
        public static final int status_bar_notification_info_overflow = 2131756895;
        public static final int sticker_maker_pack_name_format = 2131756915;
        /**
         * These last two values are consecutive and the largest in the class. Like every value
         * here, they stay below Integer.MAX_VALUE (2147483647), so all constants are positive
         * ints.
         */
        public static final int view_refresh_recycler_click_to_load = 2131757007;
        public static final int view_refresh_recycler_no_more_data = 2131757008;
    }
}
