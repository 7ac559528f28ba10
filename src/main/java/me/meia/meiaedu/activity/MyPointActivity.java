/*
 * Shows the user's point balance above three tabs: goods to exchange, exchange records and the
 * point log. It also opens the invite-friends web page and the point-task screen. The balance is
 * fetched on each onStart through getPoint, which sends a PointService request and keeps the Call
 * in mPointCall. onStop cancels that call and dismisses the progress dialog. getPoint shows that
 * one dialog, and every callback path closes it again.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.adapter.TabPageAdapter;
import me.meia.meiaedu.bean.PointResult;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.UserServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.PointService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.fragment.point.ExchangeListFragment;
import me.meia.meiaedu.fragment.point.PointLogsFragment;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.TitleUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyPointActivity extends BaseActivity implements View.OnClickListener{

    private TextView mPointTxt;
    private ProgressDialog mProgressDialog;
    /** The balance request on its way; onStop cancels it, onStart asks again. */
    private Call<PointResult> mPointCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_point);
        mContext = this;
        TitleUtils.setNoLineTitle(this, "我的积分");
        mProgressDialog = ProgressDialogUtils.creteDialog(this);
        initView();
    }

    private void initView() {
        mPointTxt = (TextView) findViewById(R.id.tv_point);

        findViewById(R.id.tv_invite).setOnClickListener(this);
        findViewById(R.id.tv_get_point).setOnClickListener(this);

        final SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.point_list_tabLayout);
        final ViewPager mViewPager = (ViewPager) findViewById(R.id.point_list_viewpager);

        List<Fragment> fragmentList = new ArrayList<>();
        // Both exchange tabs are the same fragment class; only the type constant passed in decides
        // which list each one shows.
        fragmentList.add(ExchangeListFragment.newInstance(ExchangeListFragment.EXCHANGE_TYPE_STORE));
        fragmentList.add(ExchangeListFragment.newInstance(ExchangeListFragment.EXCHANGE_TYPE_NOTES));
        // Order must match the three titles below: goods list (EXCHANGE_TYPE_STORE), exchange
        // records (EXCHANGE_TYPE_NOTES), then the point log.
        fragmentList.add(PointLogsFragment.newInstance());
        TabPageAdapter adapter = new TabPageAdapter(getSupportFragmentManager(), new String[]{"商品列表", "兑换记录", "积分明细"}, fragmentList);
        mViewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps all three fragments alive from any tab, so
        // switching tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(2);
        tabLayout.setViewPager(mViewPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_invite:
                // The invite page address comes from a string resource and is handed to
                // WebActivity as an extra under the web_load_url key.
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("web_load_url", getString(R.string.url_invite_friends));
                startActivity(intent);
                break;
            case R.id.tv_get_point:
                startActivity(new Intent(mContext, PointTaskActivity.class));
                break;
        }

    }

    private void getPoint(){
        Map<String, Object> map = new HashMap<>();
        // The request carries the user id, the device id from Constants.sUuid and the fixed source
        // "android".
        map.put("userid", UserUtils.getUserId(this));
        map.put("udid", Constants.sUuid.toString());
        map.put("source", "android");

        // The map is turned into JSON and passed through SecurityUtil.enMove; the resulting string
        // is the single request argument.
        String param = SecurityUtil.enMove(GsonUtils.mapToString(map));
        LogUtils.v("getPoint=" + param);
        PointService pointService = UserServiceGenerator.createService(PointService.class);
        mProgressDialog.show();
        // The call is stored before it is enqueued so onStop can cancel it; each onStart replaces
        // it with a fresh call.
        Call<PointResult> call = mPointCall = pointService.getResult(param);
        call.enqueue(new Callback<PointResult>() {
            @Override
            public void onResponse(Call<PointResult> call, Response<PointResult> response) {
                // The dialog is dismissed before any branching, so it closes on success, server
                // error code and HTTP error alike.
                mProgressDialog.dismiss();
                if (response.isSuccessful()){
                    PointResult result = response.body();
                    if (result.getCode() == 0){
                        // Code 0 means success. The point value is concatenated with "" so setText
                        // receives text; an int would be taken as a resource id.
                        mPointTxt.setText(result.getPoint() +"");
                    }else {
                        DiyToast.makeToast(mContext, result.getMsg()).show();
                    }
                }else {
                    // A non-2xx HTTP status shows the generic network tip, and the status code
                    // goes to the log.
                    DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                    LogUtils.v("get point net error,error code=" + response.code());
                }
            }

            @Override
            public void onFailure(Call<PointResult> call, Throwable t) {
                mProgressDialog.dismiss();
                if (call.isCanceled()) return; // the screen stopped
                DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                LogUtils.v("get point error,error=" + t.getMessage());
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

    @Override
    protected void onStart() {
        // Runs on every start, including return from WebActivity or PointTaskActivity, so the
        // balance is re-read after the user may have earned points.
        getPoint();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Relies on onStart having set mPointCall; the cancelled call ends in onFailure, which
        // returns early without a toast.
        mPointCall.cancel();
        mProgressDialog.dismiss();
        super.onStop();
    }
}
