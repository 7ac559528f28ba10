/*
 * Shows a list of result names, each a tappable text with a divider below it. A tap on the text,
 * not on the whole row, reports that row's position to the listener.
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
import me.meia.meiaedu.bean.SearchData;

public class SearchResultPreAdapter extends RecyclerView.Adapter<SearchResultPreAdapter.ViewHolder> {
    private Context mContext;
    private List<SearchData.Data> mData;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }


    public SearchResultPreAdapter(Context context, List<SearchData.Data> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_search_result_pre_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.itemView.setTag(position);
        String name = mData.get(position).getName();
        holder.mKeyTV.setText(name);
        // The listener gets the position captured when this row was bound.
        holder.mKeyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });

        // The last row hides its divider; the else branch restores it on a recycled holder that
        // was last before.
        if (position == getItemCount() - 1) {
            holder.mDivView.setVisibility(View.GONE);
        } else {
            holder.mDivView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * A non-static inner class, so each holder keeps a reference to the adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mKeyTV;
        View mDivView;

        public ViewHolder(View itemView) {
            super(itemView);
            mKeyTV = (TextView)itemView.findViewById(R.id.key_tv);
            mDivView = itemView.findViewById(R.id.div_line);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

}
