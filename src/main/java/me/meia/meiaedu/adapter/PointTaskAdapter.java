/*
 * Shows one of two point-task lists, new-user tasks or daily tasks, chosen by the type given to
 * the constructor and fixed after that. Both kinds share one row layout. Daily rows show a
 * done/max counter and hide the settings button. New-task rows hide the counter and show a button
 * that is either disabled as completed or opens a settings screen picked by the task's name. A
 * divider is drawn under every row except the last.
 */
package me.meia.meiaedu.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.activity.AccountSafeActivity;
import me.meia.meiaedu.activity.MyDetailActivity;
import me.meia.meiaedu.activity.SettingsActivity;
import me.meia.meiaedu.bean.PointTaskResult;

public class PointTaskAdapter extends RecyclerView.Adapter<PointTaskAdapter.ViewHolder>{
    private Context mContext;
    private List<PointTaskResult.Data.Newtask> mNewTaskList;
    private List<PointTaskResult.Data.Daytask> mDayTaskList;

    public static final int TYPE_NEW_TASK = 1;
    public static final int TYPE_DAY_TASK = 2;
    /**
     * Holds TYPE_NEW_TASK or TYPE_DAY_TASK. Any other value leaves both lists null, so
     * getItemCount returns 0 and nothing is bound.
     */
    private int mPointType;

    /**
     * The raw List is stored unchecked into the list that matches type. Its elements must be
     * Newtask for TYPE_NEW_TASK or Daytask for TYPE_DAY_TASK, or binding fails with a
     * ClassCastException.
     */
    public PointTaskAdapter(Context context, List data, int type) {
        mContext = context;
        mPointType = type;

        if(type == TYPE_DAY_TASK) {
            mDayTaskList = data;
        } else if(type == TYPE_NEW_TASK){
            mNewTaskList = data;
        }
    }

    @Override
    public int getItemCount() {

        // Reads only the list selected by mPointType, treating a null list as empty.
        if(mPointType == TYPE_NEW_TASK){
            return mNewTaskList != null ? mNewTaskList.size() : 0;
        } else if(mPointType == TYPE_DAY_TASK){
            return mDayTaskList != null ? mDayTaskList.size() : 0;
        }

        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_point_task_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if(mPointType == TYPE_DAY_TASK){
            PointTaskResult.Data.Daytask bean = mDayTaskList.get(position);
            holder.nameTxt.setText(bean.getName());
            holder.pointTxt.setText("+" + bean.getNum() + " 积分");

            // Each branch sets the visibility of both the settings button and the counter, so the
            // layout's defaults never decide what shows.
            holder.settingsTxt.setVisibility(View.GONE);

            // The counter turns indigo only when done equals max: 3/3 is indigo, while 1/3 stays
            // gray.
            if(bean.getDonetime() != bean.getMaxtime()){
                holder.currNumTxt.setTextColor(mContext.getResources().getColor(R.color.gray_np));
            } else {
                holder.currNumTxt.setTextColor(mContext.getResources().getColor(R.color.indigo_c));
            }

            holder.currNumTxt.setText(bean.getDonetime() + "");
            holder.totalNumTxt.setText("/" + bean.getMaxtime());
            holder.taskNumView.setVisibility(View.VISIBLE);

            if(position != (mDayTaskList.size() - 1)){
                holder.line.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the divider's space on the last row.
                holder.line.setVisibility(View.INVISIBLE);
            }
        } else if(mPointType == TYPE_NEW_TASK){
            PointTaskResult.Data.Newtask bean = mNewTaskList.get(position);
            holder.nameTxt.setText(bean.getName());
            holder.pointTxt.setText("+" + bean.getNum() + " 积分");
            holder.taskNumView.setVisibility(View.GONE);

            // A task counts as done when donetime equals maxtime. Its button is then disabled and
            // given the completed label.
            if(bean.getDonetime() == bean.getMaxtime()) {
                holder.settingsTxt.setEnabled(false);
                holder.settingsTxt.setText("已完成");
            } else {
                holder.settingsTxt.setText("去设置");
                holder.settingsTxt.setEnabled(true);
                // Routes by the task's display name. Nickname or avatar tasks open
                // MyDetailActivity, phone or email binding opens AccountSafeActivity, and any
                // other name opens SettingsActivity, so a renamed task falls through to
                // SettingsActivity.
                holder.settingsTxt.setOnClickListener((v) -> {
                    if(bean.getName().equals("修改昵称") || bean.getName().equals("上传头像")){
                        mContext.startActivity(new Intent(mContext, MyDetailActivity.class));
                    } else if(bean.getName().equals("绑定手机") || bean.getName().equals("绑定邮箱")){
                        mContext.startActivity(new Intent(mContext, AccountSafeActivity.class));
                    } else {
                        mContext.startActivity(new Intent(mContext, SettingsActivity.class));
                    }
                });
            }

            holder.settingsTxt.setVisibility(View.VISIBLE);

            if(position != (mNewTaskList.size() - 1)){
                holder.line.setVisibility(View.VISIBLE);
            } else {
                holder.line.setVisibility(View.INVISIBLE);
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTxt, pointTxt, currNumTxt, totalNumTxt, settingsTxt;
        LinearLayout taskNumView;
        View line;

        public ViewHolder(View itemView) {
            super(itemView);

            taskNumView = itemView.findViewById(R.id.ll_task_num);
            line = itemView.findViewById(R.id.line);
            nameTxt = itemView.findViewById(R.id.tv_item_name);
            pointTxt = itemView.findViewById(R.id.tv_item_point);
            currNumTxt = itemView.findViewById(R.id.tv_curr_num);
            totalNumTxt = itemView.findViewById(R.id.tv_total_num);
            settingsTxt = itemView.findViewById(R.id.tv_item_settings);
        }
    }
}
