/*
 * Shows one course comment, its first answer, and a paged list of replies to that answer, and lets
 * the user like the answer, reply to it or to a reply, share it, or close the page. The comment
 * arrives as a serialized argument from newInstance; onCreate picks the comment and its first
 * answer, onCreateView binds the views, and onViewCreated fills the header and requests page 1.
 * Each request (getReplyData, setLike, submitReply) builds a parameter map, turns it into JSON,
 * passes it through SecurityUtil.enMove and enqueues a Retrofit call whose callback runs later.
 * mCurrNum and mReplyListAdapter are shared between load-more, which advances the page and
 * appends, and a successful reply, which resets both and reloads from page 1. Close and share go
 * to a host-supplied OnReplyDetailCallback, while like and reply-count changes are sent out as
 * broadcast intents.
 */
package me.meia.meiaedu.fragment.courseDetail;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xing.loadmore.RecyclerViewWithFooter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.activity.LoginActivity;
import me.meia.meiaedu.adapter.ReplyListAdapter;
import me.meia.meiaedu.bean.CommentListResult;
import me.meia.meiaedu.bean.ReplyResult;
import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.QuestionReplyService;
import me.meia.meiaedu.common.service.network.retrofitService.ReplyService;
import me.meia.meiaedu.common.service.network.retrofitService.SetLikeService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.FullyLinearLayoutManager;
import me.meia.meiaedu.widget.QuestionDialog;
import me.meia.meiaedu.widget.viewController.ImageLoader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReplyDetailFragment extends Fragment implements View.OnClickListener {

    private CircleImageView mUserImg, mSpeakerImg;
    private ImageView mSpeakerRingImg;
    private TextView mUserNameTxt, mSpeakerName, mUserCommentTxt,
            mUserSendTimeTxt, mSpeakerSendTimeTxt, mSpeakerCommentTxt, mLikeNumTxt, mAnswerNumTxt, mEmptyTxt;
    private LinearLayout mLikeView;

    private RecyclerViewWithFooter mReplyView;
    /**
     * One-based page number sent as "p"; the load-more listener increments it and a successful
     * reply resets it to 1.
     */
    private int mCurrNum = 1;
    /**
     * Stays null until the first non-empty page arrives; while null, the next page creates a new
     * adapter instead of appending.
     */
    private ReplyListAdapter mReplyListAdapter;
    private CommentListResult.Data mCommentData;
    /**
     * First entry of the comment's answer list; its id is the parent for the reply list and for
     * new replies, and it is the target of the header like button.
     */
    private CommentListResult.Data.Answer mAnswer;
    private OnReplyDetailCallback mOnReplyDetailCallback;//监听返回事件
    private QuestionDialog mQuestionDialog;//回答对话框
    private ProgressDialog mProgressDialog;

    private static final String COMMENT_DATA = "comment_data";
    private static final String TAG = "ReplyDetailFragment";

    /**
     * The comment must be Serializable to go into the Bundle, and its answer list needs at least
     * one entry because onCreate reads index 0.
     */
    public static ReplyDetailFragment newInstance(CommentListResult.Data commentData) {
        ReplyDetailFragment fragment = new ReplyDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(COMMENT_DATA, commentData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCommentData = (CommentListResult.Data) getArguments().getSerializable(COMMENT_DATA);
            // Only the first answer is shown and replied to; any further answers in the list are
            // ignored by this page.
            mAnswer = mCommentData.getAnswerList().get(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_reply_detail, container, false);

        rootView.findViewById(R.id.close_page).setOnClickListener(this);
        mUserImg = (CircleImageView) rootView.findViewById(R.id.iv_user_img);
        mSpeakerImg = (CircleImageView) rootView.findViewById(R.id.iv_speaker_img);
        mSpeakerRingImg = (ImageView) rootView.findViewById(R.id.iv_speaker_img_ring);
        mUserNameTxt = (TextView) rootView.findViewById(R.id.tv_user_name);
        mUserSendTimeTxt = (TextView) rootView.findViewById(R.id.tv_user_send_time);
        mUserCommentTxt = (TextView) rootView.findViewById(R.id.tv_user_comment);
        mSpeakerName = (TextView) rootView.findViewById(R.id.tv_item_name);
        mSpeakerSendTimeTxt = (TextView) rootView.findViewById(R.id.tv_speaker_send_time);
        mSpeakerCommentTxt = (TextView) rootView.findViewById(R.id.tv_speaker_comment);

        mLikeNumTxt = (TextView) rootView.findViewById(R.id.tv_like_num);
        mAnswerNumTxt = (TextView) rootView.findViewById(R.id.tv_answer_num);
        mEmptyTxt = (TextView) rootView.findViewById(R.id.tv_empty_show);

        mLikeView = (LinearLayout) rootView.findViewById(R.id.ll_like_view);
        mLikeView.setOnClickListener(this);
        rootView.findViewById(R.id.tv_question).setOnClickListener(this);
        rootView.findViewById(R.id.ll_answer_view).setOnClickListener(this);
        rootView.findViewById(R.id.ll_share_view).setOnClickListener(this);
        // Created once per view; submitReply shows it before its request and both callbacks
        // dismiss it.
        mProgressDialog = ProgressDialogUtils.creteDialog(getActivity());

        // Layout manager, load-more listener and adapter are set in onViewCreated, after this view
        // tree is returned.
        mReplyView = (RecyclerViewWithFooter) rootView.findViewById(R.id.rv_reply_list);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_page:
                if (mOnReplyDetailCallback != null) {
                    mOnReplyDetailCallback.onDismiss();
                }
                break;
            case R.id.tv_question:
                initQuestionDialog("回复");
                break;
            case R.id.ll_like_view:
                // Liking needs a logged-in user; without user info it only opens LoginActivity and
                // leaves the count and selection unchanged.
                if (UserUtils.getUserInfo(getActivity()) == null) {
                    Intent intent = new Intent(getActivity(),
                            LoginActivity.class);
                    startActivity(intent);
                } else {
                    // The current count is parsed back from the displayed text, so that text must
                    // be a plain integer; e.g. "12" while selected becomes "11" and "unlike" is
                    // sent. The view changes before the server answers, and setLike only logs the
                    // outcome.
                    int likeNum = Integer.valueOf(mLikeNumTxt.getText().toString());
                    if (mLikeView.isSelected()) {
                        mLikeView.setSelected(false);
                        mLikeNumTxt.setText("" + (likeNum - 1));
                        setLike(mAnswer.getId(), "unlike");
                    } else {
                        mLikeView.setSelected(true);
                        mLikeNumTxt.setText("" + (likeNum + 1));
                        setLike(mAnswer.getId(), "like");
                    }

                    // Carries the new selected state and the comment id, not the answer id;
                    // getReplyData sends the same action with an "answerNum" extra instead, so
                    // receivers tell the two apart by their extras.
                    Intent intent = new Intent("me.meia.course.UPDATE_LIKE_NUM");
                    intent.putExtra("isLike", mLikeView.isSelected());
                    intent.putExtra("replyId", mCommentData.getId());
                    getActivity().sendBroadcast(intent);
                }
                break;
            case R.id.ll_answer_view:
                // Unlike the tv_question path, this entry point checks login before opening the
                // reply dialog.
                if (UserUtils.getUserInfo(getActivity()) == null) {
                    Intent intent = new Intent(getActivity(),
                            LoginActivity.class);
                    startActivity(intent);
                } else {
                    initQuestionDialog("回复");
                }
                break;
            case R.id.ll_share_view:
                if (mOnReplyDetailCallback != null) {
                    // Shares the comment id as a string with the comment text and the first
                    // answer's author and text.
                    mOnReplyDetailCallback.commentShare(mCommentData.getId() + "",
                            mCommentData.getContent(),
                            mCommentData.getAnswerList().get(0).getUsername(),
                            mCommentData.getAnswerList().get(0).getContent());
                }
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mReplyView.setHasFixedSize(true);
        mReplyView.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        // Reaching the footer asks for the next page; the new page is appended because
        // mReplyListAdapter is already set by then.
        mReplyView.setOnLoadMoreListener(() -> {
            mCurrNum++;
            getReplyData();
        });

        //请求答复数据
        getReplyData();

        ImageLoader.loadUserImg(getActivity(), mCommentData.getUserhead(), mUserImg);
        mUserNameTxt.setText(mCommentData.getUsername());
        mUserSendTimeTxt.setText(mCommentData.getAddtime());
        mUserCommentTxt.setText(mCommentData.getContent());

        // The answer's type picks the decoration: type 2 shows the speaker ring with a yellow
        // name, type 3 a second ring with a green name, and any other value hides the ring and
        // uses blue.
        ImageLoader.loadUserImg(getActivity(), mAnswer.getUserhead(), mSpeakerImg);
        if (mAnswer.getType() == 2) {
            mSpeakerRingImg.setVisibility(View.VISIBLE);
            mSpeakerRingImg.setImageResource(R.drawable.icon_ring_speaker);
            mSpeakerName.setTextColor(getActivity().getResources().getColor(R.color.yellow_ff));
        } else if (mAnswer.getType() == 3) {
            mSpeakerRingImg.setVisibility(View.VISIBLE);
            mSpeakerRingImg.setImageResource(R.drawable.icon_ring_xmzs);
            mSpeakerName.setTextColor(getActivity().getResources().getColor(R.color.green_k));
        } else {
            mSpeakerRingImg.setVisibility(View.GONE);
            mSpeakerName.setTextColor(getActivity().getResources().getColor(R.color.blue_j));
        }
        mSpeakerName.setText(mAnswer.getUsername());
        mSpeakerSendTimeTxt.setText(mAnswer.getAddtime());
        mSpeakerCommentTxt.setText(mAnswer.getContent());

        mLikeNumTxt.setText(mAnswer.getLikenum() + "");
        // getReplyData's response handler parses this text as the old total, so it must hold a
        // number; since the callback runs on the main thread after this method returns, setting it
        // after the request is started is enough.
        mAnswerNumTxt.setText(mAnswer.getReplynum() + "");
        // Only the value 1 counts as already liked; every other value leaves the button
        // unselected.
        if (1 == mAnswer.getHasliked()) {
            mLikeView.setSelected(true);
        } else {
            mLikeView.setSelected(false);
        }
    }

    /**
     * 设置点赞
     *
     * @param qid  对应点赞
     * @param type like或unlike
     */
    private void setLike(int qid, String type) {
        // Used both for the header answer and, through OnReplyItemClick, for reply items; the
        // server reply is only logged and never changes the views.
        Map<String, Object> params = new HashMap<>();
        params.put("questionid", qid);
        params.put("type", type);
        params.put("userid", UserUtils.getUserId(getActivity()));
        // Every request here adds the device id from Constants.sUuid and the fixed source
        // "android".
        params.put("udid", Constants.sUuid.toString());
        params.put("source", "android");

        String json = GsonUtils.mapToString(params);
        // The JSON is transformed by SecurityUtil.enMove and sent as the single data argument;
        // submitReply and getReplyData follow the same pattern.
        String data = SecurityUtil.enMove(json);
        LogUtils.v("setLike=" + data);

        SetLikeService service =
                ServiceGenerator.createService(SetLikeService.class);
        Call<ResultData> call = service.getResult(data);
        call.enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                if (response.isSuccessful()) {
                    ResultData result = response.body();
                    // A code of 0 means success; any other code carries a message in getMsg.
                    if (result.getCode() == 0) {
                        LogUtils.v("setLike-success");
                    } else {
                        LogUtils.v("setLike-error=" + result.getMsg());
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
     * 回复
     */
    private void initQuestionDialog(String hint) {
        // Each call builds a new dialog and stores it, so submitReply's success path dismisses the
        // most recently opened one. Passing -1 twice means no @ target and the answer itself as
        // parent.
        mQuestionDialog = new QuestionDialog(getActivity(), R.style.Dialog, hint);
        mQuestionDialog.setSendListener((content) -> {
            submitReply(content, -1, -1);
        });
        mQuestionDialog.show();
    }

    /**
     * 回复
     *
     * @param atId     当前回复的人
     * @param pid      父答复
     */
    private void initQuestionDialog(int atId, int pid, String hint) {
        // Used for replying to a reply item: atId is that reply's id and pid its parent id, both
        // passed through to submitReply.
        mQuestionDialog = new QuestionDialog(getActivity(), R.style.Dialog, hint);
        mQuestionDialog.setSendListener(content -> {
            submitReply(content, atId, pid);
        });
        mQuestionDialog.show();
    }

    /**
     * 提交回复
     */
    private void submitReply(String content, int atId, int pid) {
        // Empty text is ignored with no message, and the dialog stays open.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // -1 is the sentinel for no @ target, in which case "atid" is left out of the request.
        if (atId != -1) {
            params.put("atid", atId);
        }
        params.put("courseid", mAnswer.getCourseid());
        params.put("content", content);
        // A pid of -1 makes the answer the parent; e.g. the header reply sends pid =
        // mAnswer.getId(), while a reply item passes on its own pid.
        if (pid == -1) {
            params.put("pid", mAnswer.getId());
        } else {
            params.put("pid", pid);
        }
        params.put("userid", UserUtils.getUserId(getActivity()));
        params.put("udid", Constants.sUuid.toString());
        params.put("source", "android");
        String json = GsonUtils.mapToString(params);
        String data = SecurityUtil.enMove(json);
        LogUtils.v("data=" + data);

        QuestionReplyService service =
                ServiceGenerator.createService(QuestionReplyService.class);
        Call<ResultData> call = service.getResult(data);
        // Shown before enqueueing; both onResponse and onFailure dismiss it, so it never stays up
        // after the call finishes.
        mProgressDialog.show();
        call.enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    ResultData result = response.body();
                    if (result.getCode() == 0) {
                        // Success closes the input dialog and shows the server's message, then
                        // reloads the reply list from scratch.
                        mQuestionDialog.dismiss();
                        Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
                        //刷新回复列表
                        mReplyView.removeAllViews();
                        // Dropping the adapter makes the page-1 response create a new one with
                        // setAdapter, so already loaded replies are not appended a second time.
                        mReplyListAdapter = null;
                        mCurrNum = 1;
                        getReplyData();
                    } else {
                        DiyToast.makeToast(getActivity(), result.getMsg()).show();
                    }
                } else {
                    DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<ResultData> call, Throwable t) {
                mProgressDialog.dismiss();
                DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
            }
        });
    }

    /**
     * 获取答复数据
     */
    private void getReplyData() {
        // Requests page mCurrNum of the replies whose parent is mAnswer; the response either
        // starts the list, appends to it, or shows the empty label.
        Map<String, Object> params = new HashMap<>();
        params.put("courseid", mAnswer.getCourseid());
        params.put("userid", UserUtils.getUserId(getActivity()));
        params.put("pid", mAnswer.getId());
        params.put("p", mCurrNum);
        params.put("udid", Constants.sUuid.toString());
        params.put("source", "android");
        String json = GsonUtils.mapToString(params);
        String data = SecurityUtil.enMove(json);
        LogUtils.v("getReplyData=" + data);
        ReplyService service =
                ServiceGenerator.createService(ReplyService.class);
        Call<ReplyResult> call = service.getResult(data);
        call.enqueue(new Callback<ReplyResult>() {
            @Override
            public void onResponse(Call<ReplyResult> call, Response<ReplyResult> response) {
                if (getActivity() == null) return; // the page was closed
                if (response.isSuccessful()) {
                    ReplyResult result = response.body();
                    if (result.getCode() == 0) {
                        if (result.getData() != null
                                && result.getData().size() > 0) {
                            // The server total is compared with the displayed count; e.g. shown
                            // "3" and total 4 sets "4" and broadcasts answerNum 4 with the comment
                            // id, while an equal total sends nothing.
                            int oldTotal = Integer.valueOf(mAnswerNumTxt.getText().toString().trim());
                            if (result.getTotal() != oldTotal) {
                                mAnswerNumTxt.setText("" + result.getTotal());
                                //通知课程列表回复数目变化
                                Intent intent = new Intent("me.meia.course.UPDATE_LIKE_NUM");
                                intent.putExtra("replyId", mCommentData.getId());
                                intent.putExtra("answerNum", result.getTotal());
                                getActivity().sendBroadcast(intent);
                            }
                            mEmptyTxt.setVisibility(View.GONE);
                            // The first non-empty page creates the adapter; later pages go through
                            // addMoreItem.
                            if (mReplyListAdapter == null) {
                                mReplyListAdapter = new ReplyListAdapter(getActivity(), result.getData());
                                mReplyView.setAdapter(mReplyListAdapter);
                            } else {
                                mReplyListAdapter.addMoreItem(result.getData());
                            }

                            /**
                             * 点击事件:点赞，回复
                             */
                            mReplyListAdapter.setOnItemClickListener(new OnReplyItemClick());

                            // Paging ends when the adapter holds as many items as the server
                            // total; e.g. 25 loaded of a total of 25 shows the end text, otherwise
                            // the loading footer stays so load-more fetches the next page.
                            if (mReplyListAdapter.getItemCount() == result.getTotal()) {
                                mReplyView.setEnd("无更多回复");
                            } else {
                                mReplyView.setLoading();
                            }
                        } else {
                            // An empty page shows the empty label and leaves the footer and
                            // mCurrNum as they are.
                            mEmptyTxt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        DiyToast.makeToast(getActivity(), result.getMsg()).show();
                    }
                } else {
                    DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<ReplyResult> call, Throwable t) {
                // Same detach guard as onResponse: without an activity there is no context for the
                // toast.
                if (getActivity() == null) return;
                DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
            }
        });
    }

    /**
     * Connects adapter clicks to this page: tapping a reply opens the reply dialog aimed at it,
     * and its like button goes straight to setLike with no login check or broadcast here.
     */
    private class OnReplyItemClick implements ReplyListAdapter.OnItemClickListener {

        @Override
        public void onItemClick(ReplyResult.Data replayData) {
            // The tapped reply's id becomes atId and its pid becomes the parent, with the hint
            // "回复@" plus the author's name.
            initQuestionDialog(replayData.getId(), replayData.getPid(), "回复@" + replayData.getUsername());
        }

        @Override
        public void onLikeClick(int id, String type) {
            setLike(id, type);
        }
    }

    /**
     * Must be set by the host for close and share to do anything; with a null callback those
     * clicks are ignored.
     */
    public void setOnReplyDetailCallback(OnReplyDetailCallback onReplyDetailCallback) {
        mOnReplyDetailCallback = onReplyDetailCallback;
    }

    interface OnReplyDetailCallback {
        public void onDismiss();

        /**
         * qId is the comment id as a string; speaker and aContent come from the first answer.
         */
        public void commentShare(String qId, String qContent, String speaker, String aContent);
    }
}
