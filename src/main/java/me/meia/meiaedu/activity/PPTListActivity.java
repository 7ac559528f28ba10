/*
 * Shows the PPT documents that can be bought with points and lets the user exchange one. onCreate
 * finds the list and the empty-state text, then getDocList requests the first page of "doc" items.
 * When data arrives, it builds an ExchangeListAdapter in PPT mode; otherwise it shows the empty
 * text. Tapping a row opens ExchangeDetailActivity for that item. Tapping exchange asks for
 * confirmation with the point cost, and confirming calls exchagne, which sends the item id to
 * ExchangeService. One progress dialog covers each request and is dismissed in its callbacks.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xing.iosdialog.AlertDialog;
import com.xing.loadmore.RecyclerViewWithFooter;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.adapter.ExchangeListAdapter;
import me.meia.meiaedu.bean.ExchangeGoodsInfo;
import me.meia.meiaedu.bean.ExchangeListResult;
import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.ExchangeService;
import me.meia.meiaedu.common.service.network.retrofitService.IntegrationExchangeService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.TitleUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PPTListActivity extends BaseActivity {

    private RecyclerViewWithFooter mDocListView;
    private TextView mEmptyTxt;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pptlist);
        mContext = this;
        TitleUtils.setTitle(this, "PPT列表");
        // The views are looked up before initView, which configures the list and starts the
        // request that later fills it.
        mDocListView = (RecyclerViewWithFooter) findViewById(R.id.doc_list_recyclerview);
        mEmptyTxt = (TextView) findViewById(R.id.tv_empty_show);
        mProgressDialog = ProgressDialogUtils.creteDialog(this);
        initView();
    }

    private void initView(){
        mDocListView.setHasFixedSize(true);
        mDocListView.setVerticalLinearLayout();
        getDocList();
    }


    private void getDocList(){
        Map<String, Object> map = new HashMap<>();
        map.put("userid", UserUtils.getUserId(this));
        map.put("udid", Constants.sUuid.toString());
        map.put("type","doc");
        // The page is fixed at 1 and sent as a number, unlike the string fields; no later page is
        // requested, so the list holds only the first page.
        map.put("page",1);
        map.put("source", "android");

        String param = SecurityUtil.enMove(GsonUtils.mapToString(map));
        LogUtils.v("getDocList=" + param);
        // Goods are fetched through IntegrationExchangeService.getCoupons; the "doc" type in the
        // map selects PPT items.
        IntegrationExchangeService service = ServiceGenerator.createService(IntegrationExchangeService.class);
        mProgressDialog.show();
        Call<ExchangeListResult> call = service.getCoupons(param);
        call.enqueue(new Callback<ExchangeListResult>() {
            @Override
            public void onResponse(Call<ExchangeListResult> call, Response<ExchangeListResult> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()){
                    ExchangeListResult result = response.body();
                    if (result.getCode() == 0){
                        // A missing or empty data list only makes the empty text visible; no
                        // adapter is set in that case.
                        if (result == null || result.getData() == null || result.getData().size() <= 0){
                            mEmptyTxt.setVisibility(View.VISIBLE);
                        }else {
                            mEmptyTxt.setVisibility(View.GONE);
                            // The adapter is built over result.getData() with TYPE_PPT_LIST; both
                            // click handlers below index into that same list.
                            ExchangeListAdapter adapter = new ExchangeListAdapter(mContext, result.getData(), ExchangeListAdapter.TYPE_PPT_LIST);
                            adapter.setOnItemClickListener(new ExchangeListAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    // The position indexes result.getData(), the list the adapter
                                    // shows. Example: tapping the third row gives position 2 and
                                    // sends the id of getData().get(2) under "goodsId".
                                    Intent intent = new Intent(mContext, ExchangeDetailActivity.class);
                                    intent.putExtra("goodsId", result.getData().get(position).getId());
                                    startActivity(intent);
                                }

                                @Override
                                public void onExchange(int position) {
                                    // Cost and id come from the tapped item; exchangTip only asks,
                                    // and nothing is sent until the user confirms.
                                    ExchangeGoodsInfo goodsInfo = result.getData().get(position);
                                    exchangTip(goodsInfo.getPoint(), goodsInfo.getId());
                                }
                            });
                            mDocListView.setAdapter(adapter);
                        }
                    }else {
                        DiyToast.makeToast(mContext, result.getMsg()).show();
                    }
                }else {
                    DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<ExchangeListResult> call, Throwable t) {
                mProgressDialog.dismiss();
                DiyToast.makeToast(mContext, R.string.net_error_tip).show();
            }
        });
    }


    /**
     * The dialog cannot be dismissed by tapping outside, so the user must pick a button. For a
     * cost of 50, the message reads 确定花费50积分兑换？. Confirm calls exchagne(id); cancel does nothing.
     */
    private void exchangTip(int point, final int id){
        new AlertDialog(mContext).builder().setMsg("确定花费"+point+"积分兑换？")
                .setCancelable(false).setPositiveButton("确认", view -> exchagne(id))
                .setNegativeButton("取消", view -> {
                }).show();
    }

    private void exchagne(int id){
        // The request sends user id, device id, the goods id and the source, in the same encoded
        // form as the list request.
        Map<String, Object> map = new HashMap<>();
        map.put("userid", UserUtils.getUserId(mContext));
        map.put("udid", Constants.sUuid.toString());
        map.put("id", id);
        map.put("source", "android");
        String param = SecurityUtil.enMove(GsonUtils.mapToString(map));
        LogUtils.v("exchagne=" + param);
        ExchangeService service = ServiceGenerator.createService(ExchangeService.class);
        mProgressDialog.show();
        Call<ResultData> call = service.getResult(param);
        call.enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                // The dialog closes before the outcome is checked, so every response path hides
                // it.
                mProgressDialog.dismiss();
                if (response.isSuccessful()){
                    // Code 0 shows a success toast; any other code shows the server's message. In
                    // both cases the list keeps its current contents.
                    if (response.body().getCode() == 0){
                        DiyToast.makeSuccessToast(mContext, "兑换成功！").show();
                    }else {
                        DiyToast.makeToast(mContext, response.body().getMsg()).show();
                    }
                }else {
                    DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<ResultData> call, Throwable t) {
                mProgressDialog.dismiss();
                DiyToast.makeToast(mContext, R.string.net_error_tip).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
