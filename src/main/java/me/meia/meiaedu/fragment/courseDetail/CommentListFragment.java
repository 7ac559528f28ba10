/*
 * Shows the questions and answers for one course, with pull-to-refresh, paged loading and dialogs
 * for asking or replying. A refresh clears the list. For a logged-in user it loads the user's own
 * questions (ismine 1) first, then the general page (ismine 0), so both end up in the same list; a
 * guest gets only the general page. Each request is a map turned into JSON, passed through
 * SecurityUtil.enMove and sent with Retrofit, and the callbacks update the shared fields. A
 * broadcast receiver keeps the like and reply counts of each question's first answer in step with
 * changes made elsewhere, and item clicks go out through CommentListCallback.
 */
package me.meia.meiaedu.fragment.courseDetail;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.xing.loadmore.RecyclerViewWithFooter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.activity.LoginActivity;
import me.meia.meiaedu.adapter.CommentListAdapter;
import me.meia.meiaedu.bean.CommentListResult;
import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.CommentListService;
import me.meia.meiaedu.common.service.network.retrofitService.QuestionReplyService;
import me.meia.meiaedu.common.service.network.retrofitService.SetLikeService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.QuestionDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentListFragment extends Fragment {
    private static final String TAG = "CommentListFragment";
    private static final String COURSE_ID = "courseId";
    private String mCourseId;
    private TextView mQuestionTxt;
    private PtrClassicFrameLayout mPtrFrame;
    private RecyclerViewWithFooter mCommentView;
    /**
     * Holds every item loaded since the last refresh, own questions first; the adapter is built on
     * this same list object.
     */
    private List<CommentListResult.Data> mCommentList;
    private CommentListAdapter mCommentAdapter;
    /**
     * The latest list response, overwritten by every list request. Its maxtime is the cursor for
     * the next page, and its isspeaker flag decides whether a tap on an unanswered question opens
     * the reply dialog.
     */
    private CommentListResult mResult;
    private UpdateLikeNumReceiver mUpdateLikeNumReceiver;
    private ProgressDialog mDialog;
    private QuestionDialog mQuestionDialog;
    /**
     * The total reported with the first page after a refresh; later pages stop loading once the
     * adapter's item count reaches it.
     */
    private int mTotalComment;
    private TextView mEmptyShowTxt;

    /**
     * Stores the course id in the arguments bundle, read back in onCreate, so it is kept when the
     * system recreates the fragment.
     */
    public static CommentListFragment newInstance(String courseId) {
        CommentListFragment fragment = new CommentListFragment();
        Bundle args = new Bundle();
        args.putString(COURSE_ID, courseId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this public no-argument constructor, so it must
     * stay empty.
     */
    public CommentListFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCourseId = getArguments().getString(COURSE_ID);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment_list, container, false);
        mQuestionTxt = (TextView) view.findViewById(R.id.tv_question);
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.pfl_pull_refresh);
        mCommentView = (RecyclerViewWithFooter) view.findViewById(R.id.comment_recyclerview);
        mEmptyShowTxt = (TextView) view.findViewById(R.id.tv_empty_show);
        if (mUpdateLikeNumReceiver != null) { // a view made again: the receiver before it goes
            getActivity().unregisterReceiver(mUpdateLikeNumReceiver);
        }
        mUpdateLikeNumReceiver = new UpdateLikeNumReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("me.meia.course.UPDATE_LIKE_NUM");
        // Registered on the activity every time the view is built (the one before is unregistered
        // above), and unregistered in onDestroy.
        getActivity().registerReceiver(mUpdateLikeNumReceiver, intentFilter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mDialog = ProgressDialogUtils.creteDialog(getActivity());
        mCommentList = new ArrayList<>();
        mCommentView.setHasFixedSize(true);
        // Each scroll to the footer asks for the next general page with mintime 0 and the maxtime
        // of the last response; before any response has arrived it does nothing.
        mCommentView.setOnLoadMoreListener(() -> {
            // 开始加载更多数据
            if (mResult != null) {
                getCommentData(0, mResult.getMaxtime());
            }
        });

        pullRefresh();

        // A logged-in user gets the question dialog with an empty pid, which marks a new question;
        // anyone else is sent to the login screen.
        mQuestionTxt.setOnClickListener((v) -> {
            if (UserUtils.getUserInfo(getActivity()) != null) {
                initQuestionDialog("提问题");
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
    }

    private void pullRefresh() {
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Tests the RecyclerView rather than the content view passed in, so a pull only
                // starts when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mCommentView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getComment();
            }
        });
        // autoRefresh starts the first load through onRefreshBegin, so there is no separate
        // initial request.
        mPtrFrame.autoRefresh();
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
    }

    private void getComment() {
        // A new list and adapter make a refresh replace the list; the shown one stays whole
        // until the first page replaces it.
        mCommentList = new ArrayList<>();
        mCommentAdapter = null;
        if (UserUtils.getUserInfo(getActivity()) != null) {
            getMyComment(0, 0);
        } else {
            getCommentData(0, 0);
        }
    }

    /**
     * Loads the user's own questions. On code 0 it adds them to mCommentList, then chains
     * getCommentData with the same time bounds, so the general page lands after them. A nonzero
     * code or an HTTP error shows a toast and ends the chain without building the adapter.
     */
    private void getMyComment(long mintime, long maxtime) {
        Map<String, Object> map = new HashMap<>();
        map.put("courseid", mCourseId);
        map.put("userid", UserUtils.getUserId(getActivity()));
        map.put("ismine", 1);
        map.put("mintime", mintime);
        map.put("maxtime", maxtime);
        map.put("udid", Constants.sUuid.toString());
        map.put("source", "android");

        String jsonData = GsonUtils.mapToString(map);
        final String data = SecurityUtil.enMove(jsonData);
        LogUtils.v("getMyComment=" + data);
        Call<CommentListResult> call = ServiceGenerator.createService(CommentListService.class).getResult(data);
        call.enqueue(new Callback<CommentListResult>() {
            @Override
            public void onResponse(Call<CommentListResult> call, Response<CommentListResult> response) {
                if (response.isSuccessful()) {
                    mResult = response.body();
                    if (mResult.getCode() == 0) {
                        mCommentList.addAll(mResult.getData());
                        getCommentData(mintime, maxtime);
                    } else {
                        DiyToast.makeToast(getActivity(), mResult.getMsg()).show();
                    }
                } else {
                    DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
                }
                // The header is released here already, before the chained general request has
                // answered.
                mPtrFrame.refreshComplete();
            }

            @Override
            public void onFailure(Call<CommentListResult> call, Throwable t) {
                DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
                mCommentView.setEmpty();
                mPtrFrame.refreshComplete();
            }
        });
    }

    /**
     * Loads one page of general questions and decides what the list shows. Whether this is the
     * first page after a refresh is told only by mCommentAdapter being null, which getComment
     * sets.
     */
    private void getCommentData(long mintime, long maxtime) {
        Map<String, Object> map = new HashMap<>();
        map.put("courseid", mCourseId);
        map.put("userid", UserUtils.getUserId(getActivity()));
        map.put("ismine", 0);
        map.put("mintime", mintime);
        map.put("maxtime", maxtime);
        map.put("udid", Constants.sUuid.toString());
        map.put("source", "android");

        String jsonData = GsonUtils.mapToString(map);
        final String data = SecurityUtil.enMove(jsonData);
        LogUtils.v("getCommentData=" + data);
        Call<CommentListResult> call = ServiceGenerator
                .createService(CommentListService.class).getResult(data);
        call.enqueue(new Callback<CommentListResult>() {
            @Override
            public void onResponse(Call<CommentListResult> call, Response<CommentListResult> response) {
                if (response.isSuccessful()) {
                    mResult = response.body();
                    if (mResult.getCode() == 0) {
                        mCommentList.addAll(mResult.getData());
                        // a first page shows the user's own questions even when no other one comes
                        if (mCommentAdapter == null ? !mCommentList.isEmpty() : !mResult.getData().isEmpty()) {
                            mEmptyShowTxt.setVisibility(View.GONE);
                            if (mCommentAdapter == null) {
                                mCommentAdapter = new CommentListAdapter(getActivity(), mCommentList);
                                mCommentView.setAdapter(mCommentAdapter);
                                mTotalComment = mResult.getTotal();
                                // Compares only this response's item count with the total. For
                                // example, a total of 25 with 10 items returned leaves the footer
                                // loading, while 7 of 7 ends it.
                                if (mResult.getData().size() == mResult.getTotal()) {
                                    mCommentView.setEnd("没有更多数据了");
                                } else {
                                    mCommentView.setLoading();
                                }
                            } else {
                                // Passes the whole accumulated list, not just the new page, then
                                // compares the adapter's count with the total kept from the first
                                // page. For example, 10 + 10 + 5 items reach 25 and end loading.
                                mCommentAdapter.addMoreItem(mCommentList);
                                if (mCommentAdapter.getItemCount() == mTotalComment) {
                                    mCommentView.setEnd("没有更多数据了");
                                } else {
                                    mCommentView.setLoading();
                                }
                            }
                            // A new listener object is set after every successful non-empty page.
                            mCommentAdapter.setOnItemClickListener(new MyOnItemClickListener());
                        } else {
                            // An empty later page keeps the shown items and only marks the footer
                            // empty; an empty first page also shows the empty text.
                            if (mCommentAdapter != null) {
                                mEmptyShowTxt.setVisibility(View.GONE);
                                mCommentView.setEmpty();
                            } else {
                                mEmptyShowTxt.setVisibility(View.VISIBLE);
                                mCommentView.setEmpty();
                            }
                        }
                    } else {
                        DiyToast.makeToast(getActivity(), mResult.getMsg()).show();
                        mCommentView.setEmpty();
                    }
                } else {
                    DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
                    mCommentView.setEmpty();
                }
                mPtrFrame.refreshComplete();
            }

            @Override
            public void onFailure(Call<CommentListResult> call, Throwable t) {
                DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
                mCommentView.setEmpty();
                mPtrFrame.refreshComplete();
            }
        });
    }

    /**
     * Routes adapter clicks: questions that already have answers open their detail through the
     * host callback, and like taps go to the server.
     */
    class MyOnItemClickListener implements CommentListAdapter.OnItemClickListener {
        @Override
        public void onItemClick(CommentListResult.Data listData) {
            if (listData.getAnswerList() != null && listData.getAnswerList().size() > 0) {
                if (mCommentListCallback != null) {
                    mCommentListCallback.onShowCommentDetail(listData);
                }
            } else {
                // An unanswered question can be replied to only by a logged-in user whom the last
                // list response marked as speaker (isspeaker 1); the question id becomes the
                // reply's pid.
                if (UserUtils.getUserInfo(getActivity()) != null
                        && mResult.getIsspeaker() == 1) {
                    initQuestionDialog("回复", listData.getId() + "");
                }
            }
        }

        @Override
        public void onAnswerClick(CommentListResult.Data listData) {
            if (listData.getAnswerList() != null && listData.getAnswerList().size() > 0) {
                if (mCommentListCallback != null) {
                    mCommentListCallback.onShowCommentDetail(listData);
                }
            }
        }

        @Override
        public void onShareClick(CommentListResult.Data listData) {
            // Passes the question id and content together with the name and text of its first
            // answer.
            if (mCommentListCallback != null && listData != null) {
                mCommentListCallback.commentShare(listData.getId() + "", listData.getContent(),
                        listData.getAnswerList().get(0).getUsername(),
                        listData.getAnswerList().get(0).getContent());
            }
        }

        @Override
        public void onLikeClick(int questionId, String type) {
            setLike(questionId, type);
        }
    }

    /**
     * The result is only logged; no list entry or count is changed here. The type ("like" or
     * "unlike") is sent as the "type" field.
     */
    private void setLike(int questionId, String type) {
        Map<String, Object> map = new HashMap<>();
        map.put("questionid", questionId);
        map.put("type", type);
        map.put("userid", UserUtils.getUserId(getActivity()));
        map.put("udid", Constants.sUuid.toString());
        map.put("source", "android");

        String jsonData = GsonUtils.mapToString(map);
        final String data = SecurityUtil.enMove(jsonData);
        LogUtils.v("setLike=" + data);
        Call<ResultData> call = ServiceGenerator.createService(SetLikeService.class).getResult(data);
        call.enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                if (response.isSuccessful()) {
                    ResultData cResult = response.body();
                    if (cResult.getCode() == 0) {
                        LogUtils.v("setLike-success");
                    } else {
                        LogUtils.v("setLike-error=" + cResult.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultData> call, Throwable t) {
                LogUtils.v("setLike-error=" + t.getMessage());
            }
        });
    }

    /**
     * Each call builds a new dialog and replaces mQuestionDialog, which submitReply dismisses on
     * success.
     */
    private void initQuestionDialog(String tip) {
        mQuestionDialog = new QuestionDialog(getActivity(), R.style.Dialog, tip);
        mQuestionDialog.setSendListener((text) -> submitReply(text, ""));
        mQuestionDialog.show();
    }

    private void initQuestionDialog(String tip, String pid) {
        mQuestionDialog = new QuestionDialog(getActivity(), R.style.Dialog, tip);
        mQuestionDialog.setSendListener((text) -> submitReply(text, pid));
        mQuestionDialog.show();
    }

    /**
     * Empty text returns before any request is made. The progress dialog covers the request and is
     * dismissed in both callbacks. On code 0 the input dialog closes, the server message is shown
     * and the list reloads from the first page through getComment.
     */
    private void submitReply(String text, String pid) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("courseid", mCourseId);
        map.put("content", text);
        map.put("pid", pid);
        map.put("userid", UserUtils.getUserId(getActivity()));
        map.put("udid", Constants.sUuid.toString());
        map.put("source", "android");

        String jsonData = GsonUtils.mapToString(map);
        final String data = SecurityUtil.enMove(jsonData);
        LogUtils.v("data=" + data);
        QuestionReplyService service = ServiceGenerator.createService(QuestionReplyService.class);
        mDialog.show();
        service.getResult(data).enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                mDialog.dismiss();
                if (response.isSuccessful()) {
                    ResultData cResult = response.body();
                    if (cResult.getCode() == 0) {
                        mQuestionDialog.dismiss();
                        Toast.makeText(getActivity(), cResult.getMsg(), Toast.LENGTH_SHORT).show();
                        getComment();
                    } else {
                        DiyToast.makeToast(getActivity(), cResult.getMsg()).show();
                    }
                } else {
                    DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<ResultData> call, Throwable t) {
                mDialog.dismiss();
                DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
            }
        });
    }

    /**
     * Applies an update to the first answer of the question whose id matches replyId. Without an
     * answerNum extra, the default -100 means a like change: likenum 5 with isLike false becomes 4
     * and hasliked 0, and with isLike true it becomes 6 and 1. Any other answerNum replaces
     * replynum. Questions with no answers are skipped.
     */
    private class UpdateLikeNumReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isLike = intent.getBooleanExtra("isLike", false);
            int replyId = intent.getIntExtra("replyId", 0);
            int answerNum = intent.getIntExtra("answerNum", -100);
            // A broadcast that arrives before onViewCreated has built the list changes nothing.
            if (mCommentList == null) {
                return;
            }
            for (int i = 0; i < mCommentList.size(); i++) {
                if (replyId == mCommentList.get(i).getId()) {
                    if (mCommentList.get(i).getAnswerList() == null
                            || mCommentList.get(i).getAnswerList().isEmpty()) {
                        continue;
                    }
                    if (answerNum == -100) {
                        int likeNum = mCommentList.get(i).getAnswerList().get(0).getLikenum();
                        if (!isLike) {
                            mCommentList.get(i).getAnswerList().get(0).setLikenum(--likeNum);
                            mCommentList.get(i).getAnswerList().get(0).setHasliked(0);
                        } else {
                            mCommentList.get(i).getAnswerList().get(0).setLikenum(++likeNum);
                            mCommentList.get(i).getAnswerList().get(0).setHasliked(1);
                        }
                        if (mCommentAdapter != null) {
                            mCommentAdapter.updateLike(mCommentList, i);
                        }
                    } else {
                        mCommentList.get(i).getAnswerList().get(0).setReplynum(answerNum);
                        if (mCommentAdapter != null) {
                            mCommentAdapter.updateAnswer(mCommentList, i);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        // Removes the receiver registered in onCreateView.
        getActivity().unregisterReceiver(mUpdateLikeNumReceiver);
        super.onDestroy();
    }

    private CommentListCallback mCommentListCallback;

    /**
     * The host sets this; while it is null, the clicks that need it do nothing.
     */
    public void setCommentListCallback(CommentListCallback callback) {
        this.mCommentListCallback = callback;
    }

    public interface CommentListCallback {
        void onShowCommentDetail(CommentListResult.Data listData);

        void commentShare(String commentId, String title,
                          String answerUser, String answerTxt);
    }
}
