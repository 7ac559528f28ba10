/*
 * Feeds a RecyclerView with one row per course user, where each row shows only that user's head
 * image in a round image view. The list from the constructor is kept by reference, and
 * getItemCount treats a null list as empty.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.CourseDetailResult;
import me.meia.meiaedu.widget.viewController.ImageLoader;

public class CourseDetailUserAdapter extends RecyclerView.Adapter<CourseDetailUserAdapter.ViewHolder> {
    private List<CourseDetailResult.User> mData;
    private Context mContext;

    public CourseDetailUserAdapter(Context mContext, List<CourseDetailResult.User> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_course_detail_user_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // The guard skips binding only for a null or empty list; since getItemCount returns the
        // list size, any position bound here is already inside the list.
        if (mData != null && mData.size() > 0) {
            ImageLoader.loadUserImg(mContext, mData.get(i).getHead(), viewHolder.userImg);
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView userImg;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            userImg = (CircleImageView) itemView.findViewById(R.id.iv_detail_user_img);
        }
    }
}
