/*
 * Loads one kind of live listing from the server page by page and shows it either as a list with
 * date titles or as cards. onViewCreated sends the first request, and the load-more listener
 * raises the page number and requests again. Each successful page is appended to mLiveList before
 * showList rebuilds the data for the current mode. setCurrMode drops both adapters, so the next
 * showList builds one of the other kind over the same loaded lives. Item clicks open the course
 * screen, the share button opens the share plate, and in type 1 the empty text hands over to the
 * host through LiveListCallback.
 */
package me.meia.meiaedu.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xing.loadmore.DefaultFootItem;
import com.xing.loadmore.RecyclerViewWithFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.activity.CourseDetailActivity;
import me.meia.meiaedu.adapter.LiveImageListAdapter;
import me.meia.meiaedu.adapter.LiveListAdapter;
import me.meia.meiaedu.bean.LiveInfo;
import me.meia.meiaedu.bean.LiveListResult;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.LiveListService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.SharePlateDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 直播列表: type 1 the coming lives under day titles, type 2 the past ones under month titles.
 * Mode 0 shows the titled list, mode 1 the lives as cards.
 */
public class LiveListFragment extends Fragment {
    /**
     * Key under which newInstance stores the type in the arguments and onCreate reads it back.
     */
    private static final String LIVE_TYPE = "live_type";

    /**
     * Either 1 or 2, as in the class comment; it is sent as the request's type and picks the title
     * length in getTitleList. It stays 0 when the fragment has no arguments.
     */
    private int mType;
    /**
     * Picks the adapter that showList builds: 0 the titled list, any other value the cards.
     */
    private int mCurrMode = 0;
    /**
     * Page number sent with the next request; it starts at 1, and each load-more adds one before
     * requesting.
     */
    private int mPageNum = 1;
    /**
     * Total reported with the last non-empty page; showList compares the loaded count with it to
     * decide whether the footer ends or keeps loading.
     */
    private int mTotal;
    /**
     * Every live loaded so far, in server order; the titled list is built from it.
     */
    private List<LiveInfo> mLiveList = new ArrayList<>();
    /**
     * mLiveList with title entries inserted; the list adapter's click indexes point into this
     * list, not into mLiveList.
     */
    private List<LiveInfo> mTitleList = new ArrayList<>();
    private RecyclerViewWithFooter mLiveListView;
    private TextView mEmptyShowTxt;
    private LiveListAdapter mListAdapter;
    private LiveImageListAdapter mImageAdapter;
    private SharePlateDialog mSharePlateDialog;
    /**
     * Host set through setLiveListCallback; it may be null, so the empty text's click checks it
     * first.
     */
    private LiveListCallback mLiveListCallback;

    /**
     * The type travels in the arguments bundle, so onCreate reads it again when the system
     * recreates the fragment.
     */
    public static LiveListFragment newInstance(int type) {
        LiveListFragment fragment = new LiveListFragment();
        Bundle args = new Bundle();
        args.putInt(LIVE_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getInt(LIVE_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_list, container, false);
        mLiveListView = (RecyclerViewWithFooter) view.findViewById(R.id.live_list_recyclerview);
        mEmptyShowTxt = (TextView) view.findViewById(R.id.tv_empty_show);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Built before any request, so the share button and the permission answers below always
        // find a dialog.
        mSharePlateDialog = new SharePlateDialog(getActivity(), this);
        mLiveListView.setHasFixedSize(true);
        mLiveListView.setFootItem(new DefaultFootItem());
        // Reaching the footer asks for the next page; the number goes up before the request, so
        // the pages asked for are 2, 3 and so on.
        mLiveListView.setOnLoadMoreListener(() -> {
            mPageNum++;
            getLiveData();
        });
        if (mType == 1) {
            // No coming live: the empty text leads to the past ones.
            mEmptyShowTxt.setText("暂无直播预告，点击查看回看");
            mEmptyShowTxt.setOnClickListener(v -> {
                if (mLiveListCallback != null) {
                    mLiveListCallback.checkLookBack();
                }
            });
        }
        // First page, using mPageNum's starting value of 1.
        getLiveData();
    }

    /**
     * Puts type, page, a page size of 10, the device id and the source into one map, turns it into
     * JSON and passes it through SecurityUtil.enMove. Retrofit's enqueue runs the request off the
     * main thread and on Android calls back on the main thread, so the callback can touch the
     * views directly.
     */
    private void getLiveData() {
        Map<String, Object> params = new HashMap<>();
        params.put("type", mType);
        params.put("page", mPageNum);
        params.put("size", 10);
        params.put("udid", Constants.sUuid.toString());
        params.put("source", "android");
        String data = SecurityUtil.enMove(GsonUtils.mapToString(params));
        LogUtils.v("getLiveData=" + data);
        ServiceGenerator.createService(LiveListService.class).getResult(data).enqueue(new Callback<LiveListResult>() {
            @Override
            public void onResponse(Call<LiveListResult> call, Response<LiveListResult> response) {
                if (response.isSuccessful()) {
                    LiveListResult result = response.body();
                    // Code 0 means success; any other code shows the server's own message as a
                    // toast.
                    if (result.getCode() == 0) {
                        // A non-empty page is appended and shown. An empty page means there are no
                        // lives at all when nothing was loaded before, and the end of the list
                        // otherwise.
                        if (result.getData() != null && result.getData().size() > 0) {
                            mLiveList.addAll(result.getData());
                            mTotal = result.getTotal();
                            mEmptyShowTxt.setVisibility(View.GONE);
                            showList();
                        } else if (mLiveList.isEmpty()) {
                            mEmptyShowTxt.setVisibility(View.VISIBLE);
                            mLiveListView.setEmpty();
                        } else {
                            mLiveListView.setEnd("没有更多数据了");
                        }
                    } else {
                        DiyToast.makeToast(getActivity(), result.getMsg()).show();
                    }
                } else {
                    // The HTTP call completed without a success status, so the generic network tip
                    // is shown instead of the server message.
                    DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<LiveListResult> call, Throwable t) {
                DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
            }
        });
    }

    /**
     * Shows the loaded lives in the current mode, then the footer's state.
     */
    private void showList() {
        // The titled list is rebuilt from all of mLiveList on each call, because whether a title
        // is added depends on the live before it. The first call creates the adapter, and later
        // calls pass the rebuilt list to addMoreItem.
        if (mCurrMode == 0) {
            mTitleList = getTitleList();
            if (mListAdapter == null) {
                mListAdapter = new LiveListAdapter(getActivity(), mTitleList, mType);
                mListAdapter.setOnItemClickListener(new LiveListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        // Index is a position in mTitleList, which also holds the title entries.
                        openCourse(mTitleList.get(index));
                    }

                    @Override
                    public void onShare(int index) {
                        LiveInfo info = mTitleList.get(index);
                        // The live's name serves as both the title and the text, together with the
                        // course's first image and a course page address built from the course id.
                        mSharePlateDialog.showPlate(info.getName(), info.getName(), info.getCourse().getFirstimg(),
                                "https://courses.example/course/" + info.getCourseid());
                    }
                });
                mLiveListView.setAdapter(mListAdapter);
            } else {
                mListAdapter.addMoreItem(mTitleList);
            }
        } else {
            if (mImageAdapter == null) {
                mImageAdapter = new LiveImageListAdapter(getActivity(), mLiveList);
                // Cards hold no titles, so here the index points straight into mLiveList.
                mImageAdapter.setOnItemClickListener(index -> openCourse(mLiveList.get(index)));
                mLiveListView.setAdapter(mImageAdapter);
            } else {
                mImageAdapter.addMoreItem(mLiveList);
            }
        }
        // Example: a total of 23 with pages of 10. After page 2 there are 20 lives, fewer than 23,
        // so the footer keeps loading; after page 3 there are 23, which ends it.
        if (mLiveList.size() >= mTotal) {
            mLiveListView.setEnd("没有更多数据了");
        } else {
            mLiveListView.setLoading();
        }
    }

    /**
     * The lives with a title entry (courseid -1) before the first live of each day (type 1) or
     * month (type 2).
     */
    private List<LiveInfo> getTitleList() {
        List<LiveInfo> list = new ArrayList<>();
        String lastTitle = "";
        for (LiveInfo info : mLiveList) {
            // Title is the first 10 characters of the start time for type 1 and the first 7 for
            // any other type, so every start time must be at least that long. For a start time
            // shaped yyyy-MM-dd..., this gives yyyy-MM-dd for the day and yyyy-MM for the month.
            String title = info.getStarttime().substring(0, mType == 1 ? 10 : 7);
            // lastTitle starts empty, so the first live always gets a title. Only lives that
            // follow one another are grouped, so the server order has to keep each day or month
            // together.
            if (!title.equals(lastTitle)) {
                LiveInfo titleInfo = new LiveInfo();
                // Course id -1 marks the entry as a title; apart from that, only its start time is
                // set, to the title text.
                titleInfo.setCourseid(-1);
                titleInfo.setStarttime(title);
                list.add(titleInfo);
                lastTitle = title;
            }
            list.add(info);
        }
        return list;
    }

    private void openCourse(LiveInfo info) {
        Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
        // The course id is sent as a string, and the live's own id is sent under pid.
        intent.putExtra("courseId", info.getCourseid() + "");
        intent.putExtra("pid", info.getId());
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both of the first two permissions must be granted; fewer than two results counts as a
        // refusal and shows the toast.
        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            // Only codes 3 and 4 are handed on to the share dialog; other granted codes do
            // nothing.
            if (requestCode == 3 || requestCode == 4) {
                mSharePlateDialog.onRequestPermission(requestCode);
            }
        } else {
            DiyToast.makeToast(getContext(), "取消授权，无法调起QQ/QQ空间分享").show();
        }
    }

    public int getCurrMode() {
        return mCurrMode;
    }

    /**
     * 0 the titled list, 1 the cards.
     */
    public void setCurrMode(int mode) {
        // Before the view exists, or while nothing is loaded, only the mode is stored, and the
        // first showList then uses it.
        mCurrMode = mode;
        if (mLiveListView != null && !mLiveList.isEmpty()) {
            // A new adapter of the other kind replaces the shown one.
            mListAdapter = null;
            mImageAdapter = null;
            showList();
        }
    }

    public void setLiveListCallback(LiveListCallback callback) {
        mLiveListCallback = callback;
    }

    public interface LiveListCallback {
        /**
         * Switches to the past lives.
         */
        void checkLookBack();
    }
}
