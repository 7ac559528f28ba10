package me.meia.meiaedu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.umeng.socialize.UMShareAPI;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.adapter.TabPageAdapter;
import me.meia.meiaedu.bean.PointTaskResult;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.bean.CourseCategoryBean;
import me.meia.meiaedu.common.service.network.UserServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.PointTaskService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.fragment.LearnListFragment;
import me.meia.meiaedu.fragment.home.CourseFragment;
import me.meia.meiaedu.fragment.home.HomeFragment;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The main screen: the tabs home (HomeFragment), courses (CourseFragment) and learning (the study
 * history and the collections, LearnListFragment). A category or "more" of a course section on
 * the home tab opens the course tab so filtered. On first run MyInterestActivity asks for the
 * interests, and the home list is loaded again on return. A launch ad's link ("startAd") opens in
 * WebActivity; the points of each task are fetched and kept as "taskPoints" (task id to points)
 * for the screens that award them.
 */
public class MainActivity extends BaseActivity implements HomeFragment.OnHomeCourseTypeClick {

    private static final int[] TABS = {R.id.tv_tab_home, R.id.tv_tab_course, R.id.tv_tab_learn};
    private static final int[] PAGES = {R.id.fl_main_home, R.id.fl_main_course, R.id.ll_main_learn};
    private HomeFragment mHomeFragment;
    private CourseFragment mCourseFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mHomeFragment = new HomeFragment();
        mHomeFragment.setOnHomeCourseTypeClick(this);
        mCourseFragment = new CourseFragment();
        // Both stay added, shown or hidden with their page, so the course tab can be filtered at once.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_main_home, mHomeFragment)
                .add(R.id.fl_main_course, mCourseFragment)
                .commitNow();
        for (int i = 0; i < TABS.length; i++) {
            final int tab = i;
            findViewById(TABS[i]).setOnClickListener(v -> showTab(tab));
        }
        showTab(0);
        if (!MyInterestActivity.isInterestOpened(this)) {
            startActivityForResult(new Intent(mContext, MyInterestActivity.class), MyInterestActivity.REQ_CODE);
        }

        String startAd = getIntent().getStringExtra("startAd");
        if (!TextUtils.isEmpty(startAd)) {
            Intent intent = new Intent(mContext, WebActivity.class);
            intent.putExtra("web_load_url", startAd);
            startActivity(intent);
        }
        getTaskPoints();
    }

    private void showTab(int tab) {
        for (int i = 0; i < TABS.length; i++) {
            findViewById(TABS[i]).setSelected(i == tab);
            findViewById(PAGES[i]).setVisibility(i == tab ? View.VISIBLE : View.GONE);
        }
        ViewPager learnPager = findViewById(R.id.learn_viewpager);
        // The learning lists load when first shown, for the user signed in by then.
        if (tab == 2 && learnPager.getAdapter() == null) {
            learnPager.setAdapter(new TabPageAdapter(getSupportFragmentManager(), new String[]{"学习记录", "我的收藏"},
                    Arrays.<Fragment>asList(LearnListFragment.newInstance(LearnListFragment.TYPE_LEARN),
                            LearnListFragment.newInstance(LearnListFragment.TYPE_COLLECT))));
            ((SlidingTabLayout) findViewById(R.id.learn_tabLayout)).setViewPager(learnPager);
        }
    }

    @Override
    public void onClick(CourseCategoryBean item) {
        showTab(1);
        mCourseFragment.setCourseType(item);
    }

    @Override
    public void intoCourseList(int index) {
        showTab(1);
        mCourseFragment.setCourseCost(index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The interests may have changed, whatever the result.
        if (requestCode == MyInterestActivity.REQ_CODE) {
            mHomeFragment.refresh();
        }
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取各任务的积分，存为 "taskPoints"
     */
    private void getTaskPoints() {
        Map<String, String> map = new HashMap<>();
        map.put("userid", UserUtils.getUserId(this));
        map.put("udid", Constants.sUuid.toString());
        map.put("source", "android");
        String encodeStr = SecurityUtil.enMove(GsonUtils.mapToString(map));
        PointTaskService service = UserServiceGenerator.createService(PointTaskService.class);
        service.getResult(encodeStr).enqueue(new Callback<PointTaskResult>() {
            @Override
            public void onResponse(Call<PointTaskResult> call, Response<PointTaskResult> response) {
                if (response.isSuccessful() && response.body().getCode() == 0 && response.body().getData() != null) {
                    PointTaskResult.Data data = response.body().getData();
                    Map<Integer, Integer> points = new HashMap<>();
                    if (data.getDaytask() != null) {
                        for (PointTaskResult.Data.Daytask task : data.getDaytask()) {
                            points.put(task.getId(), task.getNum());
                        }
                    }
                    if (data.getNewtask() != null) {
                        for (PointTaskResult.Data.Newtask task : data.getNewtask()) {
                            points.put(task.getId(), task.getNum());
                        }
                    }
                    mSpfs.edit().putString("taskPoints", GsonUtils.getGson().toJson(points)).apply();
                } else {
                    LogUtils.v("get task points error");
                }
            }

            @Override
            public void onFailure(Call<PointTaskResult> call, Throwable t) {
                LogUtils.v("get task points error,error info=" + t.getMessage());
            }
        });
    }
}
