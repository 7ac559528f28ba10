/*
 * Lists reply notifications, each row showing the replier's avatar with an optional role ring, a
 * name, a time, the reply text and the text it answers. onBindViewHolder stores each row's
 * position as its tag, and the adapter, set as every row's click listener, forwards that tag to
 * the registered OnItemClickListener. The caller owns the list and hands in replacements through
 * addMoreItem or deleteItem.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.MessageListResult;
import me.meia.meiaedu.widget.viewController.ImageLoader;

public class MessageReplyAdapter extends RecyclerView.Adapter<MessageReplyAdapter.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    /**
     * Shared with the caller by reference. Null is treated as an empty list by getItemCount.
     */
    private List<MessageListResult.Data> mResult;

    private OnItemClickListener onItemClickListener;

    public MessageReplyAdapter(Context context, List<MessageListResult.Data> result) {
        this.mContext = context;
        this.mResult = result;
    }

    @Override
    public int getItemCount() {
        return (null == mResult ? 0 : mResult.size());
    }

    @Override
    public MessageReplyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.view_message_answer_item, parent, false);
        ViewHolder holder = new ViewHolder(convertView);
        // A single listener instance covers all rows, and the row is identified by the tag set at
        // bind time.
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(MessageReplyAdapter.ViewHolder holder, int position) {
        // Set on every bind so that a recycled holder reports its current position.
        holder.itemView.setTag(position);
        MessageListResult.Data.Json json = mResult.get(position).getJson();
        ImageLoader.loadUserImg(mContext, json.getUserhead(), holder.userImg);
        holder.userName.setText(json.getUsername());

        // "speaker" and "admin" each show their own ring image. Any other user type, null
        // included, hides the ring. The name color is not changed in this adapter.
        if ("speaker".equals(json.getUsertype())){
            holder.userImgRing.setImageResource(R.drawable.icon_ring_speaker);
            holder.userImgRing.setVisibility(View.VISIBLE);
        } else if ("admin".equals(json.getUsertype())){
            holder.userImgRing.setImageResource(R.drawable.icon_ring_xmzs);
            holder.userImgRing.setVisibility(View.VISIBLE);
        } else {
            holder.userImgRing.setVisibility(View.GONE);
        }

        // "at" shows the reply-type label and "rp" hides it. Any other value leaves its visibility
        // as the holder last had it.
        if ("at".equals(json.getReplytype())){
            holder.replyType.setVisibility(View.VISIBLE);
        } else if ("rp".equals(json.getReplytype())){
            holder.replyType.setVisibility(View.GONE);
        }

        holder.sendTime.setText(mResult.get(position).getAddtime());
        holder.content.setText(json.getContent());
        // targetcontent fills the question view, so each row shows both the reply and the text it
        // answers.
        holder.question.setText(json.getTargetcontent());
    }

    @Override
    public void onClick(View v) {
        if (null != onItemClickListener){
            // Converts the stored Integer tag back to the position.
            onItemClickListener.onItemClick((int)v.getTag());
        }
    }

    /**
     * Replaces the list reference and redraws everything. The list passed in must be the full set
     * of rows.
     */
    public void addMoreItem(List<MessageListResult.Data> list){
        mResult = list;
        notifyDataSetChanged();
    }

    /**
     * Expects the entry to be gone from list already. After the removal animation, the following
     * rows are rebound so that their position tags shift down.
     */
    public void deleteItem(List<MessageListResult.Data> list, int position){
        mResult = list;
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mResult.size());
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        CircleImageView userImg;
        ImageView userImgRing;
        TextView userName;
        TextView replyType;
        TextView sendTime;
        TextView content;
        TextView question;

        public ViewHolder(View view) {
            super(view);
            userImg = (CircleImageView) view.findViewById(R.id.iv_user_img);
            userImgRing = (ImageView) view.findViewById(R.id.iv_speaker_img_ring);
            userName = (TextView) view.findViewById(R.id.tv_user_name);
            replyType = (TextView) view.findViewById(R.id.tv_reply_type);
            sendTime = (TextView) view.findViewById(R.id.tv_user_send_time);
            content = (TextView) view.findViewById(R.id.tv_user_comment);
            question = (TextView) view.findViewById(R.id.tv_question);
        }

    }

}
