/*
 * Lists subscription packages (TaocanList) with a name and a formatted price, and passes the
 * position of a tapped open button to an OnItemClickListener. The constructor takes the list and a
 * type, expected to be TYPE_OPEN or TYPE_RENEWALS, and records the first package's price as a unit
 * price. Binding reads each package's own price instead.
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

public class OpenSubscribeAdapter extends RecyclerView.Adapter<OpenSubscribeAdapter.ViewHolder> {
    public static final int TYPE_OPEN = 1;
    public static final int TYPE_RENEWALS = 2;
    private Context mContext;
    private List<TeamSubscribeResult.TaocanList> mData;
    private OnItemClickListener onItemClickListener;
    private int mType;
    /**
     * Parsed from the first package's price, and left at 0.0 when the list is null or empty.
     * Double.valueOf throws NumberFormatException if that price string is not a number.
     */
    private double mUnitPrice;

    public OpenSubscribeAdapter(Context context, List<TeamSubscribeResult.TaocanList> data, int type) {
        mContext = context;
        mData = data;
        mType = type;
        if(mData != null && mData.size() > 0) {
            mUnitPrice = Double.valueOf(mData.get(0).getPrice());
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.view_open_subscribe_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if(mData != null) {
            holder.itemView.setTag(position);
            TeamSubscribeResult.TaocanList bean = mData.get(position);
            // Each row parses its own price string. The parsed value is formatted by
            // MoneyFormatUtils and prefixed with a space and the yuan sign.
            double unitPrice = Double.valueOf(bean.getPrice());
            holder.nameTxt.setText(bean.getName());
            holder.priceTxt.setText(" ¥" + MoneyFormatUtils.moneyFormat(unitPrice));
            // Only the open button is clickable. The callback gets the position captured when this
            // row was bound.
            holder.itemOpenTxt.setOnClickListener(v -> {
                if(onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            });
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTxt, priceTxt, itemOpenTxt, originalPriceTxt;

        public ViewHolder(View itemView) {
            super(itemView);

            nameTxt = itemView.findViewById(R.id.tv_subscribe_name);
            priceTxt = itemView.findViewById(R.id.tv_subscribe_price);
            itemOpenTxt = itemView.findViewById(R.id.tv_item_open);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
