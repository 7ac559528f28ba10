/*
 * Lists subscribed courses in a RecyclerView and reports a row tap as the course id rather than a
 * position. Binding writes the id as a String to the row's tag, and the one click handler shared
 * by all rows casts that tag back to String for onItemClick. addMoreItem appends to the same list
 * the adapter was built with.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.CourseInfo;
import me.meia.meiaedu.widget.viewController.ImageLoader;

/**
 * 我的订阅的数据
 */
public class CourseSubscribeAdapter extends RecyclerView.Adapter<CourseSubscribeAdapter.ViewHolder>
        implements View.OnClickListener {
    private List<CourseInfo> mData;
    private Context mContext;
    private CourseSubscribeAdapter.OnItemClickListener onItemClickListener;

    /**
     * 创建构造方法
     */
    public CourseSubscribeAdapter(Context mContext, List<CourseInfo> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public CourseSubscribeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_search_list_item, parent, false);
        CourseSubscribeAdapter.ViewHolder holder = new CourseSubscribeAdapter.ViewHolder(view);
        // Every row shares the adapter as its click listener; which course was tapped comes only
        // from the tag set in onBindViewHolder.
        view.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CourseSubscribeAdapter.ViewHolder holder, int position) {
        // Appending "" turns the id into a String, so id 42 becomes "42"; onClick's cast depends
        // on the tag being a String.
        holder.itemView.setTag(mData.get(position).getId() + "");
        ImageLoader.loadImg(mContext, mData.get(position).getFirstimg(), holder.itemImg);
        holder.titleTxt.setText(mData.get(position).getName());
        // With no speaker name, the team name is shown as given, with no further fallback.
        if (!TextUtils.isEmpty(mData.get(position).getSpeakername())) {
            holder.nameTxt.setText(mData.get(position).getSpeakername());
        } else {
            holder.nameTxt.setText(mData.get(position).getEduteamname());
        }
        // The company and position line appears only when the position is non-empty, with one
        // space between the two parts; the company is not checked and is written as returned.
        if (!TextUtils.isEmpty(mData.get(position).getSpeakerposition())) {
            holder.speakerpositionTxt.setVisibility(View.VISIBLE);
            holder.speakerpositionTxt.setText(mData.get(position).getSpeakercompany() + " " + mData.get(position).getSpeakerposition());
        } else {
            holder.speakerpositionTxt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null)
            onItemClickListener.onItemClick((String) v.getTag());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView itemImg;//图片
        TextView titleTxt, nameTxt, speakerpositionTxt;//标题、姓名、职位

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemImg = itemView.findViewById(R.id.search_item_img);
            titleTxt = itemView.findViewById(R.id.search_item_title);
            nameTxt = itemView.findViewById(R.id.search_item_name);
            speakerpositionTxt = itemView.findViewById(R.id.search_item_speaker_position);
        }
    }


    /**
     * 添加数据
     */
    public void addMoreItem(List<CourseInfo> mResult) {
        // Adds the new results to the end of the existing list in place, so the list passed to the
        // constructor grows as well, then redraws every row.
        mData.addAll(mResult);
        notifyDataSetChanged();
    }

    /**
     * 设置item监听
     */
    public void setOnItemClickListener(CourseSubscribeAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * couId is the String tag written during binding.
         */
        void onItemClick(String couId);
    }
}
