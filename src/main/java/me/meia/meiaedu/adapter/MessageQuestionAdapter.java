/*
 * Lists question notifications in a RecyclerView, binding each MessageListResult.Data entry to a
 * row with the asker's avatar, the course image and title, a time and the question text.
 * onBindViewHolder stores each row's position as its tag, and the adapter, installed as every
 * row's click listener, reads it back for the registered OnItemClickListener. Callers replace the
 * whole list through addMoreItem or deleteItem.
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

public class MessageQuestionAdapter extends RecyclerView.Adapter<MessageQuestionAdapter.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    private List<MessageListResult.Data> mResult;

    private OnItemClickListener onItemClickListener;

    /**
     * The list is held by reference, so changes the caller makes show up only after one of the
     * notify calls below.
     */
    public MessageQuestionAdapter(Context context, List<MessageListResult.Data> result) {
        this.mContext = context;
        this.mResult = result;
    }

    @Override
    public int getItemCount() {
        return (null == mResult ? 0 : mResult.size());
    }

    @Override
    public MessageQuestionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.view_message_question_item, parent, false);
        ViewHolder holder = new ViewHolder(convertView);
        // The shared listener relies on the position tag written in onBindViewHolder to know which
        // row was tapped.
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(MessageQuestionAdapter.ViewHolder holder, int position) {
        holder.itemView.setTag(position);
        MessageListResult.Data.Json json = mResult.get(position).getJson();
        // The avatar goes through loadUserImg and the course picture through loadImg, which are
        // two separate ImageLoader entry points.
        ImageLoader.loadUserImg(mContext, json.getUserhead(), holder.userImg);
        ImageLoader.loadImg(mContext, json.getCourseimg(), holder.courseImg);
        holder.userName.setText(json.getUsername());
        holder.courseTitle.setText(json.getCoursename());
        // The time comes from the outer Data entry, while the other texts come from its Json
        // payload.
        holder.sendTime.setText(mResult.get(position).getAddtime());
        holder.content.setText(json.getContent());
    }

    @Override
    public void onClick(View v) {
        if (null != onItemClickListener){
            // Unboxes the Integer tag set during binding. Taps are dropped while no listener is
            // registered.
            onItemClickListener.onItemClick((int)v.getTag());
        }
    }

    /**
     * Swaps in the caller's complete list and rebinds every row. The name aside, nothing is
     * appended here.
     */
    public void addMoreItem(List<MessageListResult.Data> list){
        mResult = list;
        notifyDataSetChanged();
    }

    /**
     * The caller removes the entry first and passes the shortened list. Rows from position onward
     * are rebound so that their tags match their new positions.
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
        ImageView courseImg;
        TextView userName;
        TextView courseTitle;
        TextView sendTime;
        TextView content;

        public ViewHolder(View view) {
            super(view);
            userImg = (CircleImageView) view.findViewById(R.id.iv_user_img);
            courseImg = (ImageView) view.findViewById(R.id.iv_course_img);
            userName = (TextView) view.findViewById(R.id.tv_user_name);
            sendTime = (TextView) view.findViewById(R.id.tv_user_send_time);
            content = (TextView) view.findViewById(R.id.tv_user_comment);
            courseTitle = (TextView) view.findViewById(R.id.tv_course_title);
        }

    }

}
