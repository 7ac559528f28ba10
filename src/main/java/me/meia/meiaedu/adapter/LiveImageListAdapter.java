/*
 * Binds each LiveInfo in a list to a card with a cover image, a bold title, a speaker line, a
 * viewer-count label and a start-time label. The viewer-count wording and the animated live badge
 * follow the status that TimeUtils.getTimeStates returns for the start and end times. Clicks go
 * through the adapter itself: each bind stores the row's position in the item view's tag, and
 * onClick reads it back and passes it to OnItemClickListener. addMoreItem swaps in a whole new
 * list and redraws every row.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.LiveInfo;
import me.meia.meiaedu.utils.TimeUtils;
import me.meia.meiaedu.widget.viewController.ImageLoader;

public class LiveImageListAdapter extends RecyclerView.Adapter<LiveImageListAdapter.ViewHolder> implements View.OnClickListener {

    private Context mContext;
    private OnItemClickListener onItemClickListener;
    private List<LiveInfo> mResult;

    public LiveImageListAdapter(Context context, List<LiveInfo> mResult) {
        mContext = context;
        this.mResult = mResult;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never asked for a position in
        // it.
        return mResult == null ? 0 : mResult.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_live_item,parent,false);
        ViewHolder holder = new ViewHolder(view);
        // The adapter is attached once per holder here, not on every bind; the position comes from
        // the tag set in onBindViewHolder.
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(LiveImageListAdapter.ViewHolder viewHolder, int i) {
        // Rebinding a recycled holder overwrites this tag, so a click always reports the position
        // the card currently shows; onClick unboxes it with an (int) cast.
        viewHolder.itemView.setTag(i);
        LiveInfo liveInfo = mResult.get(i);
        LiveInfo.Course course = liveInfo.getCourse();
        // 直播主图片
        ImageLoader.loadImg(mContext,course.getFirstimg(),viewHolder.itemImg);
        // 视频名称.
        viewHolder.videoTitleTxt.getPaint().setFakeBoldText(true);
        viewHolder.videoTitleTxt.setText(liveInfo.getName());
        // 视频主讲.
        if (!TextUtils.isEmpty(course.getSpeakername())) {
            viewHolder.videoNameTxt.setText(course.getSpeakername());
            // Company and position are joined with a space written only after the company: company
            // A and position B give "A B", position B alone gives "B", and company A alone gives
            // "A ".
            StringBuilder speakInfo = new StringBuilder();
            if (!TextUtils.isEmpty(course.getSpeakercompany())) {
                speakInfo.append(course.getSpeakercompany());
                speakInfo.append(" ");
            }
            if (!TextUtils.isEmpty(course.getSpeakerposition())) {
                speakInfo.append(course.getSpeakerposition());
            }
            viewHolder.videoPositionTxt.setText(speakInfo.toString());
        } else {
            // A recycled card keeps no speaker's text: the team's name, or nothing.
            viewHolder.videoNameTxt.setText(course.getEduteamname());
            viewHolder.videoPositionTxt.setText("");
        }
        // 直播状态: 0 未开始, 1 直播中, 2 已结束
        int status = TimeUtils.getTimeStates(liveInfo.getStarttime(), liveInfo.getEndtime());
        // With no default branch, a status other than the three constants leaves the count text
        // and badge visibility as the recycled holder last had them.
        switch (status){
            case TimeUtils.TIME_NOT_START:
                viewHolder.liveSumTxt.setText(course.getHits()+"人关注");
                viewHolder.liveStateView.setVisibility(View.GONE);
                break;
            case TimeUtils.TIME_ONGOING:
                viewHolder.liveSumTxt.setText(course.getHits()+"人在看");
                viewHolder.liveStateView.setVisibility(View.VISIBLE);
                // The badge's background must be an AnimationDrawable for this cast to succeed;
                // start() runs on every bind of an ongoing row.
                AnimationDrawable liveStateDrawable = (AnimationDrawable) viewHolder.liveStateImg.getBackground();
                liveStateDrawable.start();
                break;
            case TimeUtils.TIME_END:
                viewHolder.liveSumTxt.setText(course.getHits()+"人看过");
                viewHolder.liveStateView.setVisibility(View.GONE);
                break;
        }
        // 时间状态
        Calendar startTime = TimeUtils.getCalendar(liveInfo.getStarttime());

        // Shows 今天 when the start is today, 明天 when it is tomorrow, and otherwise a date string.
        int days = TimeUtils.getDayCount(startTime);
        if (days == 0) {
            viewHolder.liveTimeTxt.setText("今天 " + TimeUtils.getHourMin(liveInfo.getStarttime()));
        } else if (days == 1) {
            viewHolder.liveTimeTxt.setText("明天 " + TimeUtils.getHourMin(liveInfo.getStarttime()));
        } else {
            String startTimeStr = TimeUtils.getTimeStr(liveInfo.getStarttime());
            // Drops the first five characters of the getTimeStr text and appends the hour and
            // minute, so that text must be at least five characters long.
            viewHolder.liveTimeTxt.setText(startTimeStr.substring(5,startTimeStr.length())+" "+ TimeUtils.getHourMin(liveInfo.getStarttime()));
        }

    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick((int) v.getTag());
        }
    }

    public void addMoreItem(List<LiveInfo> currLives) {
        // Replaces the list reference rather than appending to it, then rebinds every row.
        mResult = currLives;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per holder in the constructor, so binding touches only these cached
         * views.
         */
        ImageView itemImg;
        ImageView liveStateImg;
        RelativeLayout liveStateView;
        TextView liveTimeTxt;
        TextView videoTitleTxt;
        TextView videoNameTxt;
        TextView videoPositionTxt;
        TextView liveSumTxt;

        public ViewHolder(View itemView) {
            super(itemView);
            itemImg = (ImageView) itemView.findViewById(R.id.iv_img);
            liveStateImg = (ImageView) itemView.findViewById(R.id.iv_frame);
            liveStateView = (RelativeLayout) itemView.findViewById(R.id.ll_live_state);
            liveTimeTxt = (TextView) itemView.findViewById(R.id.tv_time);
            videoTitleTxt = (TextView) itemView.findViewById(R.id.tv_title);
            videoNameTxt = (TextView) itemView.findViewById(R.id.tv_name);
            videoPositionTxt = (TextView) itemView.findViewById(R.id.tv_position);
            liveSumTxt = (TextView) itemView.findViewById(R.id.tv_sum);
        }
    }

    public interface OnItemClickListener {
        /**
         * index is the adapter position read from the clicked card's tag.
         */
        void onItemClick(int index);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
