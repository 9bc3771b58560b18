/*
 * Holds integer ids for drawable resources as public static final int fields, with no methods. Two
 * kinds of field sit side by side. Fields given a literal where they are declared are constant
 * variables, so the Java compiler copies their values into every class that reads them. Blank
 * finals get their values only when the static initializer at the end runs. Across both kinds, the
 * abc_ names sort alphabetically in step with their values, which run without gaps from 2131230837
 * to 2131230922.
 */
package app.resources;

// The draw resources

// This is for the Drawable resources
public final class DrawableRes
{
    // The drawable id
    public static final int abc_ab_share_pack_mtrl_alpha;
    /**
     * Blank final declared without a value: the language requires it to be assigned exactly once
     * in the static block, so removing its assignment there, or adding a second one, makes
     * compilation fail.
     */
    public static final int abc_btn_borderless_material;
    public static final int abc_btn_check_material;
    public static final int abc_btn_check_material_anim;
    public static final int abc_btn_colored_material;
    public static final int abc_btn_default_mtrl_shape;
    public static final int abc_btn_radio_material;
    public static final int abc_btn_radio_material_anim;
    public static final int abc_cab_background_internal_bg;
    public static final int abc_cab_background_top_material;
    public static final int abc_cab_background_top_mtrl_alpha;
    public static final int abc_dialog_material_background;
    /**
     * These fields are not constant expressions, so another class cannot use them as switch case
     * labels or annotation values, and each read goes through this class at run time, which first
     * triggers its initialization.
     */
    public static final int abc_edit_text_material;
    public static final int abc_ic_commit_search_api_mtrl_alpha;
    public static final int abc_ic_menu_copy_mtrl_am_alpha;
    public static final int abc_ic_menu_cut_mtrl_alpha;
    public static final int abc_ic_menu_paste_mtrl_am_alpha;
    public static final int abc_ic_menu_selectall_mtrl_alpha;
    public static final int abc_ic_menu_share_mtrl_alpha;
    public static final int abc_list_divider_mtrl_alpha;
    public static final int abc_menu_hardkey_panel_mtrl_mult;
    public static final int abc_popup_background_mtrl_mult;
    public static final int abc_ratingbar_indicator_material;
    public static final int abc_ratingbar_material;
    public static final int abc_ratingbar_small_material;
    public static final int abc_seekbar_thumb_material;
    public static final int abc_seekbar_tick_mark_material;
    public static final int abc_seekbar_track_material;
    public static final int abc_spinner_mtrl_am_alpha;
    public static final int abc_spinner_textfield_background_material;
    public static final int abc_switch_thumb_material;
    public static final int abc_switch_track_mtrl_alpha;
    public static final int abc_tab_indicator_material;
    public static final int abc_text_cursor_material;
    public static final int abc_text_select_handle_left_mtrl_dark;
    public static final int abc_text_select_handle_left_mtrl_light;
    public static final int abc_text_select_handle_middle_mtrl_dark;
    public static final int abc_text_select_handle_middle_mtrl_light;
    public static final int abc_text_select_handle_right_mtrl_dark;
    public static final int abc_text_select_handle_right_mtrl_light;
    public static final int abc_textfield_activated_mtrl_alpha;
    public static final int abc_textfield_default_mtrl_alpha;
    public static final int abc_textfield_search_activated_mtrl_alpha;
    public static final int abc_textfield_search_default_mtrl_alpha;
    public static final int abc_textfield_search_material;
    /**
     * From here on, fields carry their value in the declaration, which makes them compile-time
     * constants: a class that reads one keeps its own copy of the number, so changing a value here
     * does not reach that class until it is recompiled too. The four checkbox ids are consecutive,
     * 2131230931 to 2131230934.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230931;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230932;
    public static final int btn_checkbox_unchecked_mtrl = 2131230933;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230934;
    /**
     * The radio ids restart at 2131230940, so 2131230935 to 2131230939 belong to no field in this
     * class; as with the checkbox ids, each state is followed by the animation that leaves it, off
     * 940 then off_to_on 941, on 942 then on_to_off 943.
     */
    public static final int btn_radio_off_mtrl = 2131230940;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230941;
    public static final int btn_radio_on_mtrl = 2131230942;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230943;
    /**
     * The twelve notification ids form one unbroken run, 2131231025 through 2131231036, in name
     * order.
     */
    public static final int notification_action_background = 2131231025;
    public static final int notification_bg = 2131231026;
    public static final int notification_bg_low = 2131231027;
    public static final int notification_bg_low_normal = 2131231028;
    public static final int notification_bg_low_pressed = 2131231029;
    public static final int notification_bg_normal = 2131231030;
    public static final int notification_bg_normal_pressed = 2131231031;
    public static final int notification_icon_background = 2131231032;
    public static final int notification_template_icon_bg = 2131231033;
    public static final int notification_template_icon_low_bg = 2131231034;
    public static final int notification_tile_bg = 2131231035;
    public static final int notify_panel_notification_icon_bg = 2131231036;
    /**
     * The two tooltip_frame ids take 2131231067 and 2131231068.
     */
    public static final int tooltip_frame_dark = 2131231067;
    public static final int tooltip_frame_light = 2131231068;

    /**
     * abc_vector_test has the highest abc_ value, 2131230922, one past
     * abc_textfield_search_material in the static block, and
     * abc_action_bar_item_background_material at 2131230838 fills the slot between
     * abc_ab_share_pack_mtrl_alpha and abc_btn_borderless_material.
     */
    public static final int abc_vector_test = 2131230922;
    public static final int abc_action_bar_item_background_material = 2131230838;

    /**
     * The constants in this block interleave with the blank finals by value:
     * abc_btn_check_to_on_mtrl_000 and _015 take 2131230842 and 2131230843, directly after
     * abc_btn_check_material_anim at 2131230841 and before abc_btn_colored_material at 2131230844.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230842;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230843;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230848;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230849;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230850;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230851;
    public static final int abc_control_background_material = 2131230855;
    public static final int abc_ic_ab_back_material = 2131230858;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230859;
    public static final int abc_ic_clear_material = 2131230860;
    public static final int abc_ic_go_search_api_material = 2131230862;
    public static final int abc_ic_menu_overflow_material = 2131230865;
    public static final int abc_ic_search_api_material = 2131230869;
    public static final int abc_ic_star_black_16dp = 2131230870;
    public static final int abc_ic_star_black_36dp = 2131230871;
    public static final int abc_ic_star_black_48dp = 2131230872;
    public static final int abc_ic_star_half_black_16dp = 2131230873;
    public static final int abc_ic_star_half_black_36dp = 2131230874;
    public static final int abc_ic_star_half_black_48dp = 2131230875;
    public static final int abc_ic_voice_search_api_material = 2131230876;
    public static final int abc_item_background_holo_dark = 2131230877;
    public static final int abc_item_background_holo_light = 2131230878;
    public static final int abc_list_divider_material = 2131230879;
    public static final int abc_list_focused_holo = 2131230881;
    public static final int abc_list_longpressed_holo = 2131230882;
    public static final int abc_list_pressed_holo_dark = 2131230883;
    public static final int abc_list_pressed_holo_light = 2131230884;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230885;
    public static final int abc_list_selector_background_transition_holo_light = 2131230886;
    public static final int abc_list_selector_disabled_holo_dark = 2131230887;
    public static final int abc_list_selector_disabled_holo_light = 2131230888;
    public static final int abc_list_selector_holo_dark = 2131230889;
    public static final int abc_list_selector_holo_light = 2131230890;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230896;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230897;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230898;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230899;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230900;
    /**
     * At 2131230909, abc_tab_indicator_mtrl_alpha sits between abc_tab_indicator_material (908)
     * and abc_text_cursor_material (910). As a result, every value from 2131230837 to 2131230922
     * is held by exactly one field across both groups: 45 assigned below plus 41 constants, 86 in
     * all.
     */
    public static final int abc_tab_indicator_mtrl_alpha = 2131230909;

    // These ids are assigned at class initialization, not as compile-time constants
    static
    {
        // The assignments follow name order, which is also rising value order; values skipped
        // here, such as 2131230838 and 2131230842, belong to the constant fields above.
        abc_ab_share_pack_mtrl_alpha = 2131230837;
        abc_btn_borderless_material = 2131230839;
        abc_btn_check_material = 2131230840;
        abc_btn_check_material_anim = 2131230841;
        abc_btn_colored_material = 2131230844;
        abc_btn_default_mtrl_shape = 2131230845;
        abc_btn_radio_material = 2131230846;
        abc_btn_radio_material_anim = 2131230847;
        abc_cab_background_internal_bg = 2131230852;
        abc_cab_background_top_material = 2131230853;
        abc_cab_background_top_mtrl_alpha = 2131230854;
        abc_dialog_material_background = 2131230856;
        abc_edit_text_material = 2131230857;
        abc_ic_commit_search_api_mtrl_alpha = 2131230861;
        abc_ic_menu_copy_mtrl_am_alpha = 2131230863;
        abc_ic_menu_cut_mtrl_alpha = 2131230864;
        abc_ic_menu_paste_mtrl_am_alpha = 2131230866;
        abc_ic_menu_selectall_mtrl_alpha = 2131230867;
        abc_ic_menu_share_mtrl_alpha = 2131230868;
        abc_list_divider_mtrl_alpha = 2131230880;
        // abc_menu_hardkey_panel_mtrl_mult at 2131230891 directly follows
        // abc_list_selector_holo_light at 2131230890, so the holo list constants fill 2131230881
        // to 2131230890 without a break.
        abc_menu_hardkey_panel_mtrl_mult = 2131230891;
        abc_popup_background_mtrl_mult = 2131230892;
        abc_ratingbar_indicator_material = 2131230893;
        abc_ratingbar_material = 2131230894;
        abc_ratingbar_small_material = 2131230895;
        abc_seekbar_thumb_material = 2131230901;
        abc_seekbar_tick_mark_material = 2131230902;
        abc_seekbar_track_material = 2131230903;
        abc_spinner_mtrl_am_alpha = 2131230904;
        abc_spinner_textfield_background_material = 2131230905;
        abc_switch_thumb_material = 2131230906;
        abc_switch_track_mtrl_alpha = 2131230907;
        abc_tab_indicator_material = 2131230908;
        abc_text_cursor_material = 2131230910;
        abc_text_select_handle_left_mtrl_dark = 2131230911;
        abc_text_select_handle_left_mtrl_light = 2131230912;
        abc_text_select_handle_middle_mtrl_dark = 2131230913;
        abc_text_select_handle_middle_mtrl_light = 2131230914;
        abc_text_select_handle_right_mtrl_dark = 2131230915;
        abc_text_select_handle_right_mtrl_light = 2131230916;
        abc_textfield_activated_mtrl_alpha = 2131230917;
        abc_textfield_default_mtrl_alpha = 2131230918;
        abc_textfield_search_activated_mtrl_alpha = 2131230919;
        abc_textfield_search_default_mtrl_alpha = 2131230920;
        abc_textfield_search_material = 2131230921;
    }
}
