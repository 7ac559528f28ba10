/*
 * Shows a paged, pull-to-refresh list of video courses fetched from a remote course-list service
 * and filtered by category, sort order and cost. In onViewCreated, load-more is wired to advance
 * the page counter, and an automatic refresh starts the first page-1 load. Each request builds a
 * parameter map and enqueues a Retrofit call. The callback appends results to the shared
 * mVideoList, then creates or extends the adapter and updates the footer. The filter setters store
 * a value and reload from page 1 once the views exist.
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

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.activity.CourseDetailActivity;
import me.meia.meiaedu.adapter.VideoListAdapter;
import me.meia.meiaedu.bean.CourseInfo;
import me.meia.meiaedu.bean.CourseListResult;
import me.meia.meiaedu.common.CommonRequest;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.CourseListService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.SharePlateDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoListFragment extends Fragment {
    public VideoListFragment() {
    }

    // 按时间排序
    public static final int PAGE_TYPE_NEW = 1;
    // 按热度排序
    public static final int PAGE_TYPE_HOT = 2;
    // 免费
    public static final int COST_TYPE_FREE = 1;
    // 收费
    public static final int COST_TYPE_TOLL = 2;
    private VideoListAdapter mVideoListAdapter;
    /**
     * 1-based page index sent as "page"; load-more increments it, while refresh and reload set it
     * back to 1.
     */
    private int mPageNum = 1;
    /**
     * Sort order sent as "flag", either PAGE_TYPE_NEW or PAGE_TYPE_HOT.
     */
    private int mFlag = PAGE_TYPE_NEW;
    /**
     * Accumulates every page loaded since the last reset; the adapter is built from it and item
     * callbacks index into it by position.
     */
    private List<CourseInfo> mVideoList;
    private RecyclerViewWithFooter mVideoListView;
    private TextView mEmptyShowTxt;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Category id sent as "cid" on every request; stays 0 unless onUpdateCid changes it.
     */
    private int mCid = 0;
    /**
     * Value 1 adds "free"=1 to the request, value 2 adds "bestseller"=1, and 0 adds neither key.
     */
    private int mToll = 0;//0所有、1免费、2收费
    /**
     * Null until onViewCreated, which is why the permission handler checks it before forwarding.
     */
    private SharePlateDialog mSharePlateDialog;

    public static VideoListFragment newInstance() {
        return new VideoListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_course_list, container, false);
        mEmptyShowTxt = rootView.findViewById(R.id.tv_empty_show);
        mVideoListView = rootView.findViewById(R.id.course_list_recyclerview);
        mPtrFrame = rootView.findViewById(R.id.pfl_pull_refresh);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mSharePlateDialog = new SharePlateDialog(getActivity(), this);
        mVideoList = new ArrayList<>();
        mVideoListView.setHasFixedSize(true);
        mVideoListView.setFootItem(new DefaultFootItem());
        // Load-more advances the page first, so the request fetches the next page and its results
        // are appended rather than replacing the list.
        mVideoListView.setOnLoadMoreListener(() -> {
            mPageNum++;
            initPageData();
        });
        pullRefresh();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both of the first two permissions must be granted; fewer than two results, such as an
        // empty array, counts as refused and shows the toast whatever the request code.
        if (grantResults.length < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
            DiyToast.makeToast(getContext(), "取消授权，无法调起" + "QQ/QQ空间分享").show();
            return;
        }
        // Codes 3 and 4 are passed unchanged to the share dialog; any other code is ignored.
        switch (requestCode) {
            case 3:
                if (mSharePlateDialog != null)
                    mSharePlateDialog.onRequestPermission(3);
                break;
            case 4:
                if (mSharePlateDialog != null)
                    mSharePlateDialog.onRequestPermission(4);
                break;
        }
    }

    private void pullRefresh() {
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts when the RecyclerView itself is scrolled to its top, not the
                // content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mVideoListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Dropping the adapter makes the next successful response build a fresh one over
                // the cleared list.
                mPageNum = 1;
                mVideoList.clear();
                mVideoListAdapter = null;
                initPageData();
            }
        });
        // autoRefresh fires onRefreshBegin, which performs the first page-1 load.
        mPtrFrame.autoRefresh();
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
    }

    private void initPageData() {
        Map maps = new HashMap();
        maps.put("cid", mCid);
        if (mToll == COST_TYPE_FREE)
            maps.put("free", 1);
        if (mToll == COST_TYPE_TOLL)
            maps.put("bestseller", 1);
        maps.put("userid", UserUtils.getUserId(getActivity()));
        maps.put("flag", mFlag);
        maps.put("type", "video");
        maps.put("page", mPageNum);
        // Page size is fixed at 10; the response total is compared below to detect the last page.
        maps.put("size", 10);
        maps.put("udid", Constants.sUuid.toString());
        maps.put("source", "android");
        // The map is serialized to JSON and passed through SecurityUtil.enMove; the result is the
        // single argument of the service call.
        String resultJson = SecurityUtil.enMove(GsonUtils.mapToString(maps));
        LogUtils.v("initPageData=" + resultJson);
        CourseListService courseListService = ServiceGenerator.createService(CourseListService.class);
        Call<CourseListResult> call = courseListService.getResult(resultJson);
        call.enqueue(new Callback<CourseListResult>() {
            @Override
            public void onResponse(Call<CourseListResult> call, Response<CourseListResult> response) {
                // The refresh indicator is stopped on every response, including unsuccessful ones,
                // so the header never stays shown.
                mPtrFrame.refreshComplete();
                if (response.isSuccessful()) {
                    CourseListResult courseListResult = response.body();
                    // A non-zero code leaves the list and views unchanged.
                    if (courseListResult.getCode() == 0) {
                        if (courseListResult.getData() != null && courseListResult.getData().size() > 0) {
                            mVideoList.addAll(courseListResult.getData());
                            mEmptyShowTxt.setVisibility(View.GONE);
                            // The first non-empty page after a reset creates and attaches the
                            // adapter; later pages go through addMoreItem.
                            if (mVideoListAdapter == null) {
                                mVideoListAdapter = new VideoListAdapter(getActivity(), mVideoList);
                                mVideoListView.setAdapter(mVideoListAdapter);
                            } else {
                                mVideoListAdapter.addMoreItem(mVideoList);
                            }
                            // With a total of 23, pages of 10 bring the list to 10, 20, then 23,
                            // and only then does the footer show the end text; before that the
                            // footer returns to loading so load-more can fire again.
                            if (mVideoList.size() == courseListResult.getTotal())
                                mVideoListView.setEnd("没有更多课程了");//设置没有更过信息
                            else {
                                mVideoListView.setLoading();
                            }
                            // The listener is set again after each successful page; its callbacks
                            // read mVideoList by position at click time.
                            mVideoListAdapter.setOnItemClickListener(new VideoListAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int pos) {
                                    Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                                    // The course id is passed as a String extra under "courseId".
                                    intent.putExtra("courseId", "" + mVideoList.get(pos).getId());
                                    startActivity(intent);
                                }

                                @Override
                                public void onShare(int pos) {
                                    CourseInfo courseInfo = mVideoList.get(pos);
                                    String name = courseInfo.getName();
                                    String url = "https://courses.example/course/" + courseInfo.getId();
                                    String picUrl = courseInfo.getFirstimg();
                                    // The course name is passed as both of the first two
                                    // arguments, followed by the cover image and a course page
                                    // link built from the id.
                                    mSharePlateDialog.showPlate(name, name, picUrl, url);
                                }

                                @Override
                                public void onCollect(int pos, boolean isCollect) {
                                    // The collect flag is sent as "1" or "0".
                                    CommonRequest.collectCourse(isCollect ? "1" : "0", UserUtils.getUserId(getActivity()), "" + mVideoList.get(pos).getId());
                                }
                            });
                        } else if (mVideoList.isEmpty()) {
                            mEmptyShowTxt.setText("暂无课程");
                            mEmptyShowTxt.setVisibility(View.VISIBLE);
                        } else {
                            mVideoListView.setEnd("没有更多课程了");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CourseListResult> call, Throwable t) {
                // A failure only ends the refresh and logs the message; this callback leaves the
                // list and adapter untouched.
                mPtrFrame.refreshComplete();
                LogUtils.v("request error," + "error msg=" + t.getMessage());
            }
        });
    }

    public void onUpdateCid(int cid) {
        mCid = cid;
        reload();
    }

    /**
     * Expects PAGE_TYPE_NEW or PAGE_TYPE_HOT.
     */
    public void onUpdateFlag(int flag) {
        mFlag = flag;
        reload();
    }

    /**
     * Expects 0 for all courses, COST_TYPE_FREE or COST_TYPE_TOLL.
     */
    public void onUpdateCost(int toll) {
        mToll = toll;
        reload();
    }

    /**
     * A filter change loads page 1 again; before the views exist, the first load uses it.
     */
    private void reload() {
        // mVideoListView is set in onCreateView, so before then only the field changes and no
        // request is made.
        if (mVideoListView != null) {
            mPageNum = 1;
            mVideoList.clear();
            mVideoListAdapter = null;
            // Child views are removed as well as the adapter reference, so stale rows disappear
            // before the page-1 request returns.
            mVideoListView.removeAllViews();
            initPageData();
        }
    }
}
