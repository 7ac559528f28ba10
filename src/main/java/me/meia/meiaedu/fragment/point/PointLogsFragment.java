/*
 * Shows the user's point history as a list that grows page by page. onViewCreated requests page 1,
 * and each load-more event from RecyclerViewWithFooter advances mPageNum and requests the next
 * page. The first non-empty page creates mPointAdapter and later pages are appended to it. After
 * each page the footer is set to end or loading by comparing the adapter's item count with the
 * server's total.
 */
package me.meia.meiaedu.fragment.point;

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
import me.meia.meiaedu.adapter.PointDetailAdapter;
import me.meia.meiaedu.bean.PointDetailResult;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.UserServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.PointDetailService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 积分明细
 */
public class PointLogsFragment extends Fragment {
    private static final String TAG = "PointLogsFragment";

    private RecyclerViewWithFooter mPointDetailView;
    /**
     * Null until the first non-empty page arrives; onResponse uses this to tell a first page from
     * a later one.
     */
    private PointDetailAdapter mPointAdapter;
    private ProgressBar mProgressBar;//读取圈圈
    private TextView mEmptyTxt;

    /**
     * Page number sent with each request, starting at 1. It is incremented before each load-more
     * request and never reset in this class.
     */
    private int mPageNum = 1;

    public static PointLogsFragment newInstance() {
        return new PointLogsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_point_logs, container, false);

        mPointDetailView = (RecyclerViewWithFooter) view.findViewById(R.id.point_list_recyclerview);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mEmptyTxt = (TextView) view.findViewById(R.id.tv_empty_show);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Both setup calls must run before getPointData, because replies attach the adapter and
        // footer state to this view.
        mPointDetailView.setHasFixedSize(true);
        mPointDetailView.setVerticalLinearLayout();
        // The counter advances before the request is built, so getPointData sends the page the
        // footer asked for.
        mPointDetailView.setOnLoadMoreListener(() -> {
            mPageNum++;
            getPointData();
        });

        getPointData();
    }

    private void getPointData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", UserUtils.getUserId(getActivity()));
        map.put("udid", Constants.sUuid.toString());
        // page is the only field that differs from the other point requests, and its value is read
        // from mPageNum at call time.
        map.put("page", mPageNum);
        map.put("source", "android");
        String info = GsonUtils.mapToString(map);
        info = SecurityUtil.enMove(info);

        LogUtils.v("getPointData=" + info);
        PointDetailService service = UserServiceGenerator.createService(PointDetailService.class);
        Call<PointDetailResult> call = service.getResult(info);
        // The spinner is shown for every page, including load-more pages, and hidden in both
        // callbacks.
        mProgressBar.setVisibility(View.VISIBLE);
        call.enqueue(new Callback<PointDetailResult>() {
            @Override
            public void onResponse(Call<PointDetailResult> call, Response<PointDetailResult> response) {
                mProgressBar.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    PointDetailResult result = response.body();
                    int code = result.getCode();
                    if (code == 0) { // 请求有效返回
                        if (result.getData() != null && result.getData().size() > 0) {
                            // A first page creates the adapter and attaches it; later pages are
                            // appended, so the item count grows by the page size each time.
                            if (mPointAdapter == null) {
                                mPointAdapter = new PointDetailAdapter(getActivity(), result.getData());
                                mPointDetailView.setAdapter(mPointAdapter);
                            } else {
                                mPointAdapter.addMoreItem(result.getData());
                            }

                            // Loading ends when the rows listed so far reach total. For example,
                            // pages of 10 and 10 with total 25 keep load-more armed, and a third
                            // page of 5 ends it.
                            if (mPointAdapter.getItemCount() == result.getTotal()) {
                                mPointDetailView.setEnd("没有更多数据了");
                            } else {
                                mPointDetailView.setLoading(); // 加载更多
                            }
                        } else if (mPointAdapter != null) { // an empty later page: the end
                            mPointDetailView.setEnd("没有更多数据了");
                        } else {
                            // The empty text appears only when the very first page has no rows; an
                            // empty later page only ends the footer.
                            mEmptyTxt.setText("暂无积分明细");
                            mEmptyTxt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        DiyToast.makeToast(getActivity(), result.getMsg()).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<PointDetailResult> call, Throwable t) {
                // A failed call only hides the spinner, leaving the list and footer as they were.
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }
}
