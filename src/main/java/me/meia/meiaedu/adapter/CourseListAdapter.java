/*
 * Shows course cards in a RecyclerView and reports row, share and collect taps through one
 * OnItemClickListener. Binding stores each row's position as an Integer tag, which the shared row
 * click handler reads back. The collect icon mirrors the course's iscollect flag and is flipped
 * locally before the listener hears of it. When no user info is stored, a tap on it opens the
 * login screen instead.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
import android.content.Intent;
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
import me.meia.meiaedu.activity.LoginActivity;
import me.meia.meiaedu.bean.CourseInfo;
import me.meia.meiaedu.common.utils.MoneyFormatUtils;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.viewController.ImageLoader;

public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.ViewHolder>
        implements View.OnClickListener {
    private List<CourseInfo> mData;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public CourseListAdapter(Context mContext, List<CourseInfo> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public CourseListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_learn_list_item, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        // The adapter itself is the click listener for every row, so the tapped row is known only
        // from the Integer tag written in onBindViewHolder.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CourseListAdapter.ViewHolder viewHolder, int i) {
        viewHolder.itemView.setTag(i);
        CourseInfo mInfo = mData.get(i);
        ImageLoader.loadImg(mContext, mInfo.getFirstimg(), viewHolder.itemImg);
        viewHolder.itemTitle.setText(mInfo.getName());
        viewHolder.itemTitle.getPaint().setFakeBoldText(true);
        // The name falls back from speaker name to team name to an empty string; setting empty
        // text clears a name left over from a recycled row.
        if (!(TextUtils.isEmpty(mInfo.getSpeakername())))
            viewHolder.itemName.setText(mInfo.getSpeakername());
        else if (!(TextUtils.isEmpty(mInfo.getEduteamname())))
            viewHolder.itemName.setText(mInfo.getEduteamname());
        else
            viewHolder.itemName.setText("");

        // Company and position are joined with a space after the company only: company "A" and
        // position "B" give "A B", company alone gives "A ", and neither gives empty text.
        StringBuffer sb = new StringBuffer();
        if (!(TextUtils.isEmpty(mInfo.getSpeakercompany())))
            sb.append(mInfo.getSpeakercompany() + " ");
        if (!(TextUtils.isEmpty(mInfo.getSpeakerposition())))
            sb.append(mInfo.getSpeakerposition());
        viewHolder.itemPosition.setText(sb.toString());
        viewHolder.itemPrice.getPaint().setFakeBoldText(true);
        // A price of exactly 0.0 hides the price view. Any other value is formatted by
        // MoneyFormatUtils into the cour_detail_money string, and VISIBLE is set again because a
        // recycled row may have been hidden.
        if (0.0 == mInfo.getPrice()) {
            viewHolder.itemPrice.setVisibility(View.GONE);
        } else {
            viewHolder.itemPrice.setVisibility(View.VISIBLE);
            viewHolder.itemPrice.setText(mContext.getString(R.string.cour_detail_money, MoneyFormatUtils.moneyFormat(mInfo.getPrice())));
        }

        viewHolder.shareImg.setOnClickListener(v -> {
            if(onItemClickListener != null)
                onItemClickListener.onShare(i);
        });

        // Only the exact string "1" counts as collected; any other value, null included, leaves
        // the icon unselected.
        if ("1".equals(mInfo.getIscollect()))//1为收藏
            viewHolder.collectImg.setSelected(true);
        else
            viewHolder.collectImg.setSelected(false);

        viewHolder.collectImg.setOnClickListener(v -> {
            //判断是否登陆
            if (UserUtils.getUserInfo(mContext) != null) {
                // The selection flips before onCollect runs, so the boolean passed is the new
                // state: an unselected icon becomes selected and onCollect receives true.
                if (viewHolder.collectImg.isSelected())
                    viewHolder.collectImg.setSelected(false);
                else
                    viewHolder.collectImg.setSelected(true);
                if (onItemClickListener != null)
                    onItemClickListener.onCollect(i, viewHolder.collectImg.isSelected());
            } else {
                mContext.startActivity(new Intent(mContext, LoginActivity.class));
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null)
            onItemClickListener.onItemClick((Integer) v.getTag());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView itemImg, shareImg, collectImg;
        TextView itemTitle, itemName, itemPosition, itemPrice;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemImg = (ImageView) itemView.findViewById(R.id.iv_img);
            shareImg = (ImageView) itemView.findViewById(R.id.iv_share);
            collectImg = (ImageView) itemView.findViewById(R.id.iv_collect);
            itemTitle = (TextView) itemView.findViewById(R.id.tv_title);
            itemName = (TextView) itemView.findViewById(R.id.tv_name);
            itemPosition = (TextView) itemView.findViewById(R.id.tv_position);
            itemPrice = (TextView) itemView.findViewById(R.id.tv_price);

        }
    }


    /**
     * 添加数据
     */
    public void addMoreItem(List<CourseInfo> datas) {
        // The given list replaces the current one rather than being appended to it, and every row
        // is redrawn.
        this.mData = datas;
        notifyDataSetChanged();
    }


    /**
     * 删除数据
     */
    public void removeItem(List<CourseInfo> datas, int position) {
        // The caller passes the list with the item already gone. The row at position is animated
        // out, and the rows from position onward are rebound so their tags and captured positions
        // follow the new list.
        this.mData = datas;
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mData.size());

    }

    /**
     * 设置item监听
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onCollect(int position, boolean isCollect);

        void onShare(int position);

        void onItemClick(int position);
    }
}
