/*
 * Collects string identifiers as fixed int constants, so code can name a piece of text instead of
 * a raw number. Names appear in sorted order and their values rise with them, so a new constant's
 * value shows where it sorts. Every listed value is distinct. Many values in between have no
 * constant, such as 2131558438 to 2131558445 after alert_dialog_ok.
 */
package app.util;

public final class StringIds {
    /**
     * Each setting name is followed by its _desc partner at the next value. For example,
     * adjust_media_volume is 2131558428 and adjust_media_volume_desc is 2131558429, and the four
     * pairs fill 2131558428 to 2131558435 without a break.
     */
    public static final int adjust_media_volume = 2131558428;
    public static final int adjust_media_volume_desc = 2131558429;
    public static final int adjust_ring_volume = 2131558430;
    public static final int adjust_ring_volume_desc = 2131558431;
    public static final int adjust_speed = 2131558432;
    public static final int adjust_speed_desc = 2131558433;
    public static final int adjust_volume = 2131558434;
    public static final int adjust_volume_desc = 2131558435;
    /**
     * These dialog values differ from the plain cancel and ok constants further down, which are
     * 2131558472 and 2131558633, so using one name in place of the other gives a different
     * identifier.
     */
    public static final int alert_dialog_cancel = 2131558436;
    public static final int alert_dialog_ok = 2131558437;
    public static final int answer_key_long_press = 2131558446;
    /**
     * The digit constants run contiguously, so answer_key_plus_n equals answer_key_plus_0 plus n.
     * For n = 7 that is 2131558447 + 7 = 2131558454.
     */
    public static final int answer_key_plus_0 = 2131558447;
    public static final int answer_key_plus_1 = 2131558448;
    public static final int answer_key_plus_2 = 2131558449;
    public static final int answer_key_plus_3 = 2131558450;
    public static final int answer_key_plus_4 = 2131558451;
    public static final int answer_key_plus_5 = 2131558452;
    public static final int answer_key_plus_6 = 2131558453;
    public static final int answer_key_plus_7 = 2131558454;
    public static final int answer_key_plus_8 = 2131558455;
    public static final int answer_key_plus_9 = 2131558456;
    /**
     * The non-digit keys follow on from 2131558457 in sorted name order (down, left, pound, right,
     * star, up), so their offset from answer_key_plus_0 runs from 10 for down to 15 for up, not in
     * any keypad or direction order.
     */
    public static final int answer_key_plus_down = 2131558457;
    public static final int answer_key_plus_left = 2131558458;
    public static final int answer_key_plus_pound = 2131558459;
    public static final int answer_key_plus_right = 2131558460;
    public static final int answer_key_plus_star = 2131558461;
    public static final int answer_key_plus_up = 2131558462;
    public static final int app_name = 2131558464;
    public static final int append_copy_to_clipboard = 2131558465;
    public static final int back = 2131558467;
    public static final int bookfilelist_w = 2131558469;
    public static final int calling = 2131558471;
    public static final int cancel = 2131558472;
    public static final int canceldelete = 2131558473;
    public static final int click = 2131558474;
    public static final int click_f3 = 2131558475;
    /**
     * The close_ names pair with _desc partners one value apart, from close_button_report at
     * 2131558477 to close_voice_desc at 2131558486.
     */
    public static final int close_button_report = 2131558477;
    public static final int close_button_report_desc = 2131558478;
    public static final int close_dmphoneapp = 2131558479;
    public static final int close_dmphoneapp_desc = 2131558480;
    public static final int close_image_report = 2131558481;
    public static final int close_image_report_desc = 2131558482;
    public static final int close_screen_dim_state = 2131558483;
    public static final int close_screen_dim_state_desc = 2131558484;
    public static final int close_voice = 2131558485;
    public static final int close_voice_desc = 2131558486;
    /**
     * The four clv_ constants take the consecutive values 2131558487 to 2131558490.
     */
    public static final int clv_ntf_empty_list = 2131558487;
    public static final int clv_ntf_has_to_bottom = 2131558488;
    public static final int clv_ntf_has_to_top = 2131558489;
    public static final int clv_serial_num_report = 2131558490;
    public static final int confirmdialog_w = 2131558493;
    public static final int content_detail_view_help = 2131558494;
    public static final int contentdetailview_w = 2131558495;
    public static final int copy_to_clipboard = 2131558498;
    public static final int cp_has_been_max = 2131558500;
    public static final int cp_has_been_min = 2131558501;
    /**
     * day, month and year are 2131558502, 2131558621 and 2131558772 here. ViewIds declares the
     * same three names with other values, so the class prefix decides which number a reference
     * gets.
     */
    public static final int day = 2131558502;
    public static final int decrease_granularity = 2131558506;
    public static final int decrease_granularity_desc = 2131558507;
    /**
     * deleteallmsg through deleting are five consecutive values, 2131558511 to 2131558515.
     */
    public static final int deleteallmsg = 2131558511;
    public static final int deletefailed = 2131558512;
    public static final int deletemsg = 2131558513;
    public static final int deleteok = 2131558514;
    public static final int deleting = 2131558515;
    public static final int dmapps = 2131558521;
    /**
     * The four doubleclick constants occupy 2131558524 to 2131558527. dummyTagId follows at
     * 2131558528 because its name sorts right after them.
     */
    public static final int doubleclick = 2131558524;
    public static final int doubleclick_f3 = 2131558525;
    public static final int doubleclick_volume_down = 2131558526;
    public static final int doubleclick_volume_up = 2131558527;
    public static final int dummyTagId = 2131558528;
    public static final int empty_content = 2131558530;
    public static final int enter = 2131558531;
    /**
     * From enter_dm_settings to extract_phone_url the values run without a gap, 2131558532 to
     * 2131558536, and include two name and _desc pairs.
     */
    public static final int enter_dm_settings = 2131558532;
    public static final int enter_dm_settings_desc = 2131558533;
    public static final int explain_current = 2131558534;
    public static final int explain_current_desc = 2131558535;
    public static final int extract_phone_url = 2131558536;
    /**
     * Each f3_key_plus_ constant is exactly 90 above the answer_key_plus_ constant with the same
     * suffix. f3_key_plus_0 is 2131558447 + 90 = 2131558537, and f3_key_plus_up is 2131558462 + 90
     * = 2131558552.
     */
    public static final int f3_key_plus_0 = 2131558537;
    public static final int f3_key_plus_1 = 2131558538;
    public static final int f3_key_plus_2 = 2131558539;
    public static final int f3_key_plus_3 = 2131558540;
    public static final int f3_key_plus_4 = 2131558541;
    public static final int f3_key_plus_5 = 2131558542;
    public static final int f3_key_plus_6 = 2131558543;
    public static final int f3_key_plus_7 = 2131558544;
    public static final int f3_key_plus_8 = 2131558545;
    public static final int f3_key_plus_9 = 2131558546;
    public static final int f3_key_plus_down = 2131558547;
    public static final int f3_key_plus_left = 2131558548;
    public static final int f3_key_plus_pound = 2131558549;
    public static final int f3_key_plus_right = 2131558550;
    public static final int f3_key_plus_star = 2131558551;
    public static final int f3_key_plus_up = 2131558552;
    /**
     * finish at 2131558564 follows f3_key_plus_up at 2131558552, with eleven values between them
     * that have no constant here.
     */
    public static final int finish = 2131558564;
    public static final int focused_touch_click = 2131558565;
    /**
     * The three format_input_ constants are consecutive, 2131558566 to 2131558568.
     */
    public static final int format_input_max = 2131558566;
    public static final int format_input_prefix = 2131558567;
    public static final int format_input_remain = 2131558568;
    public static final int image_or_button_translation = 2131558570;
    public static final int image_or_button_translation_desc = 2131558571;
    public static final int increase_granularity = 2131558572;
    public static final int increase_granularity_desc = 2131558573;
    /**
     * From item_about_faq at 2131558581 to list_item_voice_word_prompt at 2131558603, every value
     * is used, one per line.
     */
    public static final int item_about_faq = 2131558581;
    public static final int item_about_history = 2131558582;
    public static final int item_about_permission = 2131558583;
    public static final int item_about_version = 2131558584;
    public static final int item_backup = 2131558585;
    public static final int item_list_sync_manage = 2131558586;
    public static final int item_recover = 2131558587;
    public static final int launch_dmvoice = 2131558588;
    public static final int left_fling = 2131558589;
    public static final int left_fling_edit = 2131558590;
    /**
     * A voice option has a _prompt partner one value higher only where one is declared.
     * list_item_voice_effect is 2131558591 and its prompt is 2131558592, but pitch, speed and
     * volume have none, so the next name takes the following value.
     */
    public static final int list_item_voice_effect = 2131558591;
    public static final int list_item_voice_effect_prompt = 2131558592;
    public static final int list_item_voice_numberic = 2131558593;
    public static final int list_item_voice_numberic_prompt = 2131558594;
    public static final int list_item_voice_pitch = 2131558595;
    public static final int list_item_voice_role = 2131558596;
    public static final int list_item_voice_role_prompt = 2131558597;
    public static final int list_item_voice_speed = 2131558598;
    public static final int list_item_voice_style = 2131558599;
    public static final int list_item_voice_style_prompt = 2131558600;
    public static final int list_item_voice_volume = 2131558601;
    public static final int list_item_voice_word = 2131558602;
    public static final int list_item_voice_word_prompt = 2131558603;
    /**
     * For the digits, long_press_key_n equals 2131558604 + n. f2, pound and star follow at
     * 2131558614 to 2131558616, again in sorted order.
     */
    public static final int long_press_key_0 = 2131558604;
    public static final int long_press_key_1 = 2131558605;
    public static final int long_press_key_2 = 2131558606;
    public static final int long_press_key_3 = 2131558607;
    public static final int long_press_key_4 = 2131558608;
    public static final int long_press_key_5 = 2131558609;
    public static final int long_press_key_6 = 2131558610;
    public static final int long_press_key_7 = 2131558611;
    public static final int long_press_key_8 = 2131558612;
    public static final int long_press_key_9 = 2131558613;
    public static final int long_press_key_f2 = 2131558614;
    public static final int long_press_key_pound = 2131558615;
    public static final int long_press_key_star = 2131558616;
    /**
     * The longpress_ names sort after the long_press_key_ names because the underscore orders
     * before letters, so they continue the run at 2131558617 to 2131558619.
     */
    public static final int longpress_f3 = 2131558617;
    public static final int longpress_volume_down = 2131558618;
    public static final int longpress_volume_up = 2131558619;
    public static final int month = 2131558621;
    public static final int musicfilelist_w = 2131558625;
    public static final int nextpage = 2131558627;
    public static final int nextstep = 2131558628;
    /**
     * The three num_report_mode_ values are consecutive, 2131558629 to 2131558631.
     */
    public static final int num_report_mode_auto = 2131558629;
    public static final int num_report_mode_num = 2131558630;
    public static final int num_report_mode_value = 2131558631;
    public static final int ok = 2131558633;
    /**
     * The open_ and openclose_ report names again pair with _desc partners one value higher, from
     * 2131558635 to 2131558646. The values 2131558637 and 2131558642 have no constant.
     */
    public static final int open_button_report = 2131558635;
    public static final int open_button_report_desc = 2131558636;
    public static final int open_image_report = 2131558638;
    public static final int open_image_report_desc = 2131558639;
    public static final int open_screen_dim_state = 2131558640;
    public static final int open_screen_dim_state_desc = 2131558641;
    public static final int openclose_button_report = 2131558643;
    public static final int openclose_button_report_desc = 2131558644;
    public static final int openclose_image_report = 2131558645;
    public static final int openclose_image_report_desc = 2131558646;
    public static final int openmsg = 2131558648;
    public static final int press_volume_down_up_at_the_same_time = 2131558653;
    public static final int previouspage = 2131558654;
    public static final int pushmsgactivity = 2131558655;
    public static final int pushmsgoperate = 2131558656;
    /**
     * repeat_current and its _desc partner are 2131558663 and 2131558664.
     */
    public static final int repeat_current = 2131558663;
    public static final int repeat_current_desc = 2131558664;
    public static final int right_fling = 2131558665;
    /**
     * save, savefailed, saveok and saving are consecutive at 2131558668 to 2131558671. The send
     * group is not, because 2131558684, between send and sendfailed, has no constant.
     */
    public static final int save = 2131558668;
    public static final int savefailed = 2131558669;
    public static final int saveok = 2131558670;
    public static final int saving = 2131558671;
    public static final int search = 2131558677;
    public static final int send = 2131558683;
    public static final int sendfailed = 2131558685;
    public static final int sending = 2131558686;
    public static final int sendok = 2131558687;
    public static final int sharemsg = 2131558689;
    /**
     * sildeleft sorts before slidedown, so these four names take 2131558694 to 2131558697 in that
     * order.
     */
    public static final int sildeleft = 2131558694;
    public static final int slidedown = 2131558695;
    public static final int slideright = 2131558696;
    public static final int slideup = 2131558697;
    public static final int speaker_separator_short = 2131558701;
    /**
     * The st_ block is one unbroken run of 51 constants, from st_call_someone at 2131558704 to
     * st_undefined at 2131558754. The name at position k, counting from zero, has the value
     * 2131558704 + k; for st_notify_state, k = 15 gives 2131558719.
     */
    public static final int st_call_someone = 2131558704;
    public static final int st_content_changed_prompt = 2131558705;
    public static final int st_dmvoice_notepad = 2131558706;
    public static final int st_focus_first_edittext = 2131558707;
    public static final int st_focus_last_edittext = 2131558708;
    public static final int st_input_password = 2131558709;
    public static final int st_launch_iflytek_yudian = 2131558710;
    public static final int st_launch_mm = 2131558711;
    public static final int st_launch_qq = 2131558712;
    public static final int st_launch_system_settings = 2131558713;
    public static final int st_list_scroll_last_page = 2131558714;
    public static final int st_list_scroll_next_page = 2131558715;
    public static final int st_move_focus_bottom = 2131558716;
    public static final int st_move_focus_top = 2131558717;
    public static final int st_next_frequency_fmradio = 2131558718;
    public static final int st_notify_state = 2131558719;
    public static final int st_open_close_data_roaming = 2131558720;
    public static final int st_open_close_fmradio = 2131558721;
    public static final int st_open_close_wifi = 2131558722;
    public static final int st_open_dm_apps = 2131558723;
    public static final int st_open_notification_bar = 2131558724;
    public static final int st_open_system_apps = 2131558725;
    public static final int st_open_virtual_window = 2131558726;
    public static final int st_openclose_dmphoneapp = 2131558727;
    public static final int st_openclose_revert_counter = 2131558728;
    public static final int st_openclose_voice = 2131558729;
    public static final int st_popup_menu = 2131558730;
    public static final int st_previous_frequency_fmradio = 2131558731;
    public static final int st_recent_apps = 2131558732;
    public static final int st_recognize = 2131558733;
    public static final int st_repeat_all = 2131558734;
    public static final int st_repeat_remain = 2131558735;
    public static final int st_report_time_and_revertcounter = 2131558736;
    public static final int st_screencap = 2131558737;
    public static final int st_show_app_shortcut_menu = 2131558738;
    public static final int st_simulate_longpress = 2131558739;
    public static final int st_start_pause_dmbook = 2131558740;
    public static final int st_start_pause_dmmusic = 2131558741;
    public static final int st_start_record = 2131558742;
    public static final int st_start_stop_dmrecord = 2131558743;
    public static final int st_start_universal_gestures = 2131558744;
    public static final int st_start_voice_assistant = 2131558745;
    public static final int st_super_editor = 2131558746;
    public static final int st_super_reading = 2131558747;
    public static final int st_suspendcontinue_revert_counter = 2131558748;
    public static final int st_switch_mm_msg = 2131558749;
    public static final int st_switch_qq_msg = 2131558750;
    public static final int st_switch_screen_dim_state = 2131558751;
    public static final int st_third_app_handup_activation = 2131558752;
    public static final int st_toggle_audio_output_fmradio = 2131558753;
    public static final int st_undefined = 2131558754;
    /**
     * t9_shortcut_managerment, tap_key_mm and tap_key_qq are consecutive at 2131558757 to
     * 2131558759.
     */
    public static final int t9_shortcut_managerment = 2131558757;
    public static final int tap_key_mm = 2131558758;
    public static final int tap_key_qq = 2131558759;
    /**
     * The four toggle_ names are consecutive at 2131558765 to 2131558768.
     */
    public static final int toggle_bluetooth_enable = 2131558765;
    public static final int toggle_flashlight = 2131558766;
    public static final int toggle_locationservice_enable = 2131558767;
    public static final int toggle_tp_state = 2131558768;
    /**
     * year holds the highest value here, 2131558772, and as the last name in sorted order it
     * closes the rising sequence.
     */
    public static final int year = 2131558772;
}
