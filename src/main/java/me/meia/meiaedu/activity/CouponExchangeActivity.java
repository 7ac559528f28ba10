/*
 * Lists coupons the user can buy with points in a two-column grid and runs the exchange for a
 * chosen one. onCreate binds the views and one progress dialog, and initView sets up the grid and
 * calls getCouponList. getCouponList posts a request and, when items come back, builds an adapter
 * over the returned list. Tapping an item opens ExchangeDetailActivity, and the item's exchange
 * action goes through exchangTip's confirmation to exchagne. Both requests encode a map as JSON,
 * pass it through SecurityUtil.enMove and show the shared dialog until a callback dismisses it.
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
import me.meia.meiaedu.adapter.ExchangeCouponListAdapter;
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

public class CouponExchangeActivity extends BaseActivity {
    private RecyclerViewWithFooter mCouponListView;
    private TextView mEmptyTxt;
    private ProgressDialog mProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_exchange);
        mContext = this;
        TitleUtils.setTitle(this,"优惠券列表");
        mCouponListView=(RecyclerViewWithFooter) findViewById(R.id.coupon_list_recyclerview);
        mEmptyTxt=(TextView) findViewById(R.id.tv_empty_show);
        // Shared by the list request and the exchange request; each shows it before enqueueing and
        // dismisses it in both callbacks.
        mProgressDialog = ProgressDialogUtils.creteDialog(this);
        initView();
    }

    private void initView(){
        mCouponListView.setHasFixedSize(true);
        // Two items per row.
        mCouponListView.setGridLayout(2);
        getCouponList();
    }

    private void getCouponList(){
        Map<String,Object> map=new HashMap<>();
        map.put("userid", UserUtils.getUserId(this));
        map.put("udid", Constants.sUuid.toString());
        map.put("type","code");
        // Only the first page is requested; this class never asks for later pages.
        map.put("page",1);
        map.put("source","android");
        String postStr= SecurityUtil.enMove(GsonUtils.mapToString(map));
        // Logs the encoded body, not the plain map.
        LogUtils.v("getCouponList="+postStr);
        IntegrationExchangeService service= ServiceGenerator.createService(IntegrationExchangeService.class);
        Call<ExchangeListResult> call = service.getCoupons(postStr);
        mProgressDialog.show();
        call.enqueue(new Callback<ExchangeListResult>() {

            @Override
            public void onResponse(Call<ExchangeListResult> call, Response<ExchangeListResult> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    final ExchangeListResult result = response.body();
                    // A non-zero code skips the list entirely and shows the server message
                    // instead.
                    if (result.getCode() == 0) {
                        // A missing or empty list shows the empty-text view and leaves the grid
                        // without a new adapter.
                        if(result!=null && result.getData()!=null && result.getData().size()>0){
                            mEmptyTxt.setVisibility(View.GONE);
                            // The adapter and both listener methods read the same result.getData()
                            // list, so a position from the adapter indexes directly into it.
                            final ExchangeCouponListAdapter adapter=new ExchangeCouponListAdapter(CouponExchangeActivity.this,result.getData());
                            adapter.setOnItemClickListener(new ExchangeCouponListAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    Intent intent=new Intent(mContext,ExchangeDetailActivity.class);
                                    // The detail screen gets the item's id under the "goodsId"
                                    // key.
                                    intent.putExtra("goodsId",result.getData().get(position).getId());
                                    startActivity(intent);
                                }

                                @Override
                                public void onExchange(int position) {
                                    // The point cost and id of the tapped item feed the
                                    // confirmation dialog.
                                    ExchangeGoodsInfo exchangeGoodsInfo=result.getData().get(position);
                                    exchangTip(exchangeGoodsInfo.getPoint(),exchangeGoodsInfo.getId());
                                }
                            });
                            mCouponListView.setAdapter(adapter);
                        }else{
                            mEmptyTxt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        DiyToast.makeToast(mContext, result.getMsg()).show();
                    }
                } else {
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
     * Builds a non-cancelable confirmation whose message carries the cost, e.g. points 200 gives a
     * message containing 200. Only the confirm button calls exchagne with the captured goodsId;
     * the cancel handler does nothing.
     */
    private void exchangTip(int points,int goodsId){
        new AlertDialog(mContext).builder()
                .setMsg("确定花费" + points + "积分兑换？")
                .setCancelable(false)
                .setPositiveButton("确认",  v -> exchagne(goodsId))
                .setNegativeButton("取消", v -> {}).show();
    }

    /**
     * Posts the exchange for one item and reports the outcome by toast; the coupon list is not
     * reloaded afterwards.
     */
    private void exchagne(int goodId){
        Map<String,Object> map=new HashMap<>();
        map.put("userid", UserUtils.getUserId(mContext));
        map.put("udid", Constants.sUuid.toString());
        // The item id goes under "id", unlike the "goodsId" extra used for the detail screen.
        map.put("id",goodId);
        map.put("source","android");
        String postStr= SecurityUtil.enMove(GsonUtils.mapToString(map));
        LogUtils.v("exchagne="+postStr);
        ExchangeService service= ServiceGenerator.createService(ExchangeService.class);
        Call<ResultData> call = service.getResult(postStr);
        mProgressDialog.show();
        call.enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    ResultData result=response.body();
                    // Code 0 is the only success case; any other code shows the server's message.
                    if(result.getCode()==0){
                        DiyToast.makeSuccessToast(mContext,"兑换成功！").show();
                    }else{
                        DiyToast.makeToast(mContext,response.body().getMsg()).show();
                    }
                } else {
                    // A non-2xx HTTP status and a transport failure both end in the same generic
                    // network toast.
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
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }
}
