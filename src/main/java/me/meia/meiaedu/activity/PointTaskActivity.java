/*
 * Loads the user's point-earning tasks once, from onCreate, and shows them as up to two titled
 * sections, daily tasks and then newcomer tasks, appended to one container. getPointTaskData
 * builds the request and shows the progress dialog. On code 0 with data, it hands the result to
 * initTaskList, which inflates one section with its own RecyclerView for each non-empty list.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.adapter.PointTaskAdapter;
import me.meia.meiaedu.bean.PointTaskResult;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.UserServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.PointTaskService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.FullyLinearLayoutManager;
import me.meia.meiaedu.widget.viewController.TitleUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 赚积分页面
 */
public class PointTaskActivity extends BaseActivity {

    /**
     * Shown before the request and dismissed in both callbacks.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Container that initTaskList appends sections to. Nothing here clears it, so it depends on
     * the list being loaded only once, from onCreate.
     */
    private LinearLayout mTaskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_task);
        mContext=this;
        TitleUtils.setNoLineTitle(this,"赚积分");
        mTaskView= (LinearLayout) findViewById(R.id.ll_point_task);
        mProgressDialog= ProgressDialogUtils.creteDialog(this);
        getPointTaskData();
    }

    /**
     * 获取赚积分任务列表
     */
    private void getPointTaskData(){
        // The parameters are turned into one string by GsonUtils and SecurityUtil.enMove; the
        // service itself is built by UserServiceGenerator.
        Map<String,String> map=new HashMap<>();
        map.put("userid", UserUtils.getUserId(this));
        map.put("udid", Constants.sUuid.toString());
        map.put("source", "android");
        String encodeStr =SecurityUtil.enMove(GsonUtils.mapToString(map));
        LogUtils.v("getPointTaskData="+encodeStr);
        PointTaskService service= UserServiceGenerator.createService(PointTaskService.class);
        mProgressDialog.show();
        service.getResult(encodeStr).enqueue(new Callback<PointTaskResult>() {
            @Override
            public void onResponse(Call<PointTaskResult> call, Response<PointTaskResult> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()){
                    PointTaskResult result=response.body();
                    if(result.getCode()==0){
                        // A success code with no data shows nothing and no message, which leaves
                        // the container empty.
                        if(result.getData()!=null){
                            initTaskList(result.getData());
                        }
                    }else{
                        DiyToast.makeToast(mContext,result.getMsg()).show();
                    }
                }else{
                    DiyToast.makeToast(mContext,R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<PointTaskResult> call, Throwable t) {
                mProgressDialog.dismiss();
                DiyToast.makeToast(mContext,R.string.net_error_tip).show();
            }
        });
    }

    /**
     * 初始化任务列表
     * @param data 任务列表
     */
    private void initTaskList(PointTaskResult.Data data){
        // A section is added only for a non-null, non-empty list, so an empty list produces no
        // title either.
        if(data.getDaytask()!=null&&data.getDaytask().size()>0){
            // Inflating with a null parent means the layout params on the XML root are not applied
            // when the view is added to the container.
            View pView=LayoutInflater.from(mContext).inflate(R.layout.view_point_list,null);
            TextView titleTxt= (TextView) pView.findViewById(R.id.tv_title);
            titleTxt.setText("日常任务");
            RecyclerView rView= (RecyclerView) pView.findViewById(R.id.rv_home_list);
            rView.setHasFixedSize(true);
            // Each section gets its own manager because a layout manager can serve only one
            // RecyclerView.
            FullyLinearLayoutManager manager=new FullyLinearLayoutManager(mContext);
            rView.setLayoutManager(manager);
            // The type constant is the only difference between the two adapters: TYPE_DAY_TASK
            // here and TYPE_NEW_TASK below.
            rView.setAdapter(new PointTaskAdapter(mContext,data.getDaytask(),PointTaskAdapter.TYPE_DAY_TASK));
            mTaskView.addView(pView);
        }
        // Newcomer tasks are added after the daily tasks, so they appear below them.
        if(data.getNewtask()!=null&&data.getNewtask().size()>0){
            View pView=LayoutInflater.from(mContext).inflate(R.layout.view_point_list,null);
            TextView titleTxt= (TextView) pView.findViewById(R.id.tv_title);
            titleTxt.setText("新手任务");
            RecyclerView rView= (RecyclerView) pView.findViewById(R.id.rv_home_list);
            rView.setHasFixedSize(true);
            FullyLinearLayoutManager manager=new FullyLinearLayoutManager(mContext);
            rView.setLayoutManager(manager);
            rView.setAdapter(new PointTaskAdapter(mContext,data.getNewtask(),PointTaskAdapter.TYPE_NEW_TASK));
            mTaskView.addView(pView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
