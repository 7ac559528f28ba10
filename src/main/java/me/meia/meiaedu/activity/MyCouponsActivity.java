package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xing.loadmore.RecyclerViewWithFooter;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.adapter.CouponsListAdapter;
import me.meia.meiaedu.bean.CouponsResult;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.CouponsService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;

import retrofit2.Call;
import retrofit2.Response;

/**
 * @Description 我的优惠券列表界面
 */

public class MyCouponsActivity extends BaseActivity implements View.OnClickListener{

    private RecyclerViewWithFooter mCouponListView;
    private CouponsListAdapter mCouponsListAdapter;
    private TextView mEmptyTxt;
    private int mCurrPage = 1;
    private ProgressDialog mProgressDialog;
    private double mCoursePrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons);
        mContext = this;
        initView();
    }
    private void initView(){
        mCoursePrice = getIntent().getDoubleExtra("couponsPrice",0);
        TextView mTitle = (TextView) findViewById(R.id.tv_coupons_title);
        mTitle.getPaint().setFakeBoldText(true);
        mProgressDialog = ProgressDialogUtils.creteDialog(MyCouponsActivity.this);
        mEmptyTxt = (TextView) findViewById(R.id.tv_empty_show);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_add_coupons).setOnClickListener(this);

        mCouponListView = (RecyclerViewWithFooter)findViewById(R.id.coupon_list_recyclerview);

        mCouponListView.setHasFixedSize(true);
        mCouponListView.setVerticalLinearLayout();
        // 添加加载更多监听
        mCouponListView.setOnLoadMoreListener(() -> {
                 mCurrPage ++ ;
                 getMyCouponsData();
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.iv_back://返回按钮
                finish();
                break;
            case R.id.tv_add_coupons://增加优惠券
                startActivity(new Intent(mContext,AddCouponsActivity.class));
                break;
            default:
                break;
        }
    }

    //加载我的优惠券列表数据
    private void getMyCouponsData() {
        //参数封装
        Map<String, Object> mapParam = new HashMap<>();
        mapParam.put("userid",UserUtils.getUserId(this));//用户id
        mapParam.put("p", mCurrPage);
        if (mCoursePrice > 0) {
            mapParam.put("price", mCoursePrice);//课程价格
        }
        mapParam.put("udid",Constants.sUuid.toString());
        mapParam.put("source","android");
        String encryParam = SecurityUtil.enMove(GsonUtils.mapToString(mapParam));
        LogUtils.v("getMyCouponsData="+encryParam);
        //请求网络
        CouponsService service = ServiceGenerator.createService(CouponsService.class);
        mProgressDialog.show();
        Call<CouponsResult> call = service.getResult(encryParam);
        call.enqueue(new retrofit2.Callback<CouponsResult>() {
            @Override
            public void onResponse(Call<CouponsResult> call, Response<CouponsResult> response) {
                mProgressDialog.dismiss();
                // 请求处理
                if (response.isSuccessful()) {
                    // 请求成功后，获取数据列表
                    CouponsResult couponsResult = response.body();
                    if (couponsResult.getCode() == 0) {
                        // 判断数据是否为空
                        if (couponsResult.getData() != null && couponsResult.getData().size() > 0) {
                            mEmptyTxt.setVisibility(View.GONE);
                            if (mCouponsListAdapter == null) {
                                mCouponsListAdapter = new CouponsListAdapter(mContext, couponsResult.getData());
                                mCouponListView.setAdapter(mCouponsListAdapter);
                            } else {
                                mCouponsListAdapter.addMoreItem(couponsResult.getData());
                            }
                            if (mCouponsListAdapter.getItemCount() == couponsResult.getTotal()) {
                                // 数据加载完毕
                                mCouponListView.setEnd("没有更多数据了");
                            } else {
                                mCouponListView.setLoading();
                            }
                            if(mCoursePrice > 0){
                                mCouponsListAdapter.setOnItemClickListener((couponsPrice,couponsId) -> {
                                    Intent intent = new Intent();
                                    intent.putExtra("couponsPrice",couponsPrice);
                                    intent.putExtra("couponsId",couponsId);
                                    setResult(111,intent);
                                    finish();
                                });
                            }
                        }else {
                            mEmptyTxt.setVisibility(View.VISIBLE);
                            mCouponListView.setEmpty();
                        }
                    } else {
                        if (mCurrPage > 1) mCurrPage--; // the page that did not come is asked for again
                        DiyToast.makeToast(mContext, couponsResult.getMsg()).show();
                    }
                } else {
                    if (mCurrPage > 1) mCurrPage--; // the page that did not come is asked for again
                    DiyToast.makeToast(mContext, R.string.net_error_tip).show();

                }
            }

            @Override
            public void onFailure(Call<CouponsResult> call, Throwable t) {
                mProgressDialog.dismiss();
                if (mCurrPage > 1) mCurrPage--; // the page that did not come is asked for again
                DiyToast.makeToast(mContext, R.string.net_error_tip).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 首次进入及从添加优惠券返回时，从第一页重新加载
        mCurrPage = 1;
        mCouponsListAdapter = null;
        getMyCouponsData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
