/*
 * Shows a list of course categories as tappable text rows and reports the tapped
 * CourseCategoryBean to the registered OnItemClickListener. The owner swaps in a new list and the
 * current category id together through updateData, which rebinds every row. onBindViewHolder then
 * disables the text of the row whose id matches that id, and bolds the first row and any row with
 * id -1.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.common.bean.CourseCategoryBean;

public class MySubjectTypeAdapter extends RecyclerView.Adapter<MySubjectTypeAdapter.ViewHolder> {
    private Context mContext;
    private List<CourseCategoryBean> mSubjects;
    private OnItemClickListener onItemClickListener;
    /**
     * Id of the category shown as current. It stays 0 until updateData is called, so until then
     * only a category with id 0 is disabled.
     */
    private int mCurrCateId;

    public MySubjectTypeAdapter(Context context, List<CourseCategoryBean> subject) {
        mContext = context;
        mSubjects = subject;
    }

    public void updateData(List<CourseCategoryBean> data, int id){
        mSubjects = data;
        mCurrCateId = id;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_course_type_subject_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.itemView.setTag(position);
        // The listener captures the position at bind time and looks the bean up when clicked, so
        // the list must still hold that index at that moment.
        holder.mTypeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(mSubjects.get(position));
                }
            }
        });
        // 若是课程类别或者全部的话,字体加粗
        TextPaint tp = holder.mTypeTxt.getPaint();
        // Both branches set the shared paint, so a recycled row doesn't keep the bold style from
        // its previous item.
        if (position == 0 || mSubjects.get(position).getId() == -1) {
            tp.setFakeBoldText(true);
        } else {
            tp.setFakeBoldText(false);
        }

        // A disabled TextView is how the current category is marked. Every other row is
        // re-enabled, so that state doesn't carry over when a row is reused.
        if (mCurrCateId == mSubjects.get(position).getId()) {
            holder.mTypeTxt.setEnabled(false);
        } else {
            holder.mTypeTxt.setEnabled(true);
        }

        holder.mTypeTxt.setText(mSubjects.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return mSubjects.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTypeTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            mTypeTxt = (TextView) itemView.findViewById(R.id.tv_course_type_name);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(CourseCategoryBean bean);
    }
}
