/*
 * Shows the activity orders for the user id from UserUtils as a paged list that grows as the user
 * scrolls. initView makes the first request for page 1, and the footer's load-more listener
 * advances mPageNum before each further request. Each response either ends the list, marks it
 * empty, or appends its items to mActivitiesList, which backs the adapter and lets a click open
 * that order's detail screen. Failed requests step mPageNum back so the same page is asked for
 * next time.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xing.loadmore.RecyclerViewWithFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.adapter.MyActivitiesAdapter;
import me.meia.meiaedu.bean.OrderListResult;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.MyOrderListService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.TitleUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 我的活动
 */
public class MyActivitiesActivity extends BaseActivity {
    private RecyclerViewWithFooter mRecyclerView;
    private List<OrderListResult.Data> mActivitiesList;
    private MyActivitiesAdapter mActivitiesAdapter;
    /**
     * Page to request, starting at 1; raised before each load-more request and lowered again when
     * that request fails, but never below 1.
     */
    private int mPageNum=1;
    private ProgressDialog mProgressDialog;
    private TextView mEmptyShowTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_activities);
        mContext=this;
        TitleUtils.setNoLineTitle(this,"我的活动");
        initView();
    }

    private void initView() {
        mActivitiesList=new ArrayList<>();
        mProgressDialog= ProgressDialogUtils.creteDialog(this);
        mEmptyShowTxt= (TextView) findViewById(R.id.tv_empty_show);
        mRecyclerView= (RecyclerViewWithFooter) findViewById(R.id.recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setVerticalLinearLayout();
        // Example: after page 1 has shown 10 items, reaching the footer sets mPageNum to 2 and
        // requests the next 10.
        mRecyclerView.setOnLoadMoreListener(() -> {
            mPageNum++;
            getActivitiesData();
        });
        getActivitiesData();
    }

    /**
     * 获取我的活动
     */
    private void getActivitiesData() {
        Map<String,Object> params=new HashMap<>();
        params.put("userid", UserUtils.getUserId(this));
        params.put("type","activity");
        params.put("p",mPageNum);
        // Pages are fixed at 10 items, and type activity picks activity orders from the shared
        // order list service.
        params.put("size",10);
        params.put("udid",Constants.sUuid.toString());
        params.put("source","android");
        String paramStr= SecurityUtil.enMove(GsonUtils.mapToString(params));
        LogUtils.v("getActivitiesData="+paramStr);
        MyOrderListService myOrderListService=
                ServiceGenerator.createService(MyOrderListService.class);
        mProgressDialog.show();
        myOrderListService.getResult(paramStr).enqueue(new Callback<OrderListResult>() {
            @Override
            public void onResponse(Call<OrderListResult> call, Response<OrderListResult> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()){
                    OrderListResult result=response.body();
                    if (result.getCode()==0){
                        // A null or empty first page marks the list as empty and shows the empty
                        // text; an empty later page ends the list.
                        if (mActivitiesAdapter!=null&&(result.getData()==null||result.getData().size()<=0)){
                            mRecyclerView.setEnd("没有更多活动了");
                        }else if (result.getData()==null||result.getData().size()<=0){
                            mRecyclerView.setEmpty();
                            mEmptyShowTxt.setVisibility(View.VISIBLE);
                        }else {
                            // Items accumulate in mActivitiesList, the same list the adapter was
                            // built from, so a click position indexes straight into it.
                            mActivitiesList.addAll(result.getData());
                            mEmptyShowTxt.setVisibility(View.GONE);
                            if (mActivitiesAdapter==null){
                                mActivitiesAdapter=new MyActivitiesAdapter(mContext,mActivitiesList);
                                mRecyclerView.setAdapter(mActivitiesAdapter);
                            }else {
                                // addMoreItem is given the whole accumulated list, not just the
                                // page that just arrived.
                                mActivitiesAdapter.addMoreItem(mActivitiesList);
                            }
                            // The list ends when the number of loaded items equals the server's
                            // total; e.g. with total 23, pages of 10, 10 and 3 reach 23 on page 3
                            // and show the end footer, otherwise the footer goes back to loading
                            // for the next page.
                            if (mActivitiesList.size()==result.getTotal()){
                                mRecyclerView.setEnd("没有更多活动了");
                            }else {
                                mRecyclerView.setLoading();
                            }
                            // The listener is set again after every page; each click reads the
                            // order id at that position and opens MyActivitiesDetailActivity with
                            // it as orderId.
                            mActivitiesAdapter.setOnItemClickListener(position -> {
                                Intent intent=new Intent(mContext,MyActivitiesDetailActivity.class);
                                intent.putExtra("orderId",mActivitiesList.get(position).getId());
                                startActivity(intent);
                            });
                        }
                    }else {
                        if (mPageNum > 1) mPageNum--; // the page that did not come is asked for again
                        DiyToast.makeToast(mContext,result.getMsg()).show();
                    }
                }else {
                    if (mPageNum > 1) mPageNum--; // the page that did not come is asked for again
                    DiyToast.makeToast(mContext,R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<OrderListResult> call, Throwable t) {
                mProgressDialog.dismiss();
                if (mPageNum > 1) mPageNum--; // the page that did not come is asked for again
                LogUtils.v("request error="+t.getMessage());
                DiyToast.makeToast(mContext,R.string.net_error_tip).show();
            }
        });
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
