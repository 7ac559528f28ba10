/*
 * Lists items that can be bought with points in one of two modes fixed at construction: a document
 * list or a gift list. Both modes use one row layout, and mType decides how the title, remaining
 * count and exchange button are filled. Row taps go through the adapter's shared click handler,
 * which reads the Integer position tag set during binding. The exchange button gets its own
 * per-bind listener that calls onExchange.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.ExchangeGoodsInfo;
import me.meia.meiaedu.widget.viewController.ImageLoader;

/**
 * 兑换列表
 */
public class ExchangeListAdapter extends RecyclerView.Adapter<ExchangeListAdapter.ViewHolder>
        implements View.OnClickListener {

    /**
     * These are the accepted values of the type constructor argument; with any other value,
     * binding leaves the title, remaining text and button text untouched.
     */
    public static final int TYPE_PPT_LIST = 1;//ppt列表
    public static final int TYPE_GIFT_LIST = 2;//礼品列表
    private int mType;//类型
    private Context mContext;
    private List<ExchangeGoodsInfo> mResult;
    private OnItemClickListener onItemClickListener;//监听

    public ExchangeListAdapter(Context mContext, List<ExchangeGoodsInfo> mResult, int type) {
        this.mContext = mContext;
        this.mResult = mResult;
        this.mType = type;
    }

    @NonNull
    @Override
    public ExchangeListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_exchange_store_item, parent, false);
        ExchangeListAdapter.ViewHolder holder = new ExchangeListAdapter.ViewHolder(view);
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ExchangeListAdapter.ViewHolder holder, int position) {
        holder.itemView.setTag(position);
        ExchangeGoodsInfo mInfo = mResult.get(position);
        ImageLoader.loadImg(mContext, mInfo.getImage(), holder.itemImg);
        // This listener is attached in both modes. A sold-out gift row disables the button below,
        // and a disabled view delivers no clicks.
        holder.exchangeTxt.setOnClickListener(v -> {
            if (onItemClickListener != null)
                onItemClickListener.onExchange(position);
        });

        switch (mType) {
            case TYPE_PPT_LIST: {//ppt列表
                // The title is written only when getDoc returns non-null.
                if(mInfo.getDoc() != null)
                    holder.titleTxt.setText(mInfo.getDoc().getName());
                // Document rows never show a remaining count and always show the point price on
                // the button.
                holder.remainTxt.setVisibility(View.GONE);
                holder.exchangeTxt.setText(mInfo.getPoint() + "分兑换");
                break;
            }
            case TYPE_GIFT_LIST: {//礼品列表
                holder.titleTxt.setText(mInfo.getName());
                // A daily remaining count of -1 means there is no daily limit, so the total
                // remaining count decides; any other value is the count left for today.
                int dayRemain = mInfo.getDayleftnum();//-1不限制
                if (dayRemain == -1) {
                    int leftNum = mInfo.getLeftnum();//剩余数量
                    // For example, leftnum 5 shows "剩余5" with a green, enabled button, while
                    // leftnum 0 or below hides the count and shows a gray, disabled "已兑完".
                    if(leftNum > 0){
                        holder.remainTxt.setVisibility(View.VISIBLE);
                        holder.remainTxt.setText("剩余"+leftNum);
                        holder.exchangeTxt.setText(mInfo.getPoint() + "分兑换");
                        // Each branch sets text, color and enabled state together, so a recycled
                        // row that switches state is fully reset.
                        holder.exchangeTxt.setTextColor(mContext.getResources().getColor(R.color.green_k));
                        holder.exchangeTxt.setEnabled(true);
                    }else{//无数量不允许兑换
                        holder.remainTxt.setVisibility(View.GONE);
                        holder.exchangeTxt.setText("已兑完");
                        holder.exchangeTxt.setTextColor(mContext.getResources().getColor(R.color.gray_k));
                        holder.exchangeTxt.setEnabled(false);
                    }
                } else {//今日剩余数量大于0 允许兑换
                    // With a daily limit, only today's count matters: 3 shows "今日剩余3" with an
                    // enabled button, while 0 or any negative value other than -1 disables it with
                    // "今日已兑完". The total leftnum is not consulted here.
                    if(dayRemain > 0){
                        holder.remainTxt.setVisibility(View.VISIBLE);
                        holder.remainTxt.setText("今日剩余" + dayRemain);
                        holder.exchangeTxt.setText(mInfo.getPoint() + "分兑换");
                        holder.exchangeTxt.setTextColor(mContext.getResources().getColor(R.color.green_k));
                        holder.exchangeTxt.setEnabled(true);
                    }else {
                        holder.remainTxt.setVisibility(View.GONE);
                        holder.exchangeTxt.setText("今日已兑完");
                        holder.exchangeTxt.setTextColor(mContext.getResources().getColor(R.color.gray_k));
                        holder.exchangeTxt.setEnabled(false);
                    }

                }
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mResult == null ? 0 : mResult.size();
    }

    /**
     * 设置item监听
     */
    public void setOnItemClickListener(ExchangeListAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onClick(View v) {
        // The cast relies on the Integer tag written in onBindViewHolder.
        if(onItemClickListener != null)
            onItemClickListener.onItemClick((Integer)v.getTag());
    }

    public interface OnItemClickListener {
        void onExchange(int position);

        void onItemClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView itemImg;//上面图片
        TextView titleTxt, remainTxt, exchangeTxt;//标题、剩余、兑换

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemImg = itemView.findViewById(R.id.iv_item_img);
            titleTxt = itemView.findViewById(R.id.tv_item_title);
            remainTxt = itemView.findViewById(R.id.tv_item_remain);
            exchangeTxt = itemView.findViewById(R.id.tv_item_exchange);
        }
    }
}
