/*
 * Lists point-change records, each with its reason, a trimmed time and a signed amount, and draws
 * a divider under every row except the last. addMoreItem appends another page to the held list and
 * redraws. It does nothing when the adapter was built with a null list.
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
import me.meia.meiaedu.bean.PointDetailResult;

public class PointDetailAdapter extends RecyclerView.Adapter<PointDetailAdapter.ViewHolder>{
    private Context mContext;
    private List<PointDetailResult.Data> mResult;

    public PointDetailAdapter(Context context, List<PointDetailResult.Data> data) {
        mContext = context;
        mResult = data;
    }

    @Override
    public int getItemCount() {
        return mResult == null ? 0 : mResult.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_point_detail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PointDetailResult.Data bean = mResult.get(position);
        holder.nameTxt.setText(bean.getReason());
        // Keeps only the first 16 characters of addtime. A shorter string makes substring throw.
        holder.timeTxt.setText(bean.getAddtime().substring(0, 16));

        // Positive amounts get a plus sign and red text. Zero and negative amounts show as they
        // are in green: 5 gives "+5", -3 gives "-3" and 0 gives "0".
        if(bean.getNum() > 0) {
            holder.pointTxt.setText("+" + bean.getNum());
            holder.pointTxt.setTextColor(mContext.getResources().getColor(R.color.red_ec));
        } else {
            holder.pointTxt.setText(bean.getNum() + "");
            holder.pointTxt.setTextColor(mContext.getResources().getColor(R.color.green_k));
        }

        // The check uses the current size, and every row is redrawn after addMoreItem. Together
        // these keep only the true last row free of a divider as the list grows.
        if(position != (mResult.size() - 1)){
            holder.line.setVisibility(View.VISIBLE);
        } else {
            holder.line.setVisibility(View.GONE);
        }
    }

    public void addMoreItem(List<PointDetailResult.Data> data){
        // The new items are added into the list object passed to the constructor, so the caller's
        // list grows too.
        if(mResult != null) {
            mResult.addAll(data);
            notifyDataSetChanged();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTxt, timeTxt, pointTxt;
        View line;

        public ViewHolder(View itemView) {
            super(itemView);

            nameTxt = itemView.findViewById(R.id.tv_name);
            timeTxt = itemView.findViewById(R.id.tv_time);
            pointTxt = itemView.findViewById(R.id.tv_point);
            line = itemView.findViewById(R.id.line);
        }
    }
}
