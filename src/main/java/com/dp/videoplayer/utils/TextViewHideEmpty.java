/*
 * TextView whose visibility follows its content: GONE when the text is null or empty, VISIBLE
 * otherwise, rechecked after construction and after each setText.
 */
package com.dp.videoplayer.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewHideEmpty extends TextView {

    public TextViewHideEmpty(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        autoHide();
    }

    public TextViewHideEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);
        autoHide();
    }

    public TextViewHideEmpty(Context context) {
        super(context);
        autoHide();
    }

    /**
     * TextView forwards setText(CharSequence) to this two-argument form, so plain setText calls
     * also update visibility; any visibility set in XML is overridden by the text state.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        autoHide();
    }

    /*
		Hide if it contains no text
	 */
    private void autoHide() {
        // Whitespace-only text counts as non-empty and stays visible.
        if (getText() == null || TextUtils.isEmpty(getText().toString())) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }
}
