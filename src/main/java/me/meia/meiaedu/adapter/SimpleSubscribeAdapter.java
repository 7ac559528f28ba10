/*
 * Binds a list of subscription packages into rows showing each package's name and a price in yuan.
 * A tapped row is reported to at most one listener, as the position the row had when it was bound.
 * The list is held as given, so the caller must call the adapter's notify methods after changing
 * it. The listener can be set at any time, because each click reads the field only when it
 * happens.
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
import me.meia.meiaedu.bean.TeamSubscribeResult;
import me.meia.meiaedu.common.utils.MoneyFormatUtils;

/**
 * The team's subscription packages in the subscribe dialog: name and price; a row tap reports
 * its position.
 */
public class SimpleSubscribeAdapter extends RecyclerView.Adapter<SimpleSubscribeAdapter.ViewHolder> {
    private Context mContext;
    private List<TeamSubscribeResult.TaocanList> mData;
    private OnItemClickListener onItemClickListener;

    public SimpleSubscribeAdapter(Context context, List<TeamSubscribeResult.TaocanList> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing, so the adapter can be built before the
        // packages have loaded.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.view_simple_subscribe_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TeamSubscribeResult.TaocanList bean = mData.get(position);
        holder.nameTxt.setText(bean.getName());
        // The yuan sign is added here; MoneyFormatUtils.moneyFormat only renders the number.
        holder.priceTxt.setText("¥" + MoneyFormatUtils.moneyFormat(bean.getPrice()));
        // A fresh listener is attached on every bind, so a recycled row never reports the position
        // of the package it showed before.
        holder.itemView.setOnClickListener(v -> {
            // With no listener set, taps are ignored.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position);
            }
        });
    }

    /**
     * Looks up the two text views once per inflated row, so binding does not search the view tree
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTxt, priceTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTxt = itemView.findViewById(R.id.tv_subscribe_name);
            priceTxt = itemView.findViewById(R.id.tv_subscribe_price);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
