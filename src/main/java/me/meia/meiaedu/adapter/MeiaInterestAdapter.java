/*
 * Shows interest groups as rows, each with a name and a nested, flow-laid list of sub-interests
 * rendered by MeiaInterestSubAdapter. When a sub-interest is tapped, the sub-adapter reports its
 * position here. This adapter then flips the isFollow flag on that bean between 1 and 0 and tells
 * OnInteChangeListener through onInteChoosed or onInteUnchoosed. The flags are changed in the
 * caller's own list, which getCurrInteData hands back.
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
import me.meia.meiaedu.common.bean.MeiaInterestBean;
import me.meia.meiaedu.common.utils.DimensionUtils;
import me.meia.meiaedu.common.utils.StringUtils;
import me.meia.meiaedu.widget.flowlayout.FlowLayoutManager;
import me.meia.meiaedu.widget.flowlayout.NestedRecyclerView;
import me.meia.meiaedu.widget.flowlayout.SpaceItemDecoration;

public class MeiaInterestAdapter extends RecyclerView.Adapter<MeiaInterestAdapter.ViewHolder>{

    private Context mContext;
    private List<MeiaInterestBean> mData;

    private OnInteChangeListener mOnInteChangeListener;

    public MeiaInterestAdapter(Context context, List<MeiaInterestBean> data){
        mContext = context;
        mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_interest, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Guards an empty list; getItemCount already reports zero rows in that case.
        if (mData.size() == 0) return;
        final MeiaInterestBean interestBean = mData.get(position);
        // The name is set only when present, so otherwise a recycled row keeps the previous
        // group's name.
        if (interestBean != null && StringUtils.isNotEmpty(interestBean.getName())){
            holder.mInteNameTV.setText(interestBean.getName());
        }
        if (interestBean != null && interestBean.getCategoryList() != null && interestBean.getCategoryList().size() > 0){
            holder.mInteSubRV.setLayoutManager(new FlowLayoutManager());
            // Checking the count keeps rebinds from stacking another 7dp spacer on the same nested
            // list.
            if (holder.mInteSubRV.getItemDecorationCount() == 0)
                holder.mInteSubRV.addItemDecoration(new SpaceItemDecoration(DimensionUtils.dp2px(mContext,7)));
            // A new sub-adapter and layout manager are created on every bind, over this group's
            // own category list.
            MeiaInterestSubAdapter meiaInterestSubAdapter = new MeiaInterestSubAdapter(mContext,interestBean.getCategoryList());
            meiaInterestSubAdapter.setOnDataChangeListener(new MeiaInterestSubAdapter.OnDataChangeListener() {
                @Override
                public void onDataChanged(int pos) {
                    // Toggle: a flag of 1 becomes 0 and reports unchoosed; any other value, for
                    // example 0, becomes 1 and reports choosed.
                    if (1 == interestBean.getCategoryList().get(pos).getIsFollow()){
                        interestBean.getCategoryList().get(pos).setIsFollow(0);
                        // pos is the index within this group's category list; no group index is
                        // passed, so taps in different groups can report the same number.
                        if (mOnInteChangeListener != null)  mOnInteChangeListener.onInteUnchoosed(pos);
                    } else {
                        interestBean.getCategoryList().get(pos).setIsFollow(1);
                        if (mOnInteChangeListener != null)  mOnInteChangeListener.onInteChoosed(pos);
                    }
                }
            });
            holder.mInteSubRV.setAdapter(meiaInterestSubAdapter);
        } else {
            // Clears chips left from a recycled row when this group has no categories.
            holder.mInteSubRV.setAdapter(null);
        }
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public List<MeiaInterestBean> getCurrInteData() {
        // Returns the same list the adapter binds from, carrying any flags toggled by taps.
        return mData;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        TextView mInteNameTV;
        NestedRecyclerView mInteSubRV;

        ViewHolder(View itemView) {
            super(itemView);
            mInteNameTV = itemView.findViewById(R.id.inte_name_tv);
            mInteSubRV = itemView.findViewById(R.id.inte_sub_rv);
        }
    }

    public void setOnInteChangeListener(OnInteChangeListener onInteChangeListener) {
        this.mOnInteChangeListener = onInteChangeListener;
    }

    public interface OnInteChangeListener {
        void onInteChoosed(int position);
        void onInteUnchoosed(int position);
    }
}
