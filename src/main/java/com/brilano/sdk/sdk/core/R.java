package com.brilano.sdk.sdk.core;

public final class R {

    private R() {
    }
    /**
     * 颜色
     */
    public static final class color {
        private color() {
        }
        public static final int brilano_color_40000000 = 2131100155;
        public static final int brilano_color_73000000 = 2131100156;
        public static final int brilano_color_99000000 = 2131100157;
        public static final int brilano_color_999999 = 2131100158;
        public static final int brilano_color__confirm_dialog_continue = 2131100159;
        public static final int brilano_color_cccccc = 2131100160;
        public static final int brilano_color_confirm_dialog_line = 2131100161;
        public static final int brilano_color_cta_text = 2131100162;
        public static final int brilano_color_d9ffffff = 2131100163;
        public static final int brilano_color_ff000000 = 2131100164;
        public static final int brilano_color_red_packet_glod = 2131100165;
        public static final int brilano_color_red_packet_glod2 = 2131100166;
        public static final int brilano_color_reload_button = 2131100167;
        public static final int brilano_color_spread = 2131100168;
        public static final int brilano_dailog_background_color = 2131100169;
        public static final int brilano_splash_background_color = 2131100170;
        public static final int brilano_splash_cta_color_single = 2131100171;
    }
    /**
     * 尺寸
     */
    public static final class dimen {
        private dimen() {
        }
        public static final int brilano_myoffer_ad_choice_margin_bottom = 2131166074;
        public static final int brilano_myoffer_ad_choice_margin_right = 2131166075;
        public static final int brilano_myoffer_ad_choice_margin_right_media_view = 2131166076;
        public static final int brilano_myoffer_banner_ad_logo_height = 2131166077;
        public static final int brilano_myoffer_banner_ad_logo_height_l = 2131166078;
        public static final int brilano_myoffer_banner_ad_logo_height_s = 2131166079;
        public static final int brilano_myoffer_banner_ad_logo_height_xs = 2131166080;
        public static final int brilano_myoffer_banner_ad_logo_width = 2131166081;
        public static final int brilano_myoffer_banner_ad_logo_width_l = 2131166082;
        public static final int brilano_myoffer_banner_ad_logo_width_s = 2131166083;
        public static final int brilano_myoffer_banner_ad_logo_width_xs = 2131166084;
        public static final int brilano_myoffer_half_screen_button_size = 2131166085;
        public static final int brilano_myoffer_half_screen_desc_size_landscape = 2131166086;
        public static final int brilano_myoffer_half_screen_desc_size_portrait = 2131166087;
        public static final int brilano_myoffer_half_screen_feedback_button_padding_left_right = 2131166088;
        public static final int brilano_myoffer_half_screen_feedback_button_padding_top_bottom = 2131166089;
        public static final int brilano_myoffer_half_screen_icon_size = 2131166090;
        public static final int brilano_myoffer_half_screen_title_size_landscape = 2131166091;
        public static final int brilano_myoffer_half_screen_title_size_portrait = 2131166092;
        public static final int brilano_myoffer_landscape_banner_cta_max_width = 2131166093;
        public static final int brilano_myoffer_landscape_banner_cta_padding_horizontal = 2131166094;
        public static final int brilano_myoffer_normal_ad_logo_height = 2131166095;
        public static final int brilano_myoffer_normal_ad_logo_width = 2131166096;
        public static final int brilano_myoffer_panel_text_size_large = 2131166097;
        public static final int brilano_myoffer_panel_text_size_middle = 2131166098;
        public static final int brilano_myoffer_panel_text_size_small = 2131166099;
        public static final int brilano_myoffer_splash_cta_height = 2131166100;
        public static final int brilano_myoffer_splash_cta_padding_horizontal = 2131166101;
        public static final int brilano_myoffer_splash_cta_padding_horizontal_v2 = 2131166102;
        public static final int brilano_myoffer_splash_cta_text_size = 2131166103;
        public static final int brilano_myoffer_spread_max_distance_large = 2131166104;
        public static final int brilano_myoffer_spread_max_distance_normal = 2131166105;
        public static final int brilano_myoffer_template_margin_bottom = 2131166106;
        public static final int brilano_myoffer_template_margin_white = 2131166107;
    }
    /**
     * 多媒体文件
     */
    public static final class drawable {
        private drawable() {
        }
        public static final int brilano_browser_close_icon = 2131232079;
        public static final int brilano_core_blue_corner_button_bg = 2131232080;
        public static final int brilano_core_icon_close = 2131232081;
        public static final int brilano_core_loading = 2131232082;
        public static final int brilano_core_warn_icon = 2131232083;
        public static final int brilano_interstitial_loading_default = 2131232084;
        public static final int brilano_myoffer_ad_logo_default = 2131232085;
        public static final int brilano_myoffer_arrow_down_v2 = 2131232086;
        public static final int brilano_myoffer_base_close_icon = 2131232087;
        public static final int brilano_myoffer_bg_banner = 2131232088;
        public static final int brilano_myoffer_bg_banner_native = 2131232089;
        public static final int brilano_myoffer_bg_btn_cta_banner_radius_24 = 2131232090;
        public static final int brilano_myoffer_bg_circle_white = 2131232091;
        public static final int brilano_myoffer_bg_feedback_button = 2131232092;
        public static final int brilano_myoffer_bg_shake_thumb_hint = 2131232093;
        public static final int brilano_myoffer_close_icon = 2131232094;
        public static final int brilano_myoffer_feedback_icon = 2131232095;
        public static final int brilano_myoffer_finger_white_v1 = 2131232096;
        public static final int brilano_myoffer_half_screen_bg_feedback_normal = 2131232097;
        public static final int brilano_myoffer_half_screen_bg_feedback_pressed = 2131232098;
        public static final int brilano_myoffer_invalid_button_shape = 2131232099;
        public static final int brilano_myoffer_left_white_arrow = 2131232100;
        public static final int brilano_myoffer_native_bg_desc = 2131232101;
        public static final int brilano_myoffer_panel_textview_banner = 2131232102;
        public static final int brilano_myoffer_shake_icon = 2131232103;
        public static final int brilano_myoffer_splash_ad_label_bg = 2131232104;
        public static final int brilano_myoffer_splash_bg_info = 2131232105;
        public static final int brilano_myoffer_splash_bg_rectangle_btn_cta_asseblem = 2131232106;
        public static final int brilano_myoffer_splash_bg_skip = 2131232107;
        public static final int brilano_myoffer_video_mute_icon = 2131232108;
        public static final int brilano_myoffer_video_mute_v2 = 2131232109;
        public static final int brilano_myoffer_video_no_mute_v2 = 2131232110;
        public static final int brilano_player_view_placeholder_icon = 2131232111;
    }
    /**
     * 标识id
     */
    public static final class id {
        private id() {
        }
        public static final int brilano_base_media_ad_close = 2131363674;
        public static final int brilano_base_media_view_content = 2131363675;
        public static final int brilano_gdpr_btn_area = 2131363676;
        public static final int brilano_interstitial_iv_loading = 2131363677;
        public static final int brilano_interstitial_tv_loading = 2131363678;
        public static final int brilano_ll_title_desc = 2131363679;
        public static final int brilano_myoffer_ad_lable = 2131363680;
        public static final int brilano_myoffer_ad_local_logo = 2131363681;
        public static final int brilano_myoffer_ad_logo = 2131363682;
        public static final int brilano_myoffer_ad_logo_container = 2131363683;
        public static final int brilano_myoffer_banner_ad_desc = 2131363684;
        public static final int brilano_myoffer_banner_ad_from = 2131363685;
        public static final int brilano_myoffer_banner_ad_install_btn = 2131363686;
        public static final int brilano_myoffer_banner_ad_logo_container = 2131363687;
        public static final int brilano_myoffer_banner_ad_title = 2131363688;
        public static final int brilano_myoffer_banner_center_line = 2131363689;
        public static final int brilano_myoffer_banner_center_line2 = 2131363690;
        public static final int brilano_myoffer_banner_close = 2131363691;
        public static final int brilano_myoffer_banner_desc = 2131363692;
        public static final int brilano_myoffer_banner_icon = 2131363693;
        public static final int brilano_myoffer_banner_icon_container = 2131363694;
        public static final int brilano_myoffer_banner_root = 2131363695;
        public static final int brilano_myoffer_banner_self_ad_logo = 2131363696;
        public static final int brilano_myoffer_banner_self_ad_logo_label = 2131363697;
        public static final int brilano_myoffer_banner_template_view = 2131363698;
        public static final int brilano_myoffer_banner_view_id = 2131363699;
        public static final int brilano_myoffer_btn_close_id = 2131363700;
        public static final int brilano_myoffer_btn_close_shade_id = 2131363701;
        public static final int brilano_myoffer_btn_mute_id = 2131363702;
        public static final int brilano_myoffer_button_group = 2131363703;
        public static final int brilano_myoffer_center_line1 = 2131363704;
        public static final int brilano_myoffer_center_line2 = 2131363705;
        public static final int brilano_myoffer_count_down_view_id = 2131363706;
        public static final int brilano_myoffer_feedback_ll_id = 2131363707;
        public static final int brilano_myoffer_fl_invalid_btn = 2131363708;
        public static final int brilano_myoffer_four_element_container = 2131363709;
        public static final int brilano_myoffer_four_element_container_subinfo = 2131363710;
        public static final int brilano_myoffer_function_manage = 2131363711;
        public static final int brilano_myoffer_guide2click_container = 2131363712;
        public static final int brilano_myoffer_guide2click_mask = 2131363713;
        public static final int brilano_myoffer_guide_to_click_finger = 2131363714;
        public static final int brilano_myoffer_include_4_element = 2131363715;
        public static final int brilano_myoffer_invalid_btn = 2131363716;
        public static final int brilano_myoffer_iv_banner_icon = 2131363717;
        public static final int brilano_myoffer_ll_ad_mute = 2131363718;
        public static final int brilano_myoffer_ll_title_desc_container = 2131363719;
        public static final int brilano_myoffer_ll_top_content = 2131363720;
        public static final int brilano_myoffer_main_resouce_container = 2131363721;
        public static final int brilano_myoffer_media_ad_bg_blur = 2131363722;
        public static final int brilano_myoffer_media_ad_container = 2131363723;
        public static final int brilano_myoffer_media_ad_cta = 2131363724;
        public static final int brilano_myoffer_media_ad_cta_container = 2131363725;
        public static final int brilano_myoffer_media_ad_icon = 2131363726;
        public static final int brilano_myoffer_media_ad_main_image = 2131363727;
        public static final int brilano_myoffer_media_ad_main_image_container = 2131363728;
        public static final int brilano_myoffer_panel_cta_layout = 2131363729;
        public static final int brilano_myoffer_panel_view_blank = 2131363730;
        public static final int brilano_myoffer_permission_manage = 2131363731;
        public static final int brilano_myoffer_player_view_cover_icon_id = 2131363732;
        public static final int brilano_myoffer_player_view_cover_img_id = 2131363733;
        public static final int brilano_myoffer_player_view_id = 2131363734;
        public static final int brilano_myoffer_player_view_progress_bar_id = 2131363735;
        public static final int brilano_myoffer_privacy_agreement = 2131363736;
        public static final int brilano_myoffer_publisher_name = 2131363737;
        public static final int brilano_myoffer_rl = 2131363738;
        public static final int brilano_myoffer_rl_root = 2131363739;
        public static final int brilano_myoffer_rl_title = 2131363740;
        public static final int brilano_myoffer_splash_ad_bottom_container = 2131363741;
        public static final int brilano_myoffer_splash_ad_content_image_area = 2131363742;
        public static final int brilano_myoffer_splash_ad_cta_layout = 2131363743;
        public static final int brilano_myoffer_splash_ad_lable = 2131363744;
        public static final int brilano_myoffer_splash_ad_lable_area = 2131363745;
        public static final int brilano_myoffer_splash_ad_title = 2131363746;
        public static final int brilano_myoffer_splash_bg = 2131363747;
        public static final int brilano_myoffer_splash_desc = 2131363748;
        public static final int brilano_myoffer_splash_icon = 2131363749;
        public static final int brilano_myoffer_splash_skip = 2131363750;
        public static final int brilano_myoffer_splash_skip_area = 2131363751;
        public static final int brilano_myoffer_splash_skip_shade_area = 2131363752;
        public static final int brilano_myoffer_template_bg_desc = 2131363753;
        public static final int brilano_myoffer_title_desc = 2131363754;
        public static final int brilano_myoffer_tv_banner_desc = 2131363755;
        public static final int brilano_myoffer_tv_banner_title = 2131363756;
        public static final int brilano_myoffer_tv_reward_tip = 2131363757;
        public static final int brilano_myoffer_version_name = 2131363758;
        public static final int brilano_myoffer_wave_anim_image = 2131363759;
        public static final int brilano_myoffer_wave_anim_image2 = 2131363760;
        public static final int brilano_policy_agree_view = 2131363761;
        public static final int brilano_policy_content_view = 2131363762;
        public static final int brilano_policy_loading_view = 2131363763;
        public static final int brilano_policy_reject_view = 2131363764;
        public static final int brilano_policy_webview_area = 2131363765;
        public static final int brilano_tips = 2131363766;
        public static final int brilano_tips_area = 2131363767;
        public static final int brilano_web_load_fail_refresh = 2131363768;
    }
    /**
     * 布局文件
     */
    public static final class layout {
        private layout() {
        }
        public static final int brilano_base_myoffer_media_ad_view = 2131559257;
        public static final int brilano_interstitial_loading_layout = 2131559258;
        public static final int brilano_myoffer_banner_ad_layout_template = 2131559259;
        public static final int brilano_myoffer_banner_native_ad_layout_300x250 = 2131559260;
        public static final int brilano_myoffer_banner_native_ad_layout_320x50 = 2131559261;
        public static final int brilano_myoffer_banner_native_ad_layout_320x90 = 2131559262;
        public static final int brilano_myoffer_banner_native_ad_layout_728x90 = 2131559263;
        public static final int brilano_myoffer_banner_native_ad_layout_no_main_res_320x90 = 2131559264;
        public static final int brilano_myoffer_feedback_button = 2131559265;
        public static final int brilano_myoffer_half_screen_empty_info = 2131559266;
        public static final int brilano_myoffer_half_screen_horizontal = 2131559267;
        public static final int brilano_myoffer_half_screen_vertical = 2131559268;
        public static final int brilano_myoffer_include_4_element = 2131559269;
        public static final int brilano_myoffer_include_4_element_banner = 2131559270;
        public static final int brilano_myoffer_include_4_element_with_feedback = 2131559271;
        public static final int brilano_myoffer_include_guide2click_container = 2131559272;
        public static final int brilano_myoffer_include_guide2click_mask = 2131559273;
        public static final int brilano_myoffer_include_invalid_button = 2131559274;
        public static final int brilano_myoffer_include_splash_ad_layout_ad_label = 2131559275;
        public static final int brilano_myoffer_include_splash_ad_layout_skip_area = 2131559276;
        public static final int brilano_myoffer_media_ad_view = 2131559277;
        public static final int brilano_myoffer_panel_view_bottom_banner = 2131559278;
        public static final int brilano_myoffer_panel_view_bottom_banner_without_icon = 2131559279;
        public static final int brilano_myoffer_panel_view_empty_info = 2131559280;
        public static final int brilano_myoffer_panel_view_endcard_horizontal_portrait = 2131559281;
        public static final int brilano_myoffer_panel_view_endcard_landscape = 2131559282;
        public static final int brilano_myoffer_panel_view_endcard_landscape_without_icon = 2131559283;
        public static final int brilano_myoffer_panel_view_endcard_portrait_without_icon = 2131559284;
        public static final int brilano_myoffer_panel_view_endcard_vertical_portrait = 2131559285;
        public static final int brilano_myoffer_panel_view_full_screen_empty_info = 2131559286;
        public static final int brilano_myoffer_panel_view_horizontal = 2131559287;
        public static final int brilano_myoffer_panel_view_horizontal_without_icon = 2131559288;
        public static final int brilano_myoffer_panel_view_letter = 2131559289;
        public static final int brilano_myoffer_panel_view_vertical = 2131559290;
        public static final int brilano_myoffer_panel_view_vertical_without_icon = 2131559291;
        public static final int brilano_myoffer_simple_guide_to_click_cta = 2131559292;
        public static final int brilano_myoffer_splash_ad_layout_asseblem_vertical_land = 2131559293;
        public static final int brilano_myoffer_splash_ad_layout_asseblem_vertical_port = 2131559294;
        public static final int brilano_myoffer_template_left_image = 2131559295;
        public static final int brilano_myoffer_template_left_text = 2131559296;
        public static final int brilano_myoffer_template_text_float = 2131559297;
        public static final int brilano_myoffer_template_top_image = 2131559298;
        public static final int brilano_myoffer_template_top_text = 2131559299;
        public static final int brilano_myoffer_thirdparty_full_screen = 2131559300;
        public static final int brilano_privace_policy_layout = 2131559301;
        public static final int brilano_web_load_fail_refresh = 2131559302;
    }
    /**
     * 字符串
     */
    public static final class string {
        private string() {
        }
        public static final int brilano_adx_sdk_check_tips_confirm = 2131887246;
        public static final int brilano_adx_sdk_check_tips_miss_adapter = 2131887247;
        public static final int brilano_adx_sdk_check_tips_miss_sdk = 2131887248;
        public static final int brilano_adx_sdk_check_tips_title = 2131887249;
        public static final int brilano_basead_ad_text = 2131887250;
        public static final int brilano_click_to_get_reward = 2131887251;
        public static final int brilano_interstitial_text_loading_default = 2131887252;
        public static final int brilano_interstitial_text_next_play = 2131887253;
        public static final int brilano_location_allow = 2131887254;
        public static final int brilano_location_ask_title = 2131887255;
        public static final int brilano_location_deny = 2131887256;
        public static final int brilano_myoffer_cta_install_now = 2131887257;
        public static final int brilano_myoffer_cta_learn_more = 2131887258;
        public static final int brilano_myoffer_panel_funtion = 2131887259;
        public static final int brilano_myoffer_panel_permission = 2131887260;
        public static final int brilano_myoffer_panel_privacy = 2131887261;
        public static final int brilano_myoffer_panel_version = 2131887262;
        public static final int brilano_myoffer_shake_full_title = 2131887263;
        public static final int brilano_myoffer_shake_full_title_download_type = 2131887264;
        public static final int brilano_myoffer_splash_skip_text = 2131887265;
        public static final int brilano_reward_in_close = 2131887266;
        public static final int brilano_reward_none_for_click = 2131887267;
        public static final int brilano_splash_ad_container_error = 2131887268;
        public static final int brilano_splash_mix_inter_will_close = 2131887269;
        public static final int brilano_web_download_file_cancel = 2131887270;
        public static final int brilano_web_download_file_confirm = 2131887271;
        public static final int brilano_web_download_file_confirm_title = 2131887272;
        public static final int brilano_web_land_page_dialog_stay = 2131887273;
        public static final int brilano_web_land_page_dialog_title = 2131887274;
        public static final int brilano_web_land_page_dialog_yes = 2131887275;
        public static final int brilano_web_load_fail_hint = 2131887276;
        public static final int brilano_web_load_fail_refresh = 2131887277;
    }
    /**
     * 样式
     */
    public static final class style {
        private style() {
        }
        public static final int brilano_myoffer_banner_privacy_text_style = 2131952596;
        public static final int brilano_myoffer_half_screen = 2131952597;
        public static final int brilano_myoffer_half_screen_fit_by_o = 2131952598;
        public static final int brilano_myoffer_single_line = 2131952599;
        public static final int brilano_myoffer_single_line_nofontpadding = 2131952600;
        public static final int brilano_style_full_screen_translucent_dialog = 2131952601;
        public static final int brilano_system_dialog = 2131952602;
    }
}
