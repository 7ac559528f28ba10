/*
 * Binds a user's orders into rows showing a cover image, a bold title, the course kind, the price
 * and the payment state. The adapter itself is the OnClickListener, attached to each row view when
 * it is created. Each bind stores the row's position as the view tag, and onClick reads that tag
 * back to report the position to the registered OnItemClickListener. addMoreItem replaces the
 * whole list and redraws.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.OrderListResult;
import me.meia.meiaedu.common.utils.MoneyFormatUtils;
import me.meia.meiaedu.widget.viewController.ImageLoader;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.ViewHolder> implements View.OnClickListener{
    private Context mContext;
    private List<OrderListResult.Data> mData;
    private OnItemClickListener onItemClickListener;

    public OrderListAdapter(Context context, List<OrderListResult.Data> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OrderListAdapter.ViewHolder holder = new OrderListAdapter.ViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.view_my_order_item, parent, false));
        // The listener is attached once per created view rather than on every bind. onClick relies
        // on the tag set in onBindViewHolder to know which row was tapped.
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OrderListResult.Data bean = mData.get(position);
        holder.itemView.setTag(position);

        ImageLoader.loadImg(mContext, bean.getFirstimg(), holder.courseImg);
        TextPaint tp = holder.courseTitle.getPaint();
        tp.setFakeBoldText(true);
        holder.courseTitle.setText(bean.getName());

        // Any type other than the live-course label, including null, is shown with the
        // recorded-course label.
        if("直播课程".equals(bean.getType())){
            holder.courseType.setText("直播课程");
        } else {
            holder.courseType.setText("录播课程");
        }

        // The price is formatted by MoneyFormatUtils and inserted into the cour_detail_money
        // string resource.
        holder.coursePrice.setText(mContext.getString(R.string.cour_detail_money, MoneyFormatUtils.moneyFormat(bean.getPrice())));

        // Status "2" hides the label, while "1" and "3" show the unpaid and payment-pending
        // labels. A null status makes the string switch throw NullPointerException.
        switch (bean.getPaystatus()){
            case "1":
                holder.payState.setText("未付款");
                holder.payState.setVisibility(View.VISIBLE);
                break;
            case "2":
                holder.payState.setVisibility(View.GONE);
                break;
            case "3":
                holder.payState.setText("付款待确认");
                holder.payState.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if(onItemClickListener != null) {
            // The tag is the Integer position stored during binding, unboxed here.
            onItemClickListener.onItemClick((int)v.getTag());
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView courseImg;
        TextView courseType, payState, courseTitle, coursePrice;

        public ViewHolder(View itemView) {
            super(itemView);

            courseImg = itemView.findViewById(R.id.iv_img);
            courseType = itemView.findViewById(R.id.tv_course_type);
            payState = itemView.findViewById(R.id.tv_pay_state);
            courseTitle = itemView.findViewById(R.id.tv_title);
            coursePrice = itemView.findViewById(R.id.tv_price);
        }
    }

    /**
     * The given list replaces the current one instead of being appended to it. The argument must
     * therefore hold every order to show, not just the new page.
     */
    public void addMoreItem(List<OrderListResult.Data> newData) {
        mData = newData;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
