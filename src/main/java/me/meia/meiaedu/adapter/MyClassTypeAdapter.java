/*
 * Shows course categories as selectable tiles, marking the tile at the selected position through
 * the row view's selected state. Each tile's icon is loaded by formatting a URL string resource
 * with the category's icon value. A tap reaches OnItemClickListener with the tapped view and its
 * position. The caller can then fetch the matching CourseCategoryBean with getCurrClass and move
 * the highlight with updateSelect.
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

import me.meia.meiaedu.R;
import me.meia.meiaedu.common.bean.CourseCategoryBean;

public class MyClassTypeAdapter extends RecyclerView.Adapter<MyClassTypeAdapter.ViewHolder> {

    private Context mContext;
    private List<CourseCategoryBean> mData;

    private OnItemClickListener onItemClickListener;
    /**
     * Position of the highlighted tile. It defaults to 0, so the first tile is selected until told
     * otherwise.
     */
    private int mSelected;

    public MyClassTypeAdapter(Context context, List<CourseCategoryBean> data) {
        this.mContext = context;
        this.mData = data;
    }

    /**
     * Changes the selection without notifying, so it only affects rows bound later. updateSelect
     * is the call that redraws existing rows.
     */
    public void setSelected(int selected) {
        this.mSelected = selected;
    }

    @Override
    public MyClassTypeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.view_course_type_class_item, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(MyClassTypeAdapter.ViewHolder holder, int position) {
        holder.itemView.setTag(position);
        // Both branches set the state because a recycled holder may carry the selected state of
        // its previous position.
        if (position == mSelected) {
            holder.itemView.setSelected(true);
        } else {
            holder.itemView.setSelected(false);
        }

        // A new anonymous listener is set on each bind. It reads the position from the tag, so a
        // recycled row reports its current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onItemClickListener) {
                    onItemClickListener.onItemClick(v, (int) v.getTag());
                }
            }
        });

        CourseCategoryBean bean = mData.get(position);
        // getString formats the url_cate_ic resource with two arguments: the icon value and the
        // number 1.
        String imgFile = mContext.getString(R.string.url_cate_ic, bean.getIcon(), 1);
        // centerCrop scales the image to fill the ImageView and crops whatever overflows.
        Glide.with(mContext).load(imgFile).centerCrop().into(holder.mTypeImg);
        holder.mTypeTxt.setText(bean.getName());
    }

    @Override
    public int getItemCount() {
        return (null == mData ? 0 : mData.size());
    }

    /**
     * Rebinds every tile so that both the previously and the newly selected rows redraw their
     * state.
     */
    public void updateSelect(int selected) {
        mSelected = selected;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * There is no bounds check, so position must lie within the list.
     */
    public CourseCategoryBean getCurrClass(int position) {
        return mData.get(position);
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mTypeImg;
        TextView mTypeTxt;

        public ViewHolder(View view) {
            super(view);
            mTypeImg = (ImageView) view.findViewById(R.id.iv_course_type_img);
            mTypeTxt = (TextView) view.findViewById(R.id.tv_course_type_name);
        }

    }

}
