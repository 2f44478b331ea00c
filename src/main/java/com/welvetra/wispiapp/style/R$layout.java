/*
 * Holds one int constant per named entry, each packed as 0x7f0b in the high half and a 16-bit
 * index in the low half, in the 0xPPTTEEEE form that Android resource IDs use. The low halves rise
 * by one per declaration, from 0x0000 to 0x01e9, with no gaps or repeats, so the class holds 490
 * distinct values. There is no behaviour, shared state or call order: every member is a
 * compile-time constant that callers read statically, and nothing here is computed at run time.
 */
package com.welvetra.wispiapp.style;

/**
 * A final class with only static constants and no declared constructor, so Java supplies a default
 * one but an instance would carry nothing. The dollar sign is part of this top-level class's own
 * name, not a nested-class separator, so Java source must write R$layout.name and not
 * R.layout.name to reach these fields.
 */
public final class R$layout {
    /**
     * Worked decoding of the first entry: 0x7f0b0000 is 2131427328 in decimal. Shifting right by
     * 24 gives 0x7f, the package byte. Shifting right by 16 and masking with 0xff gives 0x0b, the
     * type byte. Masking with 0xffff gives 0, the entry index. Any other constant here decodes the
     * same way and differs only in the last step.
     */
    public static final int abc_action_bar_title_item = 0x7f0b0000;
    /**
     * Each field is a static final int set from a literal, so it is a compile-time constant and
     * javac copies the number straight into every class that reads it. Changing a value here does
     * not reach callers that were already compiled until they are compiled again, and until then
     * the two sides disagree about which number means which name.
     */
    public static final int abc_action_bar_up_container = 0x7f0b0001;
    public static final int abc_action_menu_item_layout = 0x7f0b0002;
    public static final int abc_action_menu_layout = 0x7f0b0003;
    /**
     * All values are positive, because the top byte 0x7f leaves the sign bit clear and 0x7f0b01e9
     * is below 0x80000000. Comparing two constants as signed ints therefore orders them the same
     * way as their entry indexes, with no wrap to negative numbers.
     */
    public static final int abc_action_mode_bar = 0x7f0b0004;
    public static final int abc_action_mode_close_item_material = 0x7f0b0005;
    public static final int abc_activity_chooser_view = 0x7f0b0006;
    public static final int abc_activity_chooser_view_list_item = 0x7f0b0007;
    public static final int abc_alert_dialog_button_bar_material = 0x7f0b0008;
    public static final int abc_alert_dialog_material = 0x7f0b0009;
    public static final int abc_alert_dialog_title_material = 0x7f0b000a;
    public static final int abc_dialog_title_material = 0x7f0b000b;
    public static final int abc_expanded_menu_layout = 0x7f0b000c;
    public static final int abc_list_menu_item_checkbox = 0x7f0b000d;
    public static final int abc_list_menu_item_icon = 0x7f0b000e;
    public static final int abc_list_menu_item_layout = 0x7f0b000f;
    public static final int abc_list_menu_item_radio = 0x7f0b0010;
    public static final int abc_popup_menu_header_item_layout = 0x7f0b0011;
    public static final int abc_popup_menu_item_layout = 0x7f0b0012;
    /**
     * Because the indexes are consecutive, subtracting two constants gives how many entries lie
     * between them. For example 0x7f0b0013 minus 0x7f0b0000 is 0x13, which is 19, so this entry
     * sits 19 places after the first one.
     */
    public static final int abc_screen_content_include = 0x7f0b0013;
    public static final int abc_screen_simple = 0x7f0b0014;
    public static final int abc_screen_simple_overlay_action_mode = 0x7f0b0015;
    public static final int abc_screen_toolbar = 0x7f0b0016;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f0b0017;
    public static final int abc_search_view = 0x7f0b0018;
    public static final int abc_select_dialog_material = 0x7f0b0019;
    /**
     * 0x1a is 26, the last of 27 consecutive entries whose names start with abc_ and whose indexes
     * run from 0x00 to 0x1a. The next entry, 0x1b, starts a different name prefix but keeps the
     * count going without a gap.
     */
    public static final int abc_tooltip = 0x7f0b001a;
    public static final int account_verify_congradulation_poup = 0x7f0b001b;
    public static final int account_verify_keypad = 0x7f0b001c;
    public static final int activity_album = 0x7f0b001d;
    public static final int activity_crop_image = 0x7f0b001e;
    public static final int activity_edit = 0x7f0b001f;
    public static final int activity_file = 0x7f0b0020;
    public static final int activity_notification_popup = 0x7f0b0021;
    public static final int activity_preview = 0x7f0b0022;
    public static final int activity_trimmer = 0x7f0b0023;
    public static final int add_call_action_layout = 0x7f0b0024;
    public static final int add_call_category_item = 0x7f0b0025;
    public static final int add_call_fragment = 0x7f0b0026;
    public static final int add_call_notice_item = 0x7f0b0027;
    public static final int add_freinds_invite_friends_item = 0x7f0b0028;
    public static final int add_friends_invite = 0x7f0b0029;
    public static final int add_friends_item = 0x7f0b002a;
    public static final int add_friends_listview = 0x7f0b002b;
    /**
     * The index field has 16 bits, so it can hold up to 65536 entries before it would spill into
     * the type byte. This table uses only indexes up to 0x1e9, far below that limit. Here 0x2c is
     * 44.
     */
    public static final int animation_voice_cell_layout = 0x7f0b002c;
    public static final int answer_call_action_layout = 0x7f0b002d;
    public static final int attachments_panel = 0x7f0b002e;
    public static final int audio_effect_call_action_layout = 0x7f0b002f;
    public static final int audio_message_button_tutorial = 0x7f0b0030;
    public static final int audio_message_tutorial = 0x7f0b0031;
    public static final int audio_recorder_panel_channel = 0x7f0b0032;
    public static final int audio_route_bottom_sheet = 0x7f0b0033;
    public static final int audio_route_call_action_layout = 0x7f0b0034;
    public static final int audio_sfx_panel = 0x7f0b0035;
    public static final int basic_map_layout = 0x7f0b0036;
    public static final int black_screen = 0x7f0b0037;
    public static final int bottom_menu_badge = 0x7f0b0038;
    public static final int browser_actions_context_menu_page = 0x7f0b0039;
    public static final int browser_actions_context_menu_row = 0x7f0b003a;
    public static final int call_actionbar = 0x7f0b003b;
    public static final int call_end_details_item = 0x7f0b003c;
    public static final int call_history_empty_message = 0x7f0b003d;
    public static final int call_history_item = 0x7f0b003e;
    public static final int call_history_keypad_single_item = 0x7f0b003f;
    public static final int call_log_list_fragment = 0x7f0b0040;
    public static final int call_log_list_item = 0x7f0b0041;
    /**
     * 0x42 is 66, so this value is 2131427328 plus 66, which is 2131427394 in decimal. Decimal
     * values like this one are the form in which such ids usually appear when printed as plain
     * ints.
     */
    public static final int call_screen = 0x7f0b0042;
    public static final int call_screen_end = 0x7f0b0043;
    public static final int call_screen_keypad = 0x7f0b0044;
    public static final int call_screen_keypad_single_item = 0x7f0b0045;
    public static final int call_topup = 0x7f0b0046;
    public static final int camera_screen = 0x7f0b0047;
    public static final int captionmediagallery_pager = 0x7f0b0048;
    public static final int channel_action_bar_custom_view = 0x7f0b0049;
    public static final int channel_admins = 0x7f0b004a;
    public static final int channel_admins_footer = 0x7f0b004b;
    public static final int channel_admins_item = 0x7f0b004c;
    public static final int channel_attachments_panel = 0x7f0b004d;
    public static final int channel_compose_view_audio = 0x7f0b004e;
    public static final int channel_compose_view_music = 0x7f0b004f;
    public static final int channel_compose_view_sticker = 0x7f0b0050;
    public static final int channel_compose_view_text = 0x7f0b0051;
    public static final int channel_compose_view_voice_sticker = 0x7f0b0052;
    public static final int channel_create_post_menu_item = 0x7f0b0053;
    public static final int channel_forward_page = 0x7f0b0054;
    public static final int channel_image_post_fullscreen = 0x7f0b0055;
    public static final int channel_list_item_divider = 0x7f0b0056;
    public static final int channel_loading_section = 0x7f0b0057;
    public static final int channel_post_animation_item = 0x7f0b0058;
    public static final int channel_post_audio_item = 0x7f0b0059;
    public static final int channel_post_file_item = 0x7f0b005a;
    public static final int channel_post_file_music_item = 0x7f0b005b;
    public static final int channel_post_header = 0x7f0b005c;
    public static final int channel_post_header_date = 0x7f0b005d;
    public static final int channel_post_image_item = 0x7f0b005e;
    public static final int channel_post_item_media_caption = 0x7f0b005f;
    public static final int channel_post_music_item = 0x7f0b0060;
    public static final int channel_post_remove_button = 0x7f0b0061;
    public static final int channel_post_sticker_item = 0x7f0b0062;
    public static final int channel_post_text_item = 0x7f0b0063;
    public static final int channel_post_time_layout = 0x7f0b0064;
    public static final int channel_post_time_merge = 0x7f0b0065;
    public static final int channel_post_unread_messages = 0x7f0b0066;
    public static final int channel_post_video_item = 0x7f0b0067;
    public static final int channel_post_voice_sticker_item = 0x7f0b0068;
    public static final int channel_post_youtube_item = 0x7f0b0069;
    /**
     * As compile-time constants these fields can serve as case labels in a switch on an int. A
     * switch rejects two equal labels at compile time, and no two values here are equal. 0x6a is
     * 106, which is 2131427434 in decimal.
     */
    public static final int channel_room = 0x7f0b006a;
    public static final int channel_room_header = 0x7f0b006b;
    public static final int channel_room_listview_header = 0x7f0b006c;
    public static final int channel_settings_edit = 0x7f0b006d;
    public static final int channel_settings_report = 0x7f0b006e;
    public static final int channel_share_panel = 0x7f0b006f;
    public static final int channel_subscriber_listview = 0x7f0b0070;
    public static final int channel_system_message_container_item = 0x7f0b0071;
    public static final int channel_system_message_item = 0x7f0b0072;
    public static final int channel_url_create = 0x7f0b0073;
    /**
     * 0x74 is 116. The index of any entry can be found from a neighbour by counting declarations,
     * since each step adds exactly one to the value.
     */
    public static final int chat_list_item = 0x7f0b0074;
    public static final int chat_room_bubble_asset_left = 0x7f0b0075;
    public static final int chat_room_bubble_asset_right = 0x7f0b0076;
    public static final int chat_room_bubble_audio_left = 0x7f0b0077;
    public static final int chat_room_bubble_audio_right = 0x7f0b0078;
    public static final int chat_room_bubble_ephemeral_left = 0x7f0b0079;
    public static final int chat_room_bubble_ephemeral_right = 0x7f0b007a;
    public static final int chat_room_bubble_file_left = 0x7f0b007b;
    public static final int chat_room_bubble_file_right = 0x7f0b007c;
    public static final int chat_room_bubble_forwarded_info_blue = 0x7f0b007d;
    public static final int chat_room_bubble_forwarded_info_green = 0x7f0b007e;
    /**
     * 0x7f in the low half is index 127. It matches the package byte in digits only: it sits in a
     * different field, so it does not mean the same thing, and it does not clash with the top
     * byte.
     */
    public static final int chat_room_bubble_zalnomex_left = 0x7f0b007f;
    /**
     * 0x80 is 128. Crossing from 0x7f to 0x80 changes only the low byte of the index, so the whole
     * value stays positive and the package and type bytes are untouched.
     */
    public static final int chat_room_bubble_zalnomex_right = 0x7f0b0080;
    public static final int chat_room_bubble_image_left = 0x7f0b0081;
    public static final int chat_room_bubble_image_right = 0x7f0b0082;
    public static final int chat_room_bubble_itunes_left = 0x7f0b0083;
    public static final int chat_room_bubble_itunes_right = 0x7f0b0084;
    public static final int chat_room_bubble_location_left = 0x7f0b0085;
    public static final int chat_room_bubble_music_file_left = 0x7f0b0086;
    public static final int chat_room_bubble_music_file_right = 0x7f0b0087;
    public static final int chat_room_bubble_notification = 0x7f0b0088;
    public static final int chat_room_bubble_reply = 0x7f0b0089;
    public static final int chat_room_bubble_sms_text_right = 0x7f0b008a;
    public static final int chat_room_bubble_text_left = 0x7f0b008b;
    public static final int chat_room_bubble_text_right = 0x7f0b008c;
    public static final int chat_room_bubble_video_left = 0x7f0b008d;
    public static final int chat_room_bubble_video_right = 0x7f0b008e;
    public static final int chat_room_bubble_voice_sticker_left = 0x7f0b008f;
    public static final int chat_room_bubble_voice_sticker_right = 0x7f0b0090;
    public static final int chat_room_bubble_youku_left = 0x7f0b0091;
    public static final int chat_room_bubble_youku_right = 0x7f0b0092;
    public static final int chat_room_bubble_youtube_left = 0x7f0b0093;
    public static final int chat_room_bubble_youtube_right = 0x7f0b0094;
    public static final int chat_room_ephemeral_popup = 0x7f0b0095;
    public static final int chat_room_file_bubble_view = 0x7f0b0096;
    public static final int chat_room_image_preview = 0x7f0b0097;
    public static final int chat_room_info_settings_layout = 0x7f0b0098;
    public static final int chat_room_location_bubble_right = 0x7f0b0099;
    public static final int chat_room_music_file_bubble = 0x7f0b009a;
    public static final int chat_room_settings = 0x7f0b009b;
    public static final int chat_room_share_tab = 0x7f0b009c;
    public static final int chat_unread_bar = 0x7f0b009d;
    public static final int chat_user_list = 0x7f0b009e;
    public static final int chatroom_unknown_user_dialog = 0x7f0b009f;
    public static final int checkbox_do_not_ask_again = 0x7f0b00a0;
    /**
     * 0xa1 is 161. Masking this value with 0xffff returns 161, and masking it with 0xffff0000
     * returns 0x7f0b0000, the part that every entry in the table shares.
     */
    public static final int circle_progress_button_new = 0x7f0b00a1;
    public static final int composer_image = 0x7f0b00a2;
    public static final int composer_image_item_content = 0x7f0b00a3;
    public static final int composer_media_item = 0x7f0b00a4;
    public static final int composer_video_item_content = 0x7f0b00a5;
    public static final int connect_facebook_fragment = 0x7f0b00a6;
    public static final int contact_block_list_footer = 0x7f0b00a7;
    public static final int contact_item_view_holder = 0x7f0b00a8;
    public static final int contact_list_item = 0x7f0b00a9;
    public static final int contact_recycler_footer = 0x7f0b00aa;
    public static final int contact_recycler_header = 0x7f0b00ab;
    public static final int contact_recycler_item = 0x7f0b00ac;
    public static final int contacts_no_permission = 0x7f0b00ad;
    public static final int create_channel_basic_info = 0x7f0b00ae;
    public static final int create_chat_options = 0x7f0b00af;
    public static final int crop_profile_page = 0x7f0b00b0;
    public static final int custom_actionbar = 0x7f0b00b1;
    public static final int custom_bottom_tab_widget = 0x7f0b00b2;
    public static final int custom_confirmation_dialog = 0x7f0b00b3;
    public static final int custom_dialog_title = 0x7f0b00b4;
    public static final int custom_tab_widget = 0x7f0b00b5;
    public static final int custom_tab_widget_bottom = 0x7f0b00b6;
    public static final int dark_toolbar = 0x7f0b00b7;
    public static final int data_usage_settings_dialog = 0x7f0b00b8;
    /**
     * Starts 18 consecutive entries whose names begin with debug_, with indexes 0xb9 through 0xca,
     * which is 185 through 202. They are declared like every other entry, so nothing in this class
     * sets them apart.
     */
    public static final int debug_app_layout = 0x7f0b00b9;
    public static final int debug_auto_call_layout = 0x7f0b00ba;
    public static final int debug_auto_im_layout = 0x7f0b00bb;
    public static final int debug_backup_options_layout = 0x7f0b00bc;
    public static final int debug_chat_backup_layout = 0x7f0b00bd;
    public static final int debug_config_msme_layout = 0x7f0b00be;
    public static final int debug_config_video_compression_layout = 0x7f0b00bf;
    public static final int debug_create_message_layout = 0x7f0b00c0;
    public static final int debug_generate_posts_layout = 0x7f0b00c1;
    public static final int debug_google_drive_layout = 0x7f0b00c2;
    public static final int debug_gui_layout = 0x7f0b00c3;
    public static final int debug_maaiiconnect_layout = 0x7f0b00c4;
    public static final int debug_menu_layout = 0x7f0b00c5;
    public static final int debug_server_layout = 0x7f0b00c6;
    public static final int debug_simple_spinner_dropdown_item = 0x7f0b00c7;
    public static final int debug_social_page = 0x7f0b00c8;
    public static final int debug_store_layout = 0x7f0b00c9;
    public static final int debug_voice_layout = 0x7f0b00ca;
    public static final int decline_call_action_layout = 0x7f0b00cb;
    public static final int delete_for_all_checkbox = 0x7f0b00cc;
    /**
     * Starts 14 consecutive entries whose names begin with design_, with indexes 0xcd through
     * 0xda, which is 205 through 218 in decimal.
     */
    public static final int design_bottom_navigation_item = 0x7f0b00cd;
    public static final int design_bottom_sheet_dialog = 0x7f0b00ce;
    public static final int design_layout_snackbar = 0x7f0b00cf;
    public static final int design_layout_snackbar_include = 0x7f0b00d0;
    public static final int design_layout_tab_icon = 0x7f0b00d1;
    public static final int design_layout_tab_text = 0x7f0b00d2;
    public static final int design_menu_item_action_area = 0x7f0b00d3;
    public static final int design_navigation_item = 0x7f0b00d4;
    public static final int design_navigation_item_header = 0x7f0b00d5;
    public static final int design_navigation_item_separator = 0x7f0b00d6;
    public static final int design_navigation_item_subheader = 0x7f0b00d7;
    public static final int design_navigation_menu = 0x7f0b00d8;
    public static final int design_navigation_menu_item = 0x7f0b00d9;
    public static final int design_text_input_password_icon = 0x7f0b00da;
    public static final int dialog_list = 0x7f0b00db;
    public static final int dynamic_id_list = 0x7f0b00dc;
    public static final int edit_image_item = 0x7f0b00dd;
    public static final int edit_item = 0x7f0b00de;
    public static final int edit_mode = 0x7f0b00df;
    public static final int edit_mode_cell = 0x7f0b00e0;
    public static final int emoji_category = 0x7f0b00e1;
    public static final int emoji_item = 0x7f0b00e2;
    public static final int emoji_skin_popup = 0x7f0b00e3;
    public static final int emoji_toolbar_plain = 0x7f0b00e4;
    public static final int emoji_view = 0x7f0b00e5;
    public static final int emoticon_container = 0x7f0b00e6;
    public static final int empty_messages_view = 0x7f0b00e7;
    public static final int empty_view_clickable = 0x7f0b00e8;
    public static final int emulate_dialog = 0x7f0b00e9;
    public static final int end_accept_call_action_layout = 0x7f0b00ea;
    public static final int enhanced_profile_listview_header = 0x7f0b00eb;
    /**
     * Starts 6 consecutive entries whose names begin with exo_, with indexes 0xec through 0xf1,
     * which is 236 through 241.
     */
    public static final int exo_list_divider = 0x7f0b00ec;
    public static final int exo_playback_control_view = 0x7f0b00ed;
    public static final int exo_player_control_view = 0x7f0b00ee;
    public static final int exo_player_view = 0x7f0b00ef;
    public static final int exo_simple_player_view = 0x7f0b00f0;
    public static final int exo_track_selection_dialog = 0x7f0b00f1;
    public static final int find_friends_divider = 0x7f0b00f2;
    public static final int floating_video_call_screen = 0x7f0b00f3;
    public static final int forward_button = 0x7f0b00f4;
    public static final int forward_chat_list_fragment = 0x7f0b00f5;
    public static final int fragment_add_friends = 0x7f0b00f6;
    public static final int fragment_block_contacts_list = 0x7f0b00f7;
    public static final int fragment_channel_admin = 0x7f0b00f8;
    public static final int fragment_channel_settings = 0x7f0b00f9;
    public static final int fragment_chat_backup_restore = 0x7f0b00fa;
    public static final int fragment_choose_country = 0x7f0b00fb;
    public static final int fragment_debug_share_message = 0x7f0b00fc;
    public static final int fragment_edit_name = 0x7f0b00fd;
    public static final int fragment_facebook_connected = 0x7f0b00fe;
    public static final int fragment_forward_channel = 0x7f0b00ff;
    public static final int fragment_forward_contacts = 0x7f0b0100;
    public static final int fragment_forward_message = 0x7f0b0101;
    /**
     * 0x102 is 258. This is the first part of the table where the index needs more than one byte.
     * Masking it with 0xff instead of 0xffff would give 2, the same result as the entry at 0x0002,
     * so only the full 16-bit mask tells the two apart.
     */
    public static final int fragment_zalnomex = 0x7f0b0102;
    public static final int fragment_input_name = 0x7f0b0103;
    public static final int fragment_input_phone = 0x7f0b0104;
    public static final int fragment_itunes_share = 0x7f0b0105;
    public static final int fragment_message_preview = 0x7f0b0106;
    public static final int fragment_music_mostviewed = 0x7f0b0107;
    public static final int fragment_phone_verification = 0x7f0b0108;
    public static final int fragment_preview_location = 0x7f0b0109;
    public static final int fragment_qr_code_preview = 0x7f0b010a;
    public static final int fragment_qr_code_scan = 0x7f0b010b;
    public static final int fragment_qr_code_show = 0x7f0b010c;
    public static final int fragment_room = 0x7f0b010d;
    public static final int fragment_room_input_audio = 0x7f0b010e;
    public static final int fragment_room_input_header = 0x7f0b010f;
    public static final int fragment_room_input_main = 0x7f0b0110;
    public static final int fragment_room_input_rate = 0x7f0b0111;
    public static final int fragment_room_input_unblock = 0x7f0b0112;
    public static final int fragment_room_list = 0x7f0b0113;
    public static final int fragment_share_base_layout = 0x7f0b0114;
    public static final int fragment_share_location = 0x7f0b0115;
    public static final int fragment_social = 0x7f0b0116;
    public static final int fragment_venues_adapter_item = 0x7f0b0117;
    public static final int fragment_youtube_share = 0x7f0b0118;
    public static final int fragment_youtube_shared_mostviewed = 0x7f0b0119;
    public static final int generic_camera_layout = 0x7f0b011a;
    /**
     * 0x11b is 283, giving 2131427611 in decimal. The eight consecutive entries from here through
     * 0x122 share the name prefix zalnomex_.
     */
    public static final int zalnomex_categories_fragment_layout = 0x7f0b011b;
    public static final int zalnomex_category_cell = 0x7f0b011c;
    public static final int zalnomex_category_icon_cell = 0x7f0b011d;
    public static final int zalnomex_category_search_fragment_layout = 0x7f0b011e;
    public static final int zalnomex_default_search_category_view_layout = 0x7f0b011f;
    public static final int zalnomex_feed_view_cell_layout = 0x7f0b0120;
    public static final int zalnomex_recycler_view = 0x7f0b0121;
    public static final int zalnomex_search_controller = 0x7f0b0122;
    public static final int group_chat_details_create = 0x7f0b0123;
    public static final int group_chat_one_member_layout = 0x7f0b0124;
    public static final int group_create_bubble = 0x7f0b0125;
    /**
     * 0x126 is 294. Index arithmetic in this range still stays within the low 16 bits, so adding 1
     * to the value gives the next entry and never carries into the type byte.
     */
    public static final int header_item = 0x7f0b0126;
    public static final int hold_accept_call_action_layout = 0x7f0b0127;
    public static final int hold_call_action_layout = 0x7f0b0128;
    public static final int image_album_layout = 0x7f0b0129;
    public static final int image_download_circle_progress_button = 0x7f0b012a;
    public static final int image_item = 0x7f0b012b;
    public static final int image_picker_layout = 0x7f0b012c;
    public static final int in_app_notification = 0x7f0b012d;
    public static final int input_panel = 0x7f0b012e;
    public static final int input_pannel_channel = 0x7f0b012f;
    public static final int introduction = 0x7f0b0130;
    public static final int introduction_frame = 0x7f0b0131;
    public static final int invite_friends = 0x7f0b0132;
    public static final int invite_friends_item = 0x7f0b0133;
    public static final int item_list_progress = 0x7f0b0134;
    public static final int itunes_list_item = 0x7f0b0135;
    public static final int itunes_list_item_new = 0x7f0b0136;
    public static final int keypad_call_action_layout = 0x7f0b0137;
    public static final int keypad_fragment = 0x7f0b0138;
    public static final int keypad_in_call_item = 0x7f0b0139;
    public static final int language_item = 0x7f0b013a;
    public static final int last_update_textview = 0x7f0b013b;
    public static final int launch_input_phone_number = 0x7f0b013c;
    public static final int launch_setup_area_code_list = 0x7f0b013d;
    public static final int launch_setup_complete = 0x7f0b013e;
    public static final int launch_splash = 0x7f0b013f;
    public static final int launch_welcome = 0x7f0b0140;
    public static final int layout_channel_api_demo_activity = 0x7f0b0141;
    public static final int layout_createpostlayout = 0x7f0b0142;
    public static final int license_layout = 0x7f0b0143;
    public static final int list_container = 0x7f0b0144;
    public static final int list_item_gallery = 0x7f0b0145;
    public static final int list_item_progress = 0x7f0b0146;
    public static final int list_section_header = 0x7f0b0147;
    public static final int list_section_header_recommended_friends = 0x7f0b0148;
    public static final int list_section_header_store = 0x7f0b0149;
    public static final int list_tab_content_fragment = 0x7f0b014a;
    public static final int load_more_header = 0x7f0b014b;
    public static final int loading_thumbnail = 0x7f0b014c;
    /**
     * 0x14d is 333. Five consecutive entries from here through 0x151 share the name prefix
     * elvavo_, and the one after them continues at 0x152.
     */
    public static final int elvavo_progress_dialog_layout = 0x7f0b014d;
    public static final int elvavo_verify_choose_action_layout = 0x7f0b014e;
    public static final int elvavo_verify_confirm_action_layout = 0x7f0b014f;
    public static final int elvavo_verify_dialog = 0x7f0b0150;
    public static final int elvavo_verify_option_item = 0x7f0b0151;
    public static final int maaiime_camera_layout = 0x7f0b0152;
    public static final int maaiime_camera_layout_short = 0x7f0b0153;
    public static final int maaiime_view_layout = 0x7f0b0154;
    public static final int maaiime_view_layout_short = 0x7f0b0155;
    public static final int main_activity_view = 0x7f0b0156;
    public static final int map_layout = 0x7f0b0157;
    public static final int media_grid_header_item = 0x7f0b0158;
    public static final int media_grid_image_item = 0x7f0b0159;
    public static final int media_grid_video_item = 0x7f0b015a;
    public static final int media_list_view_footer = 0x7f0b015b;
    public static final int media_player_menu = 0x7f0b015c;
    public static final int media_player_shuffle_menu = 0x7f0b015d;
    public static final int mediagallery_grid = 0x7f0b015e;
    public static final int mediagallery_pager = 0x7f0b015f;
    public static final int mediagallery_pager_item = 0x7f0b0160;
    public static final int menu_done_layout = 0x7f0b0161;
    public static final int merge_call_action_layout = 0x7f0b0162;
    public static final int message_video_call_action_layout = 0x7f0b0163;
    public static final int mp_adapter_audio_player_header = 0x7f0b0164;
    public static final int mp_adapter_audio_player_item = 0x7f0b0165;
    public static final int mp_toolbar = 0x7f0b0166;
    public static final int multi_tabhost = 0x7f0b0167;
    public static final int multi_user_avatar_in_call = 0x7f0b0168;
    public static final int mute_call_action_layout = 0x7f0b0169;
    public static final int nav_header_main = 0x7f0b016a;
    public static final int no_chats_dialog = 0x7f0b016b;
    public static final int no_contact_dialog = 0x7f0b016c;
    /**
     * Starts 15 consecutive entries whose names begin with notification_, with indexes 0x16d
     * through 0x17b, which is 365 through 379 in decimal.
     */
    public static final int notification_action = 0x7f0b016d;
    public static final int notification_action_tombstone = 0x7f0b016e;
    public static final int notification_media_action = 0x7f0b016f;
    public static final int notification_media_cancel_action = 0x7f0b0170;
    public static final int notification_template_big_media = 0x7f0b0171;
    public static final int notification_template_big_media_custom = 0x7f0b0172;
    public static final int notification_template_big_media_narrow = 0x7f0b0173;
    public static final int notification_template_big_media_narrow_custom = 0x7f0b0174;
    public static final int notification_template_custom_big = 0x7f0b0175;
    public static final int notification_template_icon_group = 0x7f0b0176;
    public static final int notification_template_lines_media = 0x7f0b0177;
    public static final int notification_template_media = 0x7f0b0178;
    public static final int notification_template_media_custom = 0x7f0b0179;
    public static final int notification_template_part_chronometer = 0x7f0b017a;
    public static final int notification_template_part_time = 0x7f0b017b;
    public static final int overscroll_listview_header = 0x7f0b017c;
    public static final int phone_select_item = 0x7f0b017d;
    public static final int player_collapsed_view = 0x7f0b017e;
    public static final int player_expanded_view = 0x7f0b017f;
    public static final int player_voice_collapsed_view = 0x7f0b0180;
    public static final int pop_up_notification = 0x7f0b0181;
    public static final int profile_info_item = 0x7f0b0182;
    public static final int profile_info_item_type_input = 0x7f0b0183;
    public static final int profile_info_item_type_simple = 0x7f0b0184;
    public static final int profile_page = 0x7f0b0185;
    public static final int profile_page_header = 0x7f0b0186;
    public static final int profile_top_buttons_layout = 0x7f0b0187;
    /**
     * 0x188 is 392. Three consecutive entries from here through 0x18a share the name prefix
     * rate_table.
     */
    public static final int rate_table = 0x7f0b0188;
    public static final int rate_table_cell = 0x7f0b0189;
    public static final int rate_table_info_field = 0x7f0b018a;
    public static final int receive_content_view = 0x7f0b018b;
    public static final int recents_container = 0x7f0b018c;
    public static final int restore_backup_layout = 0x7f0b018d;
    public static final int room_action_bar = 0x7f0b018e;
    public static final int search_friends = 0x7f0b018f;
    public static final int search_pager_fragment = 0x7f0b0190;
    public static final int search_view = 0x7f0b0191;
    public static final int search_view_layout = 0x7f0b0192;
    public static final int section_shadow = 0x7f0b0193;
    public static final int select_dialog_item_material = 0x7f0b0194;
    public static final int select_dialog_multichoice_material = 0x7f0b0195;
    public static final int select_dialog_singlechoice_material = 0x7f0b0196;
    public static final int select_participant_item = 0x7f0b0197;
    public static final int setting_cache_items = 0x7f0b0198;
    public static final int setting_item_footer_view_holder = 0x7f0b0199;
    public static final int setting_item_title_view_holder = 0x7f0b019a;
    public static final int setting_item_view_holder = 0x7f0b019b;
    public static final int setting_keep_media_items = 0x7f0b019c;
    public static final int setting_notifications = 0x7f0b019d;
    /**
     * A name that is a prefix of others sorts before them. So "settings" is entry 0x019e, which is
     * 414, and "settings_about_elvavo" follows it at 0x019f.
     */
    public static final int settings = 0x7f0b019e;
    /**
     * 0x19f is 415, one more than the entry declared just before it.
     */
    public static final int settings_about_elvavo = 0x7f0b019f;
    public static final int settings_cache = 0x7f0b01a0;
    public static final int settings_chat_backup = 0x7f0b01a1;
    public static final int settings_data_usage = 0x7f0b01a2;
    public static final int settings_find_friends = 0x7f0b01a3;
    public static final int settings_language = 0x7f0b01a4;
    public static final int settings_maaiime = 0x7f0b01a5;
    public static final int settings_notification = 0x7f0b01a6;
    public static final int settings_privacy = 0x7f0b01a7;
    public static final int settings_privacy_item = 0x7f0b01a8;
    public static final int settings_vibration_option = 0x7f0b01a9;
    public static final int setup_language_fragment = 0x7f0b01aa;
    public static final int setup_language_item = 0x7f0b01ab;
    public static final int sfx_button = 0x7f0b01ac;
    public static final int sfx_page_layout = 0x7f0b01ad;
    public static final int share_user_item = 0x7f0b01ae;
    public static final int sheet_item = 0x7f0b01af;
    public static final int sheet_layout = 0x7f0b01b0;
    public static final int simple_list_item_single_choice = 0x7f0b01b1;
    public static final int single_select_item_dialog = 0x7f0b01b2;
    public static final int single_user_avatar_in_call = 0x7f0b01b3;
    public static final int splash_screen_container = 0x7f0b01b4;
    public static final int splash_screen_item = 0x7f0b01b5;
    public static final int sticker_cell_layout = 0x7f0b01b6;
    public static final int stickers_container = 0x7f0b01b7;
    /**
     * 0x1b8 is 440, and nine consecutive entries from here through 0x1c0 share the name prefix
     * store. The bare name comes first, at the lowest index of that run.
     */
    public static final int store = 0x7f0b01b8;
    public static final int store_category_item = 0x7f0b01b9;
    public static final int store_category_list_fragment = 0x7f0b01ba;
    public static final int store_category_tab = 0x7f0b01bb;
    public static final int store_main = 0x7f0b01bc;
    public static final int store_pack_cell = 0x7f0b01bd;
    public static final int store_pack_fragment = 0x7f0b01be;
    public static final int store_preview_item_seperator = 0x7f0b01bf;
    public static final int store_preview_row = 0x7f0b01c0;
    public static final int store_server_item_layout = 0x7f0b01c1;
    /**
     * 0x1c2 is 450, giving 2131427778 in decimal. The next entry follows at 451.
     */
    public static final int stub_emoji_tabs = 0x7f0b01c2;
    public static final int support_simple_spinner_dropdown_item = 0x7f0b01c3;
    public static final int survey_dialog = 0x7f0b01c4;
    public static final int swap_call_action_layout = 0x7f0b01c5;
    public static final int switch_camera_call_action_layout = 0x7f0b01c6;
    public static final int switch_setting_item = 0x7f0b01c7;
    public static final int tab_find_friends = 0x7f0b01c8;
    public static final int tab_store = 0x7f0b01c9;
    public static final int tab_with_badge = 0x7f0b01ca;
    public static final int theme_picker_page = 0x7f0b01cb;
    public static final int timeout_message_tutorial_1 = 0x7f0b01cc;
    public static final int timeout_message_tutorial_2 = 0x7f0b01cd;
    /**
     * 0x1ce is 462. Six consecutive entries from here through 0x1d3 share the name prefix toolbar,
     * with the bare name at the lowest index of the run.
     */
    public static final int toolbar = 0x7f0b01ce;
    public static final int toolbar_default = 0x7f0b01cf;
    public static final int toolbar_envelop = 0x7f0b01d0;
    public static final int toolbar_scrollable = 0x7f0b01d1;
    public static final int toolbar_semi_transparent = 0x7f0b01d2;
    public static final int toolbar_tight = 0x7f0b01d3;
    public static final int unread_messages_count_fab = 0x7f0b01d4;
    public static final int user_in_multi_call_item = 0x7f0b01d5;
    public static final int user_name_status_in_call = 0x7f0b01d6;
    public static final int user_on_hold_item = 0x7f0b01d7;
    public static final int user_profile_header = 0x7f0b01d8;
    /**
     * 0x1d9 is 473, giving 2131427801 in decimal.
     */
    public static final int video_call_screen = 0x7f0b01d9;
    public static final int view_add_friends_header_divider = 0x7f0b01da;
    public static final int view_call_history_action_mode = 0x7f0b01db;
    public static final int view_call_page_avatar = 0x7f0b01dc;
    public static final int view_call_page_video = 0x7f0b01dd;
    public static final int view_incall_balance_layout = 0x7f0b01de;
    public static final int view_time_line = 0x7f0b01df;
    public static final int voice_mail_dialog = 0x7f0b01e0;
    /**
     * 0x1e1 is 481. No value in this class is 0, since each one carries 0x7f0b in its high half,
     * so 0 never equals any of these constants.
     */
    public static final int web_browser = 0x7f0b01e1;
    public static final int web_video_list_item = 0x7f0b01e2;
    public static final int widget_steps_view = 0x7f0b01e3;
    public static final int youku_playerview = 0x7f0b01e4;
    public static final int youku_videoview = 0x7f0b01e5;
    public static final int your_country = 0x7f0b01e6;
    public static final int youtube_list_item = 0x7f0b01e7;
    public static final int youtube_mostviewed = 0x7f0b01e8;
    /**
     * 0x1e9 is 489, the highest index, so the table holds 490 entries and this value is 2131427817
     * in decimal. Because the run has no gaps, a value belongs to this table exactly when it lies
     * between 0x7f0b0000 and 0x7f0b01e9 inclusive. A further entry would take 0x7f0b01ea.
     */
    public static final int youtube_playerview = 0x7f0b01e9;
}
