/*
 * Lists the user's submitted activity entries from OrderListResult.Data, each row showing an
 * image, a bold title, a shortened time, a type and a review status whose label and color come
 * from its code. onBindViewHolder tags each row with its position, and the adapter, set as every
 * row's click listener, forwards that tag to the registered OnItemClickListener. addMoreItem
 * replaces the list only when it is given a non-null one.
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
import me.meia.meiaedu.widget.viewController.ImageLoader;

public class MyActivitiesAdapter extends RecyclerView.Adapter<MyActivitiesAdapter.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    /**
     * Kept by reference. Null counts as zero rows.
     */
    private List<OrderListResult.Data> mResult;

    private OnItemClickListener onItemClickListener;

    public MyActivitiesAdapter(Context context, List<OrderListResult.Data> pageBeans) {
        this.mContext = context;
        this.mResult = pageBeans;
    }

    @Override
    public int getItemCount() {
        return (null == mResult ? 0 : mResult.size());
    }

    @Override
    public MyActivitiesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.view_activities_item, parent, false);
        ViewHolder holder = new ViewHolder(convertView);
        // One listener for all rows, which tells them apart by the position tag.
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyActivitiesAdapter.ViewHolder holder, int position) {
        // Refreshed on every bind so that recycled holders report their current position.
        holder.itemView.setTag(position);
        OrderListResult.Data bean = mResult.get(position);
        ImageLoader.loadImg(mContext, bean.getFirstimg(), holder.itemImg);
        // The bold flag is set on the TextView's own paint on every bind, so every recycled row
        // stays bold.
        TextPaint paint = holder.titleTxt.getPaint();
        paint.setFakeBoldText(true);
        holder.titleTxt.setText(bean.getName());
        // Keeps the first 16 characters of addtime. For a value shaped yyyy-MM-dd HH:mm:ss, that
        // leaves yyyy-MM-dd HH:mm. A null or shorter string throws here.
        holder.timeTxt.setText(bean.getAddtime().substring(0,16));
        holder.typeTxt.setText(bean.getType());
        // A switch on a String calls hashCode on it, so a null checkstatus throws
        // NullPointerException. Codes "1" and "3" share red with different labels and "2" is
        // green. Any other code leaves the status view as it was.
        switch (bean.getCheckstatus()){
            case "1":
                holder.statesTxt.setText("审核中");
                holder.statesTxt.setTextColor(mContext.getResources().getColor(R.color.red_ec));
                break;
            case "2":
                holder.statesTxt.setText("审核通过");
                holder.statesTxt.setTextColor(mContext.getResources().getColor(R.color.green_k));
                break;
            case "3":
                holder.statesTxt.setText("审核不通过");
                holder.statesTxt.setTextColor(mContext.getResources().getColor(R.color.red_ec));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (null != onItemClickListener){
            // Unboxes the Integer tag written in onBindViewHolder.
            onItemClickListener.onItemClick((int)v.getTag());
        }
    }

    public void addMoreItem(List<OrderListResult.Data> list){
        // A null list is ignored; any other list replaces the one shown.
        if (null != list){
            this.mResult = list;
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        ImageView itemImg;
        TextView titleTxt;
        TextView timeTxt;
        TextView typeTxt;
        TextView statesTxt;

        public ViewHolder(View view) {
            super(view);
            itemImg = (ImageView) view.findViewById(R.id.iv_img);
            titleTxt = (TextView) view.findViewById(R.id.tv_title);
            timeTxt = (TextView) view.findViewById(R.id.tv_time);
            typeTxt = (TextView) view.findViewById(R.id.tv_type);
            statesTxt = (TextView) view.findViewById(R.id.tv_state);
        }

    }

}
