/*
 * Holds integer ids for string resources. Some are fixed at declaration as compile-time constants,
 * and the rest are assigned once in the static block when the class initializes. The abc_ ids run
 * without gaps from 2131820559 to 2131820585 in name order, split between both kinds of field.
 */
package app.resources;

// The string resources

// This is for the String resources
public final class StringRes
{
    public static final int abc_action_bar_home_description = 2131820559;

    /**
     * Blank final between two constants: the static block gives it 2131820560, between
     * abc_action_bar_home_description at 2131820559 and abc_action_menu_overflow_description at
     * 2131820561.
     */
    public static final int abc_action_bar_up_description;

    public static final int abc_action_menu_overflow_description = 2131820561;
    public static final int abc_action_mode_done = 2131820562;
    public static final int abc_activity_chooser_view_see_all = 2131820563;
    public static final int abc_activitychooserview_choose_application = 2131820564;
    public static final int abc_capital_off = 2131820565;
    public static final int abc_capital_on = 2131820566;
    public static final int abc_search_hint = 2131820577;
    public static final int abc_searchview_description_clear = 2131820578;
    public static final int abc_searchview_description_query = 2131820579;
    public static final int abc_searchview_description_submit = 2131820581;
    public static final int abc_searchview_description_voice = 2131820582;
    public static final int abc_shareactionprovider_share_with = 2131820583;
    public static final int abc_shareactionprovider_share_with_application = 2131820584;
    public static final int abc_toolbar_collapse_description = 2131820585;
    /**
     * search_menu_title and status_bar_notification_info_overflow, at 2131820735 and 2131820737,
     * lie outside the abc_ run.
     */
    public static final int search_menu_title = 2131820735;
    public static final int status_bar_notification_info_overflow = 2131820737;

    /**
     * The ten shortcut-label fields from here take 2131820567 to 2131820576 in a single run,
     * filling the gap between abc_capital_on and abc_search_hint.
     */
    public static final int abc_menu_alt_shortcut_label;
    public static final int abc_menu_ctrl_shortcut_label;
    public static final int abc_menu_delete_shortcut_label;
    public static final int abc_menu_enter_shortcut_label;
    public static final int abc_menu_function_shortcut_label;
    public static final int abc_menu_meta_shortcut_label;
    public static final int abc_menu_shift_shortcut_label;
    public static final int abc_menu_space_shortcut_label;

    public static final int abc_menu_sym_shortcut_label;
    public static final int abc_prepend_shortcut_label;

    /**
     * Set to 2131820580, between abc_searchview_description_query (579) and
     * abc_searchview_description_submit (581).
     */
    public static final int abc_searchview_description_search;

    // These ids are assigned at class initialization, not as compile-time constants
    static
    {
        abc_action_bar_up_description = 2131820560;
        abc_menu_alt_shortcut_label = 2131820567;
        abc_menu_ctrl_shortcut_label = 2131820568;
        abc_menu_delete_shortcut_label = 2131820569;
        abc_menu_enter_shortcut_label = 2131820570;
        abc_menu_function_shortcut_label = 2131820571;
        abc_menu_meta_shortcut_label = 2131820572;
        abc_menu_shift_shortcut_label = 2131820573;
        abc_menu_space_shortcut_label = 2131820574;
        abc_menu_sym_shortcut_label = 2131820575;
        abc_prepend_shortcut_label = 2131820576;
        abc_searchview_description_search = 2131820580;
    }
}
