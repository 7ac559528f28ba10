/*
 * Builds a six-box code entry from an inflated layout. A text watcher moves focus forward from
 * whichever box has focus once its text is exactly one character long. A key listener moves focus
 * back one box when the delete key is released, so typing and deleting step through the boxes in
 * order. getText joins the trimmed contents of all six boxes.
 */
package me.meia.meiaedu.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import me.meia.meiaedu.R;

public class MsgCodeEditText extends LinearLayout {

    private EditText oneEdt;
    private EditText twoEdt;
    private EditText threeEdt;
    private EditText fourEdt;
    private EditText fiveEdt;
    private EditText sixEdt;

    public MsgCodeEditText(Context context) {
        super(context);
        initView();
    }

    public MsgCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MsgCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_msg_code_edittext, this);

        oneEdt = findViewById(R.id.edt_one);
        twoEdt = findViewById(R.id.edt_two);
        threeEdt = findViewById(R.id.edt_three);
        fourEdt = findViewById(R.id.edt_four);
        fiveEdt = findViewById(R.id.edt_five);
        sixEdt = findViewById(R.id.edt_six);

        // Each box gets its own watcher, but the watcher acts on the focused box rather than the
        // one that fired, so all six instances behave the same.
        oneEdt.addTextChangedListener(new MyTextWatcher());
        twoEdt.addTextChangedListener(new MyTextWatcher());
        threeEdt.addTextChangedListener(new MyTextWatcher());
        fourEdt.addTextChangedListener(new MyTextWatcher());
        fiveEdt.addTextChangedListener(new MyTextWatcher());
        sixEdt.addTextChangedListener(new MyTextWatcher());

        oneEdt.setOnKeyListener(new MyOnKeyListener());
        twoEdt.setOnKeyListener(new MyOnKeyListener());
        threeEdt.setOnKeyListener(new MyOnKeyListener());
        fourEdt.setOnKeyListener(new MyOnKeyListener());
        fiveEdt.setOnKeyListener(new MyOnKeyListener());
        sixEdt.setOnKeyListener(new MyOnKeyListener());
    }

    class MyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only a length of exactly one moves focus on; an empty box, as after a deletion, or
            // longer text leaves focus where it is.
            if (editable.toString().length() == 1) {
                // The chain ends at the fifth box: a character typed in the sixth leaves focus
                // there.
                if (oneEdt.isFocused()) {
                    oneEdt.clearFocus();
                    twoEdt.requestFocus();
                } else if (twoEdt.isFocused()) {
                    twoEdt.clearFocus();
                    threeEdt.requestFocus();
                } else if (threeEdt.isFocused()) {
                    threeEdt.clearFocus();
                    fourEdt.requestFocus();
                } else if (fourEdt.isFocused()) {
                    fourEdt.clearFocus();
                    fiveEdt.requestFocus();
                } else if (fiveEdt.isFocused()) {
                    fiveEdt.clearFocus();
                    sixEdt.requestFocus();
                }
            }
        }
    }

    class MyOnKeyListener implements OnKeyListener {

        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            // Only the release of the delete key moves focus, and the press passes through
            // untouched; the first box has no earlier box, so it keeps focus.
            if (i == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                if (sixEdt.isFocused()) {
                    sixEdt.clearFocus();
                    fiveEdt.requestFocus();
                } else if (fiveEdt.isFocused()) {
                    fiveEdt.clearFocus();
                    fourEdt.requestFocus();
                } else if (fourEdt.isFocused()) {
                    fourEdt.clearFocus();
                    threeEdt.requestFocus();
                } else if (threeEdt.isFocused()) {
                    threeEdt.clearFocus();
                    twoEdt.requestFocus();
                } else if (twoEdt.isFocused()) {
                    twoEdt.clearFocus();
                    oneEdt.requestFocus();
                }
            }
            // Returning false leaves every key event unconsumed, so the focused box still applies
            // its own handling, delete included.
            return false;
        }
    }

    /**
     * Empty or blank boxes add nothing, so boxes holding 1, 2, nothing, 4, 5, 6 give "12456",
     * which is only five characters; callers must check the length themselves.
     */
    public String getText() {
        return oneEdt.getText().toString().trim()
                + twoEdt.getText().toString().trim()
                + threeEdt.getText().toString().trim()
                + fourEdt.getText().toString().trim()
                + fiveEdt.getText().toString().trim()
                + sixEdt.getText().toString().trim();
    }
}
