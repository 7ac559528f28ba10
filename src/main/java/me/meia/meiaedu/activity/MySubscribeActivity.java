/*
 * Lists the user's course subscriptions in two tabs: active and expired. initView finds the tab
 * strip and the pager, then starts getMySubscribeData at once. The pager gets its adapter only
 * when a response with code 0 reaches initSubscribeList. After an HTTP error, a non-zero code or a
 * failure, the user sees only a toast and the tabs stay unbound. Data is requested once, from
 * onCreate, and is not refreshed on resume.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.adapter.TabPageAdapter;
import me.meia.meiaedu.bean.MySubscribeResult;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.MySubscribeService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.fragment.SubscribeListFragment;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.TimeUtils;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.TitleUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MySubscribeActivity extends BaseActivity {

    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_subscribe);
        TitleUtils.setTitle(this, "我的订阅");
        mContext = this;
        mProgressDialog = ProgressDialogUtils.creteDialog(this);
        initView();
    }

    private void initView(){
        mTabLayout = (SlidingTabLayout) findViewById(R.id.subscribe_list_tabLayout);
        mViewPager = (ViewPager) findViewById(R.id.subscribe_list_viewpager);

        // Loading starts here, so the views must be found first; initSubscribeList later uses both
        // fields.
        getMySubscribeData();
    }


    private void getMySubscribeData(){
        Map<String, Object> map = new HashMap<>();
        map.put("userid", UserUtils.getUserId(this));
        map.put("udid", Constants.sUuid.toString());
        // Only course subscriptions are asked for, in a single request with size given as the
        // string "100"; no further pages are fetched.
        map.put("type","course");
        map.put("size","100");
        map.put("source", "android");

        // Same parameter scheme as the other screens: JSON of the map, passed through
        // SecurityUtil.enMove, sent as one string.
        String param = SecurityUtil.enMove(GsonUtils.mapToString(map));
        LogUtils.v("getMySubscribeData=" + param);
        MySubscribeService service = ServiceGenerator.createService(MySubscribeService.class);
        mProgressDialog.show();
        Call<MySubscribeResult> call = service.getResult(param);
        call.enqueue(new Callback<MySubscribeResult>() {
            @Override
            public void onResponse(Call<MySubscribeResult> call, Response<MySubscribeResult> response) {
                // The dialog closes before the result is examined, so it never stays up on an
                // error path.
                mProgressDialog.dismiss();
                if (response.isSuccessful()){
                    MySubscribeResult result = response.body();
                    // Code 0 builds the tabs; any other code shows the server's message and leaves
                    // the pager without an adapter.
                    if (result.getCode() == 0){
                        initSubscribeList(result.getData());
                    }else {
                        DiyToast.makeToast(mContext, result.getMsg()).show();
                    }
                }else {
                    DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<MySubscribeResult> call, Throwable t) {
                mProgressDialog.dismiss();
                DiyToast.makeToast(mContext, R.string.net_error_tip).show();
            }
        });
    }


    /**
     * 分组显示
     * @param dataList
     */
    private void initSubscribeList(List<MySubscribeResult.Data> dataList){
        ArrayList<MySubscribeResult.Data> validList = new ArrayList<>();     //未过期列表
        ArrayList<MySubscribeResult.Data> invalidList = new ArrayList<>();   //已过期列表
        // Each entry lands in exactly one list, keeping server order. Example: of three entries,
        // one reported as TIME_END gives the expired tab 1 item and the active tab 2.
        for (MySubscribeResult.Data data : dataList){
            int state = TimeUtils.getCurrTimeStates(data.getEndtime());
            // Only TIME_END counts as expired. Every other value from getCurrTimeStates goes to the
            // active list.
            if (state == TimeUtils.TIME_END){
                invalidList.add(data);
            }else {
                validList.add(data);
            }
        }

        // Each list gets its own fragment, so a tab still appears even when its list is empty.
        SubscribeListFragment validFrag = SubscribeListFragment.newInstance(validList);
        SubscribeListFragment inValidFrag = SubscribeListFragment.newInstance(invalidList);

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(validFrag);
        fragmentList.add(inValidFrag);

        TabPageAdapter adapter = new TabPageAdapter(getSupportFragmentManager(),new String[]{"生效中","已过期"},fragmentList);
        mViewPager.setAdapter(adapter);
        // With two pages, a limit of 1 keeps both fragments alive, whichever tab is showing.
        mViewPager.setOffscreenPageLimit(1);
        mTabLayout.setViewPager(mViewPager);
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
