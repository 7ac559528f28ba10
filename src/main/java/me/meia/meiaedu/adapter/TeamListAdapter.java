/*
 * Shows a list of teams with logo, name and a subscription label, and reports taps by team id
 * rather than by position. Binding writes each team's id into the row's tag, and the adapter, as
 * the listener of every row, reads it back in onClick. addMoreItem appends a further page into the
 * same list and redraws all rows.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.TeamListResult.Data;
import me.meia.meiaedu.widget.viewController.ImageLoader;

/**
 * @desc 机构列表适配器
 */


public class TeamListAdapter extends RecyclerView.Adapter<TeamListAdapter.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    List<Data> mData;

    public TeamListAdapter(Context context, List<Data> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_list_team_item, parent, false);
        // The adapter is the listener of every row; the row's identity comes from the tag written
        // during binding.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (mData != null && mData.size() > 0) {
            final Data data = mData.get(position);
            // The tag holds the id as a String, which onClick casts back, so the listener gets an
            // id that does not depend on the row's position.
            holder.itemView.setTag(data.getId());
            //机构logo
            ImageLoader.loadUserImg(mContext, data.getLogo(), holder.teamImg);
            //机构名称
            holder.teamNameTxt.setText(data.getName());
            //是否订阅
            if (data.getIsopen().equals("2")) {
                holder.subscribeTxt.setVisibility(View.VISIBLE);
            } else {
                holder.subscribeTxt.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    //点击事件
    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // The cast relies on onBindViewHolder having stored the team id String in the tag.
            onItemClickListener.onItemClick((String) v.getTag());
        }
    }

    //----------更新数据-----------
    public void addMoreItem(List<Data> data) {
        // addAll changes the list the caller passed to the constructor. When that list is null,
        // nothing is appended and the view is not refreshed.
        if (null != mData) {
            mData.addAll(data);
            // Rebinds every row, not only the appended ones.
            notifyDataSetChanged();
        }
    }

    //item点击事件
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String id);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView teamImg;
        TextView teamNameTxt;
        TextView subscribeTxt;

        public ViewHolder(View itemView) {
            super(itemView);

            teamImg = (CircleImageView) itemView.findViewById(R.id.civ_team_img);
            teamNameTxt = (TextView) itemView.findViewById(R.id.tv_team_name);
            subscribeTxt = (TextView) itemView.findViewById(R.id.tv_speaker_subscribe);
        }
    }
}
