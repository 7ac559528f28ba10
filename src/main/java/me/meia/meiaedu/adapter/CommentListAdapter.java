/*
 * Shows comments in a RecyclerView, each with the poster's details and, when an answer exists, the
 * first answer with its like, reply and share controls. Two lists run parallel to the data, index
 * for index: the like state and like count of each row, built from the first answer or, without
 * one, from the comment itself. Like taps change those lists and the data in place and then report
 * to the listener; updateLike and addMoreItem reset the lists from fresh data. Row taps hand the
 * comment object, kept in the row's tag, to the listener.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.activity.LoginActivity;
import me.meia.meiaedu.bean.CommentListResult;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.viewController.ExpandViewController;
import me.meia.meiaedu.widget.viewController.ImageLoader;

/**
 * 评论列表RecyclerView
 */
public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.ViewHolder>
        implements View.OnClickListener{

    private OnItemClickListener onItemClickListener;
    private List<CommentListResult.Data> mData = null;
    /**
     * Number of lines the answer text is cut to before the expand control is offered.
     */
    private int mMaxLine = 4;
    private Context mContext = null;
    /**
     * Indexed by adapter position, so it must stay the same length and order as mData.
     */
    private List<Boolean> likeStateList = null;
    private List<Integer> likeNumList = null;

    public CommentListAdapter(Context context, List<CommentListResult.Data> data){
        this.mContext = context;
        this.mData = data;
        likeStateList = new ArrayList<>();
        likeNumList = new ArrayList<>();
        // With null data both lists stay empty and getItemCount returns zero.
        if (data != null){
            initLiked();
        }
    }

    private void initLiked(){
        for (CommentListResult.Data dataItem : mData){
            if (dataItem.getAnswerList() != null && dataItem.getAnswerList().size() > 0){
                // Only the first answer counts; e.g. an answer with hasliked 1 and likenum 7 gives
                // true and 7.
                likeStateList.add(dataItem.getAnswerList().get(0).getHasliked() == 1 ? true : false);
                likeNumList.add(dataItem.getAnswerList().get(0).getLikenum());
            }else {
                likeStateList.add(false);
                likeNumList.add(dataItem.getLikenum());
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_comment_item, parent, false);
        // The adapter is the one click handler for all rows; onClick finds the comment through the
        // tag set at bind.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        if (mData != null){
            holder.itemView.setTag(mData.get(position));
            CommentListResult.Data data = mData.get(position);
            // The user id is turned into text to compare with the stored id, marking the viewer's
            // own comments.
            if (("" + data.getUserid()).equals(UserUtils.getUserId(mContext))){
                holder.myReply.setVisibility(View.VISIBLE);
            }else {
                holder.myReply.setVisibility(View.GONE);
            }
            ImageLoader.loadUserImg(mContext, data.getUserhead(), holder.userImg);
            holder.userName.setText(data.getUsername());
            holder.userSendTime.setText(data.getAddtime());
            holder.userContent.setText(data.getContent());
            if (data.getAnswerList() != null && data.getAnswerList().size() > 0){
                CommentListResult.Data.Answer answer = data.getAnswerList().get(0);
                if (answer != null){
                    holder.speakerCommentView.setVisibility(View.VISIBLE);
                    holder.interactionView.setVisibility(View.VISIBLE);
                    ImageLoader.loadUserImg(mContext, answer.getUserhead(), holder.speakerImg);
                    // Answer types 2 and 3 each get their own ring image and name color; any other
                    // type has no ring and a blue name.
                    if (answer.getType() == 2){
                        holder.speakerRingImg.setVisibility(View.VISIBLE);
                        holder.speakerRingImg.setImageResource(R.drawable.icon_ring_speaker);
                        holder.speakerName.setTextColor(mContext.getResources().getColor(R.color.yellow_ff));
                    }else if (answer.getType() == 3){
                        holder.speakerRingImg.setVisibility(View.VISIBLE);
                        holder.speakerRingImg.setImageResource(R.drawable.icon_ring_xmzs);
                        holder.speakerName.setTextColor(mContext.getResources().getColor(R.color.green_k));
                    }else {
                        holder.speakerRingImg.setVisibility(View.GONE);
                        holder.speakerName.setTextColor(mContext.getResources().getColor(R.color.blue_j));
                    }
                    holder.speakerName.setText(answer.getUsername());
                    holder.speakerSendTime.setText(answer.getAddtime());
                    holder.speakerContent.setText(answer.getContent());
                    // Fixes the height to four lines; e.g. a 40 px line height gives 160 px,
                    // whatever the text length.
                    holder.speakerContent.setHeight(holder.speakerContent.getLineHeight() * mMaxLine);
                    // Line count is only known after layout, so the check is posted; the expand
                    // control shows only when the text runs past four lines.
                    holder.speakerContent.post(() -> holder.expandView.setVisibility(
                            holder.speakerContent.getLineCount() > mMaxLine ? View.VISIBLE : View.GONE));

                    // 展开收缩动画
                    ExpandViewController.setExpandAnimation(holder.speakerContent, holder.expandView, holder.expandImg);

                    // Count and state come from the parallel lists, not straight from the answer,
                    // so a tap made earlier still shows after the row is rebound.
                    holder.likeNum.setText(String.valueOf(likeNumList.get(position)));
                    holder.likeView.setSelected(likeStateList.get(position));

                    // Listeners are set on every bind because holders are reused and each lambda
                    // captures this row's position and answer.
                    holder.likeView.setOnClickListener(view -> {
                        if (UserUtils.getUserInfo(mContext) != null){
                            // Reads the shown count back as a number; a liked row showing 5
                            // becomes 4 and unliked, an unliked one showing 5 becomes 6 and liked.
                            int likeNum = Integer.valueOf(holder.likeNum.getText().toString()).intValue();
                            if (holder.likeView.isSelected()){
                                likeStateList.set(position, false);
                                likeNum -= 1;
                                likeNumList.set(position, likeNum);
                                // Writes the change into the data objects too, so rebuilding the
                                // lists from them later keeps it.
                                mData.get(position).getAnswerList().get(0).setLikenum(likeNum);
                                mData.get(position).getAnswerList().get(0).setHasliked(0);

                                holder.likeView.setSelected(false);
                                holder.likeNum.setText("" + likeNum);
                            }else {
                                likeStateList.set(position, true);
                                likeNum += 1;
                                likeNumList.set(position, likeNum);
                                mData.get(position).getAnswerList().get(0).setLikenum(likeNum);
                                mData.get(position).getAnswerList().get(0).setHasliked(1);

                                holder.likeView.setSelected(true);
                                holder.likeNum.setText("" + likeNum);
                            }
                        }else {
                            // A viewer who is not logged in is sent to the login screen and the
                            // like state stays as it was.
                            mContext.startActivity(new Intent(mContext, LoginActivity.class));
                        }
                        // The listener gets the answer id and the state now in the list, as "like"
                        // or "unlike".
                        if (onItemClickListener != null){
                            onItemClickListener.onLikeClick(answer.getId(),
                                    likeStateList.get(position) ? "like" : "unlike");
                        }
                    });

                    holder.answerNum.setText("" + answer.getReplynum());
                    holder.answerView.setOnClickListener(view -> {
                        if (onItemClickListener != null){
                            onItemClickListener.onAnswerClick(mData.get(position));
                        }
                    });

                    holder.shareView.setOnClickListener(view -> {
                        if (onItemClickListener != null){
                            onItemClickListener.onShareClick(mData.get(position));
                        }
                    });
                }
            }else {
                // Rows without an answer hide the whole answer block and its controls.
                holder.interactionView.setVisibility(View.GONE);
                holder.speakerCommentView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (onItemClickListener != null){
            // The cast holds because onBindViewHolder sets each row's tag to its comment whenever
            // data is present.
            onItemClickListener.onItemClick((CommentListResult.Data) view.getTag());
        }
    }

    public void addMoreItem(List<CommentListResult.Data> data){

        // Only takes the new list when the adapter already had one; with null it ignores the call.
        if (mData != null){
            this.mData = data;
            // the list comes whole: its like states are read again
            likeStateList.clear();
            likeNumList.clear();
            for (CommentListResult.Data dataItem : mData){
                if (dataItem.getAnswerList() != null && dataItem.getAnswerList().size() > 0){
                    likeStateList.add(dataItem.getAnswerList().get(0).getHasliked() == 1 ? true : false);
                    likeNumList.add(dataItem.getAnswerList().get(0).getLikenum());
                }else {
                    likeStateList.add(false);
                    likeNumList.add(dataItem.getLikenum());
                }
            }
            notifyDataSetChanged();
        }
    }

    public void updateLike(List<CommentListResult.Data> data, int position){

        this.mData = data;
        // Reads the first answer without checks, so the item at position must have at least one
        // answer.
        if (mData.get(position).getAnswerList().get(0).getHasliked() == 1) {
            likeStateList.set(position, true);
        }else {
            likeStateList.set(position, false);
        }
        likeNumList.set(position, mData.get(position).getAnswerList().get(0).getLikenum());
        // Only this row is rebound, taking its state from the reset list entries.
        notifyItemChanged(position);
    }

    public void updateAnswer(List<CommentListResult.Data> data, int position){
        // Rebinds one row from the new data; the like lists are left as they were.
        this.mData = data;
        notifyItemChanged(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        public ViewHolder(View itemView) {
            super(itemView);
            userImg = (CircleImageView) itemView.findViewById(R.id.iv_user_img);
            speakerImg = (CircleImageView) itemView.findViewById(R.id.iv_speaker_img);
            speakerRingImg = (ImageView) itemView.findViewById(R.id.iv_speaker_img_ring);
            expandImg = (ImageView) itemView.findViewById(R.id.iv_expand_img);
            userName = (TextView) itemView.findViewById(R.id.tv_user_name);
            userSendTime = (TextView) itemView.findViewById(R.id.tv_user_send_time);
            userContent = (TextView) itemView.findViewById(R.id.tv_user_comment);
            speakerName = (TextView) itemView.findViewById(R.id.tv_item_name);
            speakerSendTime = (TextView) itemView.findViewById(R.id.tv_speaker_send_time);
            speakerContent = (TextView) itemView.findViewById(R.id.tv_speaker_comment);
            answerNum = (TextView) itemView.findViewById(R.id.tv_answer_num);
            likeNum = (TextView) itemView.findViewById(R.id.tv_like_num);
            myReply = (TextView) itemView.findViewById(R.id.tv_my_reply);
            interactionView = (LinearLayout) itemView.findViewById(R.id.rl_interaction);
            answerView = (LinearLayout) itemView.findViewById(R.id.ll_answer_view);
            likeView = (LinearLayout) itemView.findViewById(R.id.ll_like_view);
            shareView = (LinearLayout) itemView.findViewById(R.id.ll_share_view);
            speakerCommentView = (RelativeLayout) itemView.findViewById(R.id.rl_speaker_comment);
            expandView = (RelativeLayout) itemView.findViewById(R.id.rl_expand_view);
        }

        CircleImageView userImg;
        CircleImageView speakerImg;
        ImageView speakerRingImg;
        ImageView expandImg;
        public TextView userName;
        public TextView userSendTime;
        public TextView userContent;
        public TextView speakerName;
        public TextView speakerSendTime;
        public TextView speakerContent;
        public TextView answerNum;
        public TextView likeNum;
        public TextView myReply;
        public LinearLayout interactionView;
        public LinearLayout answerView;
        public LinearLayout likeView;
        public LinearLayout shareView;
        RelativeLayout speakerCommentView;
        RelativeLayout expandView;

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(CommentListResult.Data data);
        void onAnswerClick(CommentListResult.Data data);
        void onLikeClick(int answerId, String state);
        void onShareClick(CommentListResult.Data data);
    }
}
