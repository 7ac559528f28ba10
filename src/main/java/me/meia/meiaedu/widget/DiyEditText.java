/*
 * Wraps a single-line EditText at 15 sp that fills the layout's width, and exposes only its text,
 * its hint and a simplified input type.
 */
package me.meia.meiaedu.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * An input box whose text is read as a String. setInputType takes the app's own kinds:
 * 1 hides what is typed, anything else is plain text.
 */
public class DiyEditText extends LinearLayout {

    /**
     * The app's code for a field with hidden text, and the only value that setInputType treats
     * specially.
     */
    private static final int TYPE_PASSWORD = 1;

    private EditText mEditText;

    public DiyEditText(Context context) {
        super(context);
        initView();
    }

    public DiyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        mEditText = new EditText(getContext());
        mEditText.setSingleLine(true);
        // Without a unit, setTextSize takes scaled pixels, so the size follows the user's font
        // setting.
        mEditText.setTextSize(15);
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public String getText() {
        // Always returns a String, which is empty when nothing has been typed.
        return mEditText.getText().toString();
    }

    public void setHint(String hint) {
        mEditText.setHint(hint);
    }

    public void setInputType(int type) {
        if (type == TYPE_PASSWORD) {
            // The text class with the password variation masks the typed characters; any other
            // value, 0 included, gives plain text.
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }
}
