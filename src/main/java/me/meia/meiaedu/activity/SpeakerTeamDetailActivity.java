/*
 * Shows a speaker or a team, fetched by the "id" extra. onCreate reads the extras and calls
 * getDetailData, which encodes the request, shows a progress dialog and enqueues the call. On a
 * zero code, initView fills the header and builds the tab pages; any other outcome shows a toast.
 * The intro fragment calls back through setTab and showSubscribe to switch the pager and show the
 * subscription end time.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.SpeakerTeamDetailResult;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.SpeakerTeamDetailService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.fragment.SpeakerListFragment;
import me.meia.meiaedu.fragment.speaker.SpeakerTeamActiveFragment;
import me.meia.meiaedu.fragment.speaker.SpeakerTeamCourseFragment;
import me.meia.meiaedu.fragment.speaker.SpeakerTeamDetailFragment;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.TimeUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.ImageLoader;
import me.meia.meiaedu.widget.viewController.TitleUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A speaker ("type_speaker") or a team ("type_team"), extra "id": its profile, then tabs for the
 * intro, its courses, its activities and, for a team, its speakers.
 */
public class SpeakerTeamDetailActivity extends BaseActivity implements SpeakerTeamDetailFragment.SpeakerTeamCallBack {

    private String mType;
    private String mId;
    private ViewPager mViewPager;
    private TextView mSubscribeTxt;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speaker_team_detail);
        mContext = this;
        // Any type other than "type_speaker", a missing one included, is handled as a team
        // throughout.
        mType = getIntent().getStringExtra("type");
        // Most callers put the id as a String, a message notice may put a number.
        mId = String.valueOf(getIntent().getExtras().get("id"));
        TitleUtils.setTitle(this, "type_speaker".equals(mType) ? "讲师详情" : "机构详情");
        mViewPager = (ViewPager) findViewById(R.id.vp_detail);
        mSubscribeTxt = (TextView) findViewById(R.id.tv_subscribe_time);
        mProgressDialog = ProgressDialogUtils.creteDialog(this);
        getDetailData();
    }

    private void getDetailData() {
        Map<String, Object> params = new HashMap<>();
        // Exactly one of speakerid and eduteamid carries the id, and the other is sent empty; for
        // a team with id 42, speakerid is "" and eduteamid is "42".
        params.put("speakerid", "type_speaker".equals(mType) ? mId : "");
        params.put("eduteamid", "type_speaker".equals(mType) ? "" : mId);
        params.put("udid", Constants.sUuid.toString());
        params.put("source", "android");
        // The map becomes a JSON string and passes through SecurityUtil.enMove; that one string is
        // the only argument of getResult.
        String data = SecurityUtil.enMove(GsonUtils.mapToString(params));
        LogUtils.v("getDetailData=" + data);
        // The dialog is dismissed first in both onResponse and onFailure, so each call closes it
        // whatever the outcome.
        mProgressDialog.show();
        ServiceGenerator.createService(SpeakerTeamDetailService.class).getResult(data).enqueue(new Callback<SpeakerTeamDetailResult>() {
            @Override
            public void onResponse(Call<SpeakerTeamDetailResult> call, Response<SpeakerTeamDetailResult> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    SpeakerTeamDetailResult result = response.body();
                    // Code 0 means success; any other code shows the server's own message.
                    if (result.getCode() == 0) {
                        initView(result);
                    } else {
                        DiyToast.makeToast(mContext, result.getMsg()).show();
                    }
                } else {
                    // A non-success HTTP status and a transport failure both show the same generic
                    // network error toast.
                    DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<SpeakerTeamDetailResult> call, Throwable t) {
                mProgressDialog.dismiss();
                DiyToast.makeToast(mContext, R.string.net_error_tip).show();
            }
        });
    }

    private void initView(SpeakerTeamDetailResult result) {
        ImageLoader.loadUserImg(mContext, result.getData().getLogo(), (ImageView) findViewById(R.id.civ_detail_img));
        ((TextView) findViewById(R.id.tv_detail_name)).setText(result.getData().getName());

        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // The intro fragment receives the whole fetched result and this activity as its callback,
        // which is how setTab and showSubscribe get called.
        SpeakerTeamDetailFragment detailFragment = SpeakerTeamDetailFragment.newInstance(result, mType);
        detailFragment.setSpeakerTeamCallBack(this);
        fragments.add(detailFragment);
        titles.add("简介");
        // The course and activity tabs get only the id and type, not the fetched result.
        fragments.add(SpeakerTeamCourseFragment.newInstance(mId, mType));
        titles.add("课程");
        fragments.add(SpeakerTeamActiveFragment.newInstance(mId, mType));
        titles.add("活动");
        // Only a team gets a fourth tab for its speakers, using the same SpeakerListFragment that
        // SpeakerListActivity creates with a null id, here filtered by the team id.
        if (!"type_speaker".equals(mType)) {
            fragments.add(SpeakerListFragment.newInstance(mId));
            titles.add("讲师");
        }
        // With the limit equal to the page count, every page stays alive while another is shown,
        // so switching tabs does not recreate the three or four fragments.
        mViewPager.setOffscreenPageLimit(fragments.size());
        // The adapter reads both lists by position, so fragments and titles must be added in
        // matching order; the TabLayout takes its labels from getPageTitle.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        ((TabLayout) findViewById(R.id.tl_detail_tab)).setupWithViewPager(mViewPager);
    }

    @Override
    public void setTab(int tab) {
        // tab is a pager index in the order built by initView: 0 intro, 1 courses, 2 activities, 3
        // speakers (teams only).
        mViewPager.setCurrentItem(tab);
    }

    @Override
    public void showSubscribe(String timeStamp) {
        // The timestamp is formatted by TimeUtils.getTimeStr and the line is then made visible.
        mSubscribeTxt.setText("会员订阅有效期至 " + TimeUtils.getTimeStr(timeStamp));
        mSubscribeTxt.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The course tab shares through Umeng, which reads the result of its screens here.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
