package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.NoticeNumResult;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.NoticeNumService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.fragment.MessageListFragment;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.TitleUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * @Description 我的消息界面
 */

public class MyMessageActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mTabLayout;
    private RelativeLayout mQuestionTitle, mReplyTitle, mLikeTitle, mSystemTitle;
    private TextView mQuestionTxt, mReplyTxt, mLikeTxt, mSystemTxt;
    private int startIndex = 0;

    private ViewPager mViewPager;
    private List<Fragment> mFragments;
    private int mCurrentPage = 0;        //当前item index
    private List<View> mTabs;           //tab列表
    private List<TextView> mTitles;     //标题列表

    //等待进度对话框
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        mContext = this;
        TitleUtils.setNoLineTitle(this, "我的消息");

        mProgressDialog = ProgressDialogUtils.creteDialog(this);
        mViewPager = (ViewPager) findViewById(R.id.msg_viewpager);
        mTabLayout = (LinearLayout) findViewById(R.id.ll_tabLayout);
        mQuestionTitle = (RelativeLayout) findViewById(R.id.rl_question);
        mQuestionTitle.setOnClickListener(this);
        mReplyTitle = (RelativeLayout) findViewById(R.id.rl_reply);
        mReplyTitle.setOnClickListener(this);
        mLikeTitle = (RelativeLayout) findViewById(R.id.rl_like);
        mLikeTitle.setOnClickListener(this);
        mSystemTitle = (RelativeLayout) findViewById(R.id.rl_system);
        mSystemTitle.setOnClickListener(this);
        mQuestionTxt = (TextView) findViewById(R.id.tv_question_message);
        mReplyTxt = (TextView) findViewById(R.id.tv_reply_message);
        mLikeTxt = (TextView) findViewById(R.id.tv_like_message);
        mSystemTxt = (TextView) findViewById(R.id.tv_system_message);
        //请求消息数量
        getNoticeNum();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_question:
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(0);
                }
                break;
            case R.id.rl_reply:
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(startIndex);
                }
                break;
            case R.id.rl_like:
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(startIndex + 1);
                }
                break;
            case R.id.rl_system:
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(startIndex + 2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * @Description 获取消息总数量
     */
    private void getNoticeNum() {
        //参数封装
        Map<String, Object> mapParam = new HashMap<>();
        mapParam.put("userid", UserUtils.getUserId(this));//用户id
        mapParam.put("udid", Constants.sUuid.toString());
        mapParam.put("source", "android");
        String encryParam = SecurityUtil.enMove(GsonUtils.mapToString(mapParam));
        LogUtils.v("getNoticeNum=" + encryParam);
        NoticeNumService service = ServiceGenerator.createService(NoticeNumService.class);
        mProgressDialog.show();
        Call<NoticeNumResult> call = service.getResult(encryParam);
        call.enqueue(new retrofit2.Callback<NoticeNumResult>() {
            @Override
            public void onResponse(Call<NoticeNumResult> call, Response<NoticeNumResult> response) {
                mProgressDialog.dismiss();
                // 请求处理
                if (response.isSuccessful()) {
                    // 请求成功后，获取数据列表
                    NoticeNumResult noticeNumResult = response.body();
                    if (noticeNumResult.getCode() == 0) {
                        mTabLayout.setVisibility(View.VISIBLE);
                        initTabLayout(noticeNumResult);
                    } else {
                        mTabLayout.setVisibility(View.GONE);
                        DiyToast.makeToast(mContext, noticeNumResult.getMsg()).show();
                    }
                } else {
                    mTabLayout.setVisibility(View.GONE);
                    DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<NoticeNumResult> call, Throwable t) {
                mTabLayout.setVisibility(View.GONE);
                mProgressDialog.dismiss();
                DiyToast.makeToast(mContext, R.string.net_error_tip).show();
            }
        });
    }

    /**
     * @param result 消息总数量对象
     * @Description初始化tablayout
     */
    private void initTabLayout(NoticeNumResult result) {
        //问题tab
        int questionSum = result.getQuestionsum();
        //回复我的tab
        int replySum = result.getReplysum();
        //获赞tab
        int likeSum = result.getLikesum();
        //系统tab
        int systemSum = result.getSystemsum();

        //声明fragment
        mFragments = new ArrayList<>();
        mTabs = new ArrayList<>();
        mTitles = new ArrayList<>();

        //问题
        if (questionSum != -1) {
            mFragments.add(MessageListFragment.newInstance("question"));
            startIndex = 1;
            if (questionSum > 0) {
                //有未读通知
                if (questionSum > 99) {
                    questionSum = 99;
                }
                mQuestionTxt.setText(questionSum + "");
                mQuestionTxt.setVisibility(View.VISIBLE);
            }
            mTabs.add(mQuestionTitle);
            mTitles.add((TextView) findViewById(R.id.title0));
        } else {
            mQuestionTitle.setVisibility(View.GONE);
        }

        //回复我的
        mFragments.add(MessageListFragment.newInstance("reply"));
        if (replySum > 0) {
            //有未读通知
            if (replySum > 99) {
                replySum = 99;
            }
            mReplyTxt.setText(replySum + "");
            mReplyTxt.setVisibility(View.VISIBLE);
        }
        mTabs.add(mReplyTitle);
        mTitles.add((TextView) findViewById(R.id.title1));

        //获赞
        mFragments.add(MessageListFragment.newInstance("like"));
        if (likeSum > 0) {
            //有未读通知
            if (likeSum > 99) {
                likeSum = 99;
            }
            mLikeTxt.setText(likeSum + "");
            mLikeTxt.setVisibility(View.VISIBLE);
        }
        mTabs.add(mLikeTitle);
        mTitles.add((TextView) findViewById(R.id.title2));

        //系统
        mFragments.add(MessageListFragment.newInstance("system"));
        if (systemSum > 0) {
            //有未读通知
            if (systemSum > 99) {
                systemSum = 99;
            }
            mSystemTxt.setText(systemSum + "");
            mSystemTxt.setVisibility(View.VISIBLE);
        }
        mTabs.add(mSystemTitle);
        mTitles.add((TextView) findViewById(R.id.title3));

        //绑定fragment
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabs.get(position).setEnabled(false);
                mTitles.get(position).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mTabs.get(mCurrentPage).setEnabled(true);
                mTitles.get(mCurrentPage).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mCurrentPage = position;
                hideMsgNum(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }
        });
        mViewPager.setOffscreenPageLimit(1);

        //指定页
        String message = getIntent().getStringExtra("message");
        if ("question" .equals(message)) {
            mCurrentPage = 0;
        } else if ("reply" .equals(message)) {
            mCurrentPage = startIndex;
        } else if ("like" .equals(message)) {
            mCurrentPage = startIndex + 1;
        } else if ("system" .equals(message)) {
            mCurrentPage = startIndex + 2;
        } else {
            mCurrentPage = 0;
        }
        mViewPager.setCurrentItem(mCurrentPage);
        mTabs.get(mCurrentPage).setEnabled(false);
        mTitles.get(mCurrentPage).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        hideMsgNum(mCurrentPage);
    }

    /**
     * @Description 清除消息提示
     */
    private void hideMsgNum(int position) {
        if (mFragments.size() == 3) {
            //没有问题tab
            switch (position) {
                case 0:
                    mReplyTxt.setVisibility(View.GONE);
                    break;
                case 1:
                    mLikeTxt.setVisibility(View.GONE);
                    break;
                case 2:
                    mSystemTxt.setVisibility(View.GONE);
                default:
                    break;
            }
        } else if (mFragments.size() == 4) {
            //有问题tab
            switch (position) {
                case 0:
                    mQuestionTxt.setVisibility(View.GONE);
                    break;
                case 1:
                    mReplyTxt.setVisibility(View.GONE);
                    break;
                case 2:
                    mLikeTxt.setVisibility(View.GONE);
                    break;
                case 3:
                    mSystemTxt.setVisibility(View.GONE);
                default:
                    break;
            }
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
