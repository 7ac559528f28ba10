/*
 * Shows course categories as an icon and a name. The icon URL is built from the url_cate_ic string
 * resource with the category icon and the number 1, and it is loaded by Glide. Each bind writes
 * the position into the item view's tag. The click listener reads that tag and forwards the
 * position to the listener set by setOnItemClickListener.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Properties;

import me.meia.meiaedu.R;
import me.meia.meiaedu.common.bean.CourseCategoryBean;

@SuppressWarnings({"unchecked", "unused"})
public class HomeCourseTypeAdapter extends RecyclerView.Adapter<HomeCourseTypeAdapter.ViewHolder> {

    //数据源
    private List<CourseCategoryBean> mData;

    //上下文
    private Context mContext;
    // Null until set. The click handler checks it before reading the tag.
    private OnItemClickListener onItemClickListener;

    public HomeCourseTypeAdapter(Context context, List<CourseCategoryBean> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_home_course_type_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        CourseCategoryBean courseCategoryBean = mData.get(position);
        // The icon value and 1 fill the placeholders of the url_cate_ic resource in that order.
        String courseTypeImgUrl = mContext.getString(R.string.url_cate_ic, courseCategoryBean.getIcon(), 1);
        Glide.with(mContext).load(courseTypeImgUrl).into(holder.mTypeImg);
        holder.mTypeTxt.setText(courseCategoryBean.getName());
        // The listener is attached before the tag is set. This is fine because the tag is read
        // only when a tap happens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Unboxes the Integer tag written at the end of this bind.
                    int pos = (int) v.getTag();
                    Properties properties = new Properties();
                    // Key and value are one-based. Position 0 gives key "1" with value "分类1".
                    properties.setProperty(pos + 1 + "", "分类" + (pos + 1));
                    onItemClickListener.onItemClick(pos);
                }
            }
        });
        // Rewritten on every bind so a recycled holder reports its current position.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData == null ? 0 : mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mTypeImg;
        TextView mTypeTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            mTypeImg = (ImageView) itemView.findViewById(R.id.course_type_img);
            mTypeTxt = (TextView) itemView.findViewById(R.id.course_type_text);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
