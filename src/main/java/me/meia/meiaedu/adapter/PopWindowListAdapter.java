/*
 * Shows a string array as a pop-up list, bolds the entry equal to the current selection, and
 * reports a tapped entry's position to an OnItemClickListener. updateSelect changes the selection
 * and rebinds every row, so the bold moves to the new entry.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.meia.meiaedu.R;

public class PopWindowListAdapter extends RecyclerView.Adapter<PopWindowListAdapter.ViewHolder> {
    private Context mContext;
    private String[] mData;
    private OnItemClickListener onItemClickListener;
    /**
     * Each entry is compared to this with equals, so it must not be null. A value that matches no
     * entry leaves every row plain.
     */
    private String mSelected;

    public PopWindowListAdapter(Context context, String[] data, String selected) {
        mContext = context;
        mData = data;
        mSelected = selected;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.view_pop_window_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        if(mData != null) {
            holder.itemView.setTag(position);
            TextPaint tp = holder.mTypeTxt.getPaint();
            // Both branches set the paint, so a recycled row drops the bold style from its
            // previous item.
            if(mSelected.equals(mData[position])) {
                tp.setFakeBoldText(true);
            } else {
                tp.setFakeBoldText(false);
            }

            holder.mTypeTxt.setText(mData[position]);
            // The click is taken on the text view, not the whole row, and carries the position
            // captured at bind time.
            holder.mTypeTxt.setOnClickListener((v) -> {
                if(onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            });
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTypeTxt;

        public ViewHolder(View itemView) {
            super(itemView);

            mTypeTxt = itemView.findViewById(R.id.tv_course_type_name);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Rebinds the whole list because the old and new bold rows are not tracked by position.
     */
    public void updateSelect(String selected) {
        mSelected = selected;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
