package app.base.util.host;

/**
 * 承载对话框的宿主（标记接口）
 */
public interface DialogHost {
}
