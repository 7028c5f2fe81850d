/*
 * A TextView whose text can be set from an icon name, either through the fa_icon layout attribute
 * read at construction or later through setIcon; every constructor calls readAttributes after the
 * superclass has applied its own attributes.
 */
package com.elvator.support.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import app.util.StyleableIds;

public class FontAwesomeText extends TextView {


    public FontAwesomeText(Context context) {
        super(context);
        readAttributes(null);
    }

    public FontAwesomeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public FontAwesomeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }


    private void readAttributes(AttributeSet attrs)
    {
        // The one-argument constructor passes a null set, so no fa_icon value comes from layout
        // XML in that case.
        TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, StyleableIds.FontAwesomeText);
        if (typedArray != null) {
            try {
                // The icon attribute, when set, replaces the text with its glyph
                String iconName = typedArray.getString(StyleableIds.FontAwesomeText_fa_icon);
                if (iconName != null) {
                    setIcon(iconName);
                }
            } finally {
                // Recycled in finally so the array is released even if setIcon throws; it must not
                // be read after this.
                typedArray.recycle();
            }
        }
    }

    public void setIcon(String iconName) {
        // Whatever FontIcons.fromName returns for the name replaces any existing text.
        setText(FontIcons.fromName(iconName));
    }

}
