/*
 * Shows one user's course orders, filtered by payment status. Each instance is built with
 * newInstance and a type, then loads pages of orders from the network into a list with a loading
 * footer. getOrderData builds a request map from the user id, device id and current page, encodes
 * it with SecurityUtil.enMove and sends it through Retrofit. The callback keeps only orders whose
 * pay status matches the fragment's type. mCurrPage drives paging and is advanced by both the
 * load-more listener and the callback, while mOrderSize counts every order the server returned so
 * the end of data is found even when many are filtered out.
 */
package me.meia.meiaedu.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xing.loadmore.RecyclerViewWithFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.activity.PayDetailActivity;
import me.meia.meiaedu.adapter.OrderListAdapter;
import me.meia.meiaedu.bean.OrderListResult;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.MyOrderListService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 订单列表
 */
public class OrderListFragment extends Fragment {
    private static final String TAG = "OrderListFragment";
    /**
     * These are the two filter modes: an order whose paystatus is "2" goes to TYPE_SUCCESS, and
     * any other status goes to TYPE_NOT_PAY.
     */
    public static final int TYPE_NOT_PAY = 1;
    public static final int TYPE_SUCCESS = 2;
    private static final String ORDER_TYPE = "order_type";
    /**
     * Read from the arguments in onCreate; it stays 0 when no arguments were set, which matches
     * neither type, so no order is listed.
     */
    private int mOrderType;
    /**
     * 1-based page number sent as "p"; it is only ever incremented.
     */
    private int mCurrPage = 1;
    /**
     * Running count of orders received before filtering, compared with the server total to decide
     * when paging ends.
     */
    private int mOrderSize = 0;
    /**
     * Orders kept after filtering, in arrival order; the item click listener looks positions up in
     * this list.
     */
    private List<OrderListResult.Data> mOrderList;
    private RecyclerViewWithFooter mOrderListView;
    private OrderListAdapter mOrderAdapter;
    private TextView mEmptyShowTxt;
    private ProgressDialog mProgressDialog;


    public OrderListFragment() {
    }

    /**
     * The type is stored in the arguments bundle so it survives re-creation of the fragment.
     */
    public static OrderListFragment newInstance(int orderType) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putInt(ORDER_TYPE, orderType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mOrderType = getArguments().getInt(ORDER_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        mEmptyShowTxt = (TextView) view.findViewById(R.id.tv_empty_show);
        mOrderListView = (RecyclerViewWithFooter) view.findViewById(R.id.order_list_recyclerview);
        mProgressDialog = ProgressDialogUtils.creteDialog(getActivity());
        initView();
        return view;
    }

    private void initView() {
        mOrderList = new ArrayList<>();
        mOrderListView.setHasFixedSize(true);
        mOrderListView.setVerticalLinearLayout();
        // Each load-more request moves to the next page before fetching.
        mOrderListView.setOnLoadMoreListener(() -> {
            mCurrPage++;
            getOrderData();
        });
        getOrderData();
    }

    private void getOrderData() {
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("userid", UserUtils.getUserId(getActivity()));
        hashMap.put("udid", Constants.sUuid.toString());
        hashMap.put("type", "course");
        hashMap.put("p", mCurrPage);
        // The page size is fixed at 8, and the short-list check in the callback uses the same
        // number.
        hashMap.put("size", "8");
        hashMap.put("source", "android");
        String data = SecurityUtil.enMove(GsonUtils.mapToString(hashMap));
        LogUtils.v("getOrderData="+data);
        MyOrderListService service = ServiceGenerator.createService(MyOrderListService.class);
        // Shown before each request and dismissed in both onResponse and onFailure.
        mProgressDialog.show();
        Call<OrderListResult> call = service.getResult(data);
        call.enqueue(new Callback<OrderListResult>() {
            @Override
            public void onResponse(Call<OrderListResult> call, Response<OrderListResult> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    OrderListResult orderListResult = response.body();
                    if (orderListResult.getCode() == 0) {
                        if (orderListResult.getData() != null && orderListResult.getData().size() > 0) {
                            // Counted before filtering, because the server total covers all
                            // orders, not just those of this type.
                            mOrderSize += orderListResult.getData().size();
                            mEmptyShowTxt.setVisibility(View.GONE);
                            for (OrderListResult.Data oData : orderListResult.getData()) {
                                // Paystatus is compared as a string, so a null status falls to the
                                // else branch and is treated as unpaid.
                                if ("2".equals(oData.getPaystatus())) {
                                    if (mOrderType == TYPE_SUCCESS) {
                                        mOrderList.add(oData);
                                    }
                                } else {
                                    if (mOrderType == TYPE_NOT_PAY) {
                                        mOrderList.add(oData);
                                    }
                                }
                            }
                            // The adapter is created on the first non-empty page, and later pages
                            // go through addMoreItem.
                            if (mOrderAdapter == null) {
                                mOrderAdapter = new OrderListAdapter(getActivity(), mOrderList);
                                mOrderListView.setAdapter(mOrderAdapter);
                            } else {
                                mOrderAdapter.addMoreItem(mOrderList);
                            }

                            // Example: with a total of 20 and 8 per page, mOrderSize goes 8, 16,
                            // then 20 on page 3, which ends the list. The test is exact equality,
                            // so the running count must land on the total.
                            if (mOrderSize == orderListResult.getTotal()) {
                                mOrderListView.setEnd("已无更多订单");
                            } else {
                                // When fewer than 8 matching orders are held, the next page is
                                // fetched at once instead of waiting for a scroll, so a filter
                                // that drops most orders still fills the list. This can chain
                                // several requests in a row.
                                if (mOrderList.size() < 8) {
                                    mCurrPage++;
                                    getOrderData();
                                }else {
                                    mOrderListView.setLoading();
                                }
                            }

                            // Registered again after every page; the position indexes mOrderList,
                            // and that order's id is passed to the pay detail screen.
                            mOrderAdapter.setOnItemClickListener(position -> {
                                Intent intent = new Intent(getActivity(), PayDetailActivity.class);
                                intent.putExtra("orderId", mOrderList.get(position).getId());
                                startActivity(intent);
                            });

                        } else {
                            // An empty page means there is no more data. If nothing has been kept
                            // so far, the empty view is shown; otherwise the list is marked as
                            // ended.
                            if (mOrderList.size() <= 0) {
                                mOrderListView.setEmpty();
                                mEmptyShowTxt.setVisibility(View.VISIBLE);
                            }else {
                                mOrderListView.setEnd("已无更多订单");
                            }
                        }
                    } else {
                        // A non-zero code shows the server's message and leaves the paging state
                        // unchanged.
                        DiyToast.makeToast(getActivity(), orderListResult.getMsg()).show();
                    }
                } else {
                    DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<OrderListResult> call, Throwable t) {
                mProgressDialog.dismiss();
                DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
            }
        });
    }

}
