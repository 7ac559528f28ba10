/*
 * Shows one course's details from a CourseDetailResult handed in at creation, and lets the user
 * reserve a reminder for a live course or open speaker and team pages. The lifecycle sets the
 * order: onCreate reads the result from the arguments, and onCreateView binds the views and click
 * handlers. onViewCreated opens the "config" preferences, sets up the WebView, restores the
 * reserved state and builds the progress dialog, then onStart fills every view from the result.
 * Reserved course ids live in the "remindSet" string set, and each one is paired with an
 * AlarmManager alarm aimed at NoticeReceiver. commitOrder posts an order through Retrofit and
 * opens the payment screen when the server returns code 0.
 */
package me.meia.meiaedu.fragment.courseDetail;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.meia.meiaedu.R;
import me.meia.meiaedu.activity.LoginActivity;
import me.meia.meiaedu.activity.PayDetailActivity;
import me.meia.meiaedu.activity.SpeakerTeamDetailActivity;
import me.meia.meiaedu.adapter.CourseDetailUserAdapter;
import me.meia.meiaedu.bean.CourseDetailResult;
import me.meia.meiaedu.bean.SubmitOrderResult;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.SubmitOrderService;
import me.meia.meiaedu.common.service.receiver.NoticeReceiver;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.NetUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.TimeUtils;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.ImageLoader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CourseDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the result and onCreate reads it back.
     */
    private static final String COURSE_DETAIL_RESULT = "courseDetailResult";

    /**
     * The course data that nearly every method reads; it is set only in onCreate, so the fragment
     * must be built with newInstance or the view methods fail on a null result.
     */
    private CourseDetailResult mResult;
    private boolean mIsCollect = false;

    private CourseDetailCallback mCourseDetailCallback;

    /**
     * The "config" preferences, opened in onViewCreated; the "remindSet" entry holds the ids of
     * reserved courses as strings.
     */
    private SharedPreferences sp;

    /**
     * Factory that puts the result into the arguments, so the platform can rebuild the fragment
     * with its data after recreation.
     */
    public static CourseDetailFragment newInstance(CourseDetailResult result) {
        CourseDetailFragment fragment = new CourseDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(COURSE_DETAIL_RESULT, result);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mResult = (CourseDetailResult) getArguments().getSerializable(COURSE_DETAIL_RESULT);
        }
    }

    private TextView mTitleTxt, mTimeTxt, mClassSumTxt, mPriceTxt, mRemindTxt, mSpeakerNameTxt, mSpeakerPositionTxt, mTeamNameTxt;
    private CircleImageView mSpeakerImg, mTeamImg;
    private RelativeLayout mSpeakerView, mTeamView, mSubscribeView, mUsersView;
    private TextView mUserNumTxt, mSubscribeTxt;
    private RecyclerView mUserListView;
    private WebView mDetailIntroView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_detail, container, false);

        mTitleTxt = (TextView) view.findViewById(R.id.tv_detail_title);
        mTitleTxt.getPaint().setFakeBoldText(true);
        mTimeTxt = (TextView) view.findViewById(R.id.tv_detail_time);
        mClassSumTxt = (TextView) view.findViewById(R.id.tv_class_num);
        mPriceTxt = (TextView) view.findViewById(R.id.tv_price);
        mSpeakerNameTxt = (TextView) view.findViewById(R.id.tv_speaker_name);
        mSpeakerPositionTxt = (TextView) view.findViewById(R.id.tv_speaker_position);
        mTeamNameTxt = (TextView) view.findViewById(R.id.tv_team_name);

        mUserNumTxt = (TextView) view.findViewById(R.id.tv_detail_users_num);
        mSubscribeTxt = (TextView) view.findViewById(R.id.tv_detail_subscribe);
        mSpeakerImg = (CircleImageView) view.findViewById(R.id.iv_speaker_img);
        mTeamImg = (CircleImageView) view.findViewById(R.id.iv_team_img);
        mDetailIntroView = (WebView) view.findViewById(R.id.wv_detail_intro);
        mUsersView = (RelativeLayout) view.findViewById(R.id.rl_detail_users);
        mUserListView = (RecyclerView) view.findViewById(R.id.rv_user_list);

        TextView introTxt = (TextView) view.findViewById(R.id.tv_course_intro);
        introTxt.getPaint().setFakeBoldText(true);

        mRemindTxt = (TextView) view.findViewById(R.id.tv_detail_remind);
        mSpeakerView = (RelativeLayout) view.findViewById(R.id.rl_detail_speaker);
        mTeamView = (RelativeLayout) view.findViewById(R.id.rl_detail_team);
        mSubscribeView = (RelativeLayout) view.findViewById(R.id.rl_detail_subscribe);

        mRemindTxt.setOnClickListener(this);
        mSpeakerView.setOnClickListener(this);
        mTeamView.setOnClickListener(this);
        mSubscribeView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Preferences, reminder state and the progress dialog are set up here, after onCreateView
        // has bound the views that setNoRemind and setRemind write to.
        sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);

        initDetailWebView();
        // The not-reserved state is applied first so the counter is seeded from getuNum(); a match
        // below then calls setRemind, which adds one. With getuNum() = 12 and this course stored,
        // the label reads 13.
        setNoRemind();
        // The loop compares each stored id with the course id turned into a string; a null or
        // empty set leaves the not-reserved state in place.
        Set<String> ids = sp.getStringSet("remindSet", null);
        if (ids != null && ids.size() > 0) {
            for (String id : ids) {
                if (id.equals(mResult.getData().getId() + "")) {
                    setRemind();
                    break;
                }
            }
        }
        LogUtils.v("remindSet=" + ids);
        // Created here so the dialog already exists when commitOrder shows it.
        mProgressDialog = ProgressDialogUtils.creteDialog(getActivity(), "提交订单...");

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_detail_speaker:
                intent = new Intent(getActivity(), SpeakerTeamDetailActivity.class);
                intent.putExtra("type", "type_speaker");
                // Only the first speaker is used; initData hides this row when the speaker list is
                // null or empty, so it cannot be tapped then.
                int speakerId = mResult.getSpeakerList().get(0).getId();
                intent.putExtra("id", speakerId + "");
                startActivity(intent);
                break;
            // The subscribe row opens the same team page as the team row, using the team id.
            case R.id.rl_detail_subscribe:
                intent = new Intent(getActivity(), SpeakerTeamDetailActivity.class);
                intent.putExtra("type", "type_team");
                intent.putExtra("id", mResult.getTeam().getId() + "");
                startActivity(intent);
                break;
            case R.id.rl_detail_team:
                intent = new Intent(getActivity(), SpeakerTeamDetailActivity.class);
                intent.putExtra("type", "type_team");
                intent.putExtra("id", mResult.getTeam().getId() + "");
                startActivity(intent);
                break;
            case R.id.tv_detail_remind:
                // The set returned by getStringSet must not be changed in place, so it is copied
                // and the copy is written back with apply.
                Set<String> idSet = new HashSet<>(sp.getStringSet("remindSet", new HashSet<String>()));
                // The selected state of the label is the toggle: selected means reserved, so a tap
                // cancels the alarm and removes the id, and otherwise it sets the alarm and adds
                // the id.
                if (mRemindTxt.isSelected()) {
                    setNoRemind();
                    idSet.remove(mResult.getData().getId() + "");
                    closeNotice();
                } else {
                    setRemind();
                    idSet.add(mResult.getData().getId() + "");
                    setNotice();
                }
                sp.edit().putStringSet("remindSet", idSet).apply();
                break;
        }
    }

    /**
     * Reservation count shown in the label; zero means not seeded yet, so the next setRemind or
     * setNoRemind loads getuNum() instead of stepping.
     */
    private int currUserNum = 0;

    private void setNoRemind() {
        mRemindTxt.setText("预约");
        mRemindTxt.setTextColor(getResources().getColor(R.color.green_k));
        mRemindTxt.setSelected(false);

        // When the counter is zero it is reloaded from getuNum() rather than lowered. With
        // getuNum() = 5, reserving shows 6 and cancelling shows 5 again. With getuNum() = 0 the
        // label stays at 0 on every toggle.
        if (currUserNum == 0) {
            currUserNum = mResult.getuNum();
        } else {
            currUserNum--;
        }
        mUserNumTxt.setText(currUserNum + "人预约");

    }

    private void setRemind() {
        mRemindTxt.setText("已预约");
        mRemindTxt.setTextColor(getResources().getColor(R.color.blue_j));
        mRemindTxt.setSelected(true);

        // Same seeding rule as setNoRemind: the first call loads getuNum(), and later calls add
        // one to the count on screen.
        if (currUserNum == 0) {
            currUserNum = mResult.getuNum();
        } else {
            currUserNum++;
        }
        mUserNumTxt.setText(currUserNum + "人预约");
    }

    /**
     * Prepares the WebView that shows the HTML course introduction, before initData loads content
     * into it.
     */
    private void initDetailWebView() {
        mDetailIntroView.setOnLongClickListener(null);
        // 初始化html样式
        WebSettings settings = mDetailIntroView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);    //启用数据库存储
        settings.setDisplayZoomControls(false);   //隐藏缩放按钮
        settings.setAppCacheEnabled(true);  //设置缓存
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mDetailIntroView.setWebChromeClient(new WebChromeClient());
        // 根据网络状态设置缓存模式
        if (NetUtils.isConnected(getActivity().getApplicationContext())) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    /**
     * Fills every view from mResult. It runs on each onStart, so the fragment's views are
     * refreshed whenever it becomes visible again. Nothing is shown when getData() is null.
     */
    private void initData() {

        if (mResult.getData() != null) {
            mTitleTxt.setText(mResult.getData().getName());
            mClassSumTxt.setText("共 " + mResult.getPlist().size() + " 课时");

            if ("直播课程".equals(mResult.getData().getType())) {

                // Keeps the first 16 characters, so a time in yyyy-MM-dd HH:mm:ss form loses its
                // seconds; a string shorter than 16 characters throws.
                String startTime = mResult.getData().getStarttime().substring(0, 16);
                String endTime = mResult.getData().getEndtime().substring(0, 16);

                mTimeTxt.setText(startTime + " 至 " + endTime);
                mUsersView.setVisibility(View.VISIBLE);
                // Only a course that has not started keeps the reserve label. Ongoing and ended
                // courses hide it and replace the count text set in onViewCreated with viewer
                // counts.
                int timeStates = TimeUtils.getTimeStates(mResult.getData().getStarttime(), mResult.getData().getEndtime());
                switch (timeStates) {
                    case TimeUtils.TIME_NOT_START:
                        mRemindTxt.setVisibility(View.VISIBLE);
                        break;
                    case TimeUtils.TIME_ONGOING:
                        mRemindTxt.setVisibility(View.GONE);
                        mUserNumTxt.setText(mResult.getuNum() + "人在看");
                        break;
                    case TimeUtils.TIME_END:
                        mRemindTxt.setVisibility(View.GONE);
                        mUserNumTxt.setText(mResult.getuNum() + "人看过");
                        break;
                }

                if (mResult.getuList() != null && mResult.getuList().size() > 0) {

                    List<CourseDetailResult.User> tempUser;
                    // At most seven users are shown, one row of the seven-column grid below;
                    // subList returns a view of the first seven.
                    if (mResult.getuList().size() > 7) {
                        tempUser = mResult.getuList().subList(0, 7);
                    } else {
                        tempUser = mResult.getuList();
                    }

                    mUserListView.setHasFixedSize(true);
                    mUserListView.setLayoutManager(new GridLayoutManager(getActivity(), 7));
                    mUserListView.setAdapter(new CourseDetailUserAdapter(getActivity(), tempUser));
                }
            } else {
                mTimeTxt.setText("时长：" + mResult.getData().getDuration());
                mUsersView.setVisibility(View.GONE);
            }

            if (mResult.getSpeakerList() != null && mResult.getSpeakerList().size() > 0) {
                CourseDetailResult.Speaker speaker = mResult.getSpeakerList().get(0);
                mSpeakerView.setVisibility(View.VISIBLE);
                ImageLoader.loadUserImg(getContext(), speaker.getHead(), mSpeakerImg);
                mSpeakerNameTxt.setText(speaker.getCnname());
                mSpeakerPositionTxt.setText(speaker.getCompany() + speaker.getPosition());
            } else {
                mSpeakerView.setVisibility(View.GONE);
            }

            if (mResult.getTeam() != null) {
                mTeamView.setVisibility(View.VISIBLE);
                ImageLoader.loadUserImg(getContext(), mResult.getTeam().getLogo(), mTeamImg);
                mTeamNameTxt.setText(mResult.getTeam().getName());
                // The subscribe row is only decided when a team exists; otherwise the whole team
                // row is hidden.
                setSubscribe(mResult.getTeam().getIsopen(), mResult.getMemberuser());
            } else {
                mTeamView.setVisibility(View.GONE);
            }

            if (mResult.getInfo() != null) {
                // The intro HTML is wrapped in a div together with a stylesheet link, so the page
                // is styled by that sheet. With a null base URL the link must be absolute, as it
                // is here.
                StringBuilder head = new StringBuilder();
                head.append("<div id=\"meia\">");
                head.append("<link rel=\"stylesheet\" href=\"http://static.example/public/css/android.css\"></link>");
                head.append(mResult.getInfo().getIntro());
                head.append("</div>");
                mDetailIntroView.loadDataWithBaseURL(null, head.toString(), "text/html", "UTF-8", null);
            }

        }
    }

    /**
     * The subscribe row is shown only when isOpen is "2". A member whose end time has passed, or
     * no member at all, sees the offer text; an active member sees the "subscription open" text.
     */
    public void setSubscribe(String isOpen, CourseDetailResult.MemberUser memberuser) {
        if (isOpen.equals("2")) {
            if (memberuser != null) {
                int currTimeStates = TimeUtils.getCurrTimeStates(memberuser.getEndtime());
                if (currTimeStates == TimeUtils.TIME_END) {
                    mSubscribeTxt.setText("订购机构会员套餐，看课程更优惠");
                } else {
                    mSubscribeTxt.setText("已开通会员订阅服务，点击查看课程");
                }
            } else {
                mSubscribeTxt.setText("订购机构会员套餐，看课程更优惠");
            }
            mSubscribeView.setVisibility(View.VISIBLE);
        } else {
            mSubscribeView.setVisibility(View.GONE);
        }
    }

    /**
     * Created in onViewCreated and shown or dismissed around the order request.
     */
    private ProgressDialog mProgressDialog;

    /**
     * 取消提醒
     */
    private void closeNotice() {
        // Rebuilds the same intent target and request code, the course id, that setNotice used.
        // PendingIntent matching ignores extras, so cancel finds and removes that alarm.
        AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent intentIn = new Intent(getActivity().getApplicationContext(), NoticeReceiver.class);
        intentIn.putExtra("courseId", mResult.getData().getId() + "");
        intentIn.putExtra("courseName", mResult.getData().getName());
        PendingIntent sender = PendingIntent.getBroadcast(getActivity().getApplicationContext(), mResult.getData().getId(), intentIn, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(sender);
        DiyToast.makeSuccessToast(getActivity(), "取消预约成功").show();
    }

    /**
     * 设置提醒
     */
    private void setNotice() {
        // The start time must match yyyy-MM-dd HH:mm:ss. If parsing fails, d stays null, so no
        // alarm or toast follows, although onClick has already stored the id and marked the label
        // as reserved.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        try {
            d = format.parse(mResult.getData().getStarttime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (d != null) {
            // 开播前十分钟提醒
            long timeInMillis = d.getTime() - 600000L;
            AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

            Intent intentIn = new Intent(getActivity().getApplicationContext(), NoticeReceiver.class);
            intentIn.putExtra("courseId", mResult.getData().getId() + "");
            intentIn.putExtra("courseName", mResult.getData().getName());
            // The course id is the request code, so each course holds its own alarm.
            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent when
            // the same course is reserved again.
            PendingIntent sender = PendingIntent.getBroadcast(getActivity().getApplicationContext(), mResult.getData().getId(), intentIn, PendingIntent.FLAG_UPDATE_CURRENT);
            am.set(AlarmManager.RTC_WAKEUP, timeInMillis, sender);
            DiyToast.makeSuccessToast(getActivity(), "预约成功，直播前十分钟会给你发送提醒").show();
        }
    }

    /**
     * 提交订单
     */
    private void commitOrder() {
        // The parameters are turned into a JSON string by GsonUtils, passed through
        // SecurityUtil.enMove, and sent as the single argument of getResult.
        Map params = new HashMap<>();
        params.put("userid", UserUtils.getUserId(getActivity()));
        params.put("udid", Constants.sUuid.toString());
        params.put("courseid", mResult.getData().getId());
        params.put("source", "android");
        String result = GsonUtils.mapToString(params);
        result = SecurityUtil.enMove(result);
        LogUtils.v("commitOrder=" + result);
        SubmitOrderService service = ServiceGenerator.createService(SubmitOrderService.class);

        mProgressDialog.show();

        Call<SubmitOrderResult> call = service.getResult(result);
        call.enqueue(new Callback<SubmitOrderResult>() {
            @Override
            public void onResponse(Call<SubmitOrderResult> call, Response<SubmitOrderResult> response) {
                mProgressDialog.dismiss();
                // An HTTP success with code 0 opens the payment screen for the new order id; any
                // other code shows the server's message, and HTTP errors or failures show the
                // network error tip.
                if (response.isSuccessful()) {
                    SubmitOrderResult body = response.body();
                    if (body.getCode() == 0) {
                        Intent intent = new Intent(getActivity(), PayDetailActivity.class);
                        intent.putExtra("orderId", body.getData().getId() + "");
                        startActivity(intent);
                    } else {
                        DiyToast.makeToast(getActivity(), body.getMsg()).show();
                    }
                } else {
                    DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<SubmitOrderResult> call, Throwable t) {
                mProgressDialog.dismiss();
                DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
            }
        });
    }

    @Override
    public void onStart() {
        // initData runs before super.onStart, on every start, after onViewCreated has restored the
        // reminder state.
        initData();
        super.onStart();
    }


    @Override
    public void onDestroy() {
        // The WebView is taken off its parent before destroy and then set to null, so a later call
        // skips this block.
        if (mDetailIntroView != null) {
            ((ViewGroup) mDetailIntroView.getParent()).removeView(mDetailIntroView);
            mDetailIntroView.destroy();
            mDetailIntroView = null;
        }
        super.onDestroy();
    }

    /**
     * Stores the host's callback; MyRewardListener checks it for null before use.
     */
    public void setShowIntroViewListener(CourseDetailCallback l) {
        mCourseDetailCallback = l;
    }

    /**
     * Click handler for buying: a logged-in user (non-null user info) starts commitOrder, and
     * anyone else is sent to the login screen.
     */
    class MyPayListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (UserUtils.getUserInfo(getActivity()) != null) {
                commitOrder();
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        }
    }

    /**
     * Click handler that asks the host, through the registered callback, to show its reward UI; it
     * does nothing if no callback was set.
     */
    class MyRewardListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mCourseDetailCallback != null) {
                mCourseDetailCallback.showReward();
            }
        }
    }

    /**
     * Implemented by the host to carry out share and reward actions for this fragment.
     */
    public interface CourseDetailCallback {
        void showShare();

        void showReward();

        void wechatCircleShare();

        void wechatFriendShare();

        void weiboShare();
    }
}
