/*
 * Feeds an expandable list of course chapters, each expanding to its periods, and picks an icon
 * per period for playing, playable or locked. Chapters come from the result's list, while periods
 * arrive as a separate list of lists that must hold one inner list per chapter at the same index.
 * The course price and paid state are captured at construction; currDataChange and currPayState
 * change the highlighted period and paid state later and redraw every row.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.CourseDetailResult;

/**
 * 目录支持类
 */
public class CatalogAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Id of the period shown as playing; it stays 0 until currDataChange is called, so before that
     * only a period with id 0 would be highlighted.
     */
    private int mCurrId = 0;
    private double mPrice;
    private int mHasPay;
    private List<CourseDetailResult.Chapter> mChapterList;
    private List<List<CourseDetailResult.Period>> mPeriodList;

    public CatalogAdapter(Context context, CourseDetailResult result,
                          List<List<CourseDetailResult.Period>> list) {

        mContext = context;
        mChapterList = result.getClist();
        mPeriodList = list;
        mPrice = result.getData().getPrice();
        mHasPay = result.getHasPay();
    }

    @Override
    public int getGroupCount() {
        return mChapterList != null ? mChapterList.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // No null check here: mPeriodList must hold an entry for every group index that
        // getGroupCount reports.
        return mPeriodList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mChapterList != null ? mChapterList.get(groupPosition) : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mPeriodList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which stay stable only while the chapter and period lists are
        // not reordered.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder holder;
        // Inflates and caches the holder only for fresh views; recycled views reuse the holder
        // stored in their tag.
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_catalog_chapter_item, parent, false);
            holder = new GroupViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_chapter_name);
            convertView.setTag(holder);
        }else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.tvName.getPaint().setFakeBoldText(true);
        holder.tvName.setText(mChapterList.get(groupPosition).getTitle() + " " + mChapterList.get(groupPosition).getName());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder holder;
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_catalog_period_item, parent, false);
            holder = new ChildViewHolder();
            holder.ivImg = (ImageView) convertView.findViewById(R.id.iv_period_state);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_period_name);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        }else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        CourseDetailResult.Period period = mPeriodList.get(groupPosition).get(childPosition);

        holder.tvName.setText(period.getTitle() + " " + period.getName());
        // Check order matters: the playing period wins over every other state, then permit 2
        // unlocks, then price and payment decide. Example: price 9.9, isfree 0, hasPay 0 gives the
        // lock icon; after currPayState(1) the same row shows the play icon.
        if (mCurrId == period.getId()){
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.green_k));
            holder.ivImg.setImageResource(R.drawable.icon_period_playing);
        }else {
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.gray_np));
            if (period.getPermit() == 2){
                holder.ivImg.setImageResource(R.drawable.icon_period_play);
            }else {
                // A course priced 0 or less shows every period as playable, whatever its free
                // flag.
                if (mPrice > 0){
                    if (period.getIsfree() == 1){
                        holder.ivImg.setImageResource(R.drawable.icon_period_play);
                    }else {
                        if (mHasPay == 1){
                            holder.ivImg.setImageResource(R.drawable.icon_period_play);
                        }else {
                            holder.ivImg.setImageResource(R.drawable.icon_period_lock);
                        }
                    }
                }else {
                    holder.ivImg.setImageResource(R.drawable.icon_period_play);
                }
            }
        }

        // Hides the divider under the last period of a chapter: with 3 periods, child 2 gets no
        // line.
        if (childPosition != mPeriodList.get(groupPosition).size() - 1){
            holder.line.setVisibility(View.VISIBLE);
        }else {
            holder.line.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Redraws all rows so the old playing period loses its highlight and the new one gains it.
     */
    public void currDataChange(int currId){
        mCurrId = currId;
        notifyDataSetChanged();
    }

    public void currPayState(int state){
        mHasPay = state;
        notifyDataSetChanged();
    }

    static class GroupViewHolder{
        TextView tvName;
    }

    static class ChildViewHolder{
        ImageView ivImg;
        TextView tvName;
        View line;
    }
}
