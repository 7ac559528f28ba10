/*
 * Renders one group's sub-interests as chips, styled green when isFollow is 1 and gray otherwise.
 * A tap restyles the chip straight to the opposite of its current flag and then calls
 * OnDataChangeListener with the chip's position. The flag itself is left for that listener to
 * flip.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.common.bean.MeiaInterestBean;
import me.meia.meiaedu.common.utils.StringUtils;

public class MeiaInterestSubAdapter extends RecyclerView.Adapter<MeiaInterestSubAdapter.ViewHolder>{

    private Context mContext;
    private List<MeiaInterestBean> mData;

    private OnDataChangeListener mOnDataChangeListener;

    public MeiaInterestSubAdapter(Context context,List<MeiaInterestBean> data){
        mContext = context;
        mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_interest_sub, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Returns early on an empty list, though getItemCount already reports zero rows in that
        // case.
        if (mData.size() == 0) return;
        final MeiaInterestBean interestBean = mData.get(position);
        // Text and style are applied only when the bean has a name; otherwise a recycled chip
        // keeps its previous look.
        if (interestBean != null && StringUtils.isNotEmpty(interestBean.getName())){
            holder.mInteSubNameTV.setText(interestBean.getName());
            if (1 == interestBean.getIsFollow()){
                holder.mInteSubNameTV.setBackgroundResource(R.drawable.bg_inte_sub_choosed);
                holder.mInteSubNameTV.setTextColor(Color.parseColor("#52c97d"));
            } else {
                holder.mInteSubNameTV.setBackgroundResource(R.drawable.bg_inte_sub_normal);
                holder.mInteSubNameTV.setTextColor(Color.parseColor("#7f7f7f"));
            }
        }
        holder.itemView.setTag(position);
        // A new listener is set on each bind, capturing this bind's bean and position.
        holder.mInteSubNameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read before the listener runs, so a chip with flag 0 turns green now
                // and the parent then sets the flag to 1, which matches the next bind. With no
                // listener the flag never changes, and every tap restyles from the same value.
                if (1 == interestBean.getIsFollow()){
                    holder.mInteSubNameTV.setBackgroundResource(R.drawable.bg_inte_sub_normal);
                    holder.mInteSubNameTV.setTextColor(Color.parseColor("#7f7f7f"));
                } else {
                    holder.mInteSubNameTV.setBackgroundResource(R.drawable.bg_inte_sub_choosed);
                    holder.mInteSubNameTV.setTextColor(Color.parseColor("#52c97d"));
                }
                if (mOnDataChangeListener != null)  mOnDataChangeListener.onDataChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView mInteSubNameTV;

        ViewHolder(View itemView) {
            super(itemView);
            mInteSubNameTV = itemView.findViewById(R.id.inte_sub_name_tv);
        }
    }
    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        this.mOnDataChangeListener = onDataChangeListener;
    }
    /**
     * position is the chip's index in this adapter's list at bind time.
     */
    public interface OnDataChangeListener {
        void onDataChanged(int position);
    }
}
