/*
 * Holds a flat table of named int ids, one public static field per name, with no methods and no
 * logic of its own. Callers read a field through the class name, such as
 * DrawableIds.abc_vector_test, and pass the int on. The values are hex literals that all begin
 * 0x7f08 and rise as the list goes down in name order, with gaps where no field holds the numbers
 * in between. None of the fields is final, so a read in another class loads the field at run time
 * instead of using a constant copied into that class. Any code may also reassign a field, and
 * every later reader then sees the new value.
 */
package app.res;

/**
 * Being abstract, the class cannot be created with new. It declares no constructor, so the
 * implicit one only lets a subclass be created. Nothing here needs an instance, because every
 * member is static and read through the class name. The fields get their values when the class is
 * first initialized, which happens on the first read of any one of them, so no setup call is
 * needed before use.
 */
public abstract class DrawableIds {
    /**
     * First and lowest value in the table. 0x7f080028 is 2131230760 in decimal: 0x7f000000 is
     * 2130706432, plus 0x80000 (524288), plus 0x28 (40). The leading hex digit 7 keeps the sign
     * bit clear, so this value and every later one is a positive int. The field is not final, so
     * it cannot be a case label in a switch, which needs a constant expression; branch with
     * if/else or a map keyed by the int instead.
     */
    public static int abc_ab_share_pack_mtrl_alpha = 0x7f080028;
    public static int abc_action_bar_item_background_material = 0x7f080029;
    public static int abc_btn_borderless_material = 0x7f08002a;
    public static int abc_btn_check_material = 0x7f08002b;
    public static int abc_btn_check_material_anim = 0x7f08002c;
    /**
     * These _mtrl_000 and _mtrl_015 entries take the adjacent values 0x7f08002d and 0x7f08002e.
     * The digits in the names belong to the names only and play no part in the values, so nothing
     * can be derived from them.
     */
    public static int abc_btn_check_to_on_mtrl_000 = 0x7f08002d;
    public static int abc_btn_check_to_on_mtrl_015 = 0x7f08002e;
    public static int abc_btn_colored_material = 0x7f08002f;
    public static int abc_btn_default_mtrl_shape = 0x7f080030;
    public static int abc_btn_radio_material = 0x7f080031;
    public static int abc_btn_radio_material_anim = 0x7f080032;
    public static int abc_btn_radio_to_on_mtrl_000 = 0x7f080033;
    public static int abc_btn_radio_to_on_mtrl_015 = 0x7f080034;
    public static int abc_btn_switch_to_on_mtrl_00001 = 0x7f080035;
    public static int abc_btn_switch_to_on_mtrl_00012 = 0x7f080036;
    public static int abc_cab_background_internal_bg = 0x7f080037;
    public static int abc_cab_background_top_material = 0x7f080038;
    public static int abc_cab_background_top_mtrl_alpha = 0x7f080039;
    public static int abc_control_background_material = 0x7f08003a;
    public static int abc_dialog_material_background = 0x7f08003b;
    public static int abc_edit_text_material = 0x7f08003c;
    public static int abc_ic_ab_back_material = 0x7f08003d;
    public static int abc_ic_arrow_drop_right_black_24dp = 0x7f08003e;
    public static int abc_ic_clear_material = 0x7f08003f;
    public static int abc_ic_commit_search_api_mtrl_alpha = 0x7f080040;
    public static int abc_ic_go_search_api_material = 0x7f080041;
    public static int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080042;
    public static int abc_ic_menu_cut_mtrl_alpha = 0x7f080043;
    public static int abc_ic_menu_overflow_material = 0x7f080044;
    public static int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080045;
    public static int abc_ic_menu_selectall_mtrl_alpha = 0x7f080046;
    public static int abc_ic_menu_share_mtrl_alpha = 0x7f080047;
    public static int abc_ic_search_api_material = 0x7f080048;
    public static int abc_ic_voice_search_api_material = 0x7f080049;
    public static int abc_item_background_holo_dark = 0x7f08004a;
    public static int abc_item_background_holo_light = 0x7f08004b;
    public static int abc_list_divider_material = 0x7f08004c;
    public static int abc_list_divider_mtrl_alpha = 0x7f08004d;
    public static int abc_list_focused_holo = 0x7f08004e;
    public static int abc_list_longpressed_holo = 0x7f08004f;
    public static int abc_list_pressed_holo_dark = 0x7f080050;
    public static int abc_list_pressed_holo_light = 0x7f080051;
    public static int abc_list_selector_background_transition_holo_dark = 0x7f080052;
    public static int abc_list_selector_background_transition_holo_light = 0x7f080053;
    public static int abc_list_selector_disabled_holo_dark = 0x7f080054;
    public static int abc_list_selector_disabled_holo_light = 0x7f080055;
    public static int abc_list_selector_holo_dark = 0x7f080056;
    public static int abc_list_selector_holo_light = 0x7f080057;
    public static int abc_menu_hardkey_panel_mtrl_mult = 0x7f080058;
    public static int abc_popup_background_mtrl_mult = 0x7f080059;
    public static int abc_ratingbar_indicator_material = 0x7f08005a;
    public static int abc_ratingbar_material = 0x7f08005b;
    public static int abc_ratingbar_small_material = 0x7f08005c;
    public static int abc_scrubber_control_off_mtrl_alpha = 0x7f08005d;
    public static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f08005e;
    public static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f08005f;
    public static int abc_scrubber_primary_mtrl_alpha = 0x7f080060;
    public static int abc_scrubber_track_mtrl_alpha = 0x7f080061;
    public static int abc_seekbar_thumb_material = 0x7f080062;
    public static int abc_seekbar_tick_mark_material = 0x7f080063;
    public static int abc_seekbar_track_material = 0x7f080064;
    public static int abc_spinner_mtrl_am_alpha = 0x7f080065;
    public static int abc_spinner_textfield_background_material = 0x7f080066;
    public static int abc_star_black_48dp = 0x7f080067;
    public static int abc_star_half_black_48dp = 0x7f080068;
    public static int abc_switch_thumb_material = 0x7f080069;
    public static int abc_switch_track_mtrl_alpha = 0x7f08006a;
    public static int abc_tab_indicator_material = 0x7f08006b;
    public static int abc_tab_indicator_mtrl_alpha = 0x7f08006c;
    public static int abc_text_cursor_material = 0x7f08006d;
    public static int abc_text_select_handle_left_mtrl = 0x7f08006e;
    public static int abc_text_select_handle_middle_mtrl = 0x7f08006f;
    public static int abc_text_select_handle_right_mtrl = 0x7f080070;
    public static int abc_textfield_activated_mtrl_alpha = 0x7f080071;
    public static int abc_textfield_default_mtrl_alpha = 0x7f080072;
    public static int abc_textfield_search_activated_mtrl_alpha = 0x7f080073;
    public static int abc_textfield_search_default_mtrl_alpha = 0x7f080074;
    public static int abc_textfield_search_material = 0x7f080075;
    /**
     * Ends an unbroken run that starts with the first field. Every value from 0x7f080028 up to
     * this 0x7f080076 is held by exactly one field: 0x76 minus 0x28 is 78, so the run holds 79
     * fields.
     */
    public static int abc_vector_test = 0x7f080076;
    /**
     * The values jump here from 0x7f080076 to 0x7f08007a, so no field holds 0x7f080077 through
     * 0x7f080079. Code that steps through ids by adding one would reach numbers that have no name
     * in this class.
     */
    public static int avd_hide_password = 0x7f08007a;
    public static int avd_show_password = 0x7f08007b;
    public static int btn_checkbox_checked_mtrl = 0x7f08007c;
    public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f08007d;
    public static int btn_checkbox_unchecked_mtrl = 0x7f08007e;
    public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f08007f;
    public static int btn_radio_off_mtrl = 0x7f080080;
    public static int btn_radio_off_to_on_mtrl_animation = 0x7f080081;
    public static int btn_radio_on_mtrl = 0x7f080082;
    public static int btn_radio_on_to_off_mtrl_animation = 0x7f080083;
    /**
     * The fields prefixed cast_ take one contiguous block, from 0x7f080084 to 0x7f0800bb. 0xbb
     * minus 0x84 is 55, so the block holds 56 fields with no value skipped.
     */
    public static int cast_abc_scrubber_control_off_mtrl_alpha = 0x7f080084;
    public static int cast_abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080085;
    public static int cast_abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080086;
    public static int cast_abc_scrubber_primary_mtrl_alpha = 0x7f080087;
    public static int cast_album_art_placeholder = 0x7f080088;
    public static int cast_album_art_placeholder_large = 0x7f080089;
    public static int cast_expanded_controller_actionbar_bg_gradient_light = 0x7f08008a;
    public static int cast_expanded_controller_bg_gradient_light = 0x7f08008b;
    public static int cast_expanded_controller_live_indicator_drawable = 0x7f08008c;
    public static int cast_expanded_controller_seekbar_thumb = 0x7f08008d;
    public static int cast_expanded_controller_seekbar_track = 0x7f08008e;
    public static int cast_ic_expanded_controller_closed_caption = 0x7f08008f;
    public static int cast_ic_expanded_controller_forward30 = 0x7f080090;
    public static int cast_ic_expanded_controller_mute = 0x7f080091;
    public static int cast_ic_expanded_controller_pause = 0x7f080092;
    public static int cast_ic_expanded_controller_play = 0x7f080093;
    public static int cast_ic_expanded_controller_rewind30 = 0x7f080094;
    public static int cast_ic_expanded_controller_skip_next = 0x7f080095;
    public static int cast_ic_expanded_controller_skip_previous = 0x7f080096;
    public static int cast_ic_expanded_controller_stop = 0x7f080097;
    public static int cast_ic_mini_controller_closed_caption = 0x7f080098;
    public static int cast_ic_mini_controller_forward30 = 0x7f080099;
    public static int cast_ic_mini_controller_mute = 0x7f08009a;
    public static int cast_ic_mini_controller_pause = 0x7f08009b;
    public static int cast_ic_mini_controller_pause_large = 0x7f08009c;
    public static int cast_ic_mini_controller_play = 0x7f08009d;
    public static int cast_ic_mini_controller_play_large = 0x7f08009e;
    public static int cast_ic_mini_controller_rewind30 = 0x7f08009f;
    public static int cast_ic_mini_controller_skip_next = 0x7f0800a0;
    public static int cast_ic_mini_controller_skip_prev = 0x7f0800a1;
    public static int cast_ic_mini_controller_stop = 0x7f0800a2;
    public static int cast_ic_mini_controller_stop_large = 0x7f0800a3;
    /**
     * The three numbered entries sit at 0x7f0800a4, 0x7f0800a5 and 0x7f0800a6. Adding a digit 0 to
     * 2 to cast_ic_notification_0 gives the matching field only while these three stay adjacent,
     * and the next field, _connecting, follows at 0x7f0800a7.
     */
    public static int cast_ic_notification_0 = 0x7f0800a4;
    public static int cast_ic_notification_1 = 0x7f0800a5;
    public static int cast_ic_notification_2 = 0x7f0800a6;
    public static int cast_ic_notification_connecting = 0x7f0800a7;
    public static int cast_ic_notification_disconnect = 0x7f0800a8;
    public static int cast_ic_notification_forward = 0x7f0800a9;
    public static int cast_ic_notification_forward10 = 0x7f0800aa;
    public static int cast_ic_notification_forward30 = 0x7f0800ab;
    public static int cast_ic_notification_on = 0x7f0800ac;
    public static int cast_ic_notification_pause = 0x7f0800ad;
    public static int cast_ic_notification_play = 0x7f0800ae;
    public static int cast_ic_notification_rewind = 0x7f0800af;
    public static int cast_ic_notification_rewind10 = 0x7f0800b0;
    public static int cast_ic_notification_rewind30 = 0x7f0800b1;
    public static int cast_ic_notification_skip_next = 0x7f0800b2;
    public static int cast_ic_notification_skip_prev = 0x7f0800b3;
    public static int cast_ic_notification_small_icon = 0x7f0800b4;
    public static int cast_ic_notification_stop_live_stream = 0x7f0800b5;
    public static int cast_ic_stop_circle_filled_grey600 = 0x7f0800b6;
    public static int cast_ic_stop_circle_filled_white = 0x7f0800b7;
    public static int cast_mini_controller_gradient_light = 0x7f0800b8;
    public static int cast_mini_controller_progress_drawable = 0x7f0800b9;
    public static int cast_skip_ad_label_border = 0x7f0800ba;
    public static int cast_tooltip_background = 0x7f0800bb;
    /**
     * The values jump from 0x7f0800bb to 0x7f0800d3, leaving 23 numbers (0x7f0800bc to 0x7f0800d2)
     * that no field holds. From here a run of 19 consecutive values follows, 0x7f0800d3 to
     * 0x7f0800e5.
     */
    public static int common_full_open_on_phone = 0x7f0800d3;
    public static int common_google_signin_btn_icon_dark = 0x7f0800d4;
    public static int common_google_signin_btn_icon_dark_focused = 0x7f0800d5;
    public static int common_google_signin_btn_icon_dark_normal = 0x7f0800d6;
    public static int common_google_signin_btn_icon_dark_normal_background = 0x7f0800d7;
    public static int common_google_signin_btn_icon_disabled = 0x7f0800d8;
    public static int common_google_signin_btn_icon_light = 0x7f0800d9;
    public static int common_google_signin_btn_icon_light_focused = 0x7f0800da;
    public static int common_google_signin_btn_icon_light_normal = 0x7f0800db;
    public static int common_google_signin_btn_icon_light_normal_background = 0x7f0800dc;
    public static int common_google_signin_btn_text_dark = 0x7f0800dd;
    public static int common_google_signin_btn_text_dark_focused = 0x7f0800de;
    public static int common_google_signin_btn_text_dark_normal = 0x7f0800df;
    public static int common_google_signin_btn_text_dark_normal_background = 0x7f0800e0;
    public static int common_google_signin_btn_text_disabled = 0x7f0800e1;
    public static int common_google_signin_btn_text_light = 0x7f0800e2;
    public static int common_google_signin_btn_text_light_focused = 0x7f0800e3;
    public static int common_google_signin_btn_text_light_normal = 0x7f0800e4;
    public static int common_google_signin_btn_text_light_normal_background = 0x7f0800e5;
    /**
     * The values jump from 0x7f0800e5 to 0x7f0800e8, so no field holds 0x7f0800e6 or 0x7f0800e7.
     */
    public static int design_fab_background = 0x7f0800e8;
    public static int design_ic_visibility = 0x7f0800e9;
    public static int design_ic_visibility_off = 0x7f0800ea;
    public static int design_password_eye = 0x7f0800eb;
    public static int design_snackbar_background = 0x7f0800ec;
    public static int error_message_icon = 0x7f0800ed;
    /**
     * This is the widest gap in the table. The values jump from 0x7f0800ed to 0x7f080143: 0x143
     * minus 0xed is 86, so 85 numbers go unheld.
     */
    public static int googleg_disabled_color_18 = 0x7f080143;
    public static int googleg_standard_color_18 = 0x7f080144;
    /**
     * The values jump from 0x7f080144 to 0x7f080147, so no field holds 0x7f080145 or 0x7f080146.
     */
    public static int ic_arrow_down_24dp = 0x7f080147;
    public static int ic_audiotrack_dark = 0x7f080148;
    public static int ic_audiotrack_light = 0x7f080149;
    public static int ic_call_answer = 0x7f08014a;
    public static int ic_call_answer_low = 0x7f08014b;
    public static int ic_call_answer_video = 0x7f08014c;
    public static int ic_call_answer_video_low = 0x7f08014d;
    public static int ic_call_decline = 0x7f08014e;
    public static int ic_call_decline_low = 0x7f08014f;
    public static int ic_checked_checkbox = 0x7f080150;
    /**
     * The values jump from 0x7f080150 to 0x7f080154, so no field holds 0x7f080151 to 0x7f080153.
     */
    public static int ic_dialog_close_dark = 0x7f080154;
    public static int ic_dialog_close_light = 0x7f080155;
    /**
     * One number, 0x7f080156, is skipped before this block. The sixteen frames _00 to _15 are
     * consecutive, so each value is 0x7f080157 plus the frame number. For example, _10 is
     * 0x7f080157 + 10 = 0x7f080161, which matches the field below. Any field in the block that is
     * reassigned breaks this sum for that frame only.
     */
    public static int ic_group_collapse_00 = 0x7f080157;
    public static int ic_group_collapse_01 = 0x7f080158;
    public static int ic_group_collapse_02 = 0x7f080159;
    public static int ic_group_collapse_03 = 0x7f08015a;
    public static int ic_group_collapse_04 = 0x7f08015b;
    public static int ic_group_collapse_05 = 0x7f08015c;
    public static int ic_group_collapse_06 = 0x7f08015d;
    public static int ic_group_collapse_07 = 0x7f08015e;
    public static int ic_group_collapse_08 = 0x7f08015f;
    public static int ic_group_collapse_09 = 0x7f080160;
    public static int ic_group_collapse_10 = 0x7f080161;
    public static int ic_group_collapse_11 = 0x7f080162;
    public static int ic_group_collapse_12 = 0x7f080163;
    public static int ic_group_collapse_13 = 0x7f080164;
    public static int ic_group_collapse_14 = 0x7f080165;
    public static int ic_group_collapse_15 = 0x7f080166;
    /**
     * The expand frames follow straight after collapse_15, so _00 is 0x7f080166 + 1 = 0x7f080167.
     * Each value is 0x7f080167 plus the frame number, and _15 comes to 0x7f080176.
     */
    public static int ic_group_expand_00 = 0x7f080167;
    public static int ic_group_expand_01 = 0x7f080168;
    public static int ic_group_expand_02 = 0x7f080169;
    public static int ic_group_expand_03 = 0x7f08016a;
    public static int ic_group_expand_04 = 0x7f08016b;
    public static int ic_group_expand_05 = 0x7f08016c;
    public static int ic_group_expand_06 = 0x7f08016d;
    public static int ic_group_expand_07 = 0x7f08016e;
    public static int ic_group_expand_08 = 0x7f08016f;
    public static int ic_group_expand_09 = 0x7f080170;
    public static int ic_group_expand_10 = 0x7f080171;
    public static int ic_group_expand_11 = 0x7f080172;
    public static int ic_group_expand_12 = 0x7f080173;
    public static int ic_group_expand_13 = 0x7f080174;
    public static int ic_group_expand_14 = 0x7f080175;
    public static int ic_group_expand_15 = 0x7f080176;
    /**
     * The values jump from 0x7f080176 to 0x7f08017c, so no field holds 0x7f080177 to 0x7f08017b,
     * five numbers. In the three pairs that follow, the _light value of each name is its _dark
     * value plus one.
     */
    public static int ic_media_pause_dark = 0x7f08017c;
    public static int ic_media_pause_light = 0x7f08017d;
    public static int ic_media_play_dark = 0x7f08017e;
    public static int ic_media_play_light = 0x7f08017f;
    public static int ic_media_stop_dark = 0x7f080180;
    public static int ic_media_stop_light = 0x7f080181;
    /**
     * Frames _00 to _30 alternate dark and light, so a frame's dark value is 0x7f080182 + 2 ×
     * frame and its light value is one more. For frame 30, 0x182 + 60 (0x3c) gives 0x7f0801be for
     * dark and 0x7f0801bf for light. That is 31 frames and 62 fields, with no number skipped.
     */
    public static int ic_mr_button_connected_00_dark = 0x7f080182;
    public static int ic_mr_button_connected_00_light = 0x7f080183;
    public static int ic_mr_button_connected_01_dark = 0x7f080184;
    public static int ic_mr_button_connected_01_light = 0x7f080185;
    public static int ic_mr_button_connected_02_dark = 0x7f080186;
    public static int ic_mr_button_connected_02_light = 0x7f080187;
    public static int ic_mr_button_connected_03_dark = 0x7f080188;
    public static int ic_mr_button_connected_03_light = 0x7f080189;
    public static int ic_mr_button_connected_04_dark = 0x7f08018a;
    public static int ic_mr_button_connected_04_light = 0x7f08018b;
    public static int ic_mr_button_connected_05_dark = 0x7f08018c;
    public static int ic_mr_button_connected_05_light = 0x7f08018d;
    public static int ic_mr_button_connected_06_dark = 0x7f08018e;
    public static int ic_mr_button_connected_06_light = 0x7f08018f;
    public static int ic_mr_button_connected_07_dark = 0x7f080190;
    public static int ic_mr_button_connected_07_light = 0x7f080191;
    public static int ic_mr_button_connected_08_dark = 0x7f080192;
    public static int ic_mr_button_connected_08_light = 0x7f080193;
    public static int ic_mr_button_connected_09_dark = 0x7f080194;
    public static int ic_mr_button_connected_09_light = 0x7f080195;
    public static int ic_mr_button_connected_10_dark = 0x7f080196;
    public static int ic_mr_button_connected_10_light = 0x7f080197;
    public static int ic_mr_button_connected_11_dark = 0x7f080198;
    public static int ic_mr_button_connected_11_light = 0x7f080199;
    public static int ic_mr_button_connected_12_dark = 0x7f08019a;
    public static int ic_mr_button_connected_12_light = 0x7f08019b;
    public static int ic_mr_button_connected_13_dark = 0x7f08019c;
    public static int ic_mr_button_connected_13_light = 0x7f08019d;
    public static int ic_mr_button_connected_14_dark = 0x7f08019e;
    public static int ic_mr_button_connected_14_light = 0x7f08019f;
    public static int ic_mr_button_connected_15_dark = 0x7f0801a0;
    public static int ic_mr_button_connected_15_light = 0x7f0801a1;
    public static int ic_mr_button_connected_16_dark = 0x7f0801a2;
    public static int ic_mr_button_connected_16_light = 0x7f0801a3;
    public static int ic_mr_button_connected_17_dark = 0x7f0801a4;
    public static int ic_mr_button_connected_17_light = 0x7f0801a5;
    public static int ic_mr_button_connected_18_dark = 0x7f0801a6;
    public static int ic_mr_button_connected_18_light = 0x7f0801a7;
    public static int ic_mr_button_connected_19_dark = 0x7f0801a8;
    public static int ic_mr_button_connected_19_light = 0x7f0801a9;
    public static int ic_mr_button_connected_20_dark = 0x7f0801aa;
    public static int ic_mr_button_connected_20_light = 0x7f0801ab;
    public static int ic_mr_button_connected_21_dark = 0x7f0801ac;
    public static int ic_mr_button_connected_21_light = 0x7f0801ad;
    public static int ic_mr_button_connected_22_dark = 0x7f0801ae;
    public static int ic_mr_button_connected_22_light = 0x7f0801af;
    public static int ic_mr_button_connected_23_dark = 0x7f0801b0;
    public static int ic_mr_button_connected_23_light = 0x7f0801b1;
    public static int ic_mr_button_connected_24_dark = 0x7f0801b2;
    public static int ic_mr_button_connected_24_light = 0x7f0801b3;
    public static int ic_mr_button_connected_25_dark = 0x7f0801b4;
    public static int ic_mr_button_connected_25_light = 0x7f0801b5;
    public static int ic_mr_button_connected_26_dark = 0x7f0801b6;
    public static int ic_mr_button_connected_26_light = 0x7f0801b7;
    public static int ic_mr_button_connected_27_dark = 0x7f0801b8;
    public static int ic_mr_button_connected_27_light = 0x7f0801b9;
    public static int ic_mr_button_connected_28_dark = 0x7f0801ba;
    public static int ic_mr_button_connected_28_light = 0x7f0801bb;
    public static int ic_mr_button_connected_29_dark = 0x7f0801bc;
    public static int ic_mr_button_connected_29_light = 0x7f0801bd;
    public static int ic_mr_button_connected_30_dark = 0x7f0801be;
    public static int ic_mr_button_connected_30_light = 0x7f0801bf;
    /**
     * The connecting frames continue the same alternation directly after connected_30_light. Dark
     * is 0x7f0801c0 + 2 × frame. For frame 7, 0x1c0 + 14 gives 0x7f0801ce, and the light value is
     * 0x7f0801cf.
     */
    public static int ic_mr_button_connecting_00_dark = 0x7f0801c0;
    public static int ic_mr_button_connecting_00_light = 0x7f0801c1;
    public static int ic_mr_button_connecting_01_dark = 0x7f0801c2;
    public static int ic_mr_button_connecting_01_light = 0x7f0801c3;
    public static int ic_mr_button_connecting_02_dark = 0x7f0801c4;
    public static int ic_mr_button_connecting_02_light = 0x7f0801c5;
    public static int ic_mr_button_connecting_03_dark = 0x7f0801c6;
    public static int ic_mr_button_connecting_03_light = 0x7f0801c7;
    public static int ic_mr_button_connecting_04_dark = 0x7f0801c8;
    public static int ic_mr_button_connecting_04_light = 0x7f0801c9;
    public static int ic_mr_button_connecting_05_dark = 0x7f0801ca;
    public static int ic_mr_button_connecting_05_light = 0x7f0801cb;
    public static int ic_mr_button_connecting_06_dark = 0x7f0801cc;
    public static int ic_mr_button_connecting_06_light = 0x7f0801cd;
    public static int ic_mr_button_connecting_07_dark = 0x7f0801ce;
    public static int ic_mr_button_connecting_07_light = 0x7f0801cf;
    public static int ic_mr_button_connecting_08_dark = 0x7f0801d0;
    public static int ic_mr_button_connecting_08_light = 0x7f0801d1;
    public static int ic_mr_button_connecting_09_dark = 0x7f0801d2;
    public static int ic_mr_button_connecting_09_light = 0x7f0801d3;
    public static int ic_mr_button_connecting_10_dark = 0x7f0801d4;
    public static int ic_mr_button_connecting_10_light = 0x7f0801d5;
    public static int ic_mr_button_connecting_11_dark = 0x7f0801d6;
    public static int ic_mr_button_connecting_11_light = 0x7f0801d7;
    public static int ic_mr_button_connecting_12_dark = 0x7f0801d8;
    public static int ic_mr_button_connecting_12_light = 0x7f0801d9;
    public static int ic_mr_button_connecting_13_dark = 0x7f0801da;
    public static int ic_mr_button_connecting_13_light = 0x7f0801db;
    public static int ic_mr_button_connecting_14_dark = 0x7f0801dc;
    public static int ic_mr_button_connecting_14_light = 0x7f0801dd;
    public static int ic_mr_button_connecting_15_dark = 0x7f0801de;
    public static int ic_mr_button_connecting_15_light = 0x7f0801df;
    public static int ic_mr_button_connecting_16_dark = 0x7f0801e0;
    public static int ic_mr_button_connecting_16_light = 0x7f0801e1;
    public static int ic_mr_button_connecting_17_dark = 0x7f0801e2;
    public static int ic_mr_button_connecting_17_light = 0x7f0801e3;
    public static int ic_mr_button_connecting_18_dark = 0x7f0801e4;
    public static int ic_mr_button_connecting_18_light = 0x7f0801e5;
    public static int ic_mr_button_connecting_19_dark = 0x7f0801e6;
    public static int ic_mr_button_connecting_19_light = 0x7f0801e7;
    public static int ic_mr_button_connecting_20_dark = 0x7f0801e8;
    public static int ic_mr_button_connecting_20_light = 0x7f0801e9;
    public static int ic_mr_button_connecting_21_dark = 0x7f0801ea;
    public static int ic_mr_button_connecting_21_light = 0x7f0801eb;
    public static int ic_mr_button_connecting_22_dark = 0x7f0801ec;
    public static int ic_mr_button_connecting_22_light = 0x7f0801ed;
    public static int ic_mr_button_connecting_23_dark = 0x7f0801ee;
    public static int ic_mr_button_connecting_23_light = 0x7f0801ef;
    public static int ic_mr_button_connecting_24_dark = 0x7f0801f0;
    public static int ic_mr_button_connecting_24_light = 0x7f0801f1;
    public static int ic_mr_button_connecting_25_dark = 0x7f0801f2;
    public static int ic_mr_button_connecting_25_light = 0x7f0801f3;
    public static int ic_mr_button_connecting_26_dark = 0x7f0801f4;
    public static int ic_mr_button_connecting_26_light = 0x7f0801f5;
    public static int ic_mr_button_connecting_27_dark = 0x7f0801f6;
    public static int ic_mr_button_connecting_27_light = 0x7f0801f7;
    public static int ic_mr_button_connecting_28_dark = 0x7f0801f8;
    public static int ic_mr_button_connecting_28_light = 0x7f0801f9;
    public static int ic_mr_button_connecting_29_dark = 0x7f0801fa;
    public static int ic_mr_button_connecting_29_light = 0x7f0801fb;
    public static int ic_mr_button_connecting_30_dark = 0x7f0801fc;
    public static int ic_mr_button_connecting_30_light = 0x7f0801fd;
    /**
     * The dark/light alternation carries on through _disabled and _disconnected, at 0x7f0801fe to
     * 0x7f080201. Then the single field ic_mr_button_grey takes 0x7f080202, so the wifi pair's
     * dark value, 0x7f080203, is odd while every earlier dark value in this family is even. A rule
     * such as "even means dark" therefore does not hold across the family.
     */
    public static int ic_mr_button_disabled_dark = 0x7f0801fe;
    public static int ic_mr_button_disabled_light = 0x7f0801ff;
    public static int ic_mr_button_disconnected_dark = 0x7f080200;
    public static int ic_mr_button_disconnected_light = 0x7f080201;
    public static int ic_mr_button_grey = 0x7f080202;
    public static int ic_mr_wifi_icon_dark = 0x7f080203;
    public static int ic_mr_wifi_icon_light = 0x7f080204;
    /**
     * A run of four consecutive values, 0x7f080205 to 0x7f080208, follows directly after the wifi
     * pair.
     */
    public static int ic_mtrl_checked_circle = 0x7f080205;
    public static int ic_mtrl_chip_checked_black = 0x7f080206;
    public static int ic_mtrl_chip_checked_circle = 0x7f080207;
    public static int ic_mtrl_chip_close_circle = 0x7f080208;
    /**
     * The values jump from 0x7f080208 to 0x7f080210, so no field holds the seven numbers
     * 0x7f080209 to 0x7f08020f.
     */
    public static int ic_stat_cloud_done = 0x7f080210;
    public static int ic_stat_cloud_download = 0x7f080211;
    public static int ic_stat_error = 0x7f080212;
    public static int ic_unchecked_checkbox = 0x7f080213;
    public static int ic_vol_mute = 0x7f080214;
    /**
     * Name order, not dark/light pairing, sets the value order here. _speaker_dark sorts before
     * _speaker_group_dark, and _speaker_light sorts after _speaker_group_light. So _speaker_dark
     * is 0x7f080215 and _speaker_light is 0x7f080218, three apart, with the group pair between
     * them.
     */
    public static int ic_vol_type_speaker_dark = 0x7f080215;
    public static int ic_vol_type_speaker_group_dark = 0x7f080216;
    public static int ic_vol_type_speaker_group_light = 0x7f080217;
    public static int ic_vol_type_speaker_light = 0x7f080218;
    public static int ic_vol_type_tv_dark = 0x7f080219;
    public static int ic_vol_type_tv_light = 0x7f08021a;
    public static int ic_vol_unmute = 0x7f08021b;
    /**
     * The values jump from 0x7f08021b to 0x7f08021e, so no field holds 0x7f08021c or 0x7f08021d.
     */
    public static int long_button = 0x7f08021e;
    public static int long_button_text_color = 0x7f08021f;
    /**
     * The values jump from 0x7f08021f to 0x7f08023e, so 30 numbers, 0x7f080220 to 0x7f08023d, go
     * unheld. The run that starts here stays contiguous up to 0x7f08025b.
     */
    public static int mr_button_connected_dark = 0x7f08023e;
    public static int mr_button_connected_light = 0x7f08023f;
    public static int mr_button_connecting_dark = 0x7f080240;
    public static int mr_button_connecting_light = 0x7f080241;
    /**
     * Because _dark_static sorts between _dark and _light, each plain name and its _static form
     * are adjacent. _dark is 0x7f080242 and _light is 0x7f080244, two apart rather than one.
     */
    public static int mr_button_dark = 0x7f080242;
    public static int mr_button_dark_static = 0x7f080243;
    public static int mr_button_light = 0x7f080244;
    public static int mr_button_light_static = 0x7f080245;
    public static int mr_cast_checkbox = 0x7f080246;
    public static int mr_cast_group_seekbar_track = 0x7f080247;
    public static int mr_cast_mute_button = 0x7f080248;
    public static int mr_cast_route_seekbar_track = 0x7f080249;
    public static int mr_cast_stop = 0x7f08024a;
    public static int mr_cast_thumb = 0x7f08024b;
    public static int mr_dialog_close_dark = 0x7f08024c;
    public static int mr_dialog_close_light = 0x7f08024d;
    public static int mr_dialog_material_background_dark = 0x7f08024e;
    public static int mr_dialog_material_background_light = 0x7f08024f;
    public static int mr_group_collapse = 0x7f080250;
    public static int mr_group_expand = 0x7f080251;
    public static int mr_media_pause_dark = 0x7f080252;
    public static int mr_media_pause_light = 0x7f080253;
    public static int mr_media_play_dark = 0x7f080254;
    public static int mr_media_play_light = 0x7f080255;
    public static int mr_media_stop_dark = 0x7f080256;
    public static int mr_media_stop_light = 0x7f080257;
    public static int mr_vol_type_audiotrack_dark = 0x7f080258;
    public static int mr_vol_type_audiotrack_light = 0x7f080259;
    public static int mr_wifi_icon_dark = 0x7f08025a;
    public static int mr_wifi_icon_light = 0x7f08025b;
    /**
     * The values jump from 0x7f08025b to 0x7f080267, so no field holds the eleven numbers
     * 0x7f08025c to 0x7f080266.
     */
    public static int mtrl_dialog_background = 0x7f080267;
    public static int mtrl_dropdown_arrow = 0x7f080268;
    public static int mtrl_ic_arrow_drop_down = 0x7f080269;
    public static int mtrl_ic_arrow_drop_up = 0x7f08026a;
    public static int mtrl_ic_cancel = 0x7f08026b;
    /**
     * The values jump from 0x7f08026b to 0x7f08026f, so no field holds 0x7f08026c to 0x7f08026e.
     */
    public static int mtrl_ic_error = 0x7f08026f;
    /**
     * The values jump from 0x7f08026f to 0x7f080272, so no field holds 0x7f080270 or 0x7f080271.
     */
    public static int mtrl_popupmenu_background = 0x7f080272;
    /**
     * The values jump from 0x7f080272 to 0x7f080280, so no field holds the thirteen numbers
     * 0x7f080273 to 0x7f08027f.
     */
    public static int mtrl_tabs_default_indicator = 0x7f080280;
    public static int navigation_empty_icon = 0x7f080281;
    /**
     * The values jump from 0x7f080281 to 0x7f08028d, so eleven numbers go unheld. The thirteen
     * fields from here run without a break to 0x7f080299.
     */
    public static int notification_action_background = 0x7f08028d;
    public static int notification_bg = 0x7f08028e;
    public static int notification_bg_low = 0x7f08028f;
    public static int notification_bg_low_normal = 0x7f080290;
    public static int notification_bg_low_pressed = 0x7f080291;
    public static int notification_bg_normal = 0x7f080292;
    public static int notification_bg_normal_pressed = 0x7f080293;
    public static int notification_icon_background = 0x7f080294;
    public static int notification_oversize_large_icon_bg = 0x7f080295;
    public static int notification_template_icon_bg = 0x7f080296;
    public static int notification_template_icon_low_bg = 0x7f080297;
    public static int notification_tile_bg = 0x7f080298;
    public static int notify_panel_notification_icon_bg = 0x7f080299;
    /**
     * The values jump from 0x7f080299 to 0x7f08029c, so no field holds 0x7f08029a or 0x7f08029b.
     */
    public static int placeholder_image = 0x7f08029c;
    public static int preference_list_divider_material = 0x7f08029d;
    /**
     * The fields prefixed quantum_ form one contiguous block, 0x7f08029e to 0x7f0802c6, which is
     * 41 fields. The sizes in the names do not show in the values: _pause_grey600_36 is 0x7f0802ac
     * and _pause_grey600_48 is the next number, 0x7f0802ad.
     */
    public static int quantum_ic_art_track_grey600_48 = 0x7f08029e;
    public static int quantum_ic_bigtop_updates_white_24 = 0x7f08029f;
    public static int quantum_ic_cast_connected_white_24 = 0x7f0802a0;
    public static int quantum_ic_cast_white_36 = 0x7f0802a1;
    public static int quantum_ic_clear_white_24 = 0x7f0802a2;
    public static int quantum_ic_closed_caption_grey600_36 = 0x7f0802a3;
    public static int quantum_ic_closed_caption_white_36 = 0x7f0802a4;
    public static int quantum_ic_forward_10_white_24 = 0x7f0802a5;
    public static int quantum_ic_forward_30_grey600_36 = 0x7f0802a6;
    public static int quantum_ic_forward_30_white_24 = 0x7f0802a7;
    public static int quantum_ic_forward_30_white_36 = 0x7f0802a8;
    public static int quantum_ic_keyboard_arrow_down_white_36 = 0x7f0802a9;
    public static int quantum_ic_pause_circle_filled_grey600_36 = 0x7f0802aa;
    public static int quantum_ic_pause_circle_filled_white_36 = 0x7f0802ab;
    public static int quantum_ic_pause_grey600_36 = 0x7f0802ac;
    public static int quantum_ic_pause_grey600_48 = 0x7f0802ad;
    public static int quantum_ic_pause_white_24 = 0x7f0802ae;
    public static int quantum_ic_play_arrow_grey600_36 = 0x7f0802af;
    public static int quantum_ic_play_arrow_grey600_48 = 0x7f0802b0;
    public static int quantum_ic_play_arrow_white_24 = 0x7f0802b1;
    public static int quantum_ic_play_circle_filled_grey600_36 = 0x7f0802b2;
    public static int quantum_ic_play_circle_filled_white_36 = 0x7f0802b3;
    public static int quantum_ic_refresh_white_24 = 0x7f0802b4;
    public static int quantum_ic_replay_10_white_24 = 0x7f0802b5;
    public static int quantum_ic_replay_30_grey600_36 = 0x7f0802b6;
    public static int quantum_ic_replay_30_white_24 = 0x7f0802b7;
    public static int quantum_ic_replay_30_white_36 = 0x7f0802b8;
    public static int quantum_ic_replay_white_24 = 0x7f0802b9;
    public static int quantum_ic_skip_next_grey600_36 = 0x7f0802ba;
    public static int quantum_ic_skip_next_white_24 = 0x7f0802bb;
    public static int quantum_ic_skip_next_white_36 = 0x7f0802bc;
    public static int quantum_ic_skip_previous_grey600_36 = 0x7f0802bd;
    public static int quantum_ic_skip_previous_white_24 = 0x7f0802be;
    public static int quantum_ic_skip_previous_white_36 = 0x7f0802bf;
    public static int quantum_ic_stop_grey600_36 = 0x7f0802c0;
    public static int quantum_ic_stop_grey600_48 = 0x7f0802c1;
    public static int quantum_ic_stop_white_24 = 0x7f0802c2;
    public static int quantum_ic_volume_off_grey600_36 = 0x7f0802c3;
    public static int quantum_ic_volume_off_white_36 = 0x7f0802c4;
    public static int quantum_ic_volume_up_grey600_36 = 0x7f0802c5;
    public static int quantum_ic_volume_up_white_36 = 0x7f0802c6;
    /**
     * The values jump from 0x7f0802c6 to 0x7f0802dd, so no field holds the 22 numbers 0x7f0802c7
     * to 0x7f0802dc.
     */
    public static int test_level_drawable = 0x7f0802dd;
    public static int tooltip_frame_dark = 0x7f0802de;
    /**
     * Last and highest value in the table. 0x7f0802df is 2131231455 in decimal, 695 above the
     * first field's 2131230760. That span covers 696 numbers, of which the 469 fields hold 469 and
     * 227 go unheld across the gaps. Any new field must take a number no other field holds, or two
     * names will compare equal.
     */
    public static int tooltip_frame_light = 0x7f0802df;
}
