/*
 * Shows coupons that can be bought with points, one row per ExchangeGoodsInfo. Taps are reported
 * by adapter position through OnItemClickListener: onItemClick for the coupon area and onExchange
 * for the exchange text. Listeners are attached on every bind as lambdas that capture the
 * position, not through a shared handler and tag.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.ExchangeGoodsInfo;
import me.meia.meiaedu.common.utils.MoneyFormatUtils;

public class ExchangeCouponListAdapter extends RecyclerView.Adapter<ExchangeCouponListAdapter.ViewHolder> {

    private Context mContext;
    private List<ExchangeGoodsInfo> mResult;
    private OnItemClickListener onItemClickListener;

    public ExchangeCouponListAdapter(Context mContext, List<ExchangeGoodsInfo> mResult) {
        this.mContext = mContext;
        this.mResult = mResult;
    }

    @NonNull
    @Override
    public ExchangeCouponListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_exchange_coupon_list_item, parent, false);
        return new ExchangeCouponListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExchangeCouponListAdapter.ViewHolder holder, int position) {
        // The position indexes the list given to the constructor; getItemCount keeps it in range,
        // and a null list gives zero rows.
        ExchangeGoodsInfo mInfo = mResult.get(position);
        // Rows without a discount type show no texts and get no listeners.
        if (mInfo.getDiscounttype() != null) {
            // The lambda captures the position at bind time and looks up the listener only when
            // tapped, so a listener set after binding still receives the tap.
            holder.mCouponsView.setOnClickListener(v -> {
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(position);
            });

            holder.nameTxt.setText(mInfo.getDiscounttype().getName());
            // The discount amount goes through MoneyFormatUtils into the cour_detail_money string
            // resource, the same price format the course list uses.
            String price = mContext.getString(R.string.cour_detail_money, MoneyFormatUtils.moneyFormat(mInfo.getDiscounttype().getDiscount()));
            holder.priceTxt.setText(price);
            // The minimum-spend line places the raw minprice value between the two fixed
            // fragments, with no money formatting, unlike the discount above.
            holder.aimsPriceTxt.setText("满" + mInfo.getDiscounttype().getMinprice() + "使用");
            // The point cost is followed by a fixed suffix, so 200 points gives "200分兑换".
            holder.exchangeTxt.setText(mInfo.getPoint() + "分兑换");
            holder.exchangeTxt.setOnClickListener(v -> {
                if (onItemClickListener != null)
                    onItemClickListener.onExchange(position);
            });
        } else { // a recycled row keeps nothing of the item it showed before
            // Passing null detaches the listeners, so a tap on a blank row reaches no callback.
            holder.mCouponsView.setOnClickListener(null);
            holder.exchangeTxt.setOnClickListener(null);
            holder.nameTxt.setText("");
            holder.priceTxt.setText("");
            holder.aimsPriceTxt.setText("");
            holder.exchangeTxt.setText("");
        }

    }

    @Override
    public int getItemCount() {
        return mResult == null ? 0 : mResult.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mCouponsView;
        TextView nameTxt, priceTxt, aimsPriceTxt, exchangeTxt;//名称、价格、目标价格、兑换

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mCouponsView = itemView.findViewById(R.id.ll_coupons);
            nameTxt = itemView.findViewById(R.id.tv_item_name);
            priceTxt = itemView.findViewById(R.id.tv_item_price);
            aimsPriceTxt = itemView.findViewById(R.id.tv_item_aims_price);
            exchangeTxt = itemView.findViewById(R.id.tv_exchange);
        }
    }

    /**
     * 设置item监听
     */
    public void setOnItemClickListener(ExchangeCouponListAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onExchange(int position);

        void onItemClick(int position);
    }
}
