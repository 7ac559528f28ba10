/*
 * Shows one course's detail screen: a tab pager of intro, catalog and Q&A pages built from a
 * CourseDetailResult passed in the arguments, plus a bottom bar whose main button buys, subscribes
 * or rewards depending on membership, price and payment state. Reward and reply-detail panels are
 * child fragments slid into an overlay container, and the back key closes that overlay before
 * anything else. A collect toggle keeps a local flag and button state in step with the server,
 * checked on each start while a user is logged in. Share paths build a title, description, link
 * and image from the same course data. The subscribe and pay paths cast the host activity to
 * CourseDetailActivity.
 */
package me.meia.meiaedu.fragment.courseDetail;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.activity.CourseDetailActivity;
import me.meia.meiaedu.activity.LoginActivity;
import me.meia.meiaedu.adapter.TabPageAdapter;
import me.meia.meiaedu.bean.CommentListResult;
import me.meia.meiaedu.bean.CourseDetailResult;
import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.common.CommonRequest;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.CheckCollectService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.MoneyFormatUtils;
import me.meia.meiaedu.fragment.RewardFragment;
import me.meia.meiaedu.utils.DateUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UMengShare;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.SharePlateDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailIntroFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the course result and onCreate reads it back.
     */
    private static final String COURSE_DETAIL_RESULT = "courseDetailResult";

    private static final int SHOW_SPEAKER_VIEW = 1;
    private static final int SHOW_TEAM_VIEW = 2;

    /**
     * Internal codes passed to share(); each maps to one SHARE_MEDIA target there.
     */
    private static final int TYPE_WECHAT_FRIEND = 1;
    private static final int TYPE_WECHAT_CIRCLE = 2;
    private static final int TYPE_WEIBO = 3;

    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    private LinearLayout mShowView;
    /**
     * Set only in onViewCreated, and only when the course has data; until then the reward and
     * share clicks that check it do nothing.
     */
    private CourseDetailCallback mCourseDetailCallback;
    private LinearLayout mBottomLL;
    private LinearLayout mOpenLL;
    private TextView mOperTV;
    private TextView mOrigPriceTV;
    private ImageButton mShareIB;
    private ImageButton mCollectIB;

    private SharePlateDialog mSharePlateDialog;

    private CourseDetailResult mResult;
    private CourseDetailFragment mDetailFragment;
    private CourseCatalogFragment mCatalogFragment;

    private UMengShare mUMengShare;

    /**
     * Local collected flag; onClick flips it before the request is sent, and checkCollect
     * overwrites it with the server's answer.
     */
    private boolean mIsCollect = false;

    public DetailIntroFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static DetailIntroFragment newInstance(CourseDetailResult result) {
        // Keeps the result in the arguments Bundle so it survives the framework re-creating the
        // fragment through the empty constructor.
        DetailIntroFragment fragment = new DetailIntroFragment();
        Bundle args = new Bundle();
        args.putSerializable(COURSE_DETAIL_RESULT, result);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The cast needs CourseDetailResult to be Serializable; with no arguments mResult
            // stays null and onViewCreated would fail on it.
            mResult = (CourseDetailResult) getArguments().getSerializable(COURSE_DETAIL_RESULT);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_detail_intro, container, false);
        mViewPager = (ViewPager) view.findViewById(R.id.detail_viewpager);
        mTabLayout = (SlidingTabLayout) view.findViewById(R.id.detail_tabLayout);
        mShowView = (LinearLayout) view.findViewById(R.id.ll_show_view);

        mUMengShare = new UMengShare(getActivity());
        // The dialog gets this fragment as its click listener.
        mSharePlateDialog = new SharePlateDialog(getActivity(), this);


        mBottomLL = (LinearLayout) view.findViewById(R.id.ll_bottom);
        mOpenLL = (LinearLayout) view.findViewById(R.id.oper_ll);
        mOperTV = (TextView) view.findViewById(R.id.tv_detail_btn);
        mOrigPriceTV = (TextView) view.findViewById(R.id.origin_price_tv);
        mShareIB = (ImageButton) view.findViewById(R.id.ib_share);
        mCollectIB = (ImageButton) view.findViewById(R.id.ib_collect);

        mShareIB.setOnClickListener(this);
        mCollectIB.setOnClickListener(this);

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Proceeds only when at least two results came back and the first two are both granted; a
        // denial or fewer than two results only shows the toast.
        if (!(grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
            DiyToast.makeToast(getContext(), "取消授权，无法调起QQ/QQ空间分享").show();
        } else {
            // Codes 3 and 4 are handed back to the share dialog so it can finish the share it
            // started; any other code is ignored.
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

    }

    /**
     * Runs whatever listener initOperBtn last installed; for a bought course the listener is null,
     * so nothing happens.
     */
    public void clickBtn() {
        mOpenLL.performClick();
    }

    /**
     * Picks the main button's label, background and click action from the current mResult, so it
     * runs again after changePayInfo swaps the result.
     */
    private void initOperBtn() {
        // For member courses the choice depends only on membership, never on price or payment.
        if (mResult.getIsMemberCourse() == 1) {
            // 如果用户是会员
            boolean isMember = mResult.getMemberuser() != null && DateUtils.parseDate(mResult.getMemberuser().getEndtime()).getTime() > System.currentTimeMillis();
            if (isMember) {
                mOperTV.setText("打赏");
                mOpenLL.setBackgroundResource(R.drawable.btn_yellow_bg_sel);
                mOpenLL.setOnClickListener(new MyRewardListener());
            } else {
                mOperTV.setText("立即订阅");
                mOpenLL.setBackgroundResource(R.drawable.btn_yellow_bg_sel);
                // Uses an inner listener class of the host activity, so the host must be
                // CourseDetailActivity.
                mOpenLL.setOnClickListener(((CourseDetailActivity) getActivity()).new InstantlySubscribeListener());
            }
        } else {
            // A price of zero or below falls through to the reward button at the end.
            if (mResult.getData().getPrice() > 0) {
                if (mResult.getHasPay() == 1) {
                    mOperTV.setText("已购买");
                    mOpenLL.setBackgroundResource(R.drawable.btn_red_bg_sel);
                    mOpenLL.setOnClickListener(null);
                } else {
                    // The struck-through original price shows only for a real discount: price 50
                    // with original price 80 shows the price 50 and strikes 80, while an original
                    // price of 80 with price 80 or 90 shows the price alone.
                    if (mResult.getData().getOriginprice() > 0 && mResult.getData().getOriginprice() > mResult.getData().getPrice()) {
                        mOperTV.setText("购买¥" + MoneyFormatUtils.moneyFormat(mResult.getData().getPrice()));
                        // setFlags replaces all the paint flags with the strike-through flag
                        // alone.
                        mOrigPriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        mOrigPriceTV.setText("¥" + MoneyFormatUtils.moneyFormat(mResult.getData().getOriginprice()));
                    } else {
                        mOperTV.setText("购买¥" + MoneyFormatUtils.moneyFormat(mResult.getData().getPrice()));
                    }
                    mOpenLL.setBackgroundResource(R.drawable.btn_yellow_bg_sel);
                    // Buying needs a logged-in user; see MyPayListener.
                    mOpenLL.setOnClickListener(new MyPayListener());
                }
            } else {
                mOperTV.setText("打赏");
                mOpenLL.setBackgroundResource(R.drawable.btn_yellow_bg_sel);
                mOpenLL.setOnClickListener(new MyRewardListener());
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 操作按钮
        initOperBtn();

        // tab按钮列表
        List<String> titles = new ArrayList<>();

        // 所有的fragment
        List<Fragment> fragmentList = new ArrayList<>();

        // Titles and fragments are added in pairs, so the two lists stay the same length and in
        // the same order for the adapter.
        if (mResult.getData() != null) {

            titles.add("介绍");
            // 课程详情
            mDetailFragment = CourseDetailFragment.newInstance(mResult);
            // The reward and share callbacks are wired only when the intro page exists.
            setShowIntroViewListener(new DetailCallBack());
            fragmentList.add(mDetailFragment);
        }

        // The catalog tab appears only for a non-empty course list.
        if (mResult.getClist() != null && mResult.getClist().size() > 0) {
            titles.add("目录");
            mCatalogFragment = CourseCatalogFragment.newInstance(mResult);
            fragmentList.add(mCatalogFragment);
        }

        // The Q&A tab appears only when the hasquestion value is exactly 1.
        if (1 == mResult.getData().getHasquestion()) {
            titles.add("问答");
            //评论
            CommentListFragment commentListFragment = CommentListFragment.newInstance(mResult.getData().getId() + "");
            commentListFragment.setCommentListCallback(new CommentCallBack());
            fragmentList.add(commentListFragment);

        }

        // Child fragment manager, so the pages belong to this fragment rather than to the
        // activity.
        TabPageAdapter adapter = new TabPageAdapter(getChildFragmentManager(), titles, fragmentList);

        mViewPager.setAdapter(adapter);

        // 设置tab
        mTabLayout.setViewPager(mViewPager);

        // 如果只有课程详情, 把tab隐藏
        if (mTabLayout.getTabCount() == 1) {
            // A single tab leaves the pager with no visible tab strip.
            mTabLayout.setVisibility(View.GONE);
        }

        // 设置预加载
        mViewPager.setOffscreenPageLimit(mTabLayout.getTabCount());
    }


    /**
     * Takes the refreshed result after a payment or subscription change and pushes it to the pages
     * that exist.
     */
    public void changePayInfo(CourseDetailResult result) {
        mResult = result;
        // The button is refreshed only when the intro page exists.
        if (mDetailFragment != null) {
            initOperBtn();
            // 有讲师
            if (result.getTeam() != null) {
                // The intro page gets the team's open flag and the member record only when the
                // result carries a team.
                mDetailFragment.setSubscribe(result.getTeam().getIsopen(), result.getMemberuser());
            }
        }
        if (mCatalogFragment != null) {
            // The catalog gets the raw hasPay value.
            mCatalogFragment.changePayState(result.getHasPay());
        }
    }

    /**
     * Handles the Q&A page opening one comment's reply thread and sharing a comment.
     */
    class CommentCallBack implements CommentListFragment.CommentListCallback {

        @Override
        public void onShowCommentDetail(CommentListResult.Data data) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            ReplyDetailFragment fragment = ReplyDetailFragment.newInstance(data);
            fragment.setOnReplyDetailCallback(new ReplyCallBack());
            // Clears the overlay's old views before adding the new panel, so only one panel shows
            // at a time.
            mShowView.removeAllViews();
            // commitAllowingStateLoss lets the panel be added even after the state has been saved,
            // at the cost of losing it if the state is restored.
            fragmentTransaction.add(R.id.ll_show_view, fragment).commitAllowingStateLoss();
            mShowView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.animation_bottom_in));
            // Unlike showReward, the bottom bar stays visible here.
            mShowView.setVisibility(View.VISIBLE);
        }

        @Override
        public void commentShare(String commentid, String commentContent, String callerName, String replyContent) {
            shareComment(commentid, commentContent, callerName, replyContent);
        }
    }

    private class MyRewardCallBack implements RewardFragment.OnRewardCallback {

        @Override
        public void onDismiss() {
            // Closes the reward panel and shows the bottom bar again that showReward hid.
            if (mShowView != null && mShowView.getVisibility() == View.VISIBLE) {
                mShowView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.animation_bottom_out));
                mShowView.setVisibility(View.GONE);
                mBottomLL.setVisibility(View.VISIBLE);
            }
        }
    }

    class ReplyCallBack implements ReplyDetailFragment.OnReplyDetailCallback {

        @Override
        public void onDismiss() {
            // The bottom bar is left alone because opening the reply panel never hid it.
            if (mShowView != null && mShowView.getVisibility() == View.VISIBLE) {
                mShowView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.animation_bottom_out));
                mShowView.setVisibility(View.GONE);
            }
        }

        @Override
        public void commentShare(String commentid, String commentContent, String callerName, String replyContent) {
            shareComment(commentid, commentContent, callerName, replyContent);
        }
    }

    /**
     * Handed to the intro page and used by MyRewardListener; opens the reward panel and routes the
     * share buttons.
     */
    class DetailCallBack implements CourseDetailCallback {

        @Override
        public void showReward() {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            RewardFragment fragment = RewardFragment.newInstance();
            fragment.setOnRewardCallback(new MyRewardCallBack());
            mShowView.removeAllViews();
            fragmentTransaction.add(R.id.ll_show_view, fragment).commitAllowingStateLoss();
            mShowView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.animation_bottom_in));
            // The bottom bar is hidden while the reward panel is open; every close path except the
            // reply panel's restores it.
            mBottomLL.setVisibility(View.GONE);
            mShowView.setVisibility(View.VISIBLE);
        }

        @Override
        public void showShare() {
            showSharePlate();
        }

        @Override
        public void wechatFriendShare() {
            share(TYPE_WECHAT_FRIEND);
        }

        @Override
        public void wechatCircleShare() {
            share(TYPE_WECHAT_CIRCLE);
        }

        @Override
        public void weiboShare() {
            share(TYPE_WEIBO);
        }
    }

    /**
     * Does nothing before onViewCreated has set the callback.
     */
    class MyRewardListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //点击了打赏
            if (mCourseDetailCallback != null) {
                mCourseDetailCallback.showReward();
            }
        }
    }

    private class MyPayListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Without a logged-in user it opens the login screen instead of creating an order.
            if (UserUtils.getUserInfo(getActivity()) != null) {
                ((CourseDetailActivity) getActivity()).commitOrder();
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        }
    }

    // 取消收藏
    private void unCollect() {
        // Changes only local state and the button; collectCourse sends the change.
        mIsCollect = false;
        if (mCollectIB != null) {
            mCollectIB.setSelected(false);
        }
    }

    // 收藏
    private void collect() {
        mIsCollect = true;
        if (mCollectIB != null) {
            mCollectIB.setSelected(true);
        }
    }

    // 收藏/取消收藏
    private void collectCourse() {
        // Sends "1" when the flag is now true and "0" when false, so it must run after the flag
        // has been flipped.
        CommonRequest.collectCourse(mIsCollect ? "1" : "0", UserUtils.getUserId(getActivity()),
                mResult.getData().getId() + "");
    }

    @Override
    public void onStart() {
        // Checks collect state only for a logged-in user; otherwise the flag keeps its last value.
        if (UserUtils.getUserInfo(getActivity()) != null) {
            checkCollect();
        }
        super.onStart();
    }

    // 检查是否收藏
    private void checkCollect() {
        // The request map is serialized to JSON and passed through SecurityUtil.enMove before it
        // is sent as the single parameter.
        Map<String, Object> map = new HashMap<>();
        map.put("userid", UserUtils.getUserId(getActivity()));
        map.put("udid", Constants.sUuid.toString());
        map.put("courseid", mResult.getData().getId());
        map.put("source", "android");

        String param = SecurityUtil.enMove(GsonUtils.mapToString(map));

        CheckCollectService service = ServiceGenerator.createService(CheckCollectService.class);
        service.getResult(param).enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                // Only a successful HTTP response changes the state: code 0 means collected and
                // any other code means not collected.
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        collect();
                    } else {
                        unCollect();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultData> call, Throwable t) {
                // A failed call only logs, leaving the flag and the button as they were.
                LogUtils.v("checkCollect error, error=" + t.getMessage());
            }
        });
    }

    /**
     * 通过反射把 mChildFragmentManager 置为 null
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Looks the field up by name on the support Fragment class; if it is absent or cannot
            // be set, detach throws a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens the share dialog for the course itself, using its name, description, course link and
     * first image with "!s" appended.
     */
    public void showSharePlate() {
        String title = mResult.getData().getName();
        String content = mResult.getData().getDescription();
        String url = "https://edu-course.example/course/" + mResult.getData().getId();
        String imgUrl = mResult.getData().getFirstimg() + "!s";

        mSharePlateDialog.showPlate(title, content, imgUrl, url);
    }

    public void shareComment(String commentId, String commentContent, String callerName, String replyContent) {
        String title = "[学堂问答]" + commentContent;
        String content = "[" + callerName + "]回复：" + replyContent;
        // The link adds the comment id as a qid query parameter so it points at that question.
        String url = "https://edu-course.example/course/" + mResult.getData().getId() + "?qid=" + commentId;
        String imgUrl = mResult.getData().getFirstimg() + "!s";

        // Type 0: a question share, which earns no points.
        mSharePlateDialog.showPlate(UMengShare.TYPE_SHARE_OTHER, title, content, imgUrl, url);
    }

    /**
     * Shares the course straight to one target without the dialog.
     */
    private void share(int type) {
        String title = mResult.getData().getName();
        String content = mResult.getData().getDescription();
        String url = "https://edu-course.example/course/" + mResult.getData().getId();
        String imgUrl = mResult.getData().getFirstimg() + "!s";


        if (mResult != null && mResult.getData() != null) {

            // Any type other than the three constants does nothing.
            switch (type) {
                case TYPE_WECHAT_FRIEND:
                    mUMengShare.onShare(UMengShare.TYPE_SHARE_COURSE, SHARE_MEDIA.WEIXIN,
                            title, content, imgUrl,  url);
                    break;
                case TYPE_WECHAT_CIRCLE:
                    mUMengShare.onShare(UMengShare.TYPE_SHARE_COURSE, SHARE_MEDIA.WEIXIN_CIRCLE,
                            title, content, imgUrl, url);
                    break;
                case TYPE_WEIBO:
                    mUMengShare.onShare(UMengShare.TYPE_SHARE_COURSE, SHARE_MEDIA.SINA,
                            title, content, imgUrl, url);
                    break;
            }
        }
    }

    /**
     * Public form of the reward panel's close path: slides the overlay out and shows the bottom
     * bar again, only if the overlay is visible.
     */
    public void hideShowView() {
        if (mShowView != null && mShowView.getVisibility() == View.VISIBLE) {
            mShowView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.animation_bottom_out));
            mShowView.setVisibility(View.GONE);
            mBottomLL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ib_collect: // 收藏
                // Logged-out users are sent to login, and the flag is left unchanged.
                if (UserUtils.getUserInfo(getActivity()) != null) {
                    // Flips the state first and then reports it, so the button changes at once,
                    // before the server answers.
                    if (mIsCollect) {
                        unCollect();
                    } else {
                        collect();
                    }
                    collectCourse();
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.ib_share: // 分享
                // Sharing needs both the callback and the course data that the share text is built
                // from.
                if (mCourseDetailCallback != null && mResult.getData() != null) {
                    mCourseDetailCallback.showShare();
                }

                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and hold focus for its key listener to get the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener((v, keyCode, event) -> {
            // Acts only on key release, so each back press is handled once.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back first closes an open overlay, then returns a pager on another tab to
                    // the first tab; only otherwise does it return false and leave the key to the
                    // activity.
                    if (mShowView != null && mShowView.getVisibility() == View.VISIBLE) {
                        mShowView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.animation_bottom_out));
                        mShowView.setVisibility(View.GONE);
                        mBottomLL.setVisibility(View.VISIBLE);
                        return true;
                    } else if (mTabLayout != null && mTabLayout.getCurrentTab() != 0) {
                        mTabLayout.setCurrentTab(0);
                        return true;
                    }

                    return false;
                }
            }

            return false;
        });

    }

    /**
     * Package-private; the only caller is onViewCreated.
     */
    void setShowIntroViewListener(CourseDetailCallback courseDetailCallback) {
        mCourseDetailCallback = courseDetailCallback;
    }

    /**
     * Actions the intro page asks its parent for: open the reward panel, open the share dialog, or
     * share straight to one of three targets.
     */
    public interface CourseDetailCallback {
        void showReward();

        void showShare();

        void wechatFriendShare();

        void wechatCircleShare();

        void weiboShare();
    }
}
