/*
 * Shows reward amounts as selectable price labels; tapping one selects it and clears the one
 * tapped before. Selection is kept both in each RewardBean's selected flag, which onBindViewHolder
 * reads, and in mSelectedPos, which the click handler uses to find the previous choice through the
 * RecyclerView given to the constructor.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.RewardBean;
import me.meia.meiaedu.common.utils.MoneyFormatUtils;

public class RewardAdapter extends RecyclerView.Adapter<RewardAdapter.ViewHolder> {

    private Context mContext;
    /**
     * -1 means no label has been tapped since construction or the last changeData; otherwise it is
     * the adapter position of the last tapped label.
     */
    private int mSelectedPos = -1;
    private List<RewardBean> mData;
    private RecyclerView mRecyclerView;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView rewardTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            rewardTxt = (TextView) itemView.findViewById(R.id.tv_price);
        }
    }


    public RewardAdapter(final Context mContext, final List<RewardBean> data, RecyclerView recyclerView) {
        super();
        this.mContext = mContext;
        this.mData = data;
        mRecyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_reward_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Dividing by 1.0 makes the price a double before it is formatted into the
        // cour_detail_money string.
        String price = mContext.getString(R.string.cour_detail_money, MoneyFormatUtils.moneyFormat(mData.get(position).getPrice() / 1.0));
        holder.rewardTxt.setText(price);
        holder.rewardTxt.setSelected(mData.get(position).isSelected());
        holder.rewardTxt.setOnClickListener(v -> {
            if (mSelectedPos != -1) {
                // If the old row is on screen, its view is cleared directly; if not,
                // notifyItemChanged makes it rebind later from the bean, whose flag is cleared
                // just below.
                RewardAdapter.ViewHolder viewHolder = (RewardAdapter.ViewHolder) mRecyclerView.findViewHolderForLayoutPosition(mSelectedPos);
                if (viewHolder != null) {
                    viewHolder.rewardTxt.setSelected(false);
                } else {
                    notifyItemChanged(mSelectedPos);
                }
                mData.get(mSelectedPos).setSelected(false);
            }
            // The position captured when this row was bound becomes the new selection in both the
            // field and the bean.
            mSelectedPos = position;
            mData.get(position).setSelected(true);
            holder.rewardTxt.setSelected(true);
        });
    }

    public void changeData(List<RewardBean> data) {
        mData = data;
        mSelectedPos = -1; // the new list has no row chosen yet
        notifyDataSetChanged();
    }
}
