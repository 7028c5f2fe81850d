package com.elvator.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text area of ContentDetailView: an EditText, so the reader can move a selection through the
 * text and mark ranges with spans.
 */
public class ContentTextView extends EditText {

	public ContentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
