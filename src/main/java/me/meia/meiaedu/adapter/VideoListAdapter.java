/*
 * Binds course rows with cover image, bold title, speaker or team line, price, hit count, and
 * share and collect icons. Three callbacks reach an OnItemClickListener: a row tap with the
 * position read from the tag, share with the bound position, and collect with the icon's new
 * selected state. Collecting toggles the icon locally before reporting, and a user without stored
 * info is sent to LoginActivity instead. addMoreItem replaces the whole list and redraws it.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.activity.LoginActivity;
import me.meia.meiaedu.bean.CourseInfo;
import me.meia.meiaedu.common.utils.MoneyFormatUtils;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.viewController.ImageLoader;

/**
 * @desc 视频列表适配器
 */

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    private List<CourseInfo> mResult;

    public VideoListAdapter(Context context, List<CourseInfo> result) {
        this.mContext = context;
        this.mResult = result;
    }

    @Override
    public int getItemCount() {
        return mResult == null ? 0 : mResult.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.view_course_item, parent, false));
        // The adapter handles every row tap; the position comes from the tag set in
        // onBindViewHolder.
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // An Integer tag that onClick casts back to int; it is rewritten on each bind because
        // holders are recycled.
        holder.itemView.setTag(position);

        final CourseInfo info = mResult.get(position);
        ImageLoader.loadImg(mContext, info.getFirstimg(), holder.videoImg);
        holder.videoTitleTxt.getPaint().setFakeBoldText(true);
        holder.videoTitleTxt.setText(info.getName());

        if (!TextUtils.isEmpty(info.getSpeakername())) {
            // For speaker name A, company B and position C the line reads "A/B C".
            // TextUtils.isEmpty covers both null and "", and either falls back to the team name.
            holder.videoPositionTxt.setText(info.getSpeakername() + "/" + info.getSpeakercompany() + " " + info.getSpeakerposition());
        } else {
            holder.videoPositionTxt.setText(info.getEduteamname());
        }
        holder.videoPrice.getPaint().setFakeBoldText(true);
        // A price of 0 or less hides both price views. Otherwise, with price 99 and origin price
        // 199, the price goes through the cour_detail_money string with the formatted 99 and the
        // origin shows "¥" plus the formatted 199, struck through. With an origin price of 0 or
        // not above the price, only "¥" plus the formatted price appears and the origin text is
        // emptied.
        if (info.getPrice() > 0) {
            if (info.getOriginprice() > 0 && info.getOriginprice() > info.getPrice()) {//有原价
                holder.videoPrice.setText(mContext.getString(R.string.cour_detail_money, MoneyFormatUtils.moneyFormat(info.getPrice())));
                // setFlags replaces the paint's whole flag set with strike-through, and the other
                // branch empties the text instead of clearing the flag.
                holder.mOrigPriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.mOrigPriceTV.setText("¥" + MoneyFormatUtils.moneyFormat(info.getOriginprice()));
            } else {
                holder.videoPrice.setText("¥" + MoneyFormatUtils.moneyFormat(info.getPrice()));
                holder.mOrigPriceTV.setText("");
            }
            holder.videoPrice.setVisibility(View.VISIBLE);
            holder.mOrigPriceTV.setVisibility(View.VISIBLE);
        } else {
            holder.videoPrice.setVisibility(View.GONE);
            holder.mOrigPriceTV.setVisibility(View.GONE);
        }
        // Appending "" makes a String, so setText treats the count as text.
        holder.videoLooks.setText(info.getHits() + "");
        //分享
        holder.videoShare.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onShare(position);
            }
        });
        //收藏
        if ("1".equals(info.getIscollect())) {
            holder.videoCollect.setSelected(true);
        } else {
            holder.videoCollect.setSelected(false);
        }
        holder.videoCollect.setOnClickListener(view -> {
            // When getUserInfo returns null, the icon state is left unchanged and LoginActivity is
            // started instead.
            if (UserUtils.getUserInfo(mContext) != null) {
                // Only the view's selected state is flipped here, and info's iscollect is
                // unchanged, so a later rebind restores the icon from info. The listener receives
                // the state after the flip.
                if (holder.videoCollect.isSelected()) {
                    holder.videoCollect.setSelected(false);
                } else {
                    holder.videoCollect.setSelected(true);
                }
                if (onItemClickListener != null) {
                    onItemClickListener.onCollect(position, holder.videoCollect.isSelected());
                }
            } else {
                mContext.startActivity(new Intent(mContext, LoginActivity.class));
            }
        });
    }

    //item点击事件
    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick((int) v.getTag());
        }
    }

    //item点击事件
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    //----------更新数据-----------
    public void addMoreItem(List<CourseInfo> data) {
        // The given list replaces the current one rather than being appended, so it should hold
        // every row to show.
        mResult = data;
        notifyDataSetChanged();
    }

    /**
     * onItemClick and onShare get the bound position; onCollect also gets the icon's selected
     * state after the toggle.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onShare(int position);

        void onCollect(int position, boolean isSelect);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView videoImg;
        ImageView videoShare;
        ImageView videoCollect;
        TextView videoTitleTxt;
        TextView videoPositionTxt;
        TextView videoPrice;
        TextView videoLooks;
        TextView mOrigPriceTV;

        public ViewHolder(View itemView) {
            super(itemView);

            videoImg = (ImageView) itemView.findViewById(R.id.iv_img);
            videoShare = (ImageView) itemView.findViewById(R.id.iv_share);
            videoCollect = (ImageView) itemView.findViewById(R.id.iv_collect);
            videoTitleTxt = (TextView) itemView.findViewById(R.id.tv_title);
            videoPositionTxt = (TextView) itemView.findViewById(R.id.tv_position);
            videoPrice = (TextView) itemView.findViewById(R.id.tv_price);
            videoLooks = (TextView) itemView.findViewById(R.id.tv_looks);
            mOrigPriceTV = (TextView) itemView.findViewById(R.id.origin_price_tv);
        }
    }

}
