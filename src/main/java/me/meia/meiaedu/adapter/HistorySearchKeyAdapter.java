/*
 * Lists past search keywords, each row holding the keyword text and a delete icon. Tapping the
 * text calls onItemClick, and tapping the icon calls onItemDel, both with the position captured at
 * bind time. The adapter keeps the caller's list by reference and never changes it itself. A row
 * therefore stays on screen until the list is edited and the adapter is notified.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.meia.meiaedu.R;

public class HistorySearchKeyAdapter extends RecyclerView.Adapter<HistorySearchKeyAdapter.ViewHolder> {

    //数据源
    private List<String> mData;

    private Context mContext;

    public HistorySearchKeyAdapter(Context context, List<String> data) {
        this.mContext = context;
        this.mData = data;
    }

    /**
     * Null until setOnItemClickListener is called, and taps are ignored until then.
     */
    private OnItemClickListener mOnItemClickListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_his_search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.itemView.setTag(position);
        String data = mData.get(position);
        holder.mKeyTV.setText(data);
        // New listeners are created on each bind and replace those left from the holder's previous
        // item.
        holder.mKeyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
        holder.mDelIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemDel(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list passed to the constructor counts as empty.
        return mData == null ? 0 : mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mKeyTV;
        ImageView mDelIV;

        public ViewHolder(View itemView) {
            super(itemView);
            mKeyTV = (TextView) itemView.findViewById(R.id.key_tv);
            mDelIV = (ImageView) itemView.findViewById(R.id.del_iv);
        }
    }

    /**
     * Selecting a keyword and deleting it are reported through separate callbacks.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemDel(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
