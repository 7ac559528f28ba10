/*
 * Lists hot search keywords from SearchHotKeyBean names. Tapping the keyword text calls the
 * listener set by setOnItemClickListener with the position captured when the row was bound. The
 * caller's list is held by reference and never changed here.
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
import me.meia.meiaedu.common.bean.SearchHotKeyBean;

public class HotSearchKeyAdapter extends RecyclerView.Adapter<HotSearchKeyAdapter.ViewHolder> {

    //数据源
    private List<SearchHotKeyBean> mData;

    private Context mContext;

    public HotSearchKeyAdapter(Context context, List<SearchHotKeyBean> data) {
        this.mContext = context;
        this.mData = data;
    }

    /**
     * Null until setOnItemClickListener is called, and taps are ignored until then.
     */
    private OnItemClickListener mOnItemClickListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_hot_search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.itemView.setTag(position);
        SearchHotKeyBean data = mData.get(position);
        holder.mKeyTV.setText(data.getName());
        // Only the keyword text view is clickable. A new listener replaces the one from the
        // holder's previous item on each bind.
        holder.mKeyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list passed to the constructor counts as empty.
        return mData == null ? 0 : mData.size();
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mKeyTV;

        public ViewHolder(View itemView) {
            super(itemView);
            mKeyTV = (TextView) itemView.findViewById(R.id.key_tv);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
