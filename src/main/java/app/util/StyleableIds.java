/*
 * Pairs each attribute array with index constants that name positions in it, so code can read an
 * entry by name. Each index equals the position of its attribute in the array declared just above.
 * Where an array has android.R.attr entries, they come first, followed by int literals in
 * ascending order.
 */
package app.util;

public final class StyleableIds {
    public static final int[] FontAwesomeText = {
        2130903179
    };
    /**
     * FontAwesomeText has a single entry, so 0 is its only valid index.
     */
    public static final int FontAwesomeText_fa_icon = 0;
    public static final int[] CommonListView = {
        2130903247, 2130903262
    };
    /**
     * Indexes 0 and 1 point at 2130903247 and 2130903262, the only non-adjacent pair of literals
     * within any one array here.
     */
    public static final int CommonListView_pressed_item_bg = 0;
    public static final int CommonListView_selected_item_bg = 1;
    public static final int[] BootstrapCircleThumbnail = {
        android.R.attr.text, 2130903102, 2130903103, 2130903104
    };
    public static final int BootstrapCircleThumbnail_android_text = 0;
    public static final int BootstrapCircleThumbnail_bct_image = 1;
    public static final int BootstrapCircleThumbnail_bct_minimal = 2;
    public static final int BootstrapCircleThumbnail_bct_size = 3;
    public static final int[] BootstrapButton = {
        android.R.attr.enabled, android.R.attr.textSize, android.R.attr.layout_width, android.R.attr.text, android.R.attr.layout_weight, 2130903095,
        2130903096, 2130903097, 2130903098, 2130903099, 2130903100, 2130903101
    };
    /**
     * Indexes follow array position. BootstrapButton_android_text is 3 because android.R.attr.text
     * is the fourth entry, and the seven bb_ literals take 5 through 11, in order from 2130903095
     * to 2130903101.
     */
    public static final int BootstrapButton_android_enabled = 0;
    public static final int BootstrapButton_android_textSize = 1;
    public static final int BootstrapButton_android_layout_width = 2;
    public static final int BootstrapButton_android_text = 3;
    public static final int BootstrapButton_android_layout_weight = 4;
    public static final int BootstrapButton_bb_icon_left = 5;
    public static final int BootstrapButton_bb_icon_right = 6;
    public static final int BootstrapButton_bb_roundedCorners = 7;
    public static final int BootstrapButton_bb_size = 8;
    public static final int BootstrapButton_bb_text_alignment = 9;
    public static final int BootstrapButton_bb_text_gravity = 10;
    public static final int BootstrapButton_bb_type = 11;
    /**
     * Reordering an array without renumbering its indexes would make each name read a different
     * attribute. Here, be_state = 5 holds only while 2130903106 stays sixth.
     */
    public static final int[] BootstrapEditText = {
        android.R.attr.enabled, android.R.attr.textSize, android.R.attr.text, android.R.attr.hint, 2130903105, 2130903106
    };
    public static final int BootstrapEditText_android_enabled = 0;
    public static final int BootstrapEditText_android_textSize = 1;
    public static final int BootstrapEditText_android_text = 2;
    public static final int BootstrapEditText_android_hint = 3;
    public static final int BootstrapEditText_be_roundedCorners = 4;
    public static final int BootstrapEditText_be_state = 5;
    public static final int[] BootstrapThumbnail = {
        android.R.attr.text, 2130903108, 2130903109, 2130903110, 2130903111, 2130903112
    };
    public static final int BootstrapThumbnail_android_text = 0;
    public static final int BootstrapThumbnail_bt_height = 1;
    public static final int BootstrapThumbnail_bt_image = 2;
    public static final int BootstrapThumbnail_bt_inside_padding = 3;
    public static final int BootstrapThumbnail_bt_roundedCorners = 4;
    public static final int BootstrapThumbnail_bt_width = 5;
}
