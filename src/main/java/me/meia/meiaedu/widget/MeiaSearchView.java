/*
 * Builds a search box from an inflated layout: an edit field that takes focus on creation, and a
 * clear icon that shows only while the trimmed text is non-empty and empties the field when
 * tapped. Every text change, including the one caused by clearing, notifies an optional listener,
 * which reads the current value through getText.
 */
package me.meia.meiaedu.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import me.meia.meiaedu.R;

public class MeiaSearchView extends LinearLayout {
    private EditText mSearchET;
    private ImageView mCleanIV;
    private OnTextChangeListener mOnTextChangeListener;

    public MeiaSearchView(Context context) {
        super(context);
        // This two-argument inflate attaches the layout to this view, and initView needs that for
        // its lookups; all three constructors keep the same order.
        LayoutInflater.from(context).inflate(R.layout.view_search, this);
        initView();
    }

    public MeiaSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_search, this);
        initView();
    }

    public MeiaSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_search, this);
        initView();
    }

    private void initView() {
        mSearchET = findViewById(R.id.search_content);
        mSearchET.requestFocus();
        mCleanIV = findViewById(R.id.search_clean);

        mSearchET.addTextChangedListener(new SearchTextChangedListener());
        mCleanIV.setOnClickListener(view -> {
            mSearchET.setText("");
        });
    }

    class SearchTextChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Because the text is trimmed, whitespace-only input such as "  " keeps the icon
            // hidden, while " a" shows it.
            if (!TextUtils.isEmpty(charSequence.toString().trim())) {
                mCleanIV.setVisibility(View.VISIBLE);
            } else {
                mCleanIV.setVisibility(View.INVISIBLE);
            }

            // The callback carries no text; receivers call getText, which returns the untrimmed
            // value.
            if (mOnTextChangeListener != null) {
                mOnTextChangeListener.onTextChanged();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    public String getText() {
        return mSearchET.getText().toString();
    }

    public void setOnTextChangeListener(OnTextChangeListener onTextChangeListener) {
        mOnTextChangeListener = onTextChangeListener;
    }

    public interface OnTextChangeListener {
        void onTextChanged();
    }
}
