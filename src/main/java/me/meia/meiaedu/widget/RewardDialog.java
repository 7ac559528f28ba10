/*
 * Shows a centered reward dialog where the user types an amount, picks one of two payment rows and
 * passes the choice to a registered listener. initView inflates the layout, routes every clickable
 * view to onClick and sizes the window. onTextChanged keeps the tv_reward button enabled only
 * while the amount field holds text. When tv_reward is clicked, onClick parses the amount, rejects
 * zero or less with a toast, and otherwise reports a pay code and the trimmed text to
 * OnRewardClickListener.
 */
package me.meia.meiaedu.widget;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.meia.meiaedu.R;

public class RewardDialog extends Dialog implements TextWatcher, View.OnClickListener {

    private Activity mActivity;
    private LinearLayout mWechatView;
    private LinearLayout mAliPayView;
    private TextView mRewardTxt;
    private EditText mPriceEdt;
    private OnRewardClickListener mOnRewardClickListener;

    public RewardDialog(@NonNull Activity context) {
        super(context, R.style.Dialog);
        mActivity = context;
        initView();
    }

    public RewardDialog(@NonNull Activity context, @StyleRes int themeResId) {
        super(context, themeResId);
        mActivity = context;
        initView();
    }

    /**
     * Called from both constructors, so every instance gets the same wiring and sizing whichever
     * theme it was built with.
     */
    private void initView() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.view_dialog_reward, null);

        view.findViewById(R.id.close_page).setOnClickListener(this);

        mWechatView = (LinearLayout) view.findViewById(R.id.ll_wechat_pay);
        mWechatView.setOnClickListener(this);

        mAliPayView = (LinearLayout) view.findViewById(R.id.ll_alipay);
        mAliPayView.setOnClickListener(this);

        mRewardTxt = (TextView) view.findViewById(R.id.tv_reward);
        mRewardTxt.setOnClickListener(this);
        // Starts disabled and is enabled by onTextChanged only once the field holds at least one
        // character, so it cannot be clicked while the amount is empty.
        mRewardTxt.setEnabled(false);

        mPriceEdt = (EditText) view.findViewById(R.id.edt_price);

        setContentView(view);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is 80% of the display width truncated to int; for example a 1080-pixel-wide
        // display gives 864 pixels, while height follows the content.
        lp.width = (int) (0.8 * mActivity.getWindowManager().getDefaultDisplay().getWidth());
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);

        this.setOnCancelListener(dialog -> this.dismiss());
        mPriceEdt.addTextChangedListener(this);
        mPriceEdt.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
        // Default selection, so confirming without tapping either row reports pay 1.
        mWechatView.setSelected(true);
        // Outside touches do not close the dialog; a back press cancels it, and the cancel
        // listener above then dismisses it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.close_page:
                dismiss();
                break;
            case R.id.ll_wechat_pay:
                mWechatView.setSelected(true);
                mAliPayView.setSelected(false);
                break;
            case R.id.ll_alipay:
                mAliPayView.setSelected(true);
                mWechatView.setSelected(false);
                break;
            case R.id.tv_reward:
                String price = mPriceEdt.getText().toString().trim();
                // The trimmed text is parsed as an integer, so for example "0" shows the toast and
                // never reaches the listener.
                if (Integer.valueOf(price) <= 0) {
                    DiyToast.makeToast(mActivity, "金额不能小于1元").show();
                } else {
                    if (mOnRewardClickListener != null) {
                        // pay is 1 while ll_wechat_pay is selected and 2 otherwise; the row
                        // handlers keep exactly one row selected, so 2 means ll_alipay. The dialog
                        // stays open, and the listener gets the trimmed string rather than the
                        // parsed number, so " 05 " arrives as "05".
                        int pay = 1;
                        if (!mWechatView.isSelected()) {
                            pay = 2;
                        }
                        mOnRewardClickListener.OnClick(pay, price);
                    }
                }
                break;

        }
    }

    public void setRewardListener(OnRewardClickListener listener) {
        this.mOnRewardClickListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only emptiness is checked here; the value itself is checked in onClick.
        if (s.length() == 0) {
            mRewardTxt.setEnabled(false);
        } else {
            mRewardTxt.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * pay is 1 or 2 as chosen in onClick, and count is the trimmed amount text.
     */
    public interface OnRewardClickListener {
        void OnClick(int pay, String count);
    }
}
