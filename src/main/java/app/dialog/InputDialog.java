/*
 * Text-entry dialog with spoken feedback and optional validation. A left fling deletes the last
 * character, or acts as back when the field is empty. A confirm comes from the right button or an
 * IME action, runs only after the validator accepts, and gives the listener true; showInput turns
 * this into a ResultListener call with the text. Back with changed text opens a nested
 * ConfirmDialog whose answer returns through confirmAndDismiss or a RETURN message on
 * InputHandler. The setters must be called before show, because onCreate reads them.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.util.LayoutIds;
import app.util.SpeechUtils;
import app.util.StringIds;
import app.util.ViewIds;
import com.elvator.common.InputMethodHelper;
import com.elvator.common.SpeechManager;
import com.elvator.common.WeakHandler;
import com.elvator.support.ui.ListPageHandler;

import java.text.MessageFormat;

public class InputDialog extends BaseDialog implements TextView.OnEditorActionListener {

	// message sent when the user discards the edited text
	private static final int RETURN = 1000;

	/**
	 * Runs queued actions on the dialog. IME action ids go to the confirm path and RETURN goes to
	 * the discard path.
	 */
	private static class InputHandler extends WeakHandler<InputDialog> {

        public InputHandler(InputDialog dialog) {
            super(dialog);
        }

        @Override
        protected void handleMessageWithTarget(Message msg, InputDialog dialog) {
            switch (msg.what) {
                // RETURN is 1000, outside the range of the IME_ACTION constants, so the two kinds
                // of message cannot collide.
                case EditorInfo.IME_ACTION_UNSPECIFIED:
                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_ACTION_DONE:
                    dialog.confirmAndDismiss();
                    break;
                // Repeats the steps of BaseDialog.onBackPressed without calling
                // InputDialog.onBackPressed, so the unsaved-change prompt does not open a second
                // time.
                case RETURN:
                    SpeechManager.getInstance().speak(dialog.getReturnText());
                    if(dialog.closeListener != null) {
                        dialog.closeListener.onClose(false);
                    }
                    dialog.dismiss();
                    break;
            }
        }
	}
	
	public static interface ResultListener {
		public void onResult(String text);
	}
	
	public static void showInput(Activity activity, String title, String returnText, String initialText, int inputType, boolean numberFirst, int noSpeakMode,
                                 InputValidator validator, final ResultListener listener) {
		final InputDialog dialog = new InputDialog(activity, title);
		dialog.setReturnText(returnText);
		// A null initial text becomes empty, so the unchanged-text check in onBackPressed compares
		// two strings. The ResultListener is called only on a confirmed close.
		dialog.setInitialText(initialText == null ? "" : initialText);
		dialog.setValidator(validator);
		dialog.setInputType(inputType);
		dialog.setNumberFirst(numberFirst);
		dialog.setNoSpeakMode(noSpeakMode);
		dialog.setCloseListener(new CloseListener() {
			@Override
			public void onClose(boolean confirmed) {
				if(confirmed && listener != null) {
					listener.onResult(dialog.getInputText());
				}
			}
		});
		dialog.show();
	}

    public static void showInput(Activity activity, String title, String returnText, String initialText, int inputType,
                                 InputValidator validator, final ResultListener listener) {
        showInput(activity, title, returnText, initialText, inputType, false, 0, validator, listener);
    }

    public static void showInput(ListPageHandler page, String title, String initialText, int inputType,
                                 InputValidator validator, final ResultListener listener) {
        showInput(page, title, initialText, inputType, false, 0, validator, listener);
    }

    public static void showInput(ListPageHandler page, String title, String initialText, int inputType,
                                     boolean numberFirst, int noSpeakMode, InputValidator validator, final ResultListener listener) {
        // The page variants use the page title as the return text; this overload passes hintMode
        // as false.
        showInput(page, title, initialText, false, inputType, numberFirst, noSpeakMode, validator, listener);
    }

	public static void showInput(ListPageHandler page, String title, String initialText, boolean hintMode, int inputType,
                                     boolean numberFirst, int noSpeakMode, InputValidator validator, final ResultListener listener) {
		// page.getActivity must return an Activity, because BaseDialog casts the context.
		final InputDialog dialog = new InputDialog(page.getActivity(), title);
		dialog.setReturnText(page.getTitle());
		dialog.setInitialText(initialText == null ? "" : initialText);
        dialog.setHintMode(hintMode);
		dialog.setValidator(validator);
		dialog.setInputType(inputType);
		dialog.setNumberFirst(numberFirst);
		dialog.setNoSpeakMode(noSpeakMode);
		dialog.setCloseListener(new CloseListener() {
			@Override
			public void onClose(boolean confirmed) {
				if(confirmed && listener != null) {
					listener.onResult(dialog.getInputText());
				}
			}
		});
		dialog.show();
	}

	/**
	 * Holds the text placed in the field, or the hint in hint mode. It is also the baseline for
	 * detecting unsaved changes.
	 */
	private String initialText = "";
    private boolean hintMode;
	/**
	 * -1 leaves the cursor at the end of the initial text; any other value is applied in onCreate.
	 */
	private int cursorPosition = -1;
	protected EditText editText = null;
	private int inputType = InputType.TYPE_CLASS_TEXT;
	
	/**
	 * This flag is static and shared by all instances, and every dismiss resets it to true. While
	 * it is false, back leaves without asking.
	 */
	private static boolean confirmOnBack = true;
	private final String prompt;
	private InputValidator validator;
    /**
     * Rejects null or empty input. A max length of -1 disables the remaining-count speech, and the
     * field stays single-line.
     */
    public static InputValidator defaultValidator = new InputValidator() {
        @Override
        public String getEmptyHint() {
            return "输入内容不能为空";
        }

        @Override
        public String validate(String value) {
            if(SpeechUtils.isNullOrEmpty(value)) {
                return getEmptyHint();
            }
            return null;
        }

        @Override
        public int getMaxLength() {
            return -1;
        }

        @Override
        public boolean isMultiLine() {
            return false;
        }
    };

    private boolean numberFirst = false;
	
	private int noSpeakMode = 0;
	private final InputHandler handler = new InputHandler(this);

	public InputDialog(Context context, String prompt) {
		super(context);
		this.prompt = prompt;
	}
	public void setValidator(final InputValidator validator) {
		this.validator = validator;
	}

    public void setHintMode(boolean hintMode) {
        this.hintMode = hintMode;
    }

	public void setInitialText(String s) {
		initialText = s;
	}
	public void setNumberFirst(boolean numberFirst) {
		this.numberFirst = numberFirst;
	}

	@Override
	public void onFlingLeft() {
	    // Example: for "abc", the dialog speaks the deletion of "c", puts the cursor at 3 and
	    // deletes the range from 2 to 3, leaving "ab".
	    int editLen = editText.length();
	    if(editLen > 0) {
            SpeechManager.getInstance().speakToEnd("删除 "+editText.getText().subSequence(editLen - 1, editLen));
	        editText.setSelection(editLen);
	        editText.getText().delete(editLen - 1, editLen);
	    } else {
	        super.onFlingLeft();
	    }
	}


	@Override
	public void confirmAndDismiss() {
        // A non-empty validation message is spoken and the dialog stays open. A null or empty
        // result lets the confirm go ahead.
        if(validator != null) {
            String validation = validator.validate(getInputText());
            if (!SpeechUtils.isNullOrEmpty(validation)) {
                SpeechUtils.speakIfEnabled(validation);
                return;
            }
        }
		super.confirmAndDismiss();		
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		confirmOnBack = true;
	}
	
	public void setNoSpeakMode(int noSpeakMode) {
		this.noSpeakMode = noSpeakMode;
	}

	@Override
	public String getActionText() {
		return "收起键盘";
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	@Override
	public String getLeftText() {
		return "左滑删除";
	}

	@Override
	public String getRightText() {
		return "右滑保存";
	}

	@Override
	public String getTitle() {
        if(validator != null) {
            String emptyHint = validator.getEmptyHint();
            if(SpeechUtils.isNullOrEmpty(emptyHint)) {
                return this.prompt;
            } else {
                // The empty hint is joined to the prompt with a full-width comma, and a missing or
                // empty hint leaves the prompt alone.
                return MessageFormat.format("{0}，{1}", this.prompt, emptyHint);
            }
        } else {
            return this.prompt;
        }
    }
	
	
	public String getInputText() {
		
		// Needs editText from onCreate. In hint mode, an empty field returns initialText, so
		// accepting the shown hint without typing yields it.
		String retText = editText.getText().toString();
        if(hintMode && SpeechUtils.isNullOrEmpty(retText)) {
			retText = initialText != null ? initialText : "";
        }

		return retText;
	}

	@Override
	public void onBackPressed() {
		String currentText = getInputText();
		// When the text is unchanged, or the flag is off, back exits at once. Otherwise a nested
		// confirm offers to save or to discard.
		if (!confirmOnBack || currentText.equals(initialText)) {
			super.onBackPressed();
		} else {
            ConfirmDialog dialog = new ConfirmDialog(getOwnerActivity(), "您已经对文本做出了修改,请确认是否需要保存.") {
                @Override
                protected String getActionText() {
                    return "保存修改";
                }

                @Override
                public String getLeftText() {
                    return "左滑放弃返回";
                }

                @Override
                public String getRightText() {
                    return "右滑保存修改";
                }
            };
			dialog.setCloseListener(new CloseListener() {
				@Override
				public void onClose(boolean confirmed) {
					// Confirming runs this dialog's confirmAndDismiss, so validation still
					// applies; if it fails, this dialog stays open. Discarding posts RETURN, so
					// the exit runs on a later turn of the message loop.
					if (confirmed)
						confirmAndDismiss();
                    else {
                        handler.sendEmptyMessage(RETURN);
                    }
				}
			});
			dialog.show();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(LayoutIds.dialog_input);

		// Set before initTitle so that the title views are built at size 18.
		textSize = 18;

		initTitle();

		editText = (EditText) findViewById(ViewIds.name);
	    editText.setOnEditorActionListener(this);
		editText.requestFocus();
        editText.setInputType(inputType);
		String imeOptions = editText.getPrivateImeOptions();
		// notSpeakKeyValue and numberFirst are appended to any existing private IME options with "
		// | ". imeOptions is re-read so both can stack.
		if(noSpeakMode == 1) {
			if(SpeechUtils.isNullOrEmpty(imeOptions)) {
				editText.setPrivateImeOptions("notSpeakKeyValue");
			} else {
				editText.setPrivateImeOptions(imeOptions + " | notSpeakKeyValue");
			}
		}
		imeOptions = editText.getPrivateImeOptions();
		// Example: with noSpeakMode 1, numberFirst true and no prior options, the options end up
		// as "notSpeakKeyValue | numberFirst".
		if(numberFirst) {
			if(SpeechUtils.isNullOrEmpty(imeOptions)) {
				editText.setPrivateImeOptions("numberFirst");
			} else {
				editText.setPrivateImeOptions(imeOptions + " | numberFirst");
			}
		}
        if(validator != null) {
    		// Multi-line validators get a field of 12 to 600 lines. Enter then is not taken as a
    		// confirm in onEditorAction or onKeyUp.
    		if(validator.isMultiLine()) {
    			editText.setMinLines(12);
    			editText.setMaxLines(600);
    			editText.setInputType(inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    			editText.setSingleLine(false);
    		}
        }

		if(initialText != null) {
            if(!hintMode) {
                // The cursor starts at the end of the initial text. In hint mode the field stays
                // empty and shows the text as a hint.
                editText.setText(initialText);
                editText.setSelection(initialText.length());
            } else {
                editText.setHint(initialText);
            }
            // A set cursorPosition overrides the end-of-text selection. It is applied now and
            // again after 1000 ms through the handler.
            if (cursorPosition != -1) {
                editText.setSelection(cursorPosition);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        editText.setSelection(cursorPosition);
                    }
                }, 1000);
            }
        }
		

		TextView btLeft = (TextView)findViewById(ViewIds.btn_left);
		btLeft.setText(getLeftText());
        if(btLeft != null) {
            btLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFlingLeft();
                }
            });
        }
		TextView btRight = (TextView)findViewById(ViewIds.btn_right);
		btRight.setText(getRightText());
        if(btRight != null) {
            btRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmAndDismiss();
                }
            });
        }

        // Tapping the editor area speaks the character count. The null event is fine because
        // onSingleTapUp never reads it.
        View editorView = findViewById(ViewIds.RelativeLayout);
        if(editorView != null) {
            editorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputDialog.this.onSingleTapUp(null);
                }
            });
        }
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// In multi-line mode, returning false leaves the action to the editor. Otherwise pending
		// confirm messages are cleared and this action is queued 500 ms later, so a burst of
		// actions gives one confirm. InputHandler acts only on UNSPECIFIED, NEXT and DONE.
		if(validator != null && validator.isMultiLine()) {
            return false;
        } else {
    		handler.removeMessages(EditorInfo.IME_ACTION_NEXT);
    		handler.removeMessages(EditorInfo.IME_ACTION_DONE);
            handler.removeMessages(EditorInfo.IME_ACTION_UNSPECIFIED);
    		handler.sendEmptyMessageDelayed(actionId, 500);
    		return true;
        }
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Skipping super for Enter in multi-line mode keeps the key tracker from seeing the
		// release, which onKeyShortPress would treat as a confirm.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && validator != null && validator.isMultiLine()) {
			return false;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
	    String speakText = "";
	    if (SpeechUtils.isNullOrEmpty(getInputText())) {
	        speakText = "您当前没有输入字符";
	    } else {
	        int inputLength = getInputText().length();
	        StringBuilder result = new StringBuilder();
            result.append(String.format(getContext().getString(StringIds.format_input_prefix), inputLength));
            // Example with a max length of 20: 5 characters speak the count of 5 and then 15
            // remaining. At 20 or more, the max message with 20 is spoken instead.
            if(validator != null && validator.getMaxLength() > 0) {
                int remainLength = validator.getMaxLength() - inputLength;
                result.append(remainLength > 0 ?
                    String.format(getContext().getString(StringIds.format_input_remain), remainLength)
                            : String.format(getContext().getString(StringIds.format_input_max), validator.getMaxLength()));
            }
            speakText = result.toString();
	    }
        SpeechUtils.speakIfEnabled(speakText);
	    return true;
	}


	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Touches are not passed to the gesture detector, so swipes on the dialog do nothing.
		// Buttons, keys and IME actions drive this dialog.
		return false;
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The keyboard is shown again every time the window regains focus.
        if(hasFocus) {
        	InputMethodHelper.showKeyboard(editText);
        }
    }


}
