/*
 * Lists the speakers of one education team in a two-column staggered grid with paging. The team id
 * comes from the arguments. getSpeakerData sends it with the device id and page number, encoded by
 * SecurityUtil.enMove, and the Retrofit callback either creates the adapter from the first page or
 * appends later pages. After each non-empty page, the footer is set to end or loading by comparing
 * the number of items held with the server's total. The load-more listener advances mPageNum
 * before the next fetch.
 */
package me.meia.meiaedu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xing.loadmore.RecyclerViewWithFooter;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.activity.SpeakerTeamDetailActivity;
import me.meia.meiaedu.adapter.SpeakerListAdapter;
import me.meia.meiaedu.bean.SpeakerListResult;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.SpeakerListService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.widget.DividerGridItemDecoration;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.ProgressBarColorSettings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 讲师列表
 */
public class SpeakerListFragment extends Fragment {
    private static final String LOG_TAG = "SpeakerListFragment";
    private ProgressBar mProgressBar;
    private static final String EDU_TEAM_ID = "edu_team_id";
    private TextView mEmptyShowTxt;
    private RecyclerViewWithFooter mSpeakerListView;
    private SpeakerListAdapter mSpeakerListAdapter;
    /**
     * Null when the fragment was created without arguments; it is sent as is in the request.
     */
    private String mEduTeamId;
    /**
     * 1-based page number, advanced only by the load-more listener.
     */
    private int mPageNum = 1;

    public SpeakerListFragment() {
    }

    /**
     * The team id is kept in the arguments bundle so it is restored with the fragment.
     */
    public static SpeakerListFragment newInstance(String eduTeamId) {
        SpeakerListFragment fragment = new SpeakerListFragment();
        Bundle args = new Bundle();
        args.putString(EDU_TEAM_ID, eduTeamId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mEduTeamId = getArguments().getString(EDU_TEAM_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speaker_list, container, false);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        ProgressBarColorSettings.setColor(getActivity(), mProgressBar);
        mEmptyShowTxt = (TextView) view.findViewById(R.id.tv_empty_show);
        mSpeakerListView = (RecyclerViewWithFooter) view.findViewById(R.id.speaker_recyclerview);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSpeakerListView.setHasFixedSize(true);
        mSpeakerListView.setStaggeredGridLayoutManager(2);
        mSpeakerListView.addItemDecoration(new DividerGridItemDecoration(getActivity()));
        // Each scroll to the footer requests the next page.
        mSpeakerListView.setOnLoadMoreListener(() -> {
            mPageNum++;
            getSpeakerData();
        });
        getSpeakerData();
    }

    private void getSpeakerData() {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("udid", Constants.sUuid.toString());
        hashMap.put("eduteamid", mEduTeamId);
        // Sent as "page". No page size is sent, so the server decides how many items a page holds.
        hashMap.put("page", mPageNum);
        hashMap.put("source", "android");
        String data = SecurityUtil.enMove(GsonUtils.mapToString(hashMap));
        LogUtils.v("data=" + data);
        SpeakerListService service = ServiceGenerator.createService(SpeakerListService.class);
        // The spinner is shown for each request and hidden in both callbacks.
        mProgressBar.setVisibility(View.VISIBLE);
        Call<SpeakerListResult> call = service.getResult(data);
        call.enqueue(new Callback<SpeakerListResult>() {
            @Override
            public void onResponse(Call<SpeakerListResult> call, Response<SpeakerListResult> response) {
                mProgressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    SpeakerListResult listResult = response.body();
                    // A null body is let through rather than shown as an error. It fails the data
                    // check below and reaches the end branch, or the empty branch if no adapter
                    // exists yet.
                    if (listResult == null || listResult.getCode() == 0) {
                        if (listResult != null && listResult.getData() != null && listResult.getData().size() > 0) {
                            mEmptyShowTxt.setVisibility(View.GONE);
                            if (mSpeakerListAdapter == null) {
                                mSpeakerListAdapter = new SpeakerListAdapter(getActivity(), listResult.getData());
                                mSpeakerListView.setAdapter(mSpeakerListAdapter);
                                // On the first page only that page's size can be checked. For
                                // example, 6 items with a total of 6 ends the list, while 6 with a
                                // total of 10 leaves the footer loading.
                                if (listResult.getData().size() == listResult.getTotal()) {
                                    mSpeakerListView.setEnd("没有更多数据了");
                                } else {
                                    mSpeakerListView.setLoading();
                                }
                            } else {
                                mSpeakerListAdapter.addMoreItem(listResult.getData());
                                // Later pages compare the adapter's running count instead.
                                // Continuing the example, 4 more items make 10, which equals the
                                // total, so the list ends.
                                if (mSpeakerListAdapter.getItemCount() == listResult.getTotal()) {
                                    mSpeakerListView.setEnd("没有更多数据了");
                                } else {
                                    mSpeakerListView.setLoading();
                                }
                            }
                            // Set again after every page; the adapter passes back the speaker id,
                            // which opens the detail screen with type_speaker.
                            mSpeakerListAdapter.setOnItemClickListener(id -> {
                                Intent intent = new Intent(getActivity(), SpeakerTeamDetailActivity.class);
                                intent.putExtra("type", "type_speaker");
                                intent.putExtra("id", id);
                                startActivity(intent);
                            });
                        } else if (mSpeakerListAdapter != null) { // an empty later page: the end
                            mSpeakerListView.setEnd("没有更多数据了");
                        } else {
                            // When the first page is empty, both the list's empty state and the
                            // empty text are shown.
                            mSpeakerListView.setEmpty();
                            mEmptyShowTxt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Reached only with a non-null body whose code is non-zero, so getMsg has
                        // an object to read.
                        DiyToast.makeToast(getActivity(), listResult.getMsg()).show();
                    }
                } else {
                    DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<SpeakerListResult> call, Throwable t) {
                mProgressBar.setVisibility(View.GONE);
                DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
            }
        });
    }
}
