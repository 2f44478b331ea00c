package com.welvetra.wispiapp.style;

public final class R {
    public static final class anim {
        /**  Fade in. 
         */
        public static final int abc_fade_in = 0x7f010000;
        /**  Fade out. 
         */
        public static final int abc_fade_out = 0x7f010001;
        /**  Grow and fade in from bottom 
         */
        public static final int abc_grow_fade_in_from_bottom = 0x7f010002;
        public static final int abc_popup_enter = 0x7f010003;
        public static final int abc_popup_exit = 0x7f010004;
        /**  Shrink and fade out from bottom 
         */
        public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;
        /**  Slide in from bottom 
         */
        public static final int abc_slide_in_bottom = 0x7f010006;
        public static final int abc_slide_in_top = 0x7f010007;
        /**  Slide out to bottom 
         */
        public static final int abc_slide_out_bottom = 0x7f010008;
        /**  Slide out to top 
         */
        public static final int abc_slide_out_top = 0x7f010009;
        public static final int abc_tooltip_enter = 0x7f01000a;
        public static final int abc_tooltip_exit = 0x7f01000b;
        public static final int accelerate_decelerate_interpolator = 0x7f01000c;
        public static final int blinking = 0x7f01000d;
        public static final int bottom_down = 0x7f01000e;
        public static final int bottom_up = 0x7f01000f;
        public static final int chat_emojy_in = 0x7f010010;
        public static final int chat_emojy_out = 0x7f010011;
        public static final int chat_send_in = 0x7f010012;
        public static final int chat_send_out = 0x7f010013;
        /**  bottom sheets 
         */
        public static final int design_bottom_sheet_slide_in = 0x7f010014;
        public static final int design_bottom_sheet_slide_out = 0x7f010015;
        /**  design snackbar 
         */
        public static final int design_snackbar_in = 0x7f010016;
        /**  design snackbar 
         */
        public static final int design_snackbar_out = 0x7f010017;
        public static final int ease_in_back = 0x7f010018;
        public static final int ease_out_back = 0x7f010019;
        public static final int slide_in_down_exit = 0x7f01001a;
        public static final int slide_in_right = 0x7f01001b;
        public static final int slide_in_right_exit = 0x7f01001c;
        public static final int slide_in_right_short = 0x7f01001d;
        public static final int slide_in_right_short_exit = 0x7f01001e;
        public static final int slide_out_down_exit = 0x7f01001f;
        public static final int slide_out_left_short_exit = 0x7f010020;
        public static final int slide_out_right = 0x7f010021;
        public static final int slide_out_right_exit = 0x7f010022;
        public static final int slide_out_right_short = 0x7f010023;
        public static final int transition_fade_in = 0x7f010024;
        public static final int transition_fade_out = 0x7f010025;
        public static final int transition_left_slide_enter = 0x7f010026;
        public static final int transition_left_slide_exit = 0x7f010027;
        public static final int transition_right_slide_enter = 0x7f010028;
        public static final int transition_right_slide_exit = 0x7f010029;
        /**  voice messaging 
         */
        public static final int voice_msg_btn_in = 0x7f01002a;
        /**  voice messaging 
         */
        public static final int voice_msg_btn_out = 0x7f01002b;
        /**  voice messaging 
         */
        public static final int voice_msg_panel_in = 0x7f01002c;
        /**  voice messaging 
         */
        public static final int voice_msg_panel_out = 0x7f01002d;
    }
    public static final class animator {
        public static final int design_appbar_state_list_animator = 0x7f020000;
    }
    public static final class array {
        public static final int chat_room_styles = 0x7f030000;
        /**  beach array 
         */
        public static final int chat_room_styles_beach = 0x7f030001;
        /**  candy array 
         */
        public static final int chat_room_styles_candy = 0x7f030002;
        public static final int chat_room_styles_default = 0x7f030003;
        public static final int chat_room_styles_display_name = 0x7f030004;
        public static final int chat_room_styles_enabled = 0x7f030005;
        /**  forest array strings 
         */
        public static final int chat_room_styles_forest = 0x7f030006;
        /**  space array strings 
         */
        public static final int chat_room_styles_space_battle = 0x7f030007;
        public static final int conf_enabled_asset_category = 0x7f030008;
        public static final int conf_enabled_bottom_menu = 0x7f030009;
        public static final int conf_enabled_lang_code = 0x7f03000a;
        public static final int conf_enabled_slide_menu = 0x7f03000b;
        public static final int conf_group_chat_contextual = 0x7f03000c;
        public static final int conf_group_chat_contextual_order = 0x7f03000d;
        public static final int conf_single_chat_contextual = 0x7f03000e;
        public static final int conf_single_chat_contextual_order = 0x7f03000f;
        public static final int contact_invite_to_item = 0x7f030010;
        public static final int default_smiley_names = 0x7f030011;
        public static final int default_smiley_texts = 0x7f030012;
        public static final int favorites_select_call_dialog_item = 0x7f030013;
        public static final int im_file_share_dialog_item = 0x7f030014;
        /**  forward message 
         */
        public static final int im_forward_message_dialog_item = 0x7f030015;
        /**  save message dialog 
         */
        public static final int im_save_message_dialog_item = 0x7f030016;
        public static final int launch_country_code = 0x7f030017;
        public static final int launch_country_iso_code = 0x7f030018;
        public static final int launch_country_name = 0x7f030019;
        public static final int launch_country_name_english = 0x7f03001a;
        /**  default recent call edit menu items 
         */
        public static final int recent_call_edti_menu_items = 0x7f03001b;
        public static final int setting_available_locale_code = 0x7f03001c;
        public static final int setting_available_locale_name = 0x7f03001d;
        public static final int speedSearchIndex = 0x7f03001e;
        public static final int supported_sfx = 0x7f03001f;
        public static final int tutorial_descriptions = 0x7f030020;
        public static final int tutorial_icons = 0x7f030021;
        public static final int tutorial_images = 0x7f030022;
        public static final int tutorial_titles = 0x7f030023;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f050000;
        public static final int abc_allow_stacked_button_bar = 0x7f050001;
        public static final int abc_config_actionMenuItemAllCaps = 0x7f050002;
        public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 0x7f050003;
        /**  bool allowing cents in currency format
        */
        public static final int conf_allow_cents_currency_format = 0x7f050004;
        /**  Enable Backup
        */
        public static final int conf_backup_enabled = 0x7f050005;
        public static final int conf_code_verify_limit_count_by_input = 0x7f050006;
        public static final int conf_code_verify_limit_count_by_request = 0x7f050007;
        public static final int conf_custom_slide_menu_style = 0x7f050008;
        public static final int conf_enable_bottom_menu = 0x7f050009;
        /**  Enable/Disable buy credit
        */
        public static final int conf_enable_buy_credit = 0x7f05000a;
        public static final int conf_enable_clear_history_option_in_chat_room = 0x7f05000b;
        public static final int conf_enable_credit_in_min = 0x7f05000c;
        public static final int conf_enable_display_send_failure_count = 0x7f05000d;
        public static final int conf_enable_im_button_in_call_view = 0x7f05000e;
        /**  Boolean use to enabled or disabled the in call effect
        */
        public static final int conf_enable_in_call_effect = 0x7f05000f;
        public static final int conf_enable_ivr = 0x7f050010;
        public static final int conf_enable_keypad_from_calls = 0x7f050011;
        public static final int conf_enable_maaiime = 0x7f050012;
        public static final int conf_enable_maaiisms = 0x7f050013;
        public static final int conf_enable_mt = 0x7f050014;
        public static final int conf_enable_non_verify_signup = 0x7f050015;
        public static final int conf_enable_offnet_call = 0x7f050016;
        public static final int conf_enable_offnet_call_button_in_chat_room = 0x7f050017;
        public static final int conf_enable_onnet_call_button_in_chat_room = 0x7f050018;
        public static final int conf_enable_p2p_indication = 0x7f050019;
        public static final int conf_enable_paging_fetch_group_info = 0x7f05001a;
        /**  Use to enabled or disable when the first time load the message list, show all unread message or not.
        */
        public static final int conf_enable_show_all_unread_message_when_first_load = 0x7f05001b;
        public static final int conf_enable_sms_button_in_call_view = 0x7f05001c;
        public static final int conf_enable_timeout = 0x7f05001d;
        public static final int conf_enable_tutorial_page_after_update = 0x7f05001e;
        public static final int conf_enable_use_okhttp = 0x7f05001f;
        public static final int conf_enable_use_okhttp_certificate = 0x7f050020;
        public static final int conf_enable_user_block = 0x7f050021;
        public static final int conf_enable_user_report = 0x7f050022;
        public static final int conf_forward_message_to_elvavo_chat_enabled = 0x7f050023;
        public static final int conf_forward_message_to_elvavo_chat_group_enabled = 0x7f050024;
        public static final int conf_include_friends_in_nearby_list = 0x7f050025;
        public static final int conf_info_page_btn_option = 0x7f050026;
        public static final int conf_invite_enabled = 0x7f050027;
        public static final int conf_logout_enabled = 0x7f050028;
        public static final int conf_elvavo_store_banner = 0x7f050029;
        public static final int conf_muc_typing_enabled = 0x7f05002a;
        public static final int conf_only_admin_can_invite = 0x7f05002b;
        public static final int conf_passive_signup = 0x7f05002c;
        public static final int conf_show_block_button_in_profile = 0x7f05002d;
        public static final int conf_show_hidden_emoji = 0x7f05002e;
        public static final int conf_show_online_in_profile = 0x7f05002f;
        public static final int conf_show_setting_button_in_find_friends = 0x7f050030;
        public static final int conf_show_simplified_version_name = 0x7f050031;
        public static final int conf_show_unknown_user_reminder = 0x7f050032;
        public static final int conf_soft_launch = 0x7f050033;
        public static final int conf_use_text_in_tab = 0x7f050034;
        public static final int conf_value_ice_enabled = 0x7f050035;
        public static final int conf_vibrate_when_audio_record_begin = 0x7f050036;
        public static final int conf_write_log_to_file = 0x7f050037;
        public static final int cpv_default_anim_autostart = 0x7f050038;
        /**  default is indeterminate
        */
        public static final int cpv_default_is_indeterminate = 0x7f050039;
        /**  to determine whether the device is tablet or not
        */
        public static final int isTablet = 0x7f05003a;
    }
    public static final class integer {
        public static final int abc_config_activityDefaultDur = 0x7f0a0000;
        public static final int abc_config_activityShortDur = 0x7f0a0001;
        public static final int app_bar_elevation_anim_duration = 0x7f0a0002;
        public static final int bottom_sheet_slide_duration = 0x7f0a0003;
        public static final int cancel_button_image_alpha = 0x7f0a0004;
        public static final int channel_description_max_length = 0x7f0a0005;
        public static final int channel_media_caption_max_length = 0x7f0a0006;
        public static final int channel_name_max_length = 0x7f0a0007;
        public static final int channel_settings_report_limit = 0x7f0a0008;
        public static final int channel_toolbar_expanded_navigation_icon = 0x7f0a0009;
        public static final int chat_name_max_length = 0x7f0a000a;
        public static final int conf_backup_daily_hour = 0x7f0a000b;
        public static final int conf_channel_upload_image_file_size = 0x7f0a000c;
        /**  channel upload image size in large dimension which
             width and height must be smaller than this limit
        */
        public static final int conf_channel_upload_image_large_dim = 0x7f0a000d;
        public static final int conf_chat_list_msg_preview_max_line = 0x7f0a000e;
        public static final int conf_chat_room_auto_resend_expiration_time = 0x7f0a000f;
        public static final int conf_chat_room_auto_resend_message_limit = 0x7f0a0010;
        public static final int conf_chat_room_name_max_length = 0x7f0a0011;
        /**  thumbnail image size in large dimension which
             width and height must be smaller than this limit
        */
        public static final int conf_chat_room_upload_ephemeral_thumbnail_large_dim = 0x7f0a0012;
        /**  thumbnail image size in small dimension which
             width and height must be smaller than this limit
        */
        public static final int conf_chat_room_upload_ephemeral_thumbnail_small_dim = 0x7f0a0013;
        /** upload pic in chat->picture->image large dim which
             width and height must be smaller than this limit
        */
        public static final int conf_chat_room_upload_image_large_dim = 0x7f0a0014;
        /**  upload pic in chat->picture->image small thumbnail large dim which
             width and height must be smaller than this limit
        */
        public static final int conf_chat_room_upload_image_small_thumbnail_large_dim = 0x7f0a0015;
        /**  upload pic in chat->picture->image  small thumbnail small dim which
             width and height must be smaller than this limit
        */
        public static final int conf_chat_room_upload_image_small_thumbnail_small_dim = 0x7f0a0016;
        /**  thumbnail image size in large dimension which
             width and height must be smaller than this limit
        */
        public static final int conf_chat_room_upload_image_thumbnail_large_dim = 0x7f0a0017;
        /**  upload pic in chat->picture->image thumbnail small dim which
             width and height must be smaller than this limit
        */
        public static final int conf_chat_room_upload_image_thumbnail_small_dim = 0x7f0a0018;
        public static final int conf_chat_room_upload_video_large_dim = 0x7f0a0019;
        /**  thumbnail image size in large dimension which
             width and height must be smaller than this limit
        */
        public static final int conf_chat_room_upload_video_small_thumbnail_large_dim = 0x7f0a001a;
        public static final int conf_chat_room_upload_video_small_thumbnail_small_dim = 0x7f0a001b;
        /**  thumbnail image size in large dimension which
             width and height must be smaller than this limit
        */
        public static final int conf_chat_room_upload_video_thumbnail_large_dim = 0x7f0a001c;
        /**  thumbnail image size in small dimension which
             width and height must be smaller than this limit
        */
        public static final int conf_chat_room_upload_video_thumbnail_small_dim = 0x7f0a001d;
        public static final int conf_currency_precision = 0x7f0a001e;
        /**  Ephemeral message stay alive 
        */
        public static final int conf_ephemeral_alive_sec = 0x7f0a001f;
        public static final int conf_multiple_media_select_count = 0x7f0a0020;
        public static final int conf_typing_state_sending_sec = 0x7f0a0021;
        public static final int conf_verify_access_code_limit = 0x7f0a0022;
        public static final int conf_verify_ivr_limit = 0x7f0a0023;
        public static final int conf_verify_mt_limit = 0x7f0a0024;
        public static final int conf_verify_sms_limit = 0x7f0a0025;
        public static final int conf_verify_time_limit = 0x7f0a0026;
        public static final int config_tooltipAnimTime = 0x7f0a0027;
        public static final int cpv_default_anim_duration = 0x7f0a0028;
        public static final int cpv_default_anim_steps = 0x7f0a0029;
        public static final int cpv_default_anim_swoop_duration = 0x7f0a002a;
        public static final int cpv_default_anim_sync_duration = 0x7f0a002b;
        /**  default maxProgress
        */
        public static final int cpv_default_max_progress = 0x7f0a002c;
        /**  Default starting progress
        */
        public static final int cpv_default_progress = 0x7f0a002d;
        public static final int cpv_default_start_angle = 0x7f0a002e;
        public static final int default_country_index = 0x7f0a002f;
        public static final int design_snackbar_text_max_lines = 0x7f0a0030;
        public static final int find_friends_unselected_icon_alpha = 0x7f0a0031;
        public static final int frontFaceCameraRotationShift = 0x7f0a0032;
        public static final int zalnomex_categories_columns_count = 0x7f0a0033;
        public static final int zalnomex_categories_zalnomex_columns_count = 0x7f0a0034;
        public static final int google_play_services_version = 0x7f0a0035;
        public static final int hide_password_duration = 0x7f0a0036;
        public static final int inactive_icon_opacity = 0x7f0a0037;
        public static final int keypad_max_length_number = 0x7f0a0038;
        public static final int keypad_number_max_length = 0x7f0a0039;
        public static final int mp_text_line_spacing = 0x7f0a003a;
        /**  Default line spacing for large text
        */
        public static final int mp_text_line_spacing_large = 0x7f0a003b;
        /**  Default line spacing for medium text
        */
        public static final int mp_text_line_spacing_medium = 0x7f0a003c;
        /**  Default line spacing for small text
        */
        public static final int mp_text_line_spacing_small = 0x7f0a003d;
        /**  Default size multiplier for large, medium, and small specific line spacing
        */
        public static final int mp_text_multiplier = 0x7f0a003e;
        public static final int name_max_length = 0x7f0a003f;
        public static final int profile_radius_large = 0x7f0a0040;
        public static final int rearCameraRotationShift = 0x7f0a0041;
        public static final int recents_emoji_num_columns = 0x7f0a0042;
        public static final int recents_stickers_num_columns = 0x7f0a0043;
        public static final int show_password_duration = 0x7f0a0044;
        public static final int status_bar_notification_info_maxnum = 0x7f0a0045;
    }
    public static final class menu {
        public static final int activity_main_drawer = 0x7f0c0000;
        public static final int bottom_menu = 0x7f0c0001;
        public static final int call_log_action_mode_menu = 0x7f0c0002;
        public static final int channel_api_demo_options = 0x7f0c0003;
        public static final int channel_bubble_options = 0x7f0c0004;
        public static final int channel_settings = 0x7f0c0005;
        public static final int chat_bubble_options = 0x7f0c0006;
        public static final int chat_room_group_chat_menu = 0x7f0c0007;
        public static final int contact_profile_chat_call_menu = 0x7f0c0008;
        public static final int crop_image_activity = 0x7f0c0009;
        public static final int group_chat_settings_menu_admin = 0x7f0c000a;
        public static final int group_chat_settings_menu_user = 0x7f0c000b;
        public static final int menu_account_fragment = 0x7f0c000c;
        public static final int menu_add = 0x7f0c000d;
        public static final int menu_done = 0x7f0c000e;
        public static final int menu_edit_name = 0x7f0c000f;
        public static final int menu_later = 0x7f0c0010;
        public static final int menu_location = 0x7f0c0011;
        public static final int menu_media_paging = 0x7f0c0012;
        public static final int menu_next = 0x7f0c0013;
        public static final int menu_qr_code = 0x7f0c0014;
        public static final int menu_qr_code_preview = 0x7f0c0015;
        public static final int menu_search = 0x7f0c0016;
        public static final int menu_select = 0x7f0c0017;
        public static final int menu_store = 0x7f0c0018;
        public static final int one_to_one_chat_options = 0x7f0c0019;
        public static final int profile_change_photo = 0x7f0c001a;
        public static final int search = 0x7f0c001b;
    }
    public static final class mipmap {
        public static final int conf_app_icon = 0x7f0d0000;
    }
    public static final class plurals {
        public static final int channel_add_admin_confirm_message = 0x7f0e0000;
        public static final int channel_subscriber_count = 0x7f0e0001;
        public static final int delete_posts = 0x7f0e0002;
        public static final int you_have_new_posts = 0x7f0e0003;
    }
    public static final class raw {
        public static final int beach_incoming_alert = 0x7f0f0000;
        public static final int beach_outgoing_alert = 0x7f0f0001;
        public static final int bell_ringback = 0x7f0f0002;
        public static final int birthday_incoming_alert = 0x7f0f0003;
        public static final int birthday_outgoing_alert = 0x7f0f0004;
        public static final int candy_incoming_alert = 0x7f0f0005;
        public static final int candy_outgoing_alert = 0x7f0f0006;
        public static final int clouds_incoming_alert = 0x7f0f0007;
        public static final int clouds_outgoing_alert = 0x7f0f0008;
        public static final int connected = 0x7f0f0009;
        public static final int dt_im = 0x7f0f000a;
        public static final int dt_om = 0x7f0f000b;
        /**  Dtmf
        */
        public static final int dtmf_0 = 0x7f0f000c;
        public static final int dtmf_1 = 0x7f0f000d;
        public static final int dtmf_1024 = 0x7f0f000e;
        public static final int dtmf_2 = 0x7f0f000f;
        public static final int dtmf_3 = 0x7f0f0010;
        public static final int dtmf_4 = 0x7f0f0011;
        public static final int dtmf_5 = 0x7f0f0012;
        public static final int dtmf_6 = 0x7f0f0013;
        public static final int dtmf_7 = 0x7f0f0014;
        public static final int dtmf_8 = 0x7f0f0015;
        public static final int dtmf_9 = 0x7f0f0016;
        public static final int dtmf_hash = 0x7f0f0017;
        public static final int dtmf_star = 0x7f0f0018;
        public static final int forest_incoming_alert = 0x7f0f0019;
        public static final int forest_outgoing_alert = 0x7f0f001a;
        public static final int low_credit = 0x7f0f001b;
        public static final int mountains_incoming_alert = 0x7f0f001c;
        public static final int mountains_outgoing_alert = 0x7f0f001d;
        public static final int ring_1 = 0x7f0f001e;
        public static final int space_incoming_alert = 0x7f0f001f;
        public static final int space_outgoing_alert = 0x7f0f0020;
        public static final int starry_night_incoming_alert = 0x7f0f0021;
        public static final int starry_night_outgoing_alert = 0x7f0f0022;
    }
    public static final class xml {
        public static final int account_preferences = 0x7f130000;
        public static final int authenticator = 0x7f130001;
        public static final int contacts = 0x7f130002;
        public static final int provider_paths = 0x7f130003;
        public static final int syncadapter = 0x7f130004;
    }
}
