/*
 * Shows one of two point-exchange screens inside a single LinearLayout container, chosen by the
 * type integer that newInstance stores in the arguments and onCreate reads back. For the store
 * type, onViewCreated fetches the store data once, and initExchangeStore appends up to three
 * sections (coupons, documents, gifts). For the notes type, the records are fetched in
 * onViewCreated and again in every onStart, and initExchangeNotes replaces the container's
 * children with one RecyclerView. A document can be redeemed from the store: exchangeTip asks for
 * confirmation and then either calls exchange directly or, for type "real", opens
 * DeliveryInfoActivity, whose result comes back into exchange through onActivityResult. Every
 * request builds a map with user id, device id and source, serializes it with GsonUtils, passes it
 * through SecurityUtil.enMove and hands the resulting string to a Retrofit service.
 */
package me.meia.meiaedu.fragment.point;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xing.iosdialog.AlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.activity.CouponExchangeActivity;
import me.meia.meiaedu.activity.DeliveryInfoActivity;
import me.meia.meiaedu.activity.ExchangeDetailActivity;
import me.meia.meiaedu.activity.GiftListActivity;
import me.meia.meiaedu.activity.MyCouponsActivity;
import me.meia.meiaedu.activity.PPTListActivity;
import me.meia.meiaedu.adapter.ExchangeListAdapter;
import me.meia.meiaedu.adapter.ExchangeNotesAdapter;
import me.meia.meiaedu.adapter.ExchangeStoreCouponAdapter;
import me.meia.meiaedu.adapter.ExchangeStoreGiftAdapter;
import me.meia.meiaedu.bean.ExchangeGoodsInfo;
import me.meia.meiaedu.bean.ExchangeNotesResult;
import me.meia.meiaedu.bean.IntegrationExchangeResult;
import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.ExchangeNotesService;
import me.meia.meiaedu.common.service.network.retrofitService.ExchangeService;
import me.meia.meiaedu.common.service.network.retrofitService.IntegrationExchangeService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.FullyGridLayoutManager;
import me.meia.meiaedu.widget.FullyLinearLayoutManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 积分兑换列表
 */
public class ExchangeListFragment extends Fragment {
    /**
     * Arguments key under which newInstance stores the list type and onCreate reads it back.
     */
    private static final String EXCHANGE_LIST_TYPE = "exchange_list_type";
    private static final String TAG = "ExchangeListFragment";

    /**
     * Shared container for both modes: store sections are appended to it one by one, while the
     * notes mode clears it and adds its single list.
     */
    private LinearLayout mExchangeListView;
    private TextView mEmptyTxt;
    /**
     * Built once per view in onCreateView and reused by every exchange call, which shows it before
     * enqueueing and dismisses it in either callback.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Holds EXCHANGE_TYPE_STORE or EXCHANGE_TYPE_NOTES; it keeps the default 0 when no arguments
     * were set, and then neither onViewCreated nor onStart loads anything.
     */
    private int mExchangeType;

    /**
     * 积分商城
     */
    public static final int EXCHANGE_TYPE_STORE = 1;
    /**
     * 兑换记录
     */
    public static final int EXCHANGE_TYPE_NOTES = 2;

    /**
     * The type goes into the arguments Bundle rather than a constructor parameter, so it is still
     * there when the framework recreates the fragment through the no-argument constructor.
     */
    public static ExchangeListFragment newInstance(int type) {
        ExchangeListFragment fragment = new ExchangeListFragment();
        Bundle args = new Bundle();
        args.putInt(EXCHANGE_LIST_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the type stays 0, which matches neither constant.
        if (getArguments() != null) {
            mExchangeType = getArguments().getInt(EXCHANGE_LIST_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_exchange_list, container, false);

        mExchangeListView = (LinearLayout) view.findViewById(R.id.ll_exchange_list);
        mEmptyTxt = (TextView) view.findViewById(R.id.tv_empty_show);
        // The dialog is tied to the hosting activity and created anew each time the view is
        // created.
        mProgressDialog = ProgressDialogUtils.creteDialog(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The store loads only here, once per view. The notes list loads here and also in onStart,
        // which runs afterwards, so on first display two notes requests go out and the later reply
        // replaces the earlier list.
        if (mExchangeType == EXCHANGE_TYPE_STORE) { // 积分商城
            getExchangeStoreData();
        } else if (mExchangeType == EXCHANGE_TYPE_NOTES) { // 兑换记录
            getExchangeNotesData();
        }
    }

    /**
     * 获取积分兑换的数据
     */
    private void getExchangeStoreData() {
        // Request body shared with getExchangeNotesData: user id, device id and platform, turned
        // into JSON text and then passed through SecurityUtil.enMove before being sent as one
        // string.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", UserUtils.getUserId(getActivity()));
        map.put("udid", Constants.sUuid.toString());
        map.put("source", "android");
        String info = GsonUtils.mapToString(map);
        info = SecurityUtil.enMove(info);

        LogUtils.v("getExchangeStoreData=" + info);
        IntegrationExchangeService service = ServiceGenerator.createService(IntegrationExchangeService.class);
        Call<IntegrationExchangeResult> call = service.getResult(info);
        call.enqueue(new Callback<IntegrationExchangeResult>() {
            @Override
            public void onResponse(Call<IntegrationExchangeResult> call, Response<IntegrationExchangeResult> response) {
                // Replies can arrive after the fragment has been detached; getActivity then
                // returns null, and the views and toast context must not be touched, so the reply
                // is dropped.
                if (getActivity() == null) return; // the fragment is gone
                if (response.isSuccessful()) {
                    IntegrationExchangeResult result = response.body();
                    int code = result.getCode();
                    // Code 0 marks a valid reply; any other code shows the server's message as a
                    // toast. HTTP errors and network failures are only logged, and the screen
                    // stays as it was.
                    if (code == 0) { // 请求有效返回
                        // A non-null data object hides the empty text even when all three lists
                        // inside it are empty; initExchangeStore then adds nothing and the
                        // container stays blank.
                        if (result.getData() != null) {
                            mEmptyTxt.setVisibility(View.GONE);
                            initExchangeStore(result.getData());
                        } else {
                            mEmptyTxt.setText("暂无可兑换的商品");
                            mEmptyTxt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        DiyToast.makeToast(getActivity(), result.getMsg()).show();
                    }
                } else {
                    LogUtils.v("web request error,code=" + response.code());
                }
            }

            @Override
            public void onFailure(Call<IntegrationExchangeResult> call, Throwable t) {
                LogUtils.v("error=" + t.getMessage());
            }
        });
    }

    /**
     * 初始化积分商城内容
     */
    private void initExchangeStore(final IntegrationExchangeResult.DataBean data) {
        //优惠券
        if (data.getCode() != null && data.getCode().size() > 0) {
            // Sections are added in a fixed order: coupons, documents, gifts. Each one appears
            // only when its list is non-empty, and nothing is cleared first. Inflating with a null
            // parent drops the root's XML layout params, so match_parent width and
            // wrap_content height are set by hand before addView.
            View couponView = LayoutInflater.from(getActivity()).inflate(R.layout.view_point_store, null);
            // The coupon section is always the first one added when present, and only this section
            // hides the view with id line; the document and gift sections keep it visible.
            View view = couponView.findViewById(R.id.line);
            view.setVisibility(View.GONE);
            couponView.setVisibility(View.VISIBLE);
            couponView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView txtTitle = (TextView) couponView.findViewById(R.id.tv_home_list_name);
            txtTitle.setText("优惠券");

            TextView txtMore = (TextView) couponView.findViewById(R.id.tv_home_list_more);
            txtMore.setText("看全部");
            txtMore.setOnClickListener(v -> startActivity(new Intent(getActivity(), CouponExchangeActivity.class)));

            RecyclerView listView = (RecyclerView) couponView.findViewById(R.id.rv_home_list);
            listView.setHasFixedSize(false);
            listView.setNestedScrollingEnabled(false);
            // A grid with span count 1 and HORIZONTAL orientation keeps every coupon in a single
            // row that scrolls sideways.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
            layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
            listView.setLayoutManager(layoutManager);

            ExchangeStoreCouponAdapter couponAdapter = new ExchangeStoreCouponAdapter(getActivity(), data.getCode());
            // The click position indexes data.getCode(), the same list the adapter was built from,
            // so the id passed as goodsId belongs to the tapped coupon.
            couponAdapter.setOnItemClickListener(position -> {
                Intent intent = new Intent(getActivity(), ExchangeDetailActivity.class);
                intent.putExtra("goodsId", data.getCode().get(position).getId());
                startActivity(intent);
            });
            listView.setAdapter(couponAdapter);

            mExchangeListView.addView(couponView);
        }

        //兑换文档
        if (data.getDoc() != null && data.getDoc().size() > 0) {
            View docView = LayoutInflater.from(getActivity()).inflate(R.layout.view_point_store, null);
            docView.setVisibility(View.VISIBLE);
            docView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView txtTitle = (TextView) docView.findViewById(R.id.tv_home_list_name);
            txtTitle.setText("兑换文档");

            TextView txtMore = (TextView) docView.findViewById(R.id.tv_home_list_more);
            txtMore.setText("看全部");
            // Each "more" link opens the full list screen for its own section; documents go to
            // PPTListActivity.
            txtMore.setOnClickListener(v -> startActivity(new Intent(getActivity(), PPTListActivity.class)));

            RecyclerView listView = (RecyclerView) docView.findViewById(R.id.rv_home_list);
            listView.setHasFixedSize(true);
            final FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(getActivity());
            listView.setLayoutManager(layoutManager);

            // TYPE_PPT_LIST tells the shared ExchangeListAdapter to show the document layout; this
            // adapter reports both row taps and exchange-button taps.
            ExchangeListAdapter listAdapter = new ExchangeListAdapter(getActivity(), data.getDoc(), ExchangeListAdapter.TYPE_PPT_LIST);
            listAdapter.setOnItemClickListener(new ExchangeListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(getActivity(), ExchangeDetailActivity.class);
                    intent.putExtra("goodsId", data.getDoc().get(position).getId());
                    startActivity(intent);
                }

                @Override
                public void onExchange(int position) {
                    // Empty strings are passed for name, phone and address. exchange only adds
                    // delivery fields when all three are non-empty, so a document request carries
                    // just the id.
                    ExchangeGoodsInfo goodsInfo = data.getDoc().get(position);
                    exchangeTip(goodsInfo.getPoint(), goodsInfo.getId(), goodsInfo.getType(), "", "", "");
                }
            });
            listView.setAdapter(listAdapter);

            mExchangeListView.addView(docView);
        }

        //实物
        if (data.getReal() != null && data.getReal().size() > 0) {
            View realView = LayoutInflater.from(getActivity()).inflate(R.layout.view_point_store, null);
            realView.setVisibility(View.VISIBLE);
            realView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            TextView txtTitle = (TextView) realView.findViewById(R.id.tv_home_list_name);
            txtTitle.setText("热门礼品");

            TextView txtMore = (TextView) realView.findViewById(R.id.tv_home_list_more);
            txtMore.setText("看全部");
            txtMore.setOnClickListener(v -> startActivity(new Intent(getActivity(), GiftListActivity.class)));

            RecyclerView listView = (RecyclerView) realView.findViewById(R.id.rv_home_list);
            listView.setHasFixedSize(true);
            // Gifts are laid out three per row, and a tap opens the same detail screen used for
            // coupons and documents.
            final FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(getActivity(), 3);
            listView.setLayoutManager(layoutManager);

            ExchangeStoreGiftAdapter listAdapter = new ExchangeStoreGiftAdapter(getActivity(), data.getReal());
            listAdapter.setOnItemClickListener(position -> {
                Intent intent = new Intent(getActivity(), ExchangeDetailActivity.class);
                intent.putExtra("goodsId", data.getReal().get(position).getId());
                startActivity(intent);
            });
            listView.setAdapter(listAdapter);

            mExchangeListView.addView(realView);
        }
    }

    /**
     * 获取兑换记录
     */
    private void getExchangeNotesData() {
        // Same request body as the store request: user id, device id and platform, then
        // SecurityUtil.enMove.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", UserUtils.getUserId(getActivity()));
        map.put("udid", Constants.sUuid.toString());
        map.put("source", "android");
        String info = GsonUtils.mapToString(map);
        info = SecurityUtil.enMove(info);

        LogUtils.v("getExchangeNotesData=" + info);
        ExchangeNotesService service = ServiceGenerator.createService(ExchangeNotesService.class);
        Call<ExchangeNotesResult> call = service.getResult(info);
        call.enqueue(new Callback<ExchangeNotesResult>() {
            @Override
            public void onResponse(Call<ExchangeNotesResult> call, Response<ExchangeNotesResult> response) {
                // Dropped when the fragment is detached, because initExchangeNotes needs the
                // activity context to build the list.
                if (getActivity() == null) return; // the fragment is gone
                if (response.isSuccessful()) {
                    ExchangeNotesResult result = response.body();
                    int code = result.getCode();
                    if (code == 0) { // 请求有效返回
                        // Unlike the store path, a non-null but empty list also counts as no data
                        // and shows the empty text.
                        if (result.getData() != null && result.getData().size() > 0) {
                            mEmptyTxt.setVisibility(View.GONE);
                            initExchangeNotes(result.getData());
                        } else {
                            mEmptyTxt.setText("暂无兑换记录");
                            mEmptyTxt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        DiyToast.makeToast(getActivity(), result.getMsg()).show();
                    }
                } else {
                    LogUtils.v("web request error,code=" + response.code());
                }
            }

            @Override
            public void onFailure(Call<ExchangeNotesResult> call, Throwable t) {
                LogUtils.v("error=" + t.getMessage());
            }
        });
    }

    /**
     * 初始化兑换记录内容
     */
    private void initExchangeNotes(final List<ExchangeNotesResult.Data> data) {
        // The notes list is built in code rather than inflated; it fills the container in both
        // directions, and its params are set before addView.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RecyclerView notesView = new RecyclerView(getActivity());
        notesView.setLayoutParams(params);
        notesView.setHasFixedSize(true);
        // As in the store sections, the manager and adapter are attached before the list goes into
        // the container.
        notesView.setLayoutManager(new FullyLinearLayoutManager(getActivity()));

        ExchangeNotesAdapter notesAdapter = new ExchangeNotesAdapter(getActivity(), data);
        notesAdapter.setOnItemClickListener(position -> {
            ExchangeNotesResult.Data item = data.get(position);
            // Records are routed by their type string: doc and real both open the detail screen
            // for goodsid, code opens the user's coupon list, and any other value does nothing
            // because the switch has no default branch.
            switch (item.getType()) {
                case "doc": // 文档
                    Intent intent1 = new Intent(getActivity(), ExchangeDetailActivity.class);
                    intent1.putExtra("goodsId", item.getGoodsid());
                    startActivity(intent1);
                    break;
                case "code": //我的优惠券
                    startActivity(new Intent(getActivity(), MyCouponsActivity.class));
                    break;
                case "real": //实物
                    Intent intent2 = new Intent(getActivity(), ExchangeDetailActivity.class);
                    intent2.putExtra("goodsId", item.getGoodsid());
                    startActivity(intent2);
                    break;
            }
        });
        notesView.setAdapter(notesAdapter);

        // Clearing first makes every reload from onStart replace the previous list instead of
        // stacking a second copy under it.
        if (mExchangeListView.getChildCount() > 0) {
            mExchangeListView.removeAllViews();
        }
        mExchangeListView.addView(notesView);
    }

    /**
     * 耗费积分兑换弹窗
     */
    private void exchangeTip(final int point, final int id, final String type, final String name,
                             final String phone, final String address) {
        // The message embeds the cost; with point 200 the text reads with 200 in it.
        // setCancelable(false) leaves the two buttons as the only way to close the dialog.
        new AlertDialog(getActivity()).builder().setMsg("确定花费" + point + "积分兑换？").setCancelable(false)
                .setPositiveButton("确认", v -> {
                    // Physical goods need delivery details first. DeliveryInfoActivity is started
                    // with the id and type and request code 121, and the exchange continues in
                    // onActivityResult; every other type is exchanged at once with empty delivery
                    // fields.
                    if (type.equals("real")) { // 实物
                        Intent intent = new Intent(getActivity(), DeliveryInfoActivity.class);
                        intent.putExtra("id", id);
                        intent.putExtra("type", type);
                        startActivityForResult(intent, 121);
                    } else {
                        exchange(id, name, phone, address);
                    }
                }).setNegativeButton("取消", v -> {
                }).show();
    }

    /**
     * 兑换
     */
    private void exchange(int id, String name, String phone, String address) {
        // Builds the exchange request from the user id, device id and goods id, and runs it under
        // the progress dialog.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", UserUtils.getUserId(getActivity()));
        map.put("udid", Constants.sUuid.toString());
        map.put("id", id);
        // Delivery fields are sent only as a complete set: if any of name, phone or address is
        // empty, all three are left out and the body carries only the goods id.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(address)) {
            map.put("receiver", name);
            map.put("mobile", phone);
            map.put("address", address);
        }
        map.put("source", "android");
        String info = GsonUtils.mapToString(map);
        info = SecurityUtil.enMove(info);

        LogUtils.v("exchange=" + info);
        ExchangeService service = ServiceGenerator.createService(ExchangeService.class);
        Call<ResultData> call = service.getResult(info);
        // The dialog is shown just before enqueueing; onResponse and onFailure each dismiss it, so
        // whichever runs closes it once.
        mProgressDialog.show();
        call.enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    // HTTP success with code 0 shows the success toast, and another code shows the
                    // server's message. An HTTP error status or a failed call shows the generic
                    // net_error_tip string.
                    if (response.body().getCode() == 0) {
                        DiyToast.makeSuccessToast(getActivity(), "兑换成功！").show();
                    } else {
                        DiyToast.makeToast(getActivity(), response.body().getMsg()).show();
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The decision rests on resultCode 111 and a non-null Intent alone; requestCode is not
        // compared. The returned extras supply the id (defaulting to -1) and the three delivery
        // fields, which must all be non-empty to be sent.
        if (resultCode == 111 && data != null) {
            exchange(data.getIntExtra("id", -1), data.getStringExtra("name"),
                    data.getStringExtra("phone"), data.getStringExtra("address"));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Notes are fetched again every time the fragment starts, for example on return from a
        // detail or coupon screen, so new exchanges show up; the store list is not refetched here.
        if (mExchangeType == EXCHANGE_TYPE_NOTES) {
            getExchangeNotesData(); //刷新兑换记录
        }
    }
}
