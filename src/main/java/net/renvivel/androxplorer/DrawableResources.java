/*
 * Maps 273 names to distinct int constants that cover 2130837504 to 2130837776 with no gaps. Most
 * fields hold consecutive values in the order they are listed. Related names therefore sit at
 * fixed offsets from each other: a plain icon and its _light twin, the 00–12 series of an ic_ax_k
 * group, and the pressed and selected states of a spinner. The five color_ fields are the
 * exception: they sit in alphabetical place but hold the top five values.
 */
package net.renvivel.androxplorer;

/**
 * Each field is static final with a literal initialiser, so Java treats it as a compile-time
 * constant and copies its value into any class that names it; after changing a value here,
 * recompile those classes or they keep the old number.
 */
public final class DrawableResources {
	
	/**
	 * The eight actionbar_compat names open the table at its lowest value, 2130837504, and run one
	 * apart to 2130837511.
	 */
	public static final int actionbar_compat_background = 2130837504;
	public static final int actionbar_compat_background_dark = 2130837505;
	public static final int actionbar_compat_background_white = 2130837506;
	public static final int actionbar_compat_button = 2130837507;
	public static final int actionbar_compat_item = 2130837508;
	public static final int actionbar_compat_item_focused = 2130837509;
	public static final int actionbar_compat_item_pressed = 2130837510;
	public static final int actionbar_compat_separator = 2130837511;
	/**
	 * Three spinner families follow: left, with five entries (2130837512 to 2130837516); right,
	 * with ten (2130837517 to 2130837526); and right_top, with five (2130837527 to 2130837531).
	 * Only the right family has _icsnm names, and each is one above its plain partner, e.g.
	 * right_spinner_blue_light 2130837517 and its _icsnm 2130837518.
	 */
	public static final int actionbar_left_spinner_blue_light = 2130837512;
	public static final int actionbar_left_spinner_light = 2130837513;
	public static final int actionbar_left_spinner_orange_dark = 2130837514;
	public static final int actionbar_left_spinner_red_dark = 2130837515;
	public static final int actionbar_left_spinner_white_light = 2130837516;
	public static final int actionbar_right_spinner_blue_light = 2130837517;
	public static final int actionbar_right_spinner_blue_light_icsnm = 2130837518;
	public static final int actionbar_right_spinner_light = 2130837519;
	public static final int actionbar_right_spinner_light_icsnm = 2130837520;
	public static final int actionbar_right_spinner_orange_dark = 2130837521;
	public static final int actionbar_right_spinner_orange_dark_icsnm = 2130837522;
	public static final int actionbar_right_spinner_red_dark = 2130837523;
	public static final int actionbar_right_spinner_red_dark_icsnm = 2130837524;
	public static final int actionbar_right_spinner_white_light = 2130837525;
	public static final int actionbar_right_spinner_white_light_icsnm = 2130837526;
	public static final int actionbar_right_top_spinner_blue_light = 2130837527;
	public static final int actionbar_right_top_spinner_light = 2130837528;
	public static final int actionbar_right_top_spinner_orange_dark = 2130837529;
	public static final int actionbar_right_top_spinner_red_dark = 2130837530;
	public static final int actionbar_right_top_spinner_white_light = 2130837531;
	public static final int actionbar_shadow = 2130837532;
	public static final int ax_logo = 2130837533;
	public static final int ax_logo_blue = 2130837534;
	public static final int ax_logo_lime = 2130837535;
	public static final int ax_logo_uts = 2130837536;
	public static final int background_black = 2130837537;
	public static final int background_blue = 2130837538;
	public static final int background_effects = 2130837539;
	public static final int background_effects_dark = 2130837540;
	public static final int background_granite_hatch = 2130837541;
	public static final int background_light_green = 2130837542;
	public static final int background_lime = 2130837543;
	public static final int background_nite_hatch = 2130837544;
	public static final int background_orange = 2130837545;
	public static final int background_red = 2130837546;
	public static final int background_under_the_sea = 2130837547;
	public static final int background_white = 2130837548;
	public static final int background_white_tile = 2130837549;
	public static final int blue_high = 2130837550;
	public static final int btn_bg_pressed = 2130837551;
	public static final int btn_bg_selected = 2130837552;
	/**
	 * The color_ fields break the sequence: they hold 2130837772 to 2130837776, above
	 * window_background_under_the_sea at 2130837771. Their values do not follow listing order
	 * either: color_kOrange, listed fourth, is the lowest at 2130837772, and color_kBlack is
	 * 2130837773. Code that sorts or ranges over these ids cannot take name order as value order.
	 */
	public static final int color_kBlack = 2130837773;
	public static final int color_kBlue = 2130837774;
	public static final int color_kLime = 2130837775;
	public static final int color_kOrange = 2130837772;
	public static final int color_kwhite = 2130837776;
	/**
	 * Numbering resumes at 2130837553, one past btn_bg_selected at 2130837552, so the color_ lines
	 * do not shift anything around them.
	 */
	public static final int empty_background = 2130837553;
	/**
	 * Up to ic_action_view, each _light name is one above its plain name, e.g. ic_action_copy
	 * 2130837558 and ic_action_copy_light 2130837559. Plain ids are even up to ic_action_info
	 * (2130837568) and odd from ic_action_navigate (2130837571) on. The shift comes from
	 * ic_action_market at 2130837570, which has no _light twin, so parity does not tell a plain id
	 * from a light one.
	 */
	public static final int ic_action_add = 2130837554;
	public static final int ic_action_add_light = 2130837555;
	public static final int ic_action_attention = 2130837556;
	public static final int ic_action_attention_light = 2130837557;
	public static final int ic_action_copy = 2130837558;
	public static final int ic_action_copy_light = 2130837559;
	public static final int ic_action_cut = 2130837560;
	public static final int ic_action_cut_light = 2130837561;
	public static final int ic_action_delete = 2130837562;
	public static final int ic_action_delete_light = 2130837563;
	public static final int ic_action_extract = 2130837564;
	public static final int ic_action_extract_light = 2130837565;
	public static final int ic_action_help = 2130837566;
	public static final int ic_action_help_light = 2130837567;
	public static final int ic_action_info = 2130837568;
	public static final int ic_action_info_light = 2130837569;
	public static final int ic_action_market = 2130837570;
	public static final int ic_action_navigate = 2130837571;
	public static final int ic_action_navigate_light = 2130837572;
	public static final int ic_action_ok = 2130837573;
	public static final int ic_action_ok_light = 2130837574;
	public static final int ic_action_openfolder = 2130837575;
	public static final int ic_action_openfolder_light = 2130837576;
	public static final int ic_action_openwith = 2130837577;
	public static final int ic_action_openwith_light = 2130837578;
	public static final int ic_action_paste = 2130837579;
	public static final int ic_action_paste_light = 2130837580;
	public static final int ic_action_preview = 2130837581;
	public static final int ic_action_preview_light = 2130837582;
	public static final int ic_action_properties = 2130837583;
	public static final int ic_action_properties_light = 2130837584;
	public static final int ic_action_recycle = 2130837585;
	public static final int ic_action_recycle_light = 2130837586;
	public static final int ic_action_refresh = 2130837587;
	public static final int ic_action_refresh_light = 2130837588;
	public static final int ic_action_rename = 2130837589;
	public static final int ic_action_rename_light = 2130837590;
	public static final int ic_action_restore = 2130837591;
	public static final int ic_action_restore_light = 2130837592;
	public static final int ic_action_search = 2130837593;
	public static final int ic_action_search_light = 2130837594;
	public static final int ic_action_settings = 2130837595;
	public static final int ic_action_settings_light = 2130837596;
	public static final int ic_action_share = 2130837597;
	public static final int ic_action_share_light = 2130837598;
	public static final int ic_action_shortcuts = 2130837599;
	public static final int ic_action_shortcuts_light = 2130837600;
	public static final int ic_action_view = 2130837601;
	public static final int ic_action_view_light = 2130837602;
	public static final int ic_andro_pass = 2130837603;
	public static final int ic_apk = 2130837604;
	public static final int ic_archive_notsupported = 2130837605;
	public static final int ic_archive_part_supported = 2130837606;
	public static final int ic_archive_supported = 2130837607;
	/**
	 * Each ic_ax_k series with thirteen entries (kblack, kblue, klime, kwhite) gives suffixes 00
	 * to 12 consecutive values. Within such a series the id is therefore the 00 value plus the
	 * suffix: ic_ax_kblack_07 is 2130837608 + 7 = 2130837615. The series sit back to back, so
	 * ic_ax_kblue_00 (2130837621) is one past ic_ax_kblack_12 (2130837620).
	 */
	public static final int ic_ax_kblack_00 = 2130837608;
	public static final int ic_ax_kblack_01 = 2130837609;
	public static final int ic_ax_kblack_02 = 2130837610;
	public static final int ic_ax_kblack_03 = 2130837611;
	public static final int ic_ax_kblack_04 = 2130837612;
	public static final int ic_ax_kblack_05 = 2130837613;
	public static final int ic_ax_kblack_06 = 2130837614;
	public static final int ic_ax_kblack_07 = 2130837615;
	public static final int ic_ax_kblack_08 = 2130837616;
	public static final int ic_ax_kblack_09 = 2130837617;
	public static final int ic_ax_kblack_10 = 2130837618;
	public static final int ic_ax_kblack_11 = 2130837619;
	public static final int ic_ax_kblack_12 = 2130837620;
	public static final int ic_ax_kblue_00 = 2130837621;
	public static final int ic_ax_kblue_01 = 2130837622;
	public static final int ic_ax_kblue_02 = 2130837623;
	public static final int ic_ax_kblue_03 = 2130837624;
	public static final int ic_ax_kblue_04 = 2130837625;
	public static final int ic_ax_kblue_05 = 2130837626;
	public static final int ic_ax_kblue_06 = 2130837627;
	public static final int ic_ax_kblue_07 = 2130837628;
	public static final int ic_ax_kblue_08 = 2130837629;
	public static final int ic_ax_kblue_09 = 2130837630;
	public static final int ic_ax_kblue_10 = 2130837631;
	public static final int ic_ax_kblue_11 = 2130837632;
	public static final int ic_ax_kblue_12 = 2130837633;
	public static final int ic_ax_klime_00 = 2130837634;
	public static final int ic_ax_klime_01 = 2130837635;
	public static final int ic_ax_klime_02 = 2130837636;
	public static final int ic_ax_klime_03 = 2130837637;
	public static final int ic_ax_klime_04 = 2130837638;
	public static final int ic_ax_klime_05 = 2130837639;
	public static final int ic_ax_klime_06 = 2130837640;
	public static final int ic_ax_klime_07 = 2130837641;
	public static final int ic_ax_klime_08 = 2130837642;
	public static final int ic_ax_klime_09 = 2130837643;
	public static final int ic_ax_klime_10 = 2130837644;
	public static final int ic_ax_klime_11 = 2130837645;
	public static final int ic_ax_klime_12 = 2130837646;
	/**
	 * The korange series has nine names, with suffixes 00 to 03, 05, 06 and 10 to 12, yet its
	 * values still run one apart from 2130837647 to 2130837655. Adding the suffix to the 00 value
	 * gives the wrong id here: ic_ax_korange_05 is 2130837651, not 2130837647 + 5 = 2130837652,
	 * and ic_ax_korange_10 is 2130837653.
	 */
	public static final int ic_ax_korange_00 = 2130837647;
	public static final int ic_ax_korange_01 = 2130837648;
	public static final int ic_ax_korange_02 = 2130837649;
	public static final int ic_ax_korange_03 = 2130837650;
	public static final int ic_ax_korange_05 = 2130837651;
	public static final int ic_ax_korange_06 = 2130837652;
	public static final int ic_ax_korange_10 = 2130837653;
	public static final int ic_ax_korange_11 = 2130837654;
	public static final int ic_ax_korange_12 = 2130837655;
	/**
	 * The kwhite base follows from the nine korange entries before it: 2130837647 + 9 =
	 * 2130837656.
	 */
	public static final int ic_ax_kwhite_00 = 2130837656;
	public static final int ic_ax_kwhite_01 = 2130837657;
	public static final int ic_ax_kwhite_02 = 2130837658;
	public static final int ic_ax_kwhite_03 = 2130837659;
	public static final int ic_ax_kwhite_04 = 2130837660;
	public static final int ic_ax_kwhite_05 = 2130837661;
	public static final int ic_ax_kwhite_06 = 2130837662;
	public static final int ic_ax_kwhite_07 = 2130837663;
	public static final int ic_ax_kwhite_08 = 2130837664;
	public static final int ic_ax_kwhite_09 = 2130837665;
	public static final int ic_ax_kwhite_10 = 2130837666;
	public static final int ic_ax_kwhite_11 = 2130837667;
	public static final int ic_ax_kwhite_12 = 2130837668;
	/**
	 * After the numbered series, the single ic_ names continue alphabetically from 2130837669 to
	 * 2130837684; ic_point_right and its _light twin are again one apart.
	 */
	public static final int ic_ax_pdf = 2130837669;
	public static final int ic_ax_pro = 2130837670;
	public static final int ic_ax_text = 2130837671;
	public static final int ic_expand_right = 2130837672;
	public static final int ic_image_frame = 2130837673;
	public static final int ic_key = 2130837674;
	public static final int ic_launcher = 2130837675;
	public static final int ic_menu_share = 2130837676;
	public static final int ic_music = 2130837677;
	public static final int ic_pass_entry = 2130837678;
	public static final int ic_point_right = 2130837679;
	public static final int ic_point_right_light = 2130837680;
	public static final int ic_preferences_archives = 2130837681;
	public static final int ic_preferences_general = 2130837682;
	public static final int ic_preferences_root = 2130837683;
	public static final int ic_preferences_search = 2130837684;
	/**
	 * In the ic_title_ block, each plain name is odd and its _light twin is the next even value,
	 * e.g. ic_title_home 2130837689 and ic_title_home_light 2130837690; the eight pairs fill
	 * 2130837685 to 2130837700.
	 */
	public static final int ic_title_cancel = 2130837685;
	public static final int ic_title_cancel_light = 2130837686;
	public static final int ic_title_deselect_all = 2130837687;
	public static final int ic_title_deselect_all_light = 2130837688;
	public static final int ic_title_home = 2130837689;
	public static final int ic_title_home_light = 2130837690;
	public static final int ic_title_invert_select = 2130837691;
	public static final int ic_title_invert_select_light = 2130837692;
	public static final int ic_title_minimize = 2130837693;
	public static final int ic_title_minimize_light = 2130837694;
	public static final int ic_title_mydevice = 2130837695;
	public static final int ic_title_mydevice_light = 2130837696;
	public static final int ic_title_network = 2130837697;
	public static final int ic_title_network_light = 2130837698;
	public static final int ic_title_select_all = 2130837699;
	public static final int ic_title_select_all_light = 2130837700;
	public static final int ic_video = 2130837701;
	public static final int panel_button_background = 2130837702;
	public static final int panel_button_focused_holo = 2130837703;
	public static final int panel_button_pressed_holo = 2130837704;
	/**
	 * phone_bottom_menu_background_ covers black, orange and white (2130837705 to 2130837707),
	 * while phone_menu_background_ adds lime (2130837708 to 2130837711). The same suffix can
	 * therefore sit at a different position in each group: white is third in the first and fourth
	 * in the second.
	 */
	public static final int phone_bottom_menu_background_black = 2130837705;
	public static final int phone_bottom_menu_background_orange = 2130837706;
	public static final int phone_bottom_menu_background_white = 2130837707;
	public static final int phone_menu_background_black = 2130837708;
	public static final int phone_menu_background_lime = 2130837709;
	public static final int phone_menu_background_orange = 2130837710;
	public static final int phone_menu_background_white = 2130837711;
	/**
	 * spinner_left_ lists two default states, then five pressed and five selected variants. Each
	 * selected id is the pressed id with the same suffix plus five, e.g. pressed_holo_red_dark
	 * 2130837717 and selected_holo_red_dark 2130837722.
	 */
	public static final int spinner_left_default_holo_light = 2130837712;
	public static final int spinner_left_default_holo_orange_dark = 2130837713;
	public static final int spinner_left_pressed_holo_blue_light = 2130837714;
	public static final int spinner_left_pressed_holo_light = 2130837715;
	public static final int spinner_left_pressed_holo_orange_dark = 2130837716;
	public static final int spinner_left_pressed_holo_red_dark = 2130837717;
	public static final int spinner_left_pressed_holo_white_light = 2130837718;
	public static final int spinner_left_selected_holo_blue_light = 2130837719;
	public static final int spinner_left_selected_holo_light = 2130837720;
	public static final int spinner_left_selected_holo_orange_dark = 2130837721;
	public static final int spinner_left_selected_holo_red_dark = 2130837722;
	public static final int spinner_left_selected_holo_white_light = 2130837723;
	/**
	 * spinner_right_ starts with default_holo_dark_icsnm (2130837724), the only dark default, then
	 * default light and light_icsnm one apart. The pressed and selected runs put each variant next
	 * to its _icsnm twin, so here selected is pressed plus ten: pressed_holo_blue_light 2130837728
	 * and selected_holo_blue_light 2130837738.
	 */
	public static final int spinner_right_default_holo_dark_icsnm = 2130837724;
	public static final int spinner_right_default_holo_light = 2130837725;
	public static final int spinner_right_default_holo_light_icsnm = 2130837726;
	public static final int spinner_right_default_holo_orange_dark = 2130837727;
	public static final int spinner_right_pressed_holo_blue_light = 2130837728;
	public static final int spinner_right_pressed_holo_blue_light_icsnm = 2130837729;
	public static final int spinner_right_pressed_holo_light = 2130837730;
	public static final int spinner_right_pressed_holo_light_icsnm = 2130837731;
	public static final int spinner_right_pressed_holo_orange_dark = 2130837732;
	public static final int spinner_right_pressed_holo_orange_dark_icsnm = 2130837733;
	public static final int spinner_right_pressed_holo_red_dark = 2130837734;
	public static final int spinner_right_pressed_holo_red_dark_icsnm = 2130837735;
	public static final int spinner_right_pressed_holo_white_light = 2130837736;
	public static final int spinner_right_pressed_holo_white_light_icsnm = 2130837737;
	public static final int spinner_right_selected_holo_blue_light = 2130837738;
	public static final int spinner_right_selected_holo_blue_light_icsnm = 2130837739;
	public static final int spinner_right_selected_holo_light = 2130837740;
	public static final int spinner_right_selected_holo_light_icsnm = 2130837741;
	public static final int spinner_right_selected_holo_orange_dark = 2130837742;
	public static final int spinner_right_selected_holo_orange_dark_icsnm = 2130837743;
	public static final int spinner_right_selected_holo_red_dark = 2130837744;
	public static final int spinner_right_selected_holo_red_dark_icsnm = 2130837745;
	public static final int spinner_right_selected_holo_white_light = 2130837746;
	public static final int spinner_right_selected_holo_white_light_icsnm = 2130837747;
	/**
	 * spinner_right_top_ repeats the spinner_left_ layout, so selected is again pressed plus five:
	 * pressed_holo_blue_light 2130837750 and selected_holo_blue_light 2130837755.
	 */
	public static final int spinner_right_top_default_holo_light = 2130837748;
	public static final int spinner_right_top_default_holo_orange_dark = 2130837749;
	public static final int spinner_right_top_pressed_holo_blue_light = 2130837750;
	public static final int spinner_right_top_pressed_holo_light = 2130837751;
	public static final int spinner_right_top_pressed_holo_orange_dark = 2130837752;
	public static final int spinner_right_top_pressed_holo_red_dark = 2130837753;
	public static final int spinner_right_top_pressed_holo_white_light = 2130837754;
	public static final int spinner_right_top_selected_holo_blue_light = 2130837755;
	public static final int spinner_right_top_selected_holo_light = 2130837756;
	public static final int spinner_right_top_selected_holo_orange_dark = 2130837757;
	public static final int spinner_right_top_selected_holo_red_dark = 2130837758;
	public static final int spinner_right_top_selected_holo_white_light = 2130837759;
	/**
	 * Alphabetical listing puts the three title_icon_ro_ names between title_icon_first
	 * (2130837760) and title_icon_second (2130837764), so first and second are four apart, not
	 * one.
	 */
	public static final int title_icon_first = 2130837760;
	public static final int title_icon_ro_first = 2130837761;
	public static final int title_icon_ro_second = 2130837762;
	public static final int title_icon_ro_third = 2130837763;
	public static final int title_icon_second = 2130837764;
	public static final int title_icon_third = 2130837765;
	/**
	 * The six window_background_ names take 2130837766 to 2130837771 and end the run that follows
	 * listing order; only the color_ fields hold higher values.
	 */
	public static final int window_background_black = 2130837766;
	public static final int window_background_blue = 2130837767;
	public static final int window_background_lime = 2130837768;
	public static final int window_background_orange = 2130837769;
	public static final int window_background_red = 2130837770;
	public static final int window_background_under_the_sea = 2130837771;
}
