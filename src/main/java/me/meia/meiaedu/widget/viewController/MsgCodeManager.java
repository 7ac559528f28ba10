/*
 * Drives a sixty-second, one-second-step countdown on a button-like TextView, greying and
 * disabling it while counting and restoring its label, green colour and clickability at the end.
 */
package me.meia.meiaedu.widget.viewController;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import me.meia.meiaedu.R;

public class MsgCodeManager {
    private TextView mBtn;
    private Context mContext;

    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            mBtn.setText(millisUntilFinished / 1000 + "s后重新获取");
            mBtn.setTextColor(mContext.getResources().getColorStateList(R.color.gray_p));
            mBtn.setClickable(false);
        }

        @Override
        public void onFinish() {
            mBtn.setText("获取验证码");
            mBtn.setTextColor(mContext.getResources().getColorStateList(R.color.green_k));
            mBtn.setClickable(true);
        }
    }

    public MsgCodeManager(Context context,TextView btn){
        mContext = context;
        mBtn = btn;
    }

    /**
     * Each call builds a new timer that the caller must start; 59,500 ms left shows as 59 because
     * of integer division.
     */
    public MyCount getMyCount() {
        return new MyCount(60000, 1000);
    }
}
