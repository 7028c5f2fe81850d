/*
 * Shows a yes/no prompt with a fixed title and two buttons. The left button follows onFlingLeft,
 * which leads to back and gives the listener false. The right button confirms and gives the
 * listener true. The spoken hints change with the CursorModeConfig effect setting. Anonymous
 * subclasses, such as the one in InputDialog, override the texts to relabel the choices.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.util.LayoutIds;
import app.util.SpeechUtils;
import app.util.ViewIds;
import com.elvator.common.CursorModeConfig;

public class ConfirmDialog extends BaseDialog {
	public static void showConfirm(Activity activity, String title, CloseListener listener) {
		ConfirmDialog dialog = new ConfirmDialog(activity, title);
		dialog.setCloseListener(listener);
		dialog.show();
	}
	
	private final String title;

	public ConfirmDialog(Context context, String title) {
		super(context);
		this.title = title;
	}

	/**
	 * 所在页面的标题，取消返回时随"返回"读出
	 */
	public void setTitleText(String text) {
		setReturnText(text);
	}

	@Override
	protected String getActionText() {
		return "确定";
	}

	@Override
	public String getLeftText() {
		// When the cursor effect is on, the hint drops the swipe wording. The same rule applies to
		// getRightText.
		return CursorModeConfig.isEffectEnabled() ? "取消" : "左滑取消";
	}

	@Override
	public String getSpeechText() {
		// The opening speech reads the title, then the confirm hint, then the cancel hint.
		return getTitle() + "," + getRightText() + "," + getLeftText();
	}

	@Override
	public String getRightText() {
		return CursorModeConfig.isEffectEnabled() ? "确定" : "右滑确定";
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The layout is set after super.onCreate has already spoken. initTitle and the button
        // lookups depend on this layout being present.
        setContentView(LayoutIds.dialog_confirm);
		// Set before initTitle so that makeView builds the title views at size 18.
		textSize = 18;
		initTitle();
        enableHover(ViewIds.RelativeLayout);


		TextView btLeft = (TextView) findViewById(ViewIds.btn_left);
		// Each button is wired only if the layout contains it.
		if (btLeft != null) {
			btLeft.setText(getLeftText());
			btLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onFlingLeft();
				}
			});
		}

		TextView btRight = (TextView) findViewById(ViewIds.btn_right);
		if (btRight != null) {
			btRight.setText(getRightText());
			btRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmAndDismiss();
				}
			});
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
	    // A single tap repeats the full prompt when speech is enabled.
	    SpeechUtils.speakIfEnabled(getSpeechText());
	    return false;
	}

}
