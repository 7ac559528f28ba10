/*
 * Shows gift items with an image, a name, a point cost and a remaining-stock line. The adapter
 * instance is the click listener of every item view and is attached once when the holder is
 * created. Each bind writes the current position into the view's tag, and onClick reads the tag
 * back and forwards it to the listener set by setOnItemClickListener.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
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

@SuppressWarnings({"unchecked", "unused"})
public class ExchangeStoreGiftAdapter extends RecyclerView.Adapter<ExchangeStoreGiftAdapter.ViewHolder> implements View.OnClickListener {
    private List<ExchangeGoodsInfo> mResult;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public ExchangeStoreGiftAdapter(Context context, List<ExchangeGoodsInfo> result) {
        this.mContext = context;
        this.mResult = result;
    }

    @Override
    public int getItemCount() {
        return mResult == null ? 0 : mResult.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_exchange_store_gift_item, parent, false));
        // Set once per holder rather than on each bind. The position comes from the tag instead,
        // so no new listener object is made per bind.
        viewHolder.itemView.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The tag must be rewritten on every bind because holders are reused for other positions.
        // onClick casts it back to Integer.
        holder.itemView.setTag(position);
        ExchangeGoodsInfo bean = mResult.get(position);
        ImageLoader.loadImg(mContext, bean.getImage(), holder.itemImg);
        holder.titleTxt.setText(bean.getName());
        // Appends 积分 (points) to the point cost.
        holder.exchangeTxt.setText(bean.getPoint() + "积分");
        // A dayleftnum of -1 selects the overall count leftnum, and any other value is treated as
        // today's count. Examples: -1 with leftnum 5 shows "剩余：5", 3 shows "今日剩余：3", and 0 or -2
        // show "今日剩余：0".
        int dayleftnum = bean.getDayleftnum();
        if (dayleftnum == -1) {
            int leftNum = bean.getLeftnum();
            // A zero or negative leftnum is shown as 0.
            if (leftNum > 0) {
                holder.remainTxt.setText("剩余：" + leftNum);
            } else {
                holder.remainTxt.setText("剩余：0");
            }
        } else {
            if (dayleftnum > 0) {
                holder.remainTxt.setText("今日剩余：" + dayleftnum);
            } else {
                holder.remainTxt.setText("今日剩余：0");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // Relies on the tag that onBindViewHolder set being an Integer position.
            onItemClickListener.onItemClick((Integer) v.getTag());
        }
    }

    static public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView itemImg;
        TextView titleTxt;
        TextView remainTxt;
        TextView exchangeTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            itemImg = (ImageView) itemView.findViewById(R.id.iv_item_img);
            titleTxt = (TextView) itemView.findViewById(R.id.tv_item_title);
            remainTxt = (TextView) itemView.findViewById(R.id.tv_item_remain);
            exchangeTxt = (TextView) itemView.findViewById(R.id.tv_item_exchange);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
