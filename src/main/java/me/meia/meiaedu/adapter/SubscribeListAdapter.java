/*
 * Fills the rows of view_my_subscribe_item with each subscription's team logo, team name and
 * membership end time, and sends row taps to an OnItemClickListener. Binding stores the row's
 * position in the item view's tag, and the adapter is the click listener of every row, so onClick
 * reads that tag back and reports the position. A row whose end time has passed shows the open
 * label instead, which reports the team id through onOpenClick. Clicks are ignored while no
 * listener is set.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.MySubscribeResult;
import me.meia.meiaedu.bean.MySubscribeResult.Data;
import me.meia.meiaedu.utils.TimeUtils;
import me.meia.meiaedu.widget.viewController.ImageLoader;

/**
 * @desc 订阅列表适配器
 */


public class SubscribeListAdapter extends RecyclerView.Adapter<SubscribeListAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Both fields are set only by the constructor, and the list is the caller's own instance, so
     * getItemCount and binding always read its current contents.
     */
    private Context mContext;
    private ArrayList<Data> mData;

    public SubscribeListAdapter(Context context, ArrayList<MySubscribeResult.Data> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder holder = new ViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.view_my_subscribe_item, parent, false));
        // One listener per holder at creation time, since the adapter itself handles every row;
        // which row was tapped comes from the tag set in onBindViewHolder.
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (mData != null) {
            // The position is boxed as an Integer, which onClick casts back to int; it is reset on
            // every bind because holders are recycled for other positions.
            holder.itemView.setTag(position);

            final Data data = mData.get(position);
            ImageLoader.loadImg(mContext, data.getEduteamlogo(), holder.itemImg);
            holder.itemNameTxt.setText(data.getEduteamname());
            // TIME_END from getCurrTimeStates marks an expired end time. An expired row turns
            // off its own click, so it reports through onOpenClick instead of onItemClick.
            if (TimeUtils.getCurrTimeStates(data.getEndtime()) == TimeUtils.TIME_END) {   //已过期
                // Clickable, text colour and the open label's visibility are set in both branches,
                // because a recycled holder keeps whatever the previous row left there.
                holder.itemView.setClickable(false);
                holder.itemTimeTxt.setText("会员订阅已过期");
                holder.itemTimeTxt.setTextColor(mContext.getResources().getColor(R.color.gray_pb));
                holder.itemOpenTxt.setVisibility(View.VISIBLE);
                // The lambda captures this bind's data, so it reports the id of the row currently
                // shown; a later bind of an expired row replaces it.
                holder.itemOpenTxt.setOnClickListener(view -> {
                    if (onItemClickListener != null) {
                        onItemClickListener.onOpenClick(data.getEduteamid());
                    }
                });
            } else {
                holder.itemView.setClickable(true);
                holder.itemTimeTxt.setText("会员订阅有效期至 " + TimeUtils.getTimeStr(data.getEndtime()));
                holder.itemTimeTxt.setTextColor(mContext.getResources().getColor(R.color.yellow_ff));
                // Hiding the label keeps a listener left over from an earlier expired row from
                // being tapped.
                holder.itemOpenTxt.setVisibility(View.GONE);
            }

        }
    }

    //点击事件
    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // The unboxing cast depends on onBindViewHolder having stored an Integer position in
            // the tag.
            onItemClickListener.onItemClick((int) v.getTag());
        }
    }

    //item点击事件
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * onItemClick receives an index into the adapter's list, and onOpenClick receives the team id
     * of an expired subscription.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onOpenClick(String eduteamid);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView itemImg;
        TextView itemNameTxt;
        TextView itemTimeTxt;
        TextView itemOpenTxt;

        public ViewHolder(View itemView) {
            super(itemView);

            itemImg = (CircleImageView) itemView.findViewById(R.id.civ_item_img);
            itemNameTxt = (TextView) itemView.findViewById(R.id.tv_item_name);
            itemTimeTxt = (TextView) itemView.findViewById(R.id.tv_item_time);
            itemOpenTxt = (TextView) itemView.findViewById(R.id.tv_item_open);
        }
    }
}
