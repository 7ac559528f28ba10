/*
 * Shows one kind of user notice (questions, replies, likes or system notices) as a paged list and
 * lets the user act on each item. The notice type comes from the fragment arguments. It picks the
 * adapter, the empty and end texts, the action sheet items and the reply endpoint. getMessageList
 * fetches one page into the shared mMessageList, and initMessageList binds or extends the adapter;
 * deleteMessage and submitReply send an encoded parameter map and edit mMessageList in place on
 * success, while readTag only sends one. The first fetch waits until the view exists and the
 * fragment is visible, and is not repeated for that view after a success.
 */
package me.meia.meiaedu.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.xing.iosdialog.ActionSheetDialog;
import com.xing.loadmore.RecyclerViewWithFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.activity.CourseDetailActivity;
import me.meia.meiaedu.activity.SpeakerTeamDetailActivity;
import me.meia.meiaedu.activity.WebActivity;
import me.meia.meiaedu.adapter.MessageLikeAdapter;
import me.meia.meiaedu.adapter.MessageQuestionAdapter;
import me.meia.meiaedu.adapter.MessageReplyAdapter;
import me.meia.meiaedu.adapter.MessageSystemAdapter;
import me.meia.meiaedu.bean.MessageListResult;
import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.MessageDeleteService;
import me.meia.meiaedu.common.service.network.retrofitService.MessageListService;
import me.meia.meiaedu.common.service.network.retrofitService.MessageReadService;
import me.meia.meiaedu.common.service.network.retrofitService.MessageReplyService;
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

/**
 * Use the {@link MessageListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MessageListFragment extends BaseFragment {

    private static final String TAG = MessageListFragment.class.getSimpleName();
    /**
     * Argument key under which newInstance stores the notice type and onCreate reads it back.
     */
    private static final String NOTICE_MESSAGE_TYPE = "notice_message_type";
    /**
     * The four notice type values; mNoticeType is compared against them with equals to choose
     * adapters, texts, sheet items and the reply endpoint, and is also sent as the "type" request
     * parameter.
     */
    public static final String QUESTION = "question";
    public static final String REPLY = "reply";
    public static final String LIKE = "like";
    public static final String SYSTEM = "system";

    private String mNoticeType;
    private RecyclerViewWithFooter mMessageListView;
    private MessageQuestionAdapter mQuestionAdapter;
    private MessageReplyAdapter mReplyAdapter;
    private MessageLikeAdapter mLikeAdapter;
    private MessageSystemAdapter mSystemAdapter;
    /**
     * Single list behind whichever adapter is set; pages are appended to it, deletes remove from
     * it, and click handlers index it by adapter position, so its order must stay in step with the
     * adapter.
     */
    private List<MessageListResult.Data> mMessageList;

    /**
     * Page number sent with each list request; starts at 1 and is raised by one before each
     * load-more fetch.
     */
    private int mCurrPage = 1;
    private TextView mEmptyTxt;
    private ProgressBar mProgressBar;
    private QuestionDialog mQuestionDialog;
    private ProgressDialog mProgressDialog;
    /**
     * Count of items removed locally (deletes and answered questions), added to the list size when
     * comparing with the server total so removed items still count as loaded.
     */
    private int mDeleteSize = 0;

    /**
     * isPrepared becomes true once the views are bound; mHasLoadedOnce becomes true after the
     * first successful list response; with the inherited isVisible flag they gate lazyLoad.
     */
    private boolean isPrepared;
    private boolean mHasLoadedOnce;

    public MessageListFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the notice type, meant to be one of QUESTION, REPLY, LIKE or SYSTEM, in the arguments
     * so it comes back with the fragment.
     */
    public static MessageListFragment newInstance(String noticeType) {
        MessageListFragment fragment = new MessageListFragment();
        Bundle args = new Bundle();
        args.putString(NOTICE_MESSAGE_TYPE, noticeType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the type saved by newInstance; with no arguments the field is left unset.
        if (getArguments() != null) {
            mNoticeType = getArguments().getString(NOTICE_MESSAGE_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_message_list, container,
                false);

        mMessageListView = (RecyclerViewWithFooter) v.findViewById(R.id.message_recyclerview);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        mEmptyTxt = (TextView) v.findViewById(R.id.tv_empty_show);

        // Shared progress dialog, shown while a delete or reply request runs and dismissed in
        // their callbacks.
        mProgressDialog = ProgressDialogUtils.creteDialog(getActivity());

        mMessageList = new ArrayList<>();
        // a view made again loads its list again, from the first page, into new adapters
        mHasLoadedOnce = false;
        mCurrPage = 1;
        mDeleteSize = 0;
        mQuestionAdapter = null;
        mReplyAdapter = null;
        mLikeAdapter = null;
        mSystemAdapter = null;
        mMessageListView.setHasFixedSize(true);
        mMessageListView.setVerticalLinearLayout();
        // Load-more advances the page first, so the request asks for the next page and its items
        // are appended to mMessageList.
        mMessageListView.setOnLoadMoreListener(() -> {
            mCurrPage++;
            // load more data
            getMessageList();
        });

        // Set only after the views above are bound, since lazyLoad's fetch touches the progress
        // bar, list view and empty text.
        isPrepared = true;

        // Covers a fragment that is already visible when its view is created; if it is not visible
        // yet, lazyLoad returns without fetching.
        lazyLoad();

        return v;
    }

    @Override
    protected void lazyLoad() {
        // Fetches only when the views exist, the fragment is visible and no page has loaded
        // successfully for this view; load-more calls getMessageList directly and skips this
        // check.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        } else {
            getMessageList();
        }
    }

    private void getMessageList() {
        // The parameters are serialized to JSON by GsonUtils.mapToString, passed through
        // SecurityUtil.enMove and sent as one string.
        Map<String, Object> params = new HashMap<>();
        params.put("userid", UserUtils.getUserId(getActivity()));
        params.put("udid", Constants.sUuid.toString());
        params.put("page", mCurrPage);
        params.put("type", mNoticeType);
        params.put("source", "android");

        String encrString = SecurityUtil.enMove(GsonUtils.mapToString(params));
        LogUtils.v("getMessageList=" + encrString);

        MessageListService messageListService = ServiceGenerator.createService(MessageListService.class);
        // The spinner covers the request and is hidden again in both onResponse and onFailure.
        mProgressBar.setVisibility(View.VISIBLE);
        // enqueue runs the call in the background and Retrofit delivers the callbacks on Android's
        // main thread, so the views can be touched directly inside them.
        messageListService.getResult(encrString).enqueue(new Callback<MessageListResult>() {
            @Override
            public void onResponse(Call<MessageListResult> call, Response<MessageListResult> response) {
                mProgressBar.setVisibility(View.GONE);
                // An HTTP error status is only logged; nothing is shown to the user.
                if (response.isSuccessful()) {
                    MessageListResult dataResult = response.body();
                    // A code of 0 marks success; any other code shows the server's message as a
                    // toast and leaves the list as it is.
                    if (dataResult.getCode() == 0) {
                        // 成功获取消息列表
                        mHasLoadedOnce = true;

                        // There are three outcomes. A non-empty page is appended and bound. An
                        // empty result with nothing loaded shows the type's empty text. An empty
                        // page after earlier pages ends the list with a footer for the type.
                        if (dataResult.getData().size() > 0) {
                            mEmptyTxt.setVisibility(View.GONE);
                            mMessageList.addAll(dataResult.getData());
                            // total is the server's count of all messages of this type, used to
                            // decide whether more pages remain.
                            initMessageList(dataResult.getTotal());
                        } else if (mMessageList.size() <= 0) {
                            mMessageListView.setEmpty();
                            if (mNoticeType.equals(QUESTION)) {
                                mEmptyTxt.setText("暂无提问");
                            } else if (mNoticeType.equals(REPLY)) {
                                mEmptyTxt.setText("暂无回复");
                            } else if (mNoticeType.equals(LIKE)) {
                                mEmptyTxt.setText("暂无点赞");
                            } else if (mNoticeType.equals(SYSTEM)) {
                                mEmptyTxt.setText("暂无通知");
                            }
                            mEmptyTxt.setVisibility(View.VISIBLE);
                        } else {
                            if (mNoticeType.equals(QUESTION)) {
                                mMessageListView.setEnd("没有更多提问");
                            } else if (mNoticeType.equals(REPLY)) {
                                mMessageListView.setEnd("没有更多回复");
                            } else if (mNoticeType.equals(LIKE)) {
                                mMessageListView.setEnd("没有更多点赞");
                            } else if (mNoticeType.equals(SYSTEM)) {
                                mMessageListView.setEnd("没有更多通知");
                            }
                        }
                    } else {
                        // 服务器返回错误
                        DiyToast.makeToast(getActivity(), dataResult.getMsg()).show();
                    }
                } else {
                    // error
                    LogUtils.v("get message list error,error code=" + response.code());
                }
            }

            @Override
            public void onFailure(Call<MessageListResult> call, Throwable t) {
                // error
                mProgressBar.setVisibility(View.GONE);
                LogUtils.v("get message list error,error=" + t.getMessage());

            }
        });
    }

    /**
     * Binds the adapter for the current type on the first non-empty page, or tells the existing
     * adapter about the grown list on later pages, then sets the click handler and the footer
     * state. The handler is set again on each call, and each click opens a sheet whose actions
     * read mMessageList at the clicked position.
     */
    private void initMessageList(int total) {
        if (mNoticeType.equals(QUESTION)) {
            // The adapter is created over mMessageList itself, so later addMoreItem calls pass
            // that same list after the new page was appended.
            if (mQuestionAdapter == null) {
                mQuestionAdapter = new MessageQuestionAdapter(getActivity(), mMessageList);
                mMessageListView.setAdapter(mQuestionAdapter);
            } else {
                mQuestionAdapter.addMoreItem(mMessageList);
            }
            // Question sheet: reply to the question, open its course, or delete it; the sheet
            // cannot be closed by cancel or an outside touch.
            mQuestionAdapter.setOnItemClickListener((position -> new ActionSheetDialog(getActivity()).builder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .addSheetItem("回复", ActionSheetDialog.SheetItemColor.Blue,
                            (which) -> {
                                // The dialog title is the plain reply label; course id, object id
                                // and message id go with the reply, and position lets a successful
                                // answer remove the item.
                                initQuestionDialog("回复",
                                        mMessageList.get(position).getCourseid(),
                                        mMessageList.get(position).getObjid(),
                                        mMessageList.get(position).getId(),
                                        position);
                            })
                    .addSheetItem("查看课程", ActionSheetDialog.SheetItemColor.Blue,
                            (which) -> {
                                Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                                // The course id travels as a string extra, built by joining it to
                                // an empty string.
                                intent.putExtra("courseId", "" + mMessageList.get(position).getCourseid());
                                startActivity(intent);
                            })
                    .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Red,
                            (which) -> {
                                deleteMessage(mMessageList.get(position).getId(), position);
                            })
                    .show()));
        } else if (mNoticeType.equals(REPLY)) {
            if (mReplyAdapter == null) {
                mReplyAdapter = new MessageReplyAdapter(getActivity(), mMessageList);
                mMessageListView.setAdapter(mReplyAdapter);
            } else {
                mReplyAdapter.addMoreItem(mMessageList);
            }

            // Reply sheet offers the same actions as the question sheet, but the dialog title
            // names the user taken from the message's json part.
            mReplyAdapter.setOnItemClickListener((position -> new ActionSheetDialog(getActivity()).builder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .addSheetItem("回复Ta", ActionSheetDialog.SheetItemColor.Blue,
                            (which) -> {
                                initQuestionDialog("回复@" + mMessageList.get(position).getJson().getUsername(),
                                        mMessageList.get(position).getCourseid(),
                                        mMessageList.get(position).getObjid(),
                                        mMessageList.get(position).getId(),
                                        position);
                            })
                    .addSheetItem("查看课程", ActionSheetDialog.SheetItemColor.Blue,
                            (which) -> {
                                Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                                intent.putExtra("courseId", "" + mMessageList.get(position).getCourseid());
                                startActivity(intent);
                            })
                    .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Red,
                            (which) -> {
                                deleteMessage(mMessageList.get(position).getId(), position);
                            })
                    .show()));
        } else if (mNoticeType.equals(LIKE)) {
            if (mLikeAdapter == null) {
                mLikeAdapter = new MessageLikeAdapter(getActivity(), mMessageList);
                mMessageListView.setAdapter(mLikeAdapter);
            } else {
                mLikeAdapter.addMoreItem(mMessageList);
            }
            // Likes can only be viewed or deleted; there is no reply action.
            mLikeAdapter.setOnItemClickListener((position -> new ActionSheetDialog(getActivity()).builder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .addSheetItem("查看课程", ActionSheetDialog.SheetItemColor.Blue,
                            (which) -> {
                                Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                                intent.putExtra("courseId", "" + mMessageList.get(position).getCourseid());
                                startActivity(intent);
                            })
                    .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Red,
                            (which) -> {
                                deleteMessage(mMessageList.get(position).getId(), position);
                            })
                    .show()));
        } else if (mNoticeType.equals(SYSTEM)) {
            if (mSystemAdapter == null) {
                mSystemAdapter = new MessageSystemAdapter(getActivity(), mMessageList);
                mMessageListView.setAdapter(mSystemAdapter);
            } else {
                mSystemAdapter.addMoreItem(mMessageList);
            }
            // System notices have no sheet: a click marks the notice read, then opens a target
            // chosen from its json part.
            mSystemAdapter.setOnItemClickListener((position -> {
                        // readTag runs asynchronously and only logs its result, so the navigation
                        // below goes ahead whether or not marking read succeeds.
                        readTag(mMessageList.get(position).getId());

                        MessageListResult.Data.Json dataJson = mMessageList.get(position).getJson();

                        // objtype "course" opens the course page with objid as courseId; "team"
                        // opens the speaker team page with type "type_team"; other values open
                        // neither.
                        if ("course".equals(dataJson.getObjtype())) {
                            Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                            intent.putExtra("courseId", "" + dataJson.getObjid());
                            startActivity(intent);
                        } else if ("team".equals(dataJson.getObjtype())) {
                            Intent intent = new Intent(getActivity(), SpeakerTeamDetailActivity.class);
                            intent.putExtra("type", "type_team");
                            intent.putExtra("id", dataJson.getObjid());
                            startActivity(intent);
                        }

                        // A web page opens only when there is a url and no objtype, so a notice
                        // with a course objtype and a url opens just the course page.
                        if (!TextUtils.isEmpty(dataJson.getUrl()) && TextUtils.isEmpty(dataJson.getObjtype())) {
                            Intent intent2 = new Intent(getActivity(),WebActivity.class);
                            intent2.putExtra("web_load_url",dataJson.getUrl());
                            startActivity(intent2);
                        }

            }));
        }

        // Example: total 25, 20 loaded and 2 deleted gives 18 + 2 = 20, so the footer keeps
        // loading; after the next 5 arrive, 23 + 2 = 25 and the end footer shows.
        if (mMessageList.size() + mDeleteSize == total) {
            mMessageListView.setEnd("没有更多数据了");
        } else {
            mMessageListView.setLoading();
        }
    }

    /**
     * Tells the server that system notice id was read; it sends only the notice id, device uuid
     * and source, and changes nothing on screen.
     */
    private void readTag(int id) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("udid", Constants.sUuid.toString());
        params.put("source", "android");

        String encrString = SecurityUtil.enMove(GsonUtils.mapToString(params));
        LogUtils.v("readTag=" + encrString);

        MessageReadService messageReadService = ServiceGenerator.createService(MessageReadService.class);
        messageReadService.getResult(encrString).enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                if (response.isSuccessful()) {
                    ResultData dataResult = response.body();
                    if (dataResult.getCode() == 0) {
                        LogUtils.v("set read tag success");
                    } else {
                        LogUtils.v("set read tag error,error=" + dataResult.getMsg());
                    }
                } else {
                    // error
                    LogUtils.v("set read tag error,error code=" + response.code());
                }
            }

            @Override
            public void onFailure(Call<ResultData> call, Throwable t) {
                // error
                LogUtils.v("set read tag error,error=" + t.getMessage());
            }
        });
    }

    /**
     * Deletes message id on the server and, on success, removes the item at position from the list
     * and the adapter; the progress dialog stays up until the callback dismisses it.
     */
    private void deleteMessage(int id, int position) {
        Map<String, Object> params = new HashMap<>();
        params.put("userid", UserUtils.getUserId(getActivity()));
        params.put("id", id);
        params.put("udid", Constants.sUuid.toString());
        params.put("source", "android");

        String encrString = SecurityUtil.enMove(GsonUtils.mapToString(params));
        LogUtils.v("deleteMessage=" + encrString);

        MessageDeleteService messageDeleteService = ServiceGenerator.createService(MessageDeleteService.class);
        mProgressDialog.show();
        messageDeleteService.getResult(encrString).enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    ResultData dataResult = response.body();
                    if (dataResult.getCode() == 0) {
                        // 删除成功，刷新消息列表
                        DiyToast.makeSuccessToast(getActivity(), "删除成功").show();

                        // Counted here so that loaded plus removed items still match the server's
                        // total in initMessageList.
                        mDeleteSize++;

                        if (mNoticeType.equals(QUESTION)) {
                            // The list is shortened first, and the shortened list is handed to
                            // deleteItem with the old position. Only the question, reply and like
                            // types are handled, the three whose sheets offer delete.
                            mMessageList.remove(position);
                            mQuestionAdapter.deleteItem(mMessageList, position);

                            // When the last item goes, the empty text for this type replaces the
                            // list.
                            if (mMessageList.size() < 1) {
                                mMessageListView.setEmpty();
                                mEmptyTxt.setText("暂无提问");
                                mEmptyTxt.setVisibility(View.VISIBLE);
                            }
                        } else if (mNoticeType.equals(REPLY)) {
                            mMessageList.remove(position);
                            mReplyAdapter.deleteItem(mMessageList, position);

                            if (mMessageList.size() < 1) {
                                mMessageListView.setEmpty();
                                mEmptyTxt.setText("暂无回复");
                                mEmptyTxt.setVisibility(View.VISIBLE);
                            }
                        } else if (mNoticeType.equals(LIKE)) {
                            mMessageList.remove(position);
                            mLikeAdapter.deleteItem(mMessageList, position);

                            if (mMessageList.size() < 1) {
                                mMessageListView.setEmpty();
                                mEmptyTxt.setText("暂无点赞");
                                mEmptyTxt.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // error
                        DiyToast.makeToast(getActivity(), dataResult.getMsg()).show();
                    }
                } else {
                    // error
                    DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<ResultData> call, Throwable t) {
                // error
                mProgressDialog.dismiss();
                // A transport failure shows the same network error toast as an HTTP error status.
                DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
            }
        });
    }

    /**
     * Opens a fresh reply dialog each time and keeps it in mQuestionDialog so submitReply's
     * success callback can dismiss it; the ids and position are captured for the send action.
     */
    private void initQuestionDialog(String title, int courseId, int objId, int messageId, int position) {
        mQuestionDialog = new QuestionDialog(getActivity(), R.style.Dialog, title);
        mQuestionDialog.setSendListener((replyTxt) -> {
            submitReply(replyTxt, courseId, objId, messageId, position);
        });
        mQuestionDialog.show();
    }

    private void submitReply(String content, int courseId, int pId, int noticeId, int position) {
        // Empty text sends nothing, and the dialog stays open.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("content", content);
        params.put("courseid", courseId);
        // pid carries the message's object id and noticeid carries the message id itself.
        params.put("pid", pId);
        params.put("noticeid", noticeId);
        params.put("userid", UserUtils.getUserId(getActivity()));
        params.put("udid", Constants.sUuid.toString());
        params.put("source", "android");

        String encrString = SecurityUtil.enMove(GsonUtils.mapToString(params));
        LogUtils.v("submitReply=" + encrString);

        Call<ResultData> call = null;
        // Questions are answered through answer and replies through reply on the same service;
        // only those two types offer a reply action.
        if (mNoticeType.equals(QUESTION)) {
            call = ServiceGenerator.createService(MessageReplyService.class).answer(encrString);
        } else if (mNoticeType.equals(REPLY)) {
            call = ServiceGenerator.createService(MessageReplyService.class).reply(encrString);
        }

        mProgressDialog.show();
        if (call != null) {
            call.enqueue(new Callback<ResultData>() {
                @Override
                public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                    mProgressDialog.dismiss();
                    if (response.isSuccessful()) {
                        ResultData dataResult = response.body();
                        if (dataResult.getCode() == 0) {
                            // 回复提问、回复评论成功
                            // 1. dismiss回复框
                            // 2. 回复的是提问时，把该提问的message从list中删除
                            mQuestionDialog.dismiss();
                            // Only an answered question leaves the list, counted in mDeleteSize
                            // like a delete; a replied comment stays in place.
                            if (QUESTION.equals(mNoticeType)) {
                                mDeleteSize++;
                                mMessageList.remove(position);
                                mQuestionAdapter.deleteItem(mMessageList, position);
                                if (mMessageList.size() < 1) {
                                    mMessageListView.setEmpty();
                                    mEmptyTxt.setText("暂无提问");
                                    mEmptyTxt.setVisibility(View.VISIBLE);
                                }
                            }
                            // On success the server's own message is shown, with a plain Toast
                            // instead of DiyToast.
                            Toast.makeText(getActivity(), dataResult.getMsg(), Toast.LENGTH_SHORT).show();
                        } else {
                            // error
                            DiyToast.makeToast(getActivity(), dataResult.getMsg()).show();
                        }
                    } else {
                        // error
                        DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
                    }
                }

                @Override
                public void onFailure(Call<ResultData> call, Throwable t) {
                    // error
                    mProgressDialog.dismiss();
                    LogUtils.v("submit reply error,error=" + t.getMessage());
                    DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
                }
            });
        }
    }

}
