/*
 * Builds a mixed list of date headings and live-course rows from one List of LiveInfo: an entry
 * whose course id is -1 becomes a heading, and every other entry becomes a course row. mLiveType
 * picks the formatting. A value of 1 gives day headings and clock-time rows with a live or
 * upcoming status; any other value gives year-month headings and month-day rows tagged 回看 or 上传中.
 * Row clicks reach OnItemClickListener.onItemClick through the position stored in the row's tag,
 * while the share icon calls onShare with the position captured at bind time. addMoreItem replaces
 * the whole list.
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
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.LiveInfo;
import me.meia.meiaedu.common.utils.MoneyFormatUtils;
import me.meia.meiaedu.utils.TimeUtils;
import me.meia.meiaedu.widget.viewController.ImageLoader;

public class LiveListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;

    private Context mContext;
    /**
     * 1 selects the upcoming-live formatting in both headings and rows; every other value selects
     * the month-based formatting.
     */
    private int mLiveType;
    private List<LiveInfo> mLiveInfos;
    private OnItemClickListener onItemClickListener;

    public LiveListAdapter(Context context, List<LiveInfo> mResult, int liveType) {
        this.mContext = context;
        this.mLiveInfos = mResult;
        this.mLiveType = liveType;
    }

    @Override
    public int getItemCount() {
        return mLiveInfos == null ? 0 : mLiveInfos.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // getItemViewType only returns TYPE_TITLE or TYPE_ITEM, so one of the two cases always
        // replaces this null.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        switch (viewType) {
            case TYPE_TITLE:
                // Heading holders get no click listener, so only course rows reach onClick.
                ViewGroup headerView = (ViewGroup) layoutInflater.inflate(R.layout.view_live_title_item, viewGroup, false);
                holder = new TitleViewHolder(headerView);
                break;
            case TYPE_ITEM:
                ViewGroup itemView = (ViewGroup) layoutInflater.inflate(R.layout.view_live_list_item, viewGroup, false);
                ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);
                itemViewHolder.itemView.setOnClickListener(this);
                holder = itemViewHolder;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        LiveInfo info = mLiveInfos.get(i);
        switch (holder.getItemViewType()) {
            case TYPE_TITLE:
                TitleViewHolder viewHolder = (TitleViewHolder) holder;
                // The header shows at position 0 only; a recycled title holder hides it again.
                viewHolder.headerView.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
                // Starts as the current time; if parsing fails, the exception is only printed and
                // the heading is built from the current date instead.
                Calendar startTime = Calendar.getInstance();
                String starttime = info.getStarttime();
                // 类型 1: 即将直播
                if (mLiveType == 1) {
                    // DateFormat.parse reads only the leading year-month-day and ignores any time
                    // after it, so the Calendar lands at midnight of the start day.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        startTime.setTime(format.parse(starttime));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the value passed to
                    // getWeek runs from 0 for Sunday to 6.
                    int weekDay = startTime.get(Calendar.DAY_OF_WEEK) - 1;
                    String week = TimeUtils.getWeek(weekDay);
                    // Calendar.MONTH is zero-based, and the int addition happens before the string
                    // concatenation, so MONTH 2 gives "3", which is then padded to "03".
                    String month = startTime.get(Calendar.MONTH)+1 + "";
                    if (month.length() == 1) {
                        month = "0" + month;
                    }
                    String day = startTime.get(Calendar.DAY_OF_MONTH) + "";
                    if (day.length() == 1) {
                        day = "0" + day;
                    }
                    // Today and tomorrow put the word in timeTxt and a small bracketed weekday and
                    // date below it; other days put the weekday in timeTxt and show the date alone
                    // at a larger size.
                    int days = TimeUtils.getDayCount(startTime);
                    if (days == 0) {
                        viewHolder.timeTxt.setText("今天");
                        // Text size is set in every branch because a recycled heading may carry
                        // the other size.
                        viewHolder.DetailTxt.setTextSize(12);
                        viewHolder.DetailTxt.setText("[ " + week + "  " + month + "月" + day + "日 ]");
                    } else if (days == 1) {
                        viewHolder.timeTxt.setText("明天");
                        viewHolder.DetailTxt.setTextSize(12);
                        viewHolder.DetailTxt.setText("[ " + week + "  " + month + "月" + day + "日 ]");
                    } else {
                        viewHolder.timeTxt.setText(week);
                        viewHolder.DetailTxt.setTextSize(18);
                        viewHolder.DetailTxt.setText(month + "月" + day + "日");
                    }
                } else {
                    // Only year and month are parsed; the day defaults to the first, and only YEAR
                    // and MONTH are read below.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
                    try {
                        startTime.setTime(format.parse(starttime));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    int year = startTime.get(Calendar.YEAR);
                    String month = startTime.get(Calendar.MONTH)+1 + "";
                    if (month.length() == 1) {
                        month = "0" + month;
                    }
                    viewHolder.timeTxt.setTextColor(mContext.getResources().getColor(R.color.gray_m));
                    viewHolder.timeTxt.setText(year + "年" + month + "月");
                    // Month headings use only timeTxt, so the detail line is hidden.
                    viewHolder.DetailTxt.setVisibility(View.GONE);
                }
                break;
            case TYPE_ITEM:
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                itemViewHolder.itemView.setTag(i);
                LiveInfo.Course course = info.getCourse();
                Calendar startTime2 = TimeUtils.getCalendar(info.getStarttime());
                // Month, day, hour and minute are each padded to two digits: hour 9 and minute 5
                // give "09:05".
                String month = startTime2.get(Calendar.MONTH) + 1 + "";
                if (month.length() == 1) {
                    month = "0" + month;
                }
                String day = startTime2.get(Calendar.DAY_OF_MONTH) + "";
                if (day.length() == 1) {
                    day = "0" + day;
                }
                String hour = startTime2.get(Calendar.HOUR_OF_DAY)+"";
                if (hour.length() == 1) {
                    hour = "0" + hour;
                }
                String minute = startTime2.get(Calendar.MINUTE)+"";
                if (minute.length() == 1) {
                    minute = "0" + minute;
                }
                // Upcoming rows show the clock time and a status; other rows show the month and
                // day and whether a recording exists.
                if (mLiveType == 1) {
                    // 直播时间
                    itemViewHolder.timeTxt.setText(hour + ":" + minute);
                    int status = TimeUtils.getTimeStates(info.getStarttime(), info.getEndtime());
                    // Only an ongoing status shows the animated icon; not-started and ended rows
                    // both fall through to the day-count check below.
                    if (status == TimeUtils.TIME_ONGOING) {
                        itemViewHolder.statusTxt.setText("正在直播");
                        itemViewHolder.statusImg.setVisibility(View.VISIBLE);
                        AnimationDrawable liveStateDrawable = (AnimationDrawable) itemViewHolder.statusImg.getBackground();
                        liveStateDrawable.start();
                    } else {
                        // Today or tomorrow shows 即将开始. Any other day shows 直播.
                        int count = TimeUtils.getDayCount(startTime2);
                        if (count == 0 || count == 1) {
                            itemViewHolder.statusTxt.setText("即将开始");
                        } else {
                            itemViewHolder.statusTxt.setText("直播");
                        }
                        itemViewHolder.statusImg.setVisibility(View.GONE);
                    }
                } else {
                    itemViewHolder.timeTxt.setTextColor(mContext.getResources().getColor(R.color.gray_bb));
                    itemViewHolder.timeTxt.setTextSize(12);
                    itemViewHolder.timeTxt.setText(month + "月" + day + "日");
                    itemViewHolder.statusImg.setVisibility(View.GONE);
                    // With the literal on the left, a null video value takes the 上传中 branch
                    // instead of throwing.
                    if ("1".equals(info.getVideo())) {
                        itemViewHolder.statusTxt.setBackgroundResource(R.drawable.live_list_play_status_bg);
                        itemViewHolder.statusTxt.setTextColor(mContext.getResources().getColor(R.color.green_k));
                        itemViewHolder.statusTxt.setText("回看");
                    } else {
                        itemViewHolder.statusTxt.setBackgroundResource(R.drawable.live_list_upload_status_bg);
                        itemViewHolder.statusTxt.setTextColor(mContext.getResources().getColor(R.color.gray_bb));
                        itemViewHolder.statusTxt.setText("上传中");
                    }
                }
                // 用户头像
                if (!TextUtils.isEmpty(course.getSpeakerheader())) {
                    ImageLoader.loadUserImg(mContext,course.getSpeakerheader(),itemViewHolder.userImg);
                } else {
                    ImageLoader.loadUserImg(mContext,course.getEduteamlogo(),itemViewHolder.userImg);
                }
                // 课堂名称
                itemViewHolder.titleTxt.setText(info.getName());

                if (!TextUtils.isEmpty(course.getSpeakername())) {
                    // Speaker name, company and position are joined with single spaces, and a null
                    // company or position is concatenated as the text null. When both the speaker
                    // name and the team name are empty, the recycled text is left as it was.
                    itemViewHolder.nameTxt.setText(course.getSpeakername() + " " + course.getSpeakercompany() + " " + course.getSpeakerposition());
                } else if (!TextUtils.isEmpty(course.getEduteamname())) {
                    itemViewHolder.nameTxt.setText(course.getEduteamname());
                }
                // 课堂价格
                if (course.getPrice() > 0) {
                    itemViewHolder.priceTxt.setText(mContext.getString(R.string.cour_detail_money,MoneyFormatUtils.moneyFormat(course.getPrice())));
                } else {
                    itemViewHolder.priceTxt.setText("免费");
                }
                // 浏览量
                itemViewHolder.looksTxt.setText(course.getHits()+"人");
                // A fresh share listener is set on every bind and replaces the previous one, so
                // onShare receives the position this holder was last bound to.
                final int position = i;
                itemViewHolder.shareImg.setOnClickListener(v -> {
                    if (onItemClickListener != null) {
                        onItemClickListener.onShare(position);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Course id -1 is a sentinel for a heading entry mixed into the same list; any other id is
        // a course row.
        switch (mLiveInfos.get(position).getCourseid()) {
            case -1:
                return TYPE_TITLE;
            default:
                return TYPE_ITEM;
        }
    }

    public void addMoreItem(List<LiveInfo> currLives) {
        // Replaces the list reference instead of appending, then rebinds every row and recomputes
        // view types.
        mLiveInfos = currLives;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // Only course rows carry this listener and a tag, so the cast always finds the Integer
            // set in onBindViewHolder.
            onItemClickListener.onItemClick((int) v.getTag());
        }
    }

    /**
     * Heading row; headerView is shown only at the first list position.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        View headerView;
        TextView timeTxt;
        TextView DetailTxt;

        public TitleViewHolder(View itemView) {
            super(itemView);
            headerView = itemView.findViewById(R.id.header);
            timeTxt = (TextView) itemView.findViewById(R.id.tv_time);
            DetailTxt = (TextView) itemView.findViewById(R.id.tv_detail_time);
        }
    }

    /**
     * Course row views, looked up once per holder.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        CircleImageView userImg;
        ImageView statusImg;
        ImageView shareImg;
        TextView timeTxt;
        TextView statusTxt;
        TextView titleTxt;
        TextView nameTxt;
        TextView priceTxt;
        TextView looksTxt;

        public ItemViewHolder(View itemView) {
            super(itemView);
            userImg = (CircleImageView) itemView.findViewById(R.id.iv_user_img);
            statusImg = (ImageView) itemView.findViewById(R.id.iv_playing);
            shareImg = (ImageView) itemView.findViewById(R.id.iv_share);
            timeTxt = (TextView) itemView.findViewById(R.id.tv_time);
            statusTxt = (TextView) itemView.findViewById(R.id.tv_live_status);
            titleTxt = (TextView) itemView.findViewById(R.id.tv_title);
            nameTxt = (TextView) itemView.findViewById(R.id.tv_user_name);
            priceTxt = (TextView) itemView.findViewById(R.id.tv_price);
            looksTxt = (TextView) itemView.findViewById(R.id.tv_looks);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int index);

        /**
         * index is the position captured when the row was last bound.
         */
        void onShare(int index);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
