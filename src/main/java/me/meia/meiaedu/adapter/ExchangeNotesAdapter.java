/*
 * Shows the user's point-exchange history in a RecyclerView, one row per ExchangeNotesResult.Data.
 * Each row shows the item name in bold, a formatted time cut to at most 16 characters, and the
 * points spent. The record's type string then decides whether an image or a coupon text appears.
 * Row taps go through the adapter's shared click handler, which reads back the position tag set
 * during binding.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.ExchangeNotesResult;
import me.meia.meiaedu.utils.TimeUtils;
import me.meia.meiaedu.widget.viewController.ImageLoader;

public class ExchangeNotesAdapter extends RecyclerView.Adapter<ExchangeNotesAdapter.ViewHolder>
        implements View.OnClickListener {

    private Context mContext;
    private List<ExchangeNotesResult.Data> mResult;
    private OnItemClickListener onItemClickListener;

    public ExchangeNotesAdapter(Context mContext, List<ExchangeNotesResult.Data> mResult) {
        this.mContext = mContext;
        this.mResult = mResult;
    }

    @NonNull
    @Override
    public ExchangeNotesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_exchange_note_item, parent, false);
        ExchangeNotesAdapter.ViewHolder holder = new ExchangeNotesAdapter.ViewHolder(view);
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ExchangeNotesAdapter.ViewHolder holder, int position) {
        // The position is boxed to an Integer here; onClick unboxes it with (int).
        holder.itemView.setTag(position);
        ExchangeNotesResult.Data mInfo = mResult.get(position);
        // Only the first row hides its divider. Every other row sets it visible again, because a
        // recycled view may come from position 0.
        if (position == 0) {//去除第一项线
            holder.divLine.setVisibility(View.GONE);
        } else {
            holder.divLine.setVisibility(View.VISIBLE);
        }
        holder.titleTxt.getPaint().setFakeBoldText(true);
        holder.titleTxt.setText(mInfo.getInfo().getName());
        // TimeUtils.togglesFormat turns addtime into display text; a result longer than 16
        // characters is cut to its first 16, and a shorter one is shown whole.
        String  mTime= TimeUtils.togglesFormat(mInfo.getAddtime());
        if (mTime.length() > 16) {
            mTime = mTime.substring(0, 16);
        }
        holder.timeTxt.setText(mTime);
        // Appending "" turns the point value into a String, so setText receives a CharSequence.
        holder.pointTxt.setText(mInfo.getPoint() + "");

        // The type string chooses the row style: "doc" and "real" show the item image, and "code"
        // shows coupon text instead. Each case sets the visibility of both views, so a recycled
        // row shows only one of them.
        switch (mInfo.getType()) {
            case "doc": {
                holder.couponTxt.setVisibility(View.GONE);
                holder.itemImg.setVisibility(View.VISIBLE);
                ImageLoader.loadImg(mContext, mInfo.getInfo().getImage(), holder.itemImg);
                break;
            }
            case "code": {
                holder.itemImg.setVisibility(View.GONE);
                holder.couponTxt.setVisibility(View.VISIBLE);
                holder.couponTxt.getPaint().setFakeBoldText(true);
                String mCoupon = mInfo.getInfo().getDiscount();
                // A null or empty discount shows the fixed fallback "优惠券"; otherwise the discount
                // text is shown as given.
                if (TextUtils.isEmpty(mCoupon)) {
                    holder.couponTxt.setText("优惠券");
                } else {
                    holder.couponTxt.setText(mCoupon);
                }
                break;
            }
            case "real": {
                holder.couponTxt.setVisibility(View.GONE);
                holder.itemImg.setVisibility(View.VISIBLE);
                ImageLoader.loadImg(mContext, mInfo.getInfo().getImage(), holder.itemImg);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mResult == null ? 0 : mResult.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View divLine;
        ImageView itemImg;//上面图片
        TextView titleTxt, timeTxt, couponTxt, pointTxt;//标题、时间、优惠信息、积分

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            divLine = itemView.findViewById(R.id.div_line);
            itemImg = itemView.findViewById(R.id.iv_item_img);
            couponTxt = itemView.findViewById(R.id.tv_coupons);
            titleTxt = itemView.findViewById(R.id.tv_item_title);
            timeTxt = itemView.findViewById(R.id.tv_item_time);
            pointTxt = itemView.findViewById(R.id.tv_point);
        }
    }

    /**
     * 设置item监听
     */
    public void setOnItemClickListener(ExchangeNotesAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null)
            onItemClickListener.onItemClick((int) v.getTag());
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
