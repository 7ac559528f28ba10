/*
 * Lists system notices as rows of text and time, coloring each by its read state and drawing a
 * divider above every row but the first. Row taps are reported as positions: onBindViewHolder
 * writes the position into the row's tag, and the adapter, as the shared click listener, passes it
 * to the registered OnItemClickListener. addMoreItem replaces the whole list.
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
import me.meia.meiaedu.bean.MessageListResult;

public class MessageSystemAdapter extends RecyclerView.Adapter<MessageSystemAdapter.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    /**
     * Held by reference. Null yields zero rows.
     */
    private List<MessageListResult.Data> mResult;

    private OnItemClickListener onItemClickListener;

    public MessageSystemAdapter(Context context, List<MessageListResult.Data> result) {
        this.mContext = context;
        this.mResult = result;
    }

    @Override
    public int getItemCount() {
        return (null == mResult ? 0 : mResult.size());
    }

    @Override
    public MessageSystemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.view_message_notice_item, parent, false);
        ViewHolder holder = new ViewHolder(convertView);
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(MessageSystemAdapter.ViewHolder holder, int position) {
        holder.itemView.setTag(position);
        MessageListResult.Data data = mResult.get(position);
        // see 1 uses the indigo color and see 2 uses black. Any other value sets no color here.
        if (data.getSee() == 1){
            holder.content.setTextColor(mContext.getResources().getColor(R.color.indigo_c));
        } else if (data.getSee() == 2){
            holder.content.setTextColor(mContext.getResources().getColor(R.color.black_g));
        }
        // The notice text comes from the Json payload and the time from the outer entry.
        holder.content.setText(data.getJson().getContent());
        holder.sendTime.setText(data.getAddtime());
        // Hidden only at position 0 so that a divider separates each row from the one above it.
        // Both branches set visibility because holders are recycled between positions.
        if (position == 0){
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (null != onItemClickListener){
            onItemClickListener.onItemClick((int)v.getTag());
        }
    }

    /**
     * Swaps in the caller's full list and rebinds all rows, which also refreshes which row hides
     * its divider.
     */
    public void addMoreItem(List<MessageListResult.Data> list){
        mResult = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        TextView sendTime;
        TextView content;
        View line;

        public ViewHolder(View view) {
            super(view);
            content = (TextView) view.findViewById(R.id.tv_content);
            sendTime = (TextView) view.findViewById(R.id.tv_time);
            // A plain View is enough here because only its visibility is changed.
            line = view.findViewById(R.id.line);
        }

    }

}
