/*
 * Shows one activity's detail page. onCreate binds the views and starts a request whose id comes
 * from the launching Intent's "id" extra. When that request succeeds, initPage fills the header,
 * address, HTML intro, attendee avatars and organizer panel. setApplyView then picks the signup
 * button state from the times, remaining seats and login, and sends a second request through
 * getApplyStates when the user is logged in. The parsed response is kept in mDetailResult and read
 * later by share, setApplyView and the second callback, so those only act after the first request
 * has succeeded.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.UMShareAPI;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.adapter.CourseDetailUserAdapter;
import me.meia.meiaedu.bean.ActivitiesAddress;
import me.meia.meiaedu.bean.ActivitiesInfo;
import me.meia.meiaedu.bean.CityData;
import me.meia.meiaedu.bean.CourseDetailResult;
import me.meia.meiaedu.bean.UserOrderResult;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.ActivitiesDetailService;
import me.meia.meiaedu.common.service.network.retrofitService.UserOrderService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.MoneyFormatUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.AssetsUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.NetUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.TimeUtils;
import me.meia.meiaedu.utils.UMengShare;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.SharePlateDialog;
import me.meia.meiaedu.widget.viewController.ImageLoader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 活动详情页
 */
public class ActivitiesDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The three TYPE_ values are passed as setApplyStyle's status: APPLYING and APPLY_ERROR each
     * show a notice line under the button with different text, and APPLY_GONE hides it.
     */
    private final static int TYPE_APPLY_GONE = 0;
    private final static int TYPE_APPLYING = 1;
    private final static int TYPE_APPLY_ERROR = 2;
    /**
     * Parsed detail response; stays null until the detail request succeeds, and share,
     * setApplyView and getApplyStates check it before reading.
     */
    private CourseDetailResult mDetailResult;
    private ImageView mActivitiesImg;
    /**
     * Summary of the activity built in initPage and handed to ApplyDetailActivity as the
     * "activities" extra; the signup click handlers skip the launch while it is null.
     */
    private ActivitiesInfo mActivitiesInfo;
    private CircleImageView mTeamImg;
    private RecyclerView mUserListView;
    private WebView mIntroView;
    private TextView mLastNumTxt, mTitleTxt, mTimeTxt, mTeamTxt,
            mNumTxt, mAddressTxt, mApplyTxt, mApplyDescTxt;
    /**
     * mShowView is the organizer panel toggled by the rl_team click; mApplyBtn carries the button
     * background, and mApplyView is the container whose visibility and clickability the signup
     * logic controls.
     */
    private LinearLayout mShowView, mApplyBtn;
    private RelativeLayout mApplyView;
    private ProgressDialog mProgressDialog;
    private SharePlateDialog mSharePlateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_detail);
        // mContext is set before initView because the click handlers, toasts and request callbacks
        // all use it.
        mContext = this;
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.rl_team).setOnClickListener(this);
        mActivitiesImg = (ImageView) findViewById(R.id.iv_activities);//标题图
        mTeamImg = (CircleImageView) findViewById(R.id.iv_team_img);//机构头像
        mApplyView = (RelativeLayout) findViewById(R.id.rl_apply);//立即报名
        mShowView = (LinearLayout) findViewById(R.id.ll_show_view);//机构详情
        mApplyBtn = (LinearLayout) findViewById(R.id.ll_apply);//立即报名

        mTitleTxt = (TextView) findViewById(R.id.tv_title);
        mTimeTxt = (TextView) findViewById(R.id.tv_time);//时间
        mAddressTxt = (TextView) findViewById(R.id.tv_address);//地址
        mTeamTxt = (TextView) findViewById(R.id.tv_team_name);
        mLastNumTxt = (TextView) findViewById(R.id.tv_last_num);
        mNumTxt = (TextView) findViewById(R.id.tv_num);//已报名
        mApplyTxt = (TextView) findViewById(R.id.tv_apply);//立即报名
        mApplyDescTxt = (TextView) findViewById(R.id.tv_apply_desc);//立即报名下方文字

        mIntroView = (WebView) findViewById(R.id.wv_intro);
        mUserListView = (RecyclerView) findViewById(R.id.rv_user_list);
        // Created once here; getActivitiesData shows it and both of its callbacks dismiss it.
        mProgressDialog = ProgressDialogUtils.creteDialog(this);
        mSharePlateDialog = new SharePlateDialog(this, null);

        // The detail request is enqueued before the WebView is configured, but Retrofit delivers
        // its callback on the main thread after onCreate returns, so initDetailWebView's settings
        // are in place before initPage loads the HTML.
        getActivitiesData();
        initDetailWebView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回键
            case R.id.iv_back:
                finish();
                break;
            //分享键
            case R.id.iv_share:
                share();
                break;
            //机构详情
            case R.id.rl_team:
                // A GONE panel slides in with the bottom-in animation; any other visibility slides
                // out and is set GONE, the same as the close button added in initTeamDetail.
                if (mShowView != null) {
                    if (mShowView.getVisibility() == View.GONE) {
                        mShowView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.animation_bottom_in));
                        mShowView.setVisibility(View.VISIBLE);
                    } else {
                        mShowView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.animation_bottom_out));
                        mShowView.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * Builds the share text from the loaded detail data; if the detail request has not succeeded
     * yet, the tap does nothing. The thumbnail is the first image URL with the "!s" suffix
     * appended, and the target link is a fixed prefix plus the record id.
     */
    private void share() {
        String title, description, targetUrl, thumb;
        if (mDetailResult != null && mDetailResult.getData() != null) {
            title = mDetailResult.getData().getName();
            description = mDetailResult.getData().getDescription();
            thumb = mDetailResult.getData().getFirstimg() + "!s";
            targetUrl = "https://edu.example/course/" + mDetailResult.getData().getId();

            mSharePlateDialog.showPlate(UMengShare.TYPE_SHARE_OTHER, title, description, thumb, targetUrl);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both of the first two requested permissions must be granted; fewer than two results, or
        // either one denied, shows the toast and returns, so the share dialog is not resumed.
        if (grantResults.length < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED
                || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
            DiyToast.makeToast(this, "取消授权，无法调起QQ/QQ空间分享").show();
            return;
        }
        // Only request codes 3 and 4 are passed back to the share dialog so it can continue the
        // share it started; other codes are ignored.
        switch (requestCode) {
            case 3:
                if (mSharePlateDialog != null) {
                    mSharePlateDialog.onRequestPermission(3);
                }
                break;
            case 4:
                if (mSharePlateDialog != null) {
                    mSharePlateDialog.onRequestPermission(4);
                }
                break;
        }
    }

    private void initDetailWebView() {
        mIntroView.setOnLongClickListener(null);
        WebSettings settings = mIntroView.getSettings();
        settings.setJavaScriptEnabled(true);//支持JS
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setAppCacheEnabled(true);//设置缓存
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mIntroView.setWebChromeClient(new WebChromeClient());
        // The cache mode is chosen once, at creation: online it loads normally, offline it prefers
        // cached content and only goes to the network if nothing is cached. Later connectivity
        // changes do not alter it.
        if (NetUtils.isConnected(mContext)) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    /**
     * 获取活动详情
     */
    private void getActivitiesData() {
        // The parameters are serialized to a JSON string by GsonUtils, passed through
        // SecurityUtil.enMove, and sent as the single data argument of getResult.
        Map<String, String> map = new HashMap<>();
        map.put("userid", UserUtils.getUserId(this));
        // The same Intent extra is sent again as "courseid" by getApplyStates.
        map.put("id", getIntent().getStringExtra("id"));
        map.put("udid", Constants.sUuid.toString());
        map.put("source", "android");
        String data = SecurityUtil.enMove(GsonUtils.mapToString(map));
        LogUtils.v("getActivitiesData=" + data);
        ActivitiesDetailService service = ServiceGenerator.createService(ActivitiesDetailService.class);
        mProgressDialog.show();
        Call<CourseDetailResult> call = service.getResult(data);
        call.enqueue(new Callback<CourseDetailResult>() {
            @Override
            public void onResponse(Call<CourseDetailResult> call, Response<CourseDetailResult> response) {
                if (mIntroView == null) return; // the page was closed (onDestroy)
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    mDetailResult = response.body();
                    // A successful HTTP status still carries a server code; only code 0 fills the
                    // page, and any other code shows the server's msg as a toast.
                    if (mDetailResult.getCode() == 0) {
                        initPage();
                    } else {
                        DiyToast.makeToast(mContext, mDetailResult.getMsg()).show();
                    }
                } else {
                    // Non-2xx statuses show the generic network error tip, and the page stays
                    // empty.
                    DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<CourseDetailResult> call, Throwable t) {
                mProgressDialog.dismiss();
                DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                LogUtils.v("request error,error msg=" + t.getMessage());
            }
        });
    }

    private void initPage() {
        // A fresh ActivitiesInfo is created each time initPage runs, replacing the one the signup
        // click handlers read.
        mActivitiesInfo = new ActivitiesInfo();//报名传输的活动数据
        String cityId = "";
        if (mDetailResult.getData() != null) {
            CourseDetailResult.Data data = mDetailResult.getData();
            mActivitiesInfo.setId(data.getId() + "");
            mActivitiesInfo.setName(data.getName());
            mActivitiesInfo.setFirstImg(data.getFirstimg());
            // Keeps characters 5 to 15 of the start and end strings; a string shorter than 16
            // characters throws StringIndexOutOfBoundsException here.
            mActivitiesInfo.setStartTime(data.getStarttime().substring(5, 16));
            mActivitiesInfo.setEndTime(data.getEndtime().substring(5, 16));
            mActivitiesInfo.setPrice(data.getPrice());
            ImageLoader.loadImg(mContext, data.getFirstimg(), mActivitiesImg);
            mTitleTxt.getPaint().setFakeBoldText(true);
            mTitleTxt.setText(data.getName());
            mTimeTxt.setText("时间：" + data.getStarttime().substring(5, 16) + " 至 "
                    + data.getEndtime().substring(5, 16));
            int maxNum = data.getMaxnum();
            // Remaining seats are capacity minus signups: maxnum 30 and studentnum 12 give "18"
            // for setRedText. No lower bound is applied, so more signups than capacity gives a
            // negative number.
            int lastNum = maxNum - data.getStudentnum();
            setRedText("" + lastNum);
            mNumTxt.setText(data.getStudentnum() + "人已报名");
            // cityId stays empty only when data is null, which skips the city lookup below;
            // otherwise it is the city number as a string.
            cityId = data.getCity() + "";
        }
        if (mDetailResult.getTeam() != null) {
            CourseDetailResult.Team team = mDetailResult.getTeam();
            ImageLoader.loadUserImg(mContext, team.getLogo(), mTeamImg);
            mTeamTxt.setText(team.getName());
            initTeamDetail(team);
        }
        if (mDetailResult.getInfo() != null) {
            CourseDetailResult.Info info = mDetailResult.getInfo();
            String address = "";
            String city = "";
            //城市
            if (!TextUtils.isEmpty(cityId)) {
                // The city name is looked up in the bundled city.json asset by comparing ids as
                // strings. The loop does not stop at a match, so the last matching entry wins, and
                // with no match city stays empty.
                String cityJson = AssetsUtils.readText(this, "city.json");
                List<CityData> list = GsonUtils.getGson().fromJson(cityJson, new TypeToken<List<CityData>>() {
                }.getType());
                for (CityData cityData : list) {
                    if (cityId.equals(cityData.getId())) {
                        city = cityData.getName();
                    }
                }
            }
            //地址
            String jsonData = info.getJsondata();
            // The address is parsed from a JSON string held in info; an empty address leaves
            // address as "", so the label shows only the prefix, the city and a space.
            ActivitiesAddress activitiesAddress = GsonUtils.getGson().fromJson(jsonData, ActivitiesAddress.class);
            if (!TextUtils.isEmpty(activitiesAddress.getAddress())) {
                address = activitiesAddress.getAddress();
            }
            mActivitiesInfo.setCity(city);
            mActivitiesInfo.setAddress(address);
            mAddressTxt.setText("地点：" + city + " " + address);

            // The intro HTML is wrapped in a div with a stylesheet link and loaded as UTF-8
            // text/html with a null base URL.
            String detailStr = "<div id=\"meia\"><link rel=\"stylesheet\" " +
                    "href=\"http://cdn.edu.example/public/css/android.css\"></link>" + info.getIntro() + "</div>";
            mIntroView.loadDataWithBaseURL(null, detailStr, "text/html", "UTF-8", null);
        }
        if (mDetailResult.getuList() != null && mDetailResult.getuList().size() > 0) {
            // Only the first seven attendees are shown, in one grid row of seven columns: a list
            // of 10 becomes subList(0, 7), and a list of 5 is used as it is.
            int spanCount = 7;
            List<CourseDetailResult.User> uList = mDetailResult.getuList().size() > spanCount ?
                    mDetailResult.getuList().subList(0, spanCount) : mDetailResult.getuList();
            mUserListView.setHasFixedSize(true);
            mUserListView.setLayoutManager(new GridLayoutManager(mContext, spanCount));
            mUserListView.setAdapter(new CourseDetailUserAdapter(mContext, uList));
        }
        // Runs even when data is null; setApplyView then hides the signup area.
        setApplyView();
    }

    /**
     * 设置立即报名view状态
     */
    private void setApplyView() {
        // Checks run in order: the activity end time first, then the signup window from applystart
        // and applyend. Inside the window a full activity is disabled, a logged-out user gets a
        // button that opens LoginActivity, and for a logged-in user getApplyStates sets the final
        // state when its reply arrives.
        if (mDetailResult == null || mDetailResult.getData() == null) {
            mApplyView.setVisibility(View.GONE);
        } else {
            String endTime = mDetailResult.getData().getEndtime();
            String startTime = mDetailResult.getData().getApplystart();
            String deadline = mDetailResult.getData().getApplyend();
            int lastNum = mDetailResult.getData().getMaxnum() - mDetailResult.getData().getStudentnum();
            double price = mDetailResult.getData().getPrice();
            if (TimeUtils.getCurrTimeStates(endTime) == TimeUtils.TIME_END) {//活动已结束
                setApplyStyle(R.color.gray_d, "活动已结束", R.color.gray_pb, TYPE_APPLY_GONE);
                mApplyView.setClickable(false);
            } else {
                switch (TimeUtils.getTimeStates(startTime, deadline)) {
                    case TimeUtils.TIME_NOT_START://报名未开始
                        setApplyStyle(R.color.gray_d, "报名即将开始", R.color.gray_pb, TYPE_APPLY_GONE);
                        mApplyView.setClickable(false);
                        break;
                    case TimeUtils.TIME_ONGOING://报名中
                        if (lastNum > 0) {//剩余人数大于0可报名
                            if (UserUtils.getUserInfo(mContext) == null) {//用户未登录
                                // For logged-out users the price is formatted by MoneyFormatUtils
                                // into the cour_detail_money string and shown in the label; a
                                // price of 0 or less shows the plain label.
                                if (price > 0) {
                                    String priceStr = getString(R.string.cour_detail_money, MoneyFormatUtils.moneyFormat(price));
                                    setApplyStyle(R.drawable.btn_yellow_bg_sel, "立即报名（" + priceStr +
                                            "）", R.color.white_f, TYPE_APPLY_GONE);
                                } else {
                                    setApplyStyle(R.drawable.btn_z_app_n_sel, "立即报名", R.color.white_f, TYPE_APPLY_GONE);
                                }
                                mApplyView.setClickable(true);
                                // The click only opens LoginActivity; onRestart reruns these
                                // checks when the user comes back.
                                mApplyView.setOnClickListener(v -> {
                                    Intent intent = new Intent(mContext, LoginActivity.class);
                                    startActivity(intent);
                                });
                            } else {
                                getApplyStates();
                            }
                        } else {
                            setApplyStyle(R.color.gray_d, "报名人数已满", R.color.gray_pb, TYPE_APPLY_GONE);
                            mApplyView.setClickable(false);
                        }
                        break;
                    case TimeUtils.TIME_END://报名已截止
                        setApplyStyle(R.color.gray_d, "报名已截止", R.color.gray_pb, TYPE_APPLY_GONE);
                        mApplyView.setClickable(false);
                        break;
                    // Any other state from getTimeStates leaves the signup area as it was.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 获取报名信息，设置报名样式
     */
    private void getApplyStates() {
        // Uses the same encoding as getActivitiesData but sends the id as "courseid". There is no
        // progress dialog, and failures are only logged, so the button keeps its previous state.
        Map<String, String> map = new HashMap<>();
        map.put("userid", UserUtils.getUserId(this));
        map.put("courseid", getIntent().getStringExtra("id"));
        map.put("udid", Constants.sUuid.toString());
        map.put("source", "android");
        String data = SecurityUtil.enMove(GsonUtils.mapToString(map));
        LogUtils.v("getApplyStates=" + data);
        UserOrderService userOrderService = ServiceGenerator.createService(UserOrderService.class);
        Call<UserOrderResult> call = userOrderService.getResult(data);
        call.enqueue(new Callback<UserOrderResult>() {
            @Override
            public void onResponse(Call<UserOrderResult> call, Response<UserOrderResult> response) {
                if (response.isSuccessful()) {
                    UserOrderResult userOrderResult = response.body();
                    if (userOrderResult.getCode() == 0) {
                        // The detail data is checked again because the rest of this callback reads
                        // the price from it.
                        if(mDetailResult==null||mDetailResult.getData()==null){
                            return;
                        }
                        double price = mDetailResult.getData().getPrice();
                        // Paid activities are decided by hasPay: 1 means already signed up, and
                        // anything else gets a button that opens ApplyDetailActivity with the
                        // activity summary. Free ones use hasCheck instead.
                        if (price > 0) {
                            if (userOrderResult.getHasPay() == 1) {
                                setApplyStyle(R.color.gray_d, "报名成功", R.color.gray_k, TYPE_APPLY_GONE);
                                mApplyView.setClickable(false);
                            } else {
                                setApplyStyle(R.drawable.btn_yellow_bg_sel, "立即报名（" +
                                        price + "）", R.color.white_f, TYPE_APPLY_GONE);
                                mApplyView.setClickable(true);
                                mApplyView.setOnClickListener(v -> {
                                    if (mActivitiesInfo != null) {
                                        Intent intent = new Intent(mContext, ApplyDetailActivity.class);
                                        intent.putExtra("activities", mActivitiesInfo);
                                        startActivity(intent);
                                    }
                                });

                            }
                        } else {
                            int applyStatus = userOrderResult.getHasCheck();//1:待审核，2:报名成功，3:审核不通过，其他:未报名
                            if (applyStatus == 1) {
                                setApplyStyle(R.color.gray_d, "等待审核", R.color.gray_k, TYPE_APPLYING);
                                mApplyView.setClickable(false);
                            } else if (applyStatus == 2) {
                                setApplyStyle(R.color.gray_d, "报名成功", R.color.gray_k, TYPE_APPLY_GONE);
                                mApplyView.setClickable(false);
                            } else if (applyStatus == 3) {
                                setApplyStyle(R.color.gray_d, "审核不通过", R.color.gray_k, TYPE_APPLY_ERROR);
                                mApplyView.setClickable(false);
                            } else {
                                setApplyStyle(R.drawable.btn_z_app_n_sel, "立即报名", R.color.white_f, TYPE_APPLY_GONE);
                                mApplyView.setClickable(true);
                                mApplyView.setOnClickListener(v -> {
                                    if (mActivitiesInfo != null) {
                                        Intent intent = new Intent(mContext, ApplyDetailActivity.class);
                                        intent.putExtra("activities", mActivitiesInfo);
                                        startActivity(intent);
                                    }
                                });

                            }
                        }

                    } else {
                        LogUtils.v("request error");
                    }
                } else {
                    LogUtils.v("request net error,error code=" + response.code());
                }
            }

            @Override
            public void onFailure(Call<UserOrderResult> call, Throwable t) {
                LogUtils.v("request error,error msg=" + t.getMessage());
            }
        });
    }

    /**
     * 设置报名，按钮样式
     *
     * @param bg     背景
     * @param text   按钮文字
     * @param color  字体颜色
     * @param status 0:隐藏说明，1:等待审核，2：审核不通过
     */
    private void setApplyStyle(int bg, String text, int color, int status) {
        // bg may be a color or a drawable resource; setBackgroundResource accepts both.
        mApplyBtn.setBackgroundResource(bg);
        mApplyTxt.setText(text);
        mApplyTxt.setTextColor(getResources().getColor(color));
        switch (status) {
            case TYPE_APPLYING:
                mApplyDescTxt.setText("审核结果将以邮件/短信方式通知您");
                mApplyDescTxt.setVisibility(View.VISIBLE);
                break;
            case TYPE_APPLY_ERROR:
                mApplyDescTxt.setText("免费活动，人数众多，还望海涵");
                mApplyDescTxt.setVisibility(View.VISIBLE);
                break;
            case TYPE_APPLY_GONE:
                mApplyDescTxt.setVisibility(View.GONE);
                break;
        }
        // The signup area is made visible on every call, so each setApplyStyle call shows it.
        mApplyView.setVisibility(View.VISIBLE);

    }

    private void initTeamDetail(CourseDetailResult.Team team) {
        // Inflates the organizer panel from view_detail_desc and appends it to mShowView; its
        // close button hides the panel with the same out animation the rl_team toggle uses.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_detail_desc, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_desc_img);
        ImageLoader.loadUserImg(mContext, team.getLogo(), imageView);
        TextView title = (TextView) view.findViewById(R.id.tv_desc_title);
        TextView name = (TextView) view.findViewById(R.id.tv_desc_name);
        TextView detail = (TextView) view.findViewById(R.id.tv_detail_desc);
        title.setText("机构介绍");
        name.setText(team.getName());
        detail.setText(team.getIntro());
        view.findViewById(R.id.close_page).setOnClickListener(v -> {
            if (mShowView != null) {
                mShowView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.animation_bottom_out));
                mShowView.setVisibility(View.GONE);
            }
        });
        mShowView.addView(view);
    }

    /**
     * Builds the remaining-seats line with the number coloured red. The two-character prefix puts
     * the number at index 2, so the red span runs from 2 to 2 + length. For last "12" the string
     * has 7 characters and the red span covers indices 2 to 4.
     */
    private void setRedText(String last) {
        String str = "剩余" + last + "个名额";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.red_e));
        ForegroundColorSpan graySpan = new ForegroundColorSpan(getResources().getColor(R.color.gray_k));
        int grayStart = 0;
        int redStart = 2;
        int flags = Spannable.SPAN_INCLUSIVE_INCLUSIVE;
        spannableStringBuilder.setSpan(graySpan, grayStart, redStart, flags);
        spannableStringBuilder.setSpan(redSpan, redStart, last.length() + redStart, flags);
        spannableStringBuilder.setSpan(graySpan, last.length() + redStart, str.length(), flags);
        mLastNumTxt.setText(spannableStringBuilder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the UMeng share SDK so it can finish a share started from
        // the dialog.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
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
    protected void onRestart() {
        // Re-checks the signup state whenever the page comes back to the foreground, through
        // setApplyView's checks (ended, window, full, login) first. This way, returning from login
        // or from ApplyDetailActivity shows the new status.
        setApplyView();
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy and the field is set to null,
        // which the detail callback checks so that it skips updating a closed page.
        if (mIntroView != null) {
            ((ViewGroup) mIntroView.getParent()).removeView(mIntroView);
            mIntroView.destroy();
            mIntroView = null;
        }
        super.onDestroy();
    }
}
