/*
 * Shows a paged list of the user's learned or collected courses, chosen by the pageType argument.
 * onViewCreated resets the page state and calls getLearnData, which posts the user id, page and
 * device id to one of two services and appends each returned page to mCourseList; the footer's
 * load-more callback raises mPageNum and calls it again. Tapping an item opens course details,
 * sharing goes through SharePlateDialog, and collect toggles go to CommonRequest. Permission
 * results for request codes 3 and 4 are forwarded to the share dialog.
 */
package me.meia.meiaedu.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xing.loadmore.RecyclerViewWithFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.activity.CourseDetailActivity;
import me.meia.meiaedu.adapter.CourseListAdapter;
import me.meia.meiaedu.bean.CourseInfo;
import me.meia.meiaedu.bean.CourseResult;
import me.meia.meiaedu.common.CommonRequest;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.CollectListService;
import me.meia.meiaedu.common.service.network.retrofitService.MyLearnService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.SharePlateDialog;
import me.meia.meiaedu.widget.viewController.ProgressBarColorSettings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LearnListFragment extends Fragment {
    private static final String PAGE_TYPE = "pageType";

    public static final int TYPE_LEARN = 1;
    public static final int TYPE_COLLECT = 2;
    /**
     * Stays 0 without arguments; 0 is not TYPE_LEARN, so such a page loads the collect list.
     */
    private int mPageType;

    private ProgressBar mProgressBar;
    private TextView mEmptyShowTxt;
    private RecyclerViewWithFooter mRecyclerView;
    /**
     * 1-based number of the page last requested; lowered again when that request fails.
     */
    private int mPageNum = 1;

    private SharePlateDialog mSharePlateDialog;
    /**
     * Holds every page loaded so far; adapter positions index into it.
     */
    private List<CourseInfo> mCourseList;
    private CourseListAdapter mCourseListAdapter;


    public LearnListFragment() {
        // Required empty public constructor
    }

    /**
     * Passing the type through arguments keeps it when the system recreates the fragment with its
     * arguments.
     */
    public static LearnListFragment newInstance(int pageType) {
        LearnListFragment fragment = new LearnListFragment();
        Bundle args = new Bundle();
        args.putInt(PAGE_TYPE, pageType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPageType = getArguments().getInt(PAGE_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_learn_list, container, false);
        mProgressBar = rootView.findViewById(R.id.progressBar);
        ProgressBarColorSettings.setColor(getActivity(), mProgressBar);

        mEmptyShowTxt = rootView.findViewById(R.id.tv_empty_show);
        mRecyclerView =  rootView.findViewById(R.id.recyclerview);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mSharePlateDialog = new SharePlateDialog(getActivity(), this);

        mCourseList = new ArrayList<>();
        // a view made again loads its list again, from the first page, into a new adapter
        mPageNum = 1;
        mCourseListAdapter = null;
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setVerticalLinearLayout();
        // Each load-more event asks for the next page; the rollbacks in the callback keep a failed
        // page from being skipped.
        mRecyclerView.setOnLoadMoreListener(() -> {
            mPageNum++;
            getLearnData();
        });
        getLearnData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both of the first two permissions must be granted; fewer than two results or any denial,
        // whatever the request code, only shows the toast.
        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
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
        } else {
            DiyToast.makeToast(getContext(), "取消授权，无法调起QQ/QQ空间分享").show();
        }
    }

    /**
     * 加载数据
     */
    private void getLearnData() {
        Map<String, Object> dataMap = new HashMap<>();
        // Request body: user id, page number, device UUID and a fixed "android" source, serialized
        // to JSON by GsonUtils.
        dataMap.put("userid", UserUtils.getUserId(getActivity()));
        dataMap.put("page", mPageNum);
        dataMap.put("udid", Constants.sUuid.toString());
        dataMap.put("source", "android");

        String postJson = GsonUtils.mapToString(dataMap);
        LogUtils.e("getLearnData=" + postJson);

        // 利用工具类对请求参数加密
        postJson = SecurityUtil.enMove(postJson);
        Call<CourseResult> call;
        // TYPE_LEARN uses MyLearnService; any other type, including 0, uses CollectListService,
        // and both return the same CourseResult.
        if (TYPE_LEARN == mPageType) {
            MyLearnService myLearnService = ServiceGenerator.createService(MyLearnService.class);
            call = myLearnService.getResult(postJson);
        } else {
            CollectListService collectListService = ServiceGenerator.createService(CollectListService.class);
            call = collectListService.getResult(postJson);
        }

        // The spinner is hidden again in both onResponse and onFailure.
        mProgressBar.setVisibility(View.VISIBLE);
        call.enqueue(new Callback<CourseResult>() {
            @Override
            public void onResponse(Call<CourseResult> call, Response<CourseResult> response) {
                mProgressBar.setVisibility(View.GONE);
                // A non-2xx HTTP status ends in the network error toast; a 2xx with a nonzero code
                // shows the server's message.
                if (response.isSuccessful()) {
                    CourseResult result = response.body();
                    if (result.getCode() == 0) {
                        if (result.getData() != null && result.getData().size() > 0) {
                            // Pages are appended, so the list grows with each successful load.
                            mCourseList.addAll(result.getData());
                            mEmptyShowTxt.setVisibility(View.GONE);

                            // 初始化Adapter
                            if (mCourseListAdapter == null) {
                                mCourseListAdapter = new CourseListAdapter(getActivity(), mCourseList);
                                mRecyclerView.setAdapter(mCourseListAdapter);
                            } else {
                                // addMoreItem receives the whole accumulated list, not only the
                                // new page.
                                mCourseListAdapter.addMoreItem(mCourseList);
                            }

                            // The end footer shows once the list size equals the server total;
                            // e.g. with a total of 25, a first page of 10 leaves 10 ≠ 25, so
                            // loading stays on.
                            if (mCourseList.size() == result.getTotal()) {
                                mRecyclerView.setEnd("没有更多数据了");
                            } else {
                                mRecyclerView.setLoading();
                            }
                            // 点击item，进入course详情
                            mCourseListAdapter.setOnItemClickListener(new CourseListAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    Intent courseDetailIntent = new Intent(getActivity(), CourseDetailActivity.class);
                                    CourseInfo courseInfo = mCourseList.get(position);
                                    // A positive courseid is preferred for the detail page;
                                    // otherwise the record's id is sent, both as strings.
                                    if (courseInfo.getCourseid() > 0) {
                                        courseDetailIntent.putExtra("courseId", "" + courseInfo.getCourseid());
                                    } else {
                                        courseDetailIntent.putExtra("courseId", "" + courseInfo.getId());
                                    }
                                    startActivity(courseDetailIntent);
                                }

                                @Override
                                public void onShare(int position) {
                                    CourseInfo courseInfo = mCourseList.get(position);
                                    String name = courseInfo.getName();
                                    // The share link is built from courseid.
                                    String shareUrl = "https://course-site.example/course/" + courseInfo.getCourseid();
                                    String imgUrl = courseInfo.getFirstimg();
                                    mSharePlateDialog.showPlate(name, name, imgUrl, shareUrl);
                                }

                                @Override
                                public void onCollect(int position, boolean status) {
                                    // The toggle state maps to "1" when set and "0" when cleared,
                                    // sent with the user id and course id.
                                    CommonRequest.collectCourse(status ? "1" : "0",
                                            UserUtils.getUserId(getActivity()), "" + mCourseList.get(position).getCourseid());
                                }
                            });
                        } else if (mCourseList.isEmpty()) {
                            // An empty first result shows a type-specific empty text; an empty
                            // later page only ends the footer.
                            String showString = TYPE_LEARN == mPageType ? "暂无学习记录" : "暂无收藏";
                            mEmptyShowTxt.setText(showString);
                            mEmptyShowTxt.setVisibility(View.VISIBLE);
                            mRecyclerView.setEmpty();
                        } else {
                            mRecyclerView.setEnd("没有更多数据了");
                        }
                    } else {
                        if (mPageNum > 1) mPageNum--; // the page that did not come is asked for again
                        DiyToast.makeToast(getActivity(),result.getMsg()).show();
                    }
                } else {
                    if (mPageNum > 1) mPageNum--; // the page that did not come is asked for again
                    DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<CourseResult> call, Throwable t) {
                // A transport failure shows no toast; it only rolls back the page number and hides
                // the spinner.
                if (mPageNum > 1) mPageNum--; // the page that did not come is asked for again
                mProgressBar.setVisibility(View.GONE);
            }
        });

    }
  }
