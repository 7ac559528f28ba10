/*
 * Shows one speaker's or team's courses as a paged list, with open, share and collect actions on
 * each item. onCreateView only binds the views; onViewCreated creates the share dialog and the
 * course list, wires the load-more footer and requests page 1. Each request is encoded the same
 * way as in the activity list, but it goes to a speaker or team course service depending on the
 * type. Every page is appended to mCourseList, which backs the adapter, decides when the list
 * ends, and is indexed by position in all item callbacks. Permission results are forwarded to the
 * share dialog.
 */
package me.meia.meiaedu.fragment.speaker;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xing.loadmore.DefaultFootItem;
import com.xing.loadmore.RecyclerViewWithFooter;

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
import me.meia.meiaedu.common.service.network.retrofitService.SpeakerCourseService;
import me.meia.meiaedu.common.service.network.retrofitService.TeamCourseService;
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

/**
 * 发言者、团队 课程
 */
public class SpeakerTeamCourseFragment extends Fragment {

    /**
     * Same key strings as the activity fragment, read back in onCreate.
     */
    private static final String SPEAKER_TEAM_DETAIL_ID = "speaker_team_detail_id";
    private static final String SPEAKER_TEAM_DETAIL_TYPE = "speaker_team_detail_type";
    private static final String LOG_TAG = "SpeakerTeamCourseFragment";

    private RecyclerViewWithFooter mCourseListView;
    private ProgressBar mProgressBar;
    private VideoListAdapter mVideoListAdapter;
    /**
     * Incremented by the load-more listener before each follow-up request; never reset.
     */
    private int mPageNum = 1;
    private String mDetailId;
    private String mType;
    /**
     * Holds every course received across all pages. The adapter shows it, item callbacks index it
     * by position, and its size is compared with total to detect the end.
     */
    private List<CourseInfo> mCourseList;
    private TextView mEmptyShowTxt;
    /**
     * Created in onViewCreated and given this fragment; it is used by onShare and receives the
     * forwarded permission results.
     */
    private SharePlateDialog mSharePlateDialog;

    public static SpeakerTeamCourseFragment newInstance(String id, String type) {
        SpeakerTeamCourseFragment fragment = new SpeakerTeamCourseFragment();
        Bundle args = new Bundle();
        args.putString(SPEAKER_TEAM_DETAIL_ID, id);
        args.putString(SPEAKER_TEAM_DETAIL_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public SpeakerTeamCourseFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mDetailId = getArguments().getString(SPEAKER_TEAM_DETAIL_ID);
            mType = getArguments().getString(SPEAKER_TEAM_DETAIL_TYPE);
        }
    }

    /**
     * Only inflates the layout and binds views; setup waits until onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_speaker_course, container, false);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mCourseListView = (RecyclerViewWithFooter) view.findViewById(R.id.course_list_recyclerview);
        mEmptyShowTxt = (TextView) view.findViewById(R.id.tv_empty_show);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The dialog and mCourseList must exist before initPageData, because the response callback
        // calls addAll on the list and onShare uses the dialog.
        mSharePlateDialog = new SharePlateDialog(getActivity(), this);
        mCourseList = new ArrayList<>();
        ProgressBarColorSettings.setColor(getActivity(), mProgressBar);
        mCourseListView.setHasFixedSize(true);
        //添加默认的Footview（上拉加载）
        mCourseListView.setFootItem(new DefaultFootItem());
        // The page advances before the request, so successive loads ask for pages 2, 3 and onward.
        mCourseListView.setOnLoadMoreListener(() -> {
            mPageNum ++;
            initPageData();
        });

        initPageData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both of the first two results must be granted, so fewer than two results counts as a
        // refusal. Request codes 3 and 4 are passed on unchanged, other granted codes are ignored,
        // and a refusal shows a toast saying sharing cannot start.
        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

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
        }else{
            DiyToast.makeToast(getContext(),"取消授权，无法调起QQ/QQ空间分享").show();
        }
    }

    private void initPageData() {
        String speakerId = "";
        String teamId = "";
        // Only "type_speaker" fills speakerid; anything else, null included, fills eduteamid. Both
        // keys are always present.
        if ("type_speaker".equals(mType)) {
            speakerId = mDetailId;
        } else {
            teamId = mDetailId;
        }
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("speakerid", speakerId);
        dataMap.put("eduteamid", teamId);
        dataMap.put("page", mPageNum);
        dataMap.put("udid", Constants.sUuid.toString());
        dataMap.put("source", "android");
        String mapJsonData = GsonUtils.mapToString(dataMap);
        String data = SecurityUtil.enMove(mapJsonData);
        LogUtils.v("data=" + data);

        Call<CourseListResult> call;
        // The same encoded data goes to either SpeakerCourseService or TeamCourseService, chosen
        // by the same type test; both return Call<CourseListResult>.
        if ("type_speaker".equals(mType)) {
            SpeakerCourseService speakerCourseService = ServiceGenerator.createService(SpeakerCourseService.class);
            call = speakerCourseService.getResult(data);
        } else {
            TeamCourseService teamCourseService = ServiceGenerator.createService(TeamCourseService.class);
            call = teamCourseService.getResult(data);
        }

        mProgressBar.setVisibility(View.VISIBLE);

        call.enqueue(new Callback<CourseListResult>() {
            @Override
            public void onResponse(Call<CourseListResult> call, Response<CourseListResult> response) {
                mProgressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    CourseListResult courseListResult = response.body();
                    if (courseListResult.getCode() == 0) {
                        if (courseListResult.getData() != null && courseListResult.getData().size() > 0) {
                            // The page is added to the shared list before the adapter step, so the
                            // adapter and the callbacks see every page so far.
                            mCourseList.addAll(courseListResult.getData());
                            //显示
                            mEmptyShowTxt.setVisibility(View.GONE);

                            // The adapter is created once from mCourseList; later pages call
                            // addMoreItem with that accumulated list.
                            if (mVideoListAdapter == null) {
                                mVideoListAdapter = new VideoListAdapter(getActivity(), mCourseList);
                                mCourseListView.setAdapter(mVideoListAdapter);
                            } else {
                                mVideoListAdapter.addMoreItem(mCourseList);
                            }
                            // The end is judged on the accumulated count. For example, with total
                            // 14, a first page of 10 gives setLoading, and a second page of 4
                            // brings the count to 14, which gives "no more data".
                            if (mCourseList.size() == courseListResult.getTotal()) {
                                mCourseListView.setEnd("没有更多数据了");
                            } else {
                                mCourseListView.setLoading();
                            }
                            //item监听
                            mVideoListAdapter.setOnItemClickListener(new VideoListAdapter.OnItemClickListener() {

                                @Override
                                public void onItemClick(int position) {

                                    Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                                    // position is used as an index into mCourseList. The course id
                                    // is sent as a string.
                                    intent.putExtra("courseId", mCourseList.get(position).getId() + "");
                                    startActivity(intent);
                                }

                                @Override
                                public void onShare(int position) {
                                    // The course name is used as both title and description, with
                                    // an address built from the course id and the course's first
                                    // image.
                                    CourseInfo courseInfo = mCourseList.get(position);
                                    String title = courseInfo.getName();
                                    String description = title;
                                    String url = "https://courses.example/course/" + courseInfo.getId();
                                    String image = courseInfo.getFirstimg();
                                    mSharePlateDialog.showPlate(title, description, image, url);
                                }

                                @Override
                                public void onCollect(int position, boolean isCollect) {
                                    //收藏功能
                                    CourseInfo courseInfo = mCourseList.get(position);
                                    // Sends "1" when isCollect is true and "0" otherwise, together
                                    // with the user id and the course id as a string; the outcome
                                    // is not handled here.
                                    CommonRequest.collectCourse(
                                            isCollect ? "1" : "0",
                                            UserUtils.getUserId(getActivity()),
                                            courseInfo.getId() + "");
                                }
                            });
                        } else {
                            // An empty page after earlier courses only ends the footer ("no more
                            // data for now"); an empty first page shows the empty-state text
                            // instead.
                            if (mCourseList != null && mCourseList.size() > 0) {
                                mCourseListView.setEnd("暂无更多数据");
                            } else {
                                mEmptyShowTxt.setVisibility(View.VISIBLE);
                                mCourseListView.setEmpty();
                            }
                        }
                    } else {
                        DiyToast.makeToast(getActivity(), courseListResult.getMsg()).show();
                    }
                } else {
                    DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<CourseListResult> call, Throwable t) {
                // A failed call hides the progress bar and shows the same network error as a
                // non-2xx reply.
                mProgressBar.setVisibility(View.GONE);
                DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
            }
        });
    }
}
