/*
 * Binds home course cards through BaseQuickAdapter, which calls convert with a holder for
 * view_item_recommend for each item. The isLive flag, fixed at construction, decides whether the
 * live-status badge and label appear. In live mode the badge plays an animation while a period is
 * running, shows the next period's start time, or shows 回看 (replay) when neither period exists.
 * convert also fills the title, a speaker-or-team name, company and position, sale and struck-out
 * original price, and the collect state. It registers the collect icon for the base adapter's
 * child-click handling.
 */
package me.meia.meiaedu.adapter;

import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.HomeListResult;
import me.meia.meiaedu.common.utils.MoneyFormatUtils;
import me.meia.meiaedu.utils.TimeUtils;
import me.meia.meiaedu.widget.viewController.ImageLoader;

public class HomeCourseAdapter extends BaseQuickAdapter<HomeListResult.Data, BaseViewHolder> {
    /**
     * Fixed for the adapter's life and applies to every card.
     */
    private boolean mIsLive;
    private OnItemClickListener onItemClickListener;

    public HomeCourseAdapter(List<HomeListResult.Data> data, boolean isLive) {
        super(R.layout.view_item_recommend, data);
        this.mIsLive = isLive;
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeListResult.Data item) {
        ImageLoader.loadImg(mContext, item.getFirstimg(), (ImageView) helper.getView(R.id.iv_recommend_img));
        View llLiveState = helper.getView(R.id.ll_live_state);
        if (mIsLive) {
            llLiveState.setVisibility(View.VISIBLE);
            View tvRecommendLiveState = helper.getView(R.id.tv_recommend_live_state);
            View ivRecommendLiveFrame = helper.getView(R.id.iv_recommend_live_frame);
            // Three cases: nowPeriod set gives the animated live badge, only nextPeriod set gives
            // its start time from TimeUtils.getDateStr, and both null gives 回看.
            if (item.getNowPeriod() == null) {
                if (item.getNextPeriod() == null) {
                    llLiveState.setBackgroundResource(R.drawable.black_i_round_bg);
                    tvRecommendLiveState.setVisibility(View.VISIBLE);
                    ivRecommendLiveFrame.setVisibility(View.GONE);
                    helper.setText(R.id.tv_recommend_live_state, "回看");
                } else {
                    llLiveState.setBackgroundResource(R.drawable.black_i_round_bg);
                    tvRecommendLiveState.setVisibility(View.VISIBLE);
                    ivRecommendLiveFrame.setVisibility(View.GONE);
                    helper.setText(R.id.tv_recommend_live_state, TimeUtils.getDateStr(item.getNextPeriod().getStarttime(), false));
                }
            } else {
                // A current period switches to the red background, hides the text and shows the
                // animation frame instead.
                llLiveState.setBackgroundResource(R.drawable.red_round_bg);
                tvRecommendLiveState.setVisibility(View.GONE);
                ivRecommendLiveFrame.setVisibility(View.VISIBLE);
                // The cast needs iv_recommend_live_frame's background to be an AnimationDrawable.
                // start runs on every bind of a live card.
                AnimationDrawable animationDrawable = (AnimationDrawable) ivRecommendLiveFrame.getBackground();
                animationDrawable.start();
            }
            helper.getView(R.id.iv_label).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.iv_label).setVisibility(View.GONE);
            llLiveState.setVisibility(View.GONE);
        }
        helper.setText(R.id.tv_recommend_title, item.getName());
        TextView tvRecommendTitle = (TextView) helper.getView(R.id.tv_recommend_title);
        TextPaint paint = tvRecommendTitle.getPaint();
        // Fake bold is set on the view's own paint, so it stays on when the holder is recycled.
        paint.setFakeBoldText(true);
        tvRecommendTitle.setText(item.getName());
        TextView tv_recommend_name = (TextView) helper.getView(R.id.tv_recommend_name);

        // Name fallback: speaker name first, then team name, then empty text. For example, no
        // speaker and team "T" shows "T".
        if(TextUtils.isEmpty(item.getSpeakername())){
            if(TextUtils.isEmpty(item.getEduteamname())){
                tv_recommend_name.setText("");
            }else{
                tv_recommend_name.setText(item.getEduteamname());
            }
        }else{
            tv_recommend_name.setText(item.getSpeakername());
        }

        // Company is followed by a space, then position. Company "A" with no position gives "A ",
        // and neither gives empty text.
        StringBuffer buildString = new StringBuffer();
        if (!TextUtils.isEmpty(item.getSpeakercompany()))
            buildString.append(item.getSpeakercompany() + " ");
        if (!TextUtils.isEmpty(item.getSpeakerposition()))
            buildString.append(item.getSpeakerposition());
        helper.setText(R.id.tv_recommend_position, buildString.toString());
        TextView tvRecommendPrice = (TextView) helper.getView(R.id.tv_recommend_price);
        TextView tvOriginPrice = (TextView) helper.getView(R.id.tv_origin_price);
        paint = tvRecommendPrice.getPaint();
        paint.setFakeBoldText(true);
        // Example: price 99 with origin 199 shows the sale price via cour_detail_money and a
        // struck "¥199". Price 99 with origin 50 shows "¥99" and an empty origin. A price of 0 or
        // less hides both views.
        if (item.getPrice() > 0) {
            if (item.getOriginprice() > 0 && item.getOriginprice() > item.getPrice()) {
                String price = mContext.getString(R.string.cour_detail_money, MoneyFormatUtils.moneyFormat(item.getPrice()));
                tvRecommendPrice.setText(price);
                // setFlags replaces the paint's whole flag set with strike-through alone.
                tvOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //加删除线
                String originPrice = "¥" + MoneyFormatUtils.moneyFormat(item.getOriginprice());
                tvOriginPrice.setText(originPrice);
            } else {
                tvRecommendPrice.setText("¥" + MoneyFormatUtils.moneyFormat(item.getPrice()));
                tvOriginPrice.setText("");
            }
            tvRecommendPrice.setVisibility(View.VISIBLE);
            tvOriginPrice.setVisibility(View.VISIBLE);
        } else {
            tvRecommendPrice.setVisibility(View.GONE);
            tvOriginPrice.setVisibility(View.GONE);
        }
        View ivRecommendCollect = helper.getView(R.id.iv_recommend_collect);
        // Only the string "1" marks the course as collected. Any other value, null included, shows
        // it as not collected.
        if ("1".equals(item.getIscollect())) {
            ivRecommendCollect.setSelected(true);
        } else {
            ivRecommendCollect.setSelected(false);
        }
        //初始化点击事件
        helper.addOnClickListener(R.id.iv_recommend_collect);


    }

    public interface OnItemClickListener {
        void onShare(int position);

        void onCollect(int position, boolean isCollect);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
