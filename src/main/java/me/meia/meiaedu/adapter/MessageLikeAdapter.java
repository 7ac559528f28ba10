/*
 * Shows like notifications in a RecyclerView, one inflated row per MessageListResult.Data entry,
 * and reports row taps as adapter positions. onBindViewHolder stores each row's position as the
 * row view's tag, and the adapter itself is the click listener set in onCreateViewHolder, so
 * onClick reads that tag back and passes it to the registered OnItemClickListener. The list
 * reference is swapped whole by addMoreItem or deleteItem, so the caller owns the list and must
 * pass the already updated one.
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

public class MessageLikeAdapter extends RecyclerView.Adapter<MessageLikeAdapter.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    /**
     * Kept by reference. A null list counts as zero rows in getItemCount, so onBindViewHolder is
     * never reached with it.
     */
    private List<MessageListResult.Data> mResult;

    private OnItemClickListener onItemClickListener;

    public MessageLikeAdapter(Context context, List<MessageListResult.Data> result) {
        this.mContext = context;
        this.mResult = result;
    }

    @Override
    public int getItemCount() {
        return (null == mResult ? 0 : mResult.size());
    }

    @Override
    public MessageLikeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.view_message_like_item, parent, false);
        ViewHolder holder = new ViewHolder(convertView);
        // One listener instance serves every row, and it tells rows apart only by the tag set
        // during binding.
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(MessageLikeAdapter.ViewHolder holder, int position) {
        // The tag is set again on every bind so that it stays current when a recycled holder moves
        // to another position. onClick casts it back to int, so it must be set before the row can
        // be tapped.
        holder.itemView.setTag(position);
        MessageListResult.Data.Json json = mResult.get(position).getJson();
        ImageLoader.loadUserImg(mContext, json.getUserhead(), holder.userImg);
        holder.userName.setText(json.getUsername());

        // The user type picks the ring image and the name color. "speaker" and "admin" each get
        // their own ring and color. Any other value, including null, since equals is called on the
        // literal, hides the ring and uses blue.
        if ("speaker".equals(json.getUsertype())){
            holder.userImgRing.setImageResource(R.drawable.icon_ring_speaker);
            holder.userImgRing.setVisibility(View.VISIBLE);
            holder.userName.setTextColor(mContext.getResources().getColor(R.color.yellow_ff));
        } else if ("admin".equals(json.getUsertype())){
            holder.userImgRing.setImageResource(R.drawable.icon_ring_xmzs);
            holder.userImgRing.setVisibility(View.VISIBLE);
            holder.userName.setTextColor(mContext.getResources().getColor(R.color.green_k));
        } else {
            holder.userImgRing.setVisibility(View.GONE);
            holder.userName.setTextColor(mContext.getResources().getColor(R.color.blue_j));
        }

        // The like type chooses which fixed label appears: "question" and "reply" each set their
        // own text, and other values set nothing here.
        if ("question".equals(json.getLiketype())){
            holder.replyType.setText("赞了我的提问。");
        } else if ("reply".equals(json.getLiketype())){
            holder.replyType.setText("赞了我的回复。");
        }

        // The time is read from the outer Data entry, not from its Json payload, and is shown as
        // given.
        holder.sendTime.setText(mResult.get(position).getAddtime());
        holder.content.setText(json.getTargetcontent());
    }

    @Override
    public void onClick(View v) {
        if (null != onItemClickListener){
            // The cast unboxes the Integer tag stored in onBindViewHolder.
            onItemClickListener.onItemClick((int)v.getTag());
        }
    }

    /**
     * Replaces the list reference instead of appending to it. The caller passes the full, already
     * extended list, and every row is rebound.
     */
    public void addMoreItem(List<MessageListResult.Data> list){
        mResult = list;
        notifyDataSetChanged();
    }

    /**
     * Expects list to already lack the removed entry. notifyItemRemoved animates the removal, and
     * notifyItemRangeChanged rebinds the rows from position onward so their position tags shift
     * down by one.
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

        public ViewHolder(View view) {
            super(view);
            userImg = (CircleImageView) view.findViewById(R.id.iv_user_img);
            userImgRing = (ImageView) view.findViewById(R.id.iv_speaker_img_ring);
            userName = (TextView) view.findViewById(R.id.tv_user_name);
            replyType = (TextView) view.findViewById(R.id.tv_reply_type);
            sendTime = (TextView) view.findViewById(R.id.tv_user_send_time);
            content = (TextView) view.findViewById(R.id.tv_user_comment);
        }

    }

}
