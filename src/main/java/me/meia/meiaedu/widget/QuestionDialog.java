/*
 * Shows a dialog at the bottom of the screen for typing a question. It inflates its layout and
 * sets the title either as plain text or as a two-colour span. The send button is enabled only
 * while the field has text, and a tap passes the trimmed content to an optional send listener. The
 * window is stretched to full width with height fitted to its content and an animation, and the
 * soft keyboard is forced visible whenever the field gains focus. Sending leaves the dialog open,
 * while the cancel button and cancelling both dismiss it.
 */
package me.meia.meiaedu.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import me.meia.meiaedu.R;

public class QuestionDialog extends Dialog {
    private Context mContext;
    private TextView mSendTxt;
    private EditText mContent;
    private SendOnclickListener sendListener;
    private String mTitle;
    private View mQuestionView;

    /**
     * 弹窗输入问题
     *
     * @param context
     * @param msg
     */
    public QuestionDialog(Context context, String msg) {
        super(context);
        this.mContext = context;
        this.mTitle = msg;
        initView();
    }

    /**
     * 弹窗输入问题
     *
     * @param context
     * @param msg
     * @param theme
     */
    public QuestionDialog(Context context, int theme, String msg) {
        super(context, theme);
        this.mContext = context;
        this.mTitle = msg;
        initView();
    }

    private void initView() {
        // Inflated with no parent; setContentView below installs it as the dialog's content.
        mQuestionView = LayoutInflater.from(mContext).inflate(R.layout.view_question_input, null);

        TextView titleTxt = mQuestionView.findViewById(R.id.tv_title);
        mSendTxt = mQuestionView.findViewById(R.id.tv_send);
        mQuestionView.findViewById(R.id.tv_cancel).setOnClickListener(view -> {
            dismiss();
        });

        mContent = mQuestionView.findViewById(R.id.edt_content);
        // When the title equals this exact literal, it is shown as given with a review hint; any
        // other title gets an empty hint and a coloured span.
        if ("提问题".equals(mTitle)) {
            mContent.setHint("您提交的问题在审核后会显示");
            titleTxt.setText(mTitle);
        } else {
            mContent.setHint("");
            SpannableStringBuilder builder = new SpannableStringBuilder(mTitle);
            ForegroundColorSpan blueForegroundColorSpan = new ForegroundColorSpan(mContent.getResources().getColor(R.color.blue_j));
            ForegroundColorSpan greyForegroundColorSpan = new ForegroundColorSpan(mContent.getResources().getColor(R.color.blue_k));
            // The first two characters are coloured blue_j and the rest blue_k, so a title on this
            // path needs at least two characters for these span ranges to fit.
            builder.setSpan(blueForegroundColorSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(greyForegroundColorSpan, 2, mTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            titleTxt.setText(builder);
        }

        mContent.addTextChangedListener(new MySendChangeListener());
        mSendTxt.setOnClickListener(view -> {
            String content = mContent.getText().toString().trim();
            // With no listener set, tapping send does nothing; in either case the dialog stays
            // open, leaving dismissal to the listener.
            if (sendListener != null) {
                sendListener.OnClick(content);
            }
        });

        setContentView(mQuestionView);

        //获取当前Activity所在的窗体
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        // Full width combined with bottom gravity below pins the dialog along the bottom edge of
        // the screen, edge to edge.
        p.width = WindowManager.LayoutParams.MATCH_PARENT;    //宽度设置为屏幕
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;    //高度自适应内容
        dialogWindow.setAttributes(p);     //设置生效
        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);     //添加动画
        dialogWindow.setGravity(Gravity.BOTTOM);

        setOnCancelListener(dialogInterface -> {
            dismiss();
        });

        // b is true when the field gains focus; losing focus leaves the soft input mode as it was.
        mContent.setOnFocusChangeListener((view, b) -> {
            if (b) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
    }


    class MySendChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The raw length is checked, not the trimmed one, so typing only spaces enables send,
            // and the tap then hands the listener an empty string.
            if (charSequence.length() == 0) {
                mSendTxt.setEnabled(false);
            } else {
                mSendTxt.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    public void setSendListener(SendOnclickListener sendListener) {
        this.sendListener = sendListener;
    }

    public interface SendOnclickListener {
        void OnClick(String content);
    }
}
