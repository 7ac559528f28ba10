/*
 * Lists the user's coupons in a RecyclerView, showing discount, name, minimum spend, end time and
 * code per row, and marks each as used, expired or usable. Used coupons are checked first; only
 * unused ones are tested against their end time through TimeUtils. Tapping a coupon row sends its
 * discount and id, both as text, to the registered listener.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.CouponsInfo;
import me.meia.meiaedu.utils.TimeUtils;

/**
 * 我的优惠券列表适配器
 */
public class CouponsListAdapter extends RecyclerView.Adapter<CouponsListAdapter.ViewHolder>{

    private OnItemClickListener onItemClickListener;
    private List<CouponsInfo> mResult;
    private Context mContext;

    public CouponsListAdapter(Context context, List<CouponsInfo> result){
        this.mContext = context;
        this.mResult = result;
    }

    @Override
    public int getItemCount() {
        return mResult == null ? 0 : mResult.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_coupons_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        CouponsInfo info = mResult.get(position);
        holder.priceTxt.setText("" + info.getDiscount());
        holder.nameTxt.setText(info.getName());
        holder.minPriceTxt.setText("满 " + info.getMinprice() + " 使用");
        // Keeps the first 16 characters of the end time, so the value must be at least that long
        // or substring throws.
        holder.timeTxt.setText("有效期至 " + info.getEndtime().substring(0, 16));
        holder.codeTxt.setText("优惠码：" + info.getCode());

        /* 优惠券状态 1 已使用 */
        if (info.getIsused() == 1){
            // A disabled view does not perform clicks, so used and expired coupons cannot be
            // picked through the listener below.
            holder.couponsView.setEnabled(false);
            holder.stateTxt.setVisibility(View.VISIBLE);
            holder.stateTxt.setText("已使用");
        }else {
            // Any state other than TIME_END counts as still valid and enables the row.
            int timeState = TimeUtils.getCurrTimeStates(info.getEndtime());
            if (timeState == TimeUtils.TIME_END){
                holder.couponsView.setEnabled(false);
                holder.stateTxt.setVisibility(View.VISIBLE);
                holder.stateTxt.setText("已过期");
            }else {
                // Each branch sets both enabled state and visibility, since a recycled holder may
                // still show an earlier row's used or expired mark.
                holder.couponsView.setEnabled(true);
                holder.stateTxt.setVisibility(View.GONE);
            }
        }
        // The lambda captures this row's coupon; values are turned into text by concatenation,
        // e.g. an int discount 10 and id 3 give "10" and "3".
        holder.couponsView.setOnClickListener(view -> {
            if (onItemClickListener != null){
                onItemClickListener.onItemClick(info.getDiscount() + "", info.getId() + "");
            }
        });
    }

    public void addMoreItem(List<CouponsInfo> results){

        // Appends into the list given at construction; the call is ignored when that list is null.
        if (mResult != null){
            mResult.addAll(results);
            notifyDataSetChanged();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        public ViewHolder(View itemView) {
            super(itemView);
            couponsView = (LinearLayout) itemView.findViewById(R.id.ll_coupons);
            priceTxt = (TextView) itemView.findViewById(R.id.tv_price);
            stateTxt = (TextView) itemView.findViewById(R.id.tv_state);
            nameTxt = (TextView) itemView.findViewById(R.id.tv_name);
            minPriceTxt = (TextView) itemView.findViewById(R.id.tv_min_price);
            timeTxt = (TextView) itemView.findViewById(R.id.tv_time);
            codeTxt = (TextView) itemView.findViewById(R.id.tv_code);
        }

        LinearLayout couponsView;
        TextView priceTxt;
        TextView stateTxt;
        TextView nameTxt;
        TextView minPriceTxt;
        TextView timeTxt;
        TextView codeTxt;

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String price, String id);
    }
}
