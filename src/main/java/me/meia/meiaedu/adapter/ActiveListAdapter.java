/*
 * Shows a list of activities in a RecyclerView, one row per data item with its image, date range,
 * sign-up count, title, city and price. Each row's root view carries the item's id as its tag and
 * uses the adapter itself as click handler, so onClick reads the tag and passes the id to the
 * registered listener. The list can grow through addMoreItem and be emptied with update.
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
import me.meia.meiaedu.bean.ActiveListResult;
import me.meia.meiaedu.widget.viewController.ImageLoader;

/**
 * 活动RecyclerView适配器
 */
public class ActiveListAdapter extends RecyclerView.Adapter<ActiveListAdapter.ViewHolder>
        implements View.OnClickListener{

    private OnItemClickListener onItemClickListener;
    private List<ActiveListResult.Data> mResult;
    private Context mContext;

    public ActiveListAdapter(Context context, List<ActiveListResult.Data> result){
        this.mContext = context;
        this.mResult = result;
    }

    @Override
    public int getItemCount() {
        // A null list, as after update(), yields zero rows rather than failing.
        return mResult == null ? 0 : mResult.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_active_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // One listener object serves every row; the row is told apart by the tag set in
        // onBindViewHolder, not by the holder.
        viewHolder.itemView.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ActiveListResult.Data data = mResult.get(position);
        // The tag must be set on each bind because holders are recycled; onClick casts it to
        // String.
        holder.itemView.setTag(mResult.get(position).getId());
        ImageLoader.loadImg(mContext, data.getFirstimg(), holder.activeImg);
        holder.activeTimeTxt.setText(data.getStarttime() + "至" + data.getEndtime());
        holder.activeApplyTxt.setText(data.getStudentnum() + "人已报名");
        holder.activeTitleTxt.setText(data.getName());
        holder.activeCityTxt.setText(data.getTocity());
        // Compares the price text, so only the exact string "0.0" hides the price; "0" or "0.00"
        // would still show.
        if ("0.0".equals(data.getPrice())){
            holder.activePriceTxt.setVisibility(View.GONE);
        }else {
            holder.activePriceTxt.setText(data.getPrice());
            holder.activePriceTxt.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View view) {
        if (onItemClickListener != null){
            onItemClickListener.onItemClick((String) view.getTag());
        }
    }

    public void addMoreItem(List<ActiveListResult.Data> results){

        // Appends into the same list passed to the constructor, so the caller's list grows too;
        // nothing happens when the list is null, including after update().
        if (mResult != null){
            mResult.addAll(results);
            notifyDataSetChanged();
        }
    }

    public void update(){
        // Dropping the list makes getItemCount return zero, so the view shows no rows.
        mResult = null;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        public ViewHolder(View itemView) {
            super(itemView);
            activeImg = (ImageView) itemView.findViewById(R.id.iv_active_list_img);
            activeTimeTxt = (TextView) itemView.findViewById(R.id.tv_active_time);
            activeApplyTxt = (TextView) itemView.findViewById(R.id.tv_active_apply);
            activeTitleTxt = (TextView) itemView.findViewById(R.id.tv_active_title_list);
            activeCityTxt = (TextView) itemView.findViewById(R.id.tv_active_city_list);
            activePriceTxt = (TextView) itemView.findViewById(R.id.tv_active_price_list);
        }

        ImageView activeImg;
        TextView activeTimeTxt;
        TextView activeApplyTxt;
        TextView activeTitleTxt;
        TextView activeCityTxt;
        TextView activePriceTxt;

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String id);
    }
}
