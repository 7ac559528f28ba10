/*
 * Shows a list of replies, each with avatar, name, time, content, an optional badge and a like
 * toggle. Two lists parallel to the data hold each row's like state and like count; the
 * constructor fills them, addMoreItem extends them, and onBindViewHolder reads them by position.
 * Tapping a row hands its data object, kept as the row tag, to the listener's onItemClick. Tapping
 * the like area flips the local state and count for a logged-in user, or opens the login screen
 * otherwise, and then reports the reply id with "like" or "unlike" to onLikeClick.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import me.meia.meiaedu.bean.ReplyResult;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.viewController.ImageLoader;

public class ReplyListAdapter extends RecyclerView.Adapter<ReplyListAdapter.ViewHolder> implements View.OnClickListener {
    private Context mContext;
    private List<ReplyResult.Data> mData;
    /**
     * Indexed like mData; each entry starts as getHasliked() == 1 and is flipped on a like tap, so
     * a row bound again after scrolling shows the toggled state.
     */
    private List<Boolean> likeStateList = null;
    /**
     * Like count per row, parallel to mData and likeStateList; the bound text comes from here
     * rather than from the data object.
     */
    private List<Integer> likeNumList = null;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(ReplyResult.Data data);
        void onLikeClick(int id, String type);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView userImg;
        ImageView replyRingImg;
        TextView userName;
        TextView userSendTime;
        TextView userContent;
        TextView supportNum;
        RelativeLayout newReplyView;
        LinearLayout supportView;

        public ViewHolder(View itemView) {
            super(itemView);
            userImg = (CircleImageView) itemView.findViewById(R.id.iv_user_img);//用户头像
            replyRingImg = itemView.findViewById(R.id.iv_reply_img_ring);//用户回复 勋章
            userName = (TextView) itemView.findViewById(R.id.tv_user_name);//用户名
            userSendTime = (TextView) itemView.findViewById(R.id.tv_user_send_time);//评论时间
            userContent = (TextView) itemView.findViewById(R.id.tv_user_comment);//评论内容
            supportNum = (TextView) itemView.findViewById(R.id.tv_support_num);//点赞数
            newReplyView = (RelativeLayout) itemView.findViewById(R.id.rl_new_reply);//最新回复
            supportView = (LinearLayout) itemView.findViewById(R.id.ll_support_view);
        }
    }

    public ReplyListAdapter(final Context mContext, final List<ReplyResult.Data> data) {
        super();
        this.mContext = mContext;
        this.mData = data;

        likeStateList = new ArrayList<>();
        likeNumList = new ArrayList<>();

        // With null or empty data both lists stay empty; with null data addMoreItem does nothing,
        // so they never grow.
        if (data != null && data.size() > 0) {
            initLiked();
        }
    }

    private void initLiked() {
        for (ReplyResult.Data dataBean : mData) {
            likeStateList.add(dataBean.getHasliked() == 1);
            likeNumList.add(dataBean.getLikenum());
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_reply_item, parent, false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ReplyResult.Data data = mData.get(position);
        // Only the first row shows the newest-reply header; the else branch is needed because a
        // recycled holder may still have it visible.
        if (position == 0) {
            holder.newReplyView.setVisibility(View.VISIBLE);
        } else {
            holder.newReplyView.setVisibility(View.GONE);
        }
        // The tag carries the data object to onClick, which passes it to onItemClick.
        holder.itemView.setTag(data);
        //评论者头像
        ImageLoader.loadUserImg(mContext, data.getUserhead(), holder.userImg);
        //评论者姓名
        holder.userName.setText(data.getUsername());
        holder.userSendTime.setText(data.getAddtime());
        //评论内容
        if (TextUtils.isEmpty(data.getAtusername())) {
            holder.userContent.setText(data.getContent());
        } else {
            String content = "回复@" + data.getAtusername() + ":" + data.getContent();
            SpannableStringBuilder builder = getBuilder(content, data.getAtusername());
            holder.userContent.setText(builder);
        }
        //用户勋章
        int type = mData.get(position).getType();
        // Type 2 shows icon_ring_speaker, type 3 shows icon_ring_xmzs, and any other value hides
        // the badge.
        switch (type) {
            case 2:
                holder.replyRingImg.setVisibility(View.VISIBLE);
                holder.replyRingImg.setImageResource(R.drawable.icon_ring_speaker);
                break;
            case 3:
                holder.replyRingImg.setVisibility(View.VISIBLE);
                holder.replyRingImg.setImageResource(R.drawable.icon_ring_xmzs);
                break;
            default:
                holder.replyRingImg.setVisibility(View.GONE);
                break;
        }
        // 支持数
        holder.supportNum.setText(String.valueOf(likeNumList.get(position)));
        holder.supportView.setSelected(likeStateList.get(position));
        holder.supportView.setOnClickListener(view -> {
            // 判断是否登陆
            if(UserUtils.getUserInfo(mContext) != null){
                // The count is parsed back from the shown text, so that text must be a plain
                // integer. Example: text 12 with the area selected becomes 11 and unselected,
                // otherwise 13 and selected; the new value goes to both lists, the bean and the
                // view.
                int oldNum = Integer.valueOf(holder.supportNum.getText().toString());
                if (holder.supportView.isSelected()) {
                    likeStateList.set(position, false);
                    likeNumList.set(position, oldNum - 1);
                    mData.get(position).setLikenum(oldNum - 1);
                    mData.get(position).setHasliked(0);
                    holder.supportView.setSelected(false);
                    holder.supportNum.setText(oldNum - 1 + "");
                } else {
                    likeStateList.set(position, true);
                    likeNumList.set(position, oldNum + 1);
                    mData.get(position).setLikenum(oldNum + 1);
                    mData.get(position).setHasliked(1);
                    holder.supportView.setSelected(true);
                    holder.supportNum.setText(oldNum + 1 + "");
                }
            }else {
                mContext.startActivity(new Intent(mContext, LoginActivity.class));
            }
            // The type string is read from likeStateList after the toggle above, so it reports the
            // state the tap produced.
            if (onItemClickListener != null) {
                onItemClickListener.onLikeClick(data.getId(), likeStateList.get(position) ? "like" : "unlike");
            }
        });
    }

    private SpannableStringBuilder getBuilder(String content, String name) {
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        ForegroundColorSpan replySpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue_j));
        ForegroundColorSpan nameSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue_k));
        ForegroundColorSpan contentSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue_j));
        builder.setSpan(replySpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(nameSpan, 2, name.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(contentSpan, name.length() + 3, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;

    }

    @Override
    public void onClick(View v) {
        if(onItemClickListener != null){
            onItemClickListener.onItemClick((ReplyResult.Data)v.getTag());
        }
    }

    public void setOnItemClickListener(final OnItemClickListener listener){
        this.onItemClickListener = listener;
    }

    //加载更多addMore
    public void addMoreItem(List<ReplyResult.Data> newDatas) {
        // The new items are added to the parallel lists in the same order as to mData, so each
        // index still points at its own reply; notifyDataSetChanged then rebinds every row.
        if(mData != null){
            mData.addAll(newDatas);
            // keep the like state lists in step with the data
            for (ReplyResult.Data dataBean : newDatas) {
                likeStateList.add(dataBean.getHasliked() == 1);
                likeNumList.add(dataBean.getLikenum());
            }
            notifyDataSetChanged();
        }
    }

}
