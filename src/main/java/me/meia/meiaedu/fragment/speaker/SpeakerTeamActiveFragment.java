/*
 * Shows one speaker's or team's activities as a paged list that loads more as the user scrolls.
 * newInstance stores the id and type in the arguments, and onCreate reads them back. onCreateView
 * binds the views and calls initView, which wires the load-more footer and requests page 1. Each
 * request packs the parameters into a map, turns it into JSON, passes it through
 * SecurityUtil.enMove and enqueues it with Retrofit. The callback builds the adapter from the
 * first non-empty page, appends later pages, and sets the footer to loading or end. mPageNum is
 * shared by the load-more listener and initPageData, and it is incremented before every follow-up
 * request.
 */
package me.meia.meiaedu.fragment.speaker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xing.loadmore.DefaultFootItem;
import com.xing.loadmore.RecyclerViewWithFooter;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.activity.ActivitiesDetailActivity;
import me.meia.meiaedu.adapter.ActiveListAdapter;
import me.meia.meiaedu.bean.ActiveListResult;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.ActiveListService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.ProgressBarColorSettings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 发言者&团队 活动
 */
public class SpeakerTeamActiveFragment extends Fragment {

    /**
     * Argument Bundle keys written by newInstance and read in onCreate; the course fragment uses
     * the same key strings.
     */
    private static final String SPEAKER_TEAM_DETAIL_ID = "speaker_team_detail_id";
    private static final String SPEAKER_TEAM_DETAIL_TYPE = "speaker_team_detail_type";
    private static final String LOG_TAG = "SpeakerTeamActiveFragment";

    private RecyclerViewWithFooter mActiveListView;
    private ProgressBar mProgressBar;
    private ActiveListAdapter mActiveListAdapter;
    /**
     * Page number sent to the server; it starts at 1 and is only ever incremented, never reset
     * here.
     */
    private int mPageNum = 1;
    private String mDetailId;
    private String mType;
    private TextView mEmptyShowTxt;

    /**
     * Stores id and type in the arguments Bundle rather than in fields, so the values survive when
     * the framework recreates the fragment through the empty constructor.
     */
    public static SpeakerTeamActiveFragment newInstance(String id, String type) {
        SpeakerTeamActiveFragment fragment = new SpeakerTeamActiveFragment();
        Bundle args = new Bundle();
        args.putString(SPEAKER_TEAM_DETAIL_ID, id);
        args.putString(SPEAKER_TEAM_DETAIL_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public SpeakerTeamActiveFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mDetailId and mType stay null, and a null mType takes the team branch
        // in initPageData.
        if (getArguments() != null) {
            mDetailId = getArguments().getString(SPEAKER_TEAM_DETAIL_ID);
            mType = getArguments().getString(SPEAKER_TEAM_DETAIL_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_speaker_active, container, false);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mActiveListView = (RecyclerViewWithFooter) view.findViewById(R.id.active_list_recyclerview);
        mEmptyShowTxt = (TextView) view.findViewById(R.id.tv_empty_show);
        initView();
        return view;
    }

    private void initView() {
        ProgressBarColorSettings.setColor(getActivity(), mProgressBar);
        mActiveListView.setHasFixedSize(true);
        //添加默认的Footview（上拉加载）
        mActiveListView.setFootItem(new DefaultFootItem());
        // Scrolling to the footer moves to the next page first, so the second load asks for page
        // 2, the third for page 3, and so on.
        mActiveListView.setOnLoadMoreListener(() -> {
            mPageNum ++;
            initPageData();
        });

        // The first request goes out here with mPageNum still 1.
        initPageData();
    }

    private void initPageData() {
        String speakerId = "";
        String teamId = "";
        // Only the exact string "type_speaker" selects the speaker id; any other value, null
        // included, sends the id as eduteamid. Both keys are always sent, and the unused one is an
        // empty string.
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
        // The JSON text is passed through SecurityUtil.enMove, and the resulting single string is
        // the only argument given to the service.
        String mapJsonData = GsonUtils.mapToString(dataMap);
        String data = SecurityUtil.enMove(mapJsonData);
        LogUtils.v("data=" + data);

        ActiveListService service = ServiceGenerator.createService(ActiveListService.class);

        // Shown for every request; both onResponse and onFailure hide it again.
        mProgressBar.setVisibility(View.VISIBLE);

        Call<ActiveListResult> call = service.getResult(data);
        call.enqueue(new Callback<ActiveListResult>() {
            @Override
            public void onResponse(Call<ActiveListResult> call, Response<ActiveListResult> response) {
                mProgressBar.setVisibility(View.GONE);
                // A non-2xx reply shows the generic network error, while a reply with a non-zero
                // code shows the server's own message.
                if (response.isSuccessful()) {
                    ActiveListResult activeListResult = response.body();
                    if (activeListResult.getCode() == 0) {
                        if (activeListResult != null && activeListResult.getData() != null && activeListResult.getData().size() > 0) {
                            //显示
                            mEmptyShowTxt.setVisibility(View.GONE);

                            // The first non-empty page creates the adapter. Footer examples: 5
                            // items gives setEnd with empty text; 6 items with total 6 gives "no
                            // more data"; 6 items with total 20 gives setLoading, so scrolling
                            // fetches page 2.
                            if (mActiveListAdapter == null) {
                                mActiveListAdapter = new ActiveListAdapter(getActivity(), activeListResult.getData());
                                mActiveListView.setAdapter(mActiveListAdapter);
                                if (activeListResult.getData().size() < 6) {
                                    mActiveListView.setEnd("");
                                } else {
                                    if (activeListResult.getData().size() == activeListResult.getTotal()) {
                                        mActiveListView.setEnd("没有更多数据了");
                                    } else {
                                        mActiveListView.setLoading();
                                    }
                                }
                            } else {
                                // Later pages are appended, and the end is reached when the
                                // adapter's count equals total, e.g. 6 + 6 = 12 with total 12.
                                mActiveListAdapter.addMoreItem(activeListResult.getData());
                                if (mActiveListAdapter.getItemCount() == activeListResult.getTotal()) {
                                    mActiveListView.setEnd("没有更多数据了");
                                } else {
                                    mActiveListView.setLoading();
                                }
                            }
                            //item监听
                            mActiveListAdapter.setOnItemClickListener(activeId -> {

                                Intent intent = new Intent(getActivity(), ActivitiesDetailActivity.class);
                                intent.putExtra("id", activeId + "");
                                startActivity(intent);

                            });
                        } else if (mActiveListAdapter != null) { // an empty later page: the end
                            mActiveListView.setEnd("没有更多数据了");
                        } else {
                            // The first page came back empty, so the empty-state text and the
                            // list's empty state are shown.
                            mEmptyShowTxt.setVisibility(View.VISIBLE);
                            mActiveListView.setEmpty();
                        }
                    } else {
                        DiyToast.makeToast(getActivity(), activeListResult.getMsg()).show();
                    }
                } else {
                    DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<ActiveListResult> call, Throwable t) {
                mProgressBar.setVisibility(View.GONE);
                DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
            }
        });
    }
}
