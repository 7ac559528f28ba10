/*
 * Shows exchangeable coupons from a list of ExchangeGoodsInfo as cards whose width is the display
 * width divided by 2.5. onCreateViewHolder inflates a card and stores the display width in a
 * shared field, and onBindViewHolder reads that field to size each card. RecyclerView creates a
 * holder before it binds one, so the field is set before it is first read. A tap on a card's
 * coupon area reaches the listener given to setOnItemClickListener with the bound position, but
 * only for items that carry a discount type.
 */
package me.meia.meiaedu.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.ExchangeGoodsInfo;
import me.meia.meiaedu.common.utils.MoneyFormatUtils;

@SuppressWarnings({"unchecked", "unused"})
public class ExchangeStoreCouponAdapter extends RecyclerView.Adapter<ExchangeStoreCouponAdapter.ViewHolder> {
    private List<ExchangeGoodsInfo> mResult;
    private Activity mActivity;
    // Display width in pixels. It is 0 until the first holder is created, and every later create
    // reads it again.
    private int width = 0;
    private OnItemClickListener onItemClickListener;

    public ExchangeStoreCouponAdapter(Activity activity, List<ExchangeGoodsInfo> result) {
        this.mActivity = activity;
        this.mResult = result;
    }

    @Override
    public int getItemCount() {
        return mResult == null ? 0 : mResult.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.view_exchange_store_coupon_item, parent, false));
        width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ExchangeGoodsInfo bean = mResult.get(position);
        // Example: a 1080 px wide display gives 1080 / 2.5 = 432 px, cut to an int, for each card.
        int itemWidth = (int) (width / 2.5);
        // The params come from inflating with the parent, and the width is overwritten on every
        // bind so a recycled card never keeps an older size.
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        layoutParams.width = itemWidth;
        holder.itemView.setLayoutParams(layoutParams);
        // Only items with a discount type fill the texts and set the click listener. Other items
        // show empty texts and no listener.
        if (bean.getDiscounttype() != null) {
            // The lambda captures the position of this bind and reads the listener field only at
            // tap time, so a listener set after binding still receives clicks.
            holder.mCouponsView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            });
            holder.nameTxt.setText(filterPrice(bean.getDiscounttype().getName()));
            // The discount is formatted by moneyFormat and put into the cour_detail_money string
            // resource.
            String price = mActivity.getString(R.string.cour_detail_money, MoneyFormatUtils.moneyFormat(bean.getDiscounttype().getDiscount()));
            holder.priceTxt.setText(price);
            // Builds a "spend at least N to use" line from the minimum price.
            holder.aimsPriceTxt.setText("满" + bean.getDiscounttype().getMinprice() + "使用");
            // Concatenating with "" passes a string, so setText never treats an int point value as
            // a string resource id.
            holder.exchangeTxt.setText(bean.getPoint() + "");
        } else { // a recycled item keeps nothing of the coupon it showed before
            holder.mCouponsView.setOnClickListener(null);
            holder.nameTxt.setText("");
            holder.priceTxt.setText("");
            holder.aimsPriceTxt.setText("");
            holder.exchangeTxt.setText("");
        }
    }

    /**
     * 去掉名称里的数字和"元"
     */
    public String filterPrice(String name) {
        // Example: "100元优惠券" loses its digits to become "元优惠券", and removing 元 then leaves "优惠券".
        // The trim runs before 元 is removed, so spaces left next to a removed 元 remain. A null
        // name makes matcher throw.
        Pattern digits = Pattern.compile("[0-9]");
        Matcher matcher = digits.matcher(name);
        String withoutDigits = matcher.replaceAll("").trim();
        return withoutDigits.replace("元", "");
    }

    static public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mCouponsView;
        TextView nameTxt;

        TextView priceTxt;

        TextView aimsPriceTxt;

        TextView exchangeTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            // Only this inner layout gets the click listener, not the whole itemView.
            mCouponsView = (LinearLayout) itemView.findViewById(R.id.ll_coupons);
            nameTxt = (TextView) itemView.findViewById(R.id.tv_item_name);
            priceTxt = (TextView) itemView.findViewById(R.id.tv_item_price);
            aimsPriceTxt = (TextView) itemView.findViewById(R.id.tv_item_aims_price);
            exchangeTxt = (TextView) itemView.findViewById(R.id.tv_exchange);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
