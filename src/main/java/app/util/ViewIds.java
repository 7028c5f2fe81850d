/*
 * Gives view identifiers readable names as fixed int constants, listed in ascending value order
 * with every value distinct. The ordering is case-sensitive, so RelativeLayout and
 * RelativeLayout1, at 2131230724 and 2131230725, come before the lowercase names.
 */
package app.util;

public final class ViewIds {
    public static final int RelativeLayout = 2131230724;
    public static final int RelativeLayout1 = 2131230725;
    public static final int btn_left = 2131230788;
    public static final int btn_right = 2131230789;
    /**
     * day, month and year also exist in StringIds with other values. ViewIds.day is 2131230800
     * while StringIds.day is 2131558502, so taking the constant from the wrong class gives a
     * different number.
     */
    public static final int day = 2131230800;
    public static final int description = 2131230803;
    public static final int displayedtext = 2131230806;
    public static final int divider = 2131230807;
    public static final int drawview = 2131230808;
    public static final int frameId = 2131230815;
    public static final int headline = 2131230817;
    public static final int icon = 2131230820;
    public static final int icon1 = 2131230821;
    public static final int imageView = 2131230825;
    public static final int imageView1 = 2131230826;
    public static final int item = 2131230830;
    public static final int iv_list_item_icon = 2131230831;
    public static final int linearlayout = 2131230834;
    public static final int list = 2131230835;
    public static final int month = 2131230840;
    public static final int name = 2131230842;
    public static final int text = 2131230893;
    public static final int textView1 = 2131230897;
    public static final int title = 2131230901;
    public static final int tv_cg_act_name = 2131230906;
    public static final int tv_cg_app_name = 2131230907;
    public static final int tv_cg_app_version = 2131230908;
    public static final int tv_list_item_description = 2131230909;
    public static final int tv_list_item_description2 = 2131230910;
    public static final int tv_list_item_title = 2131230911;
    public static final int year = 2131230918;
}
