/*
 * Shows a team's or speaker's introduction page, filled from a result object passed in through the
 * fragment arguments. For the "type_team" type, each onStart asks the server whether subscription
 * applies. A code of 0 shows the subscription section: its plans (an open list, or a renewal list
 * while a membership is still running) and a course list loaded six per page behind a load-more
 * footer. A code of -1, and any other type, shows the plain count tabs instead. The host receives
 * tab switches and the membership end time through SpeakerTeamCallBack.
 */
package me.meia.meiaedu.fragment.speaker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.activity.CourseDetailActivity;
import me.meia.meiaedu.activity.LoginActivity;
import me.meia.meiaedu.activity.TeamPayActivity;
import me.meia.meiaedu.adapter.CourseSubscribeAdapter;
import me.meia.meiaedu.adapter.OpenSubscribeAdapter;
import me.meia.meiaedu.bean.CourseResult;
import me.meia.meiaedu.bean.SpeakerTeamDetailResult;
import me.meia.meiaedu.bean.TeamPayInfo;
import me.meia.meiaedu.bean.TeamSubscribeResult;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.SubscribeCourseService;
import me.meia.meiaedu.common.service.network.retrofitService.TeamSubscribeService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.TimeUtils;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.FullyLinearLayoutManager;
import me.meia.meiaedu.widget.viewController.ExpandViewController;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Function: 演讲团简介
 */
public class SpeakerTeamDetailFragment extends Fragment implements View.OnClickListener {
    /**
     * Argument keys that pair newInstance with onCreate; both must use the same strings.
     */
    private static final String SPEAKER_TEAM_DETAIL_RESULT = "speaker_team_detail_result";
    private static final String SPEAKER_TEAM_DETAIL_TYPE = "speaker_team_detail_type";

    /**
     * Read in onCreate from the arguments; onStart loads nothing unless it and its getData() are
     * non-null, and every request uses getData().getId().
     */
    private SpeakerTeamDetailResult mResult;
    /**
     * Only the exact string "type_team" turns on the subscription check and the speaker-count tab.
     */
    private String mType;
    private RelativeLayout mExpandView;
    private TextView mIntroTxt;
    private RelativeLayout mSpeakerNumView;
    private TextView mCourseNumTxt;
    private TextView mActiveNumTxt;
    private TextView mSpeakerNumTxt;
    private LinearLayout mOtherTabView;

    private TextView mSubscribeTxt;
    private LinearLayout mSubscribeIntroView;
    private TextView mSubscribeCourseNumTxt;
    private RecyclerView mSubscribeOpenView;
    private RecyclerView mSubscribeCourseView;
    private RecyclerView mSubscribeRenewalsView;
    private CourseSubscribeAdapter mSubscribeAdapter;
    private LinearLayout mOpenSubscribeView;
    private ImageView mExpandImg;
    private LinearLayout mCourseView;
    private LinearLayout mTeamSubscribeView;
    private LinearLayout mCourseFootView;
    private LinearLayout mRenewalsView;
    private ProgressBar mProgressBar;
    private TextView mLoadMoreTxt;
    private TextView mSubscribeTipTxt;

    /**
     * One-based course page. The load-more tap raises it before the request, and pageFailed lowers
     * it again, so it always names the last page that arrived.
     */
    private int mPageNum = 1;
    /**
     * May stay null; onClick and the membership notice skip it in that case, so set it before
     * onStart to be told of an active membership.
     */
    private SpeakerTeamCallBack mSpeakerTeamCallBack;
    /**
     * Set to true only while a membership has not ended, and it hides the open-subscription tip.
     * Nothing in this class sets it back to false.
     */
    private boolean isOpen = false;

    /**
     * The result travels through the argument Bundle as a Serializable, so it is rebuilt from the
     * arguments if the system recreates the fragment.
     */
    public static SpeakerTeamDetailFragment newInstance(SpeakerTeamDetailResult result, String type) {
        SpeakerTeamDetailFragment fragment = new SpeakerTeamDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(SPEAKER_TEAM_DETAIL_RESULT, result);
        args.putString(SPEAKER_TEAM_DETAIL_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public SpeakerTeamDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Without arguments, mResult stays null and onStart then leaves every view as inflated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mResult = (SpeakerTeamDetailResult) getArguments().getSerializable(SPEAKER_TEAM_DETAIL_RESULT);
            mType = getArguments().getString(SPEAKER_TEAM_DETAIL_TYPE);
        }
    }

    /**
     * Binds the views and listeners only. Data is filled in later from onStart, so the fields are
     * null until this method has run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_speaker_team_detail, container, false);
        // The three count views all go to onClick, which turns each into a tab index for the host.
        view.findViewById(R.id.ll_detail_course_num).setOnClickListener(this);
        view.findViewById(R.id.ll_detail_active_num).setOnClickListener(this);
        mSpeakerNumView = (RelativeLayout) view.findViewById(R.id.rl_detail_speaker_num);
        mSpeakerNumView.setOnClickListener(this);
        mExpandView = (RelativeLayout) view.findViewById(R.id.rl_expand_view);
        mExpandView.setOnClickListener(this);

        mOtherTabView = (LinearLayout) view.findViewById(R.id.ll_other_tab);
        mTeamSubscribeView = (LinearLayout) view.findViewById(R.id.ll_team_subscribe);
        mOpenSubscribeView = (LinearLayout) view.findViewById(R.id.ll_subscribe_open);
        mCourseView = (LinearLayout) view.findViewById(R.id.ll_subscribe_course);
        mCourseFootView = (LinearLayout) view.findViewById(R.id.ll_course_foot);
        mRenewalsView = (LinearLayout) view.findViewById(R.id.ll_subscribe_renewals);
        mSubscribeIntroView = (LinearLayout) view.findViewById(R.id.ll_subscribe_intro);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mSubscribeOpenView = (RecyclerView) view.findViewById(R.id.rv_subscribe_open);
        mSubscribeOpenView.setHasFixedSize(true);
        mSubscribeOpenView.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        mSubscribeCourseView = (RecyclerView) view.findViewById(R.id.rv_subscribe_course);
        mSubscribeCourseView.setHasFixedSize(true);
        mSubscribeCourseView.setItemAnimator(new DefaultItemAnimator());
        mSubscribeCourseView.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        mSubscribeRenewalsView = (RecyclerView) view.findViewById(R.id.rv_subscribe_renewals);
        mSubscribeRenewalsView.setHasFixedSize(true);
        mSubscribeRenewalsView.setLayoutManager(new FullyLinearLayoutManager(getActivity()));

        mIntroTxt = (TextView) view.findViewById(R.id.tv_detail_intro);
        mCourseNumTxt = (TextView) view.findViewById(R.id.tv_course_num);
        mActiveNumTxt = (TextView) view.findViewById(R.id.tv_active_num);
        mSpeakerNumTxt = (TextView) view.findViewById(R.id.tv_speaker_num);

        mSubscribeTxt = (TextView) view.findViewById(R.id.tv_subscribe_intro);
        mSubscribeTipTxt = (TextView) view.findViewById(R.id.tv_open_tip);
        mSubscribeCourseNumTxt = (TextView) view.findViewById(R.id.tv_subscribe_course_num);
        mLoadMoreTxt = (TextView) view.findViewById(R.id.tv_load_more);
        mExpandImg = (ImageView) view.findViewById(R.id.iv_expand_img);

        // Hides the link's clickability and shows progress before asking for the next page, so a
        // second tap cannot request the same page twice. showLoadMore turns it back on.
        mLoadMoreTxt.setOnClickListener((View v) -> {
            mProgressBar.setVisibility(View.VISIBLE);
            mLoadMoreTxt.setText("加载中...");
            mLoadMoreTxt.setClickable(false);
            mPageNum++;
            getSubscribeCourseData();
        });
        return view;
    }

    /**
     * Sends the team id, a device id and the source, plus the user id only when someone is logged
     * in, as a JSON map passed through SecurityUtil.enMove. The reply code picks the layout. A
     * code of 0 leads to the subscription section. A code of -1 leads to the plain tabs. Any other
     * code only toasts the server message, and both sections keep their current visibility.
     */
    private void isSubscribe() {
        Map<String, Object> params = new HashMap<>();
        params.put("eduteamid", mResult.getData().getId());
        if (UserUtils.getUserInfo(getActivity()) != null) {
            params.put("userid", UserUtils.getUserId(getActivity()));
        }
        params.put("udid", Constants.sUuid.toString());
        params.put("source", "android");
        String sign = SecurityUtil.enMove(GsonUtils.mapToString(params));
        LogUtils.v("isSubscribe=" + sign);
        ServiceGenerator.createService(TeamSubscribeService.class).getResult(sign).enqueue(new Callback<TeamSubscribeResult>() {

            @Override
            public void onResponse(Call<TeamSubscribeResult> call, Response<TeamSubscribeResult> response) {
                if (response.isSuccessful()) {
                    TeamSubscribeResult result = response.body();
                    if (result.getCode() == 0) {
                        mOtherTabView.setVisibility(View.GONE);
                        mTeamSubscribeView.setVisibility(View.VISIBLE);
                        setTeamSubscribe(result);
                    } else if (result.getCode() == -1) {
                        mOtherTabView.setVisibility(View.VISIBLE);
                        mTeamSubscribeView.setVisibility(View.GONE);
                        setSpeakerTeam();
                    } else {
                        DiyToast.makeToast(getActivity(), result.getMsg()).show();
                    }
                } else {
                    DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<TeamSubscribeResult> call, Throwable t) {
                DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
            }
        });
    }

    /**
     * Labels the course count with 个 and the activity count with 场. A speaker count with 位 appears
     * only for "type_team"; for other types its row is hidden.
     */
    private void setSpeakerTeam() {
        mIntroTxt.setText(mResult.getData().getIntro());
        mOtherTabView.setVisibility(View.VISIBLE);
        mCourseNumTxt.setText(mResult.getCoursenum() + "个");
        mActiveNumTxt.setText(mResult.getActivitynum() + "场");
        if ("type_team".equals(mType)) {
            mSpeakerNumTxt.setText(mResult.getSpeakernum() + "位");
            mSpeakerNumView.setVisibility(View.VISIBLE);
        } else {
            mSpeakerNumView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the subscription layout. The introduction is clipped to a five-line height, and an
     * expand arrow appears only when the text runs longer than that.
     */
    private void setTeamSubscribe(TeamSubscribeResult result) {
        mIntroTxt.setText(mResult.getData().getIntro());
        mIntroTxt.setHeight(5 * mIntroTxt.getLineHeight());
        // post defers the check until the text has been laid out, because getLineCount is not
        // reliable before layout.
        mIntroTxt.post(() -> mExpandImg.setVisibility(mIntroTxt.getLineCount() > 5 ? View.VISIBLE : View.GONE));
        ExpandViewController.setExpandAnimation(mIntroTxt, mExpandView, mExpandImg);

        // The subscription description block appears only when the info object exists and its
        // description is non-empty; otherwise it keeps its layout visibility.
        if (result.getInfo() != null && !TextUtils.isEmpty(result.getInfo().getDescription())) {
            mSubscribeTxt.setText(result.getInfo().getDescription());
            mSubscribeIntroView.setVisibility(View.VISIBLE);
        }
        // Picks the plan list. With no membership, or with one whose end time TimeUtils reports as
        // TIME_END, the open list is shown. Otherwise the renewal list is shown, isOpen is set and
        // the host receives the end time.
        if (result.getTaocanList() != null && result.getTaocanList().size() > 0) {
            OpenSubscribeAdapter adapter;
            if (result.getUsermember() == null) {
                adapter = new OpenSubscribeAdapter(getActivity(), result.getTaocanList(), OpenSubscribeAdapter.TYPE_OPEN);
                mOpenSubscribeView.setVisibility(View.VISIBLE);
                mRenewalsView.setVisibility(View.GONE);
                mSubscribeOpenView.setAdapter(adapter);
            } else {
                if (TimeUtils.getCurrTimeStates(result.getUsermember().getEndtime()) == TimeUtils.TIME_END) {
                    adapter = new OpenSubscribeAdapter(getActivity(), result.getTaocanList(), OpenSubscribeAdapter.TYPE_OPEN);
                    mOpenSubscribeView.setVisibility(View.VISIBLE);
                    mRenewalsView.setVisibility(View.GONE);
                    mSubscribeOpenView.setAdapter(adapter);
                } else {
                    isOpen = true;
                    if (mSpeakerTeamCallBack != null) {
                        mSpeakerTeamCallBack.showSubscribe(result.getUsermember().getEndtime());
                    }
                    adapter = new OpenSubscribeAdapter(getActivity(), result.getTaocanList(), OpenSubscribeAdapter.TYPE_RENEWALS);
                    mOpenSubscribeView.setVisibility(View.GONE);
                    mRenewalsView.setVisibility(View.VISIBLE);
                    mSubscribeRenewalsView.setAdapter(adapter);
                }
            }
            if (isOpen) {
                mSubscribeTipTxt.setVisibility(View.GONE);
            } else {
                mSubscribeTipTxt.setVisibility(View.VISIBLE);
            }
            // The lambda holds this response, so position indexes the same plan list the adapter
            // shows. A logged-in user goes to payment with the team and plan details; anyone else
            // is sent to login first.
            adapter.setOnItemClickListener(position -> {
                if (UserUtils.getUserInfo(getActivity()) != null) {
                    TeamPayInfo info = new TeamPayInfo();
                    info.setDetailId(mResult.getData().getId());
                    info.setDetailImg(mResult.getData().getLogo());
                    info.setDetailName(mResult.getData().getName());
                    info.setTaoCanId(result.getTaocanList().get(position).getId());
                    info.setTaoCanName(result.getTaocanList().get(position).getName());
                    info.setTaoCanPrice(result.getTaocanList().get(position).getPrice());
                    Intent intent = new Intent(getActivity(), TeamPayActivity.class);
                    intent.putExtra("payInfo", info);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }

            });
        }
        // The course list loads only on the subscription path. Each start (onStart) loads it again
        // from its first page, into a new adapter.
        mPageNum = 1;
        mSubscribeAdapter = null;
        getSubscribeCourseData();
    }

    /**
     * Requests page mPageNum with six courses per page. Visibility of the tip and of the course
     * section is reset on each non-empty page.
     */
    private void getSubscribeCourseData() {
        Map<String, Object> params = new HashMap<>();
        params.put("eduteamid", mResult.getData().getId());
        params.put("page", mPageNum);
        params.put("size", 6);
        params.put("udid", Constants.sUuid.toString());
        params.put("source", "android");
        String sign = SecurityUtil.enMove(GsonUtils.mapToString(params));
        LogUtils.v("getSubscribeCourseData=" + sign);
        ServiceGenerator.createService(SubscribeCourseService.class).getResult(sign).enqueue(new Callback<CourseResult>() {

            @Override
            public void onResponse(Call<CourseResult> call, Response<CourseResult> response) {
                if (response.isSuccessful()) {
                    CourseResult result = response.body();
                    if (result.getCode() == 0) {
                        if (result.getData() != null && result.getData().size() > 0) {
                            mSubscribeCourseNumTxt.setText(result.getTotal() + "个课程");
                            if (isOpen) {
                                mSubscribeTipTxt.setVisibility(View.GONE);
                            } else {
                                mSubscribeTipTxt.setVisibility(View.VISIBLE);
                            }
                            mCourseView.setVisibility(View.VISIBLE);
                            // A null adapter means this is the first page, so a new adapter is
                            // created; later pages are appended to it. The footer stays only while
                            // the server total exceeds the items held. For example, with a total
                            // of 14, pages give 6 and then 12, both below 14, so the footer stays.
                            // The third page brings the count to 14, which is not more than 14, so
                            // the footer is hidden.
                            if (mSubscribeAdapter == null) {
                                mSubscribeAdapter = new CourseSubscribeAdapter(getActivity(), result.getData());
                                mSubscribeCourseView.setAdapter(mSubscribeAdapter);
                                if (result.getTotal() > mSubscribeAdapter.getItemCount()) {
                                    showLoadMore();
                                } else {
                                    mCourseFootView.setVisibility(View.GONE);
                                }
                            } else {
                                mSubscribeAdapter.addMoreItem(result.getData());
                                if (result.getTotal() > mSubscribeAdapter.getItemCount()) {
                                    showLoadMore();
                                } else {
                                    mCourseFootView.setVisibility(View.GONE);
                                }
                            }
                            // Set again after every page, this listener opens the tapped course,
                            // passing the adapter's item as "courseId".
                            mSubscribeAdapter.setOnItemClickListener(item -> {
                                Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                                intent.putExtra("courseId", item);
                                startActivity(intent);
                            });
                        } else if (mSubscribeAdapter != null) {
                            // An empty later page: the courses loaded stay, nothing more to load.
                            mCourseFootView.setVisibility(View.GONE);
                        } else {
                            // An empty first page means there are no courses, so the whole course
                            // section is hidden.
                            mCourseView.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-zero code, an HTTP error or a transport failure all roll back the
                        // page the same way before the toast.
                        pageFailed();
                        DiyToast.makeToast(getActivity(), result.getMsg()).show();
                    }
                } else {
                    pageFailed();
                    DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<CourseResult> call, Throwable t) {
                pageFailed();
                DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
            }
        });
    }

    /** The footer's "加载更多课程", clickable for the next page. */
    private void showLoadMore() {
        // Undoes what the load-more tap changed: progress hidden, label restored, clicks allowed
        // again.
        mCourseFootView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mLoadMoreTxt.setText("加载更多课程");
        mLoadMoreTxt.setClickable(true);
    }

    /** A later page that did not come: the footer asks for it again. */
    private void pageFailed() {
        // Acts only after a first page exists. For example, if page 3 fails, mPageNum returns to
        // 2, so the next tap asks for page 3 again. A failed first page leaves mPageNum at 1 and
        // shows no footer.
        if (mSubscribeAdapter != null) {
            mPageNum--;
            showLoadMore();
        }
    }

    /**
     * Maps the course-count view to tab 1, the activity-count view to tab 2 and the speaker-count
     * view to tab 3. Any other view, and every click while no callback is set, does nothing.
     */
    @Override
    public void onClick(View v) {
        if (mSpeakerTeamCallBack != null) {
            switch (v.getId()) {
                case R.id.ll_detail_active_num:
                    mSpeakerTeamCallBack.setTab(2);
                    break;
                case R.id.ll_detail_course_num:
                    mSpeakerTeamCallBack.setTab(1);
                    break;
                case R.id.rl_detail_speaker_num:
                    mSpeakerTeamCallBack.setTab(3);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Plain setter. No call happens here, so calls made before it are lost rather than queued.
     */
    public void setSpeakerTeamCallBack(SpeakerTeamCallBack callBack) {
        mSpeakerTeamCallBack = callBack;
    }

    /**
     * Implemented by the host. setTab receives the index chosen in onClick, and showSubscribe
     * receives the membership end time while a membership is active.
     */
    public interface SpeakerTeamCallBack {
        void setTab(int tab);

        void showSubscribe(String timeStamp);
    }

    /**
     * Runs on every start, not only the first, so the subscription check and the first course page
     * are requested again each time the fragment returns to view.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mResult != null && mResult.getData() != null) {
            if ("type_team".equals(mType)) {
                isSubscribe();
            } else {
                // Non-team types skip the network entirely and show the counts from the passed-in
                // result at once.
                setSpeakerTeam();
                mOtherTabView.setVisibility(View.VISIBLE);
                mTeamSubscribeView.setVisibility(View.GONE);
            }
        }
    }
}
