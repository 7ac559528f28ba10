/*
 * Shows one exchangeable goods item and lets the user spend points on it. initView reads the
 * "goodsId" extra, and getGoodsDetail loads the item and stores it in mGoodsDetail and its
 * exchange flag in mHasExchange. initGoodsDetail then renders the item by type ("real", "code" or
 * "doc") before setExchangeButton decides the button state. When stock remains, getUserPoint
 * fetches the balance and setExchange enables or blocks the button. Pressing it asks for
 * confirmation: "real" items first collect delivery details from DeliveryInfoActivity, which
 * return through onActivityResult into exchange, while other types call exchange directly.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xing.iosdialog.AlertDialog;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.ExchangeDetailResult;
import me.meia.meiaedu.bean.ExchangeGoodsInfo;
import me.meia.meiaedu.bean.PointResult;
import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.UserServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.ExchangeDetailService;
import me.meia.meiaedu.common.service.network.retrofitService.ExchangeService;
import me.meia.meiaedu.common.service.network.retrofitService.PointService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.DensityUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.ImageLoader;
import me.meia.meiaedu.widget.viewController.TitleUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExchangeDetailActivity extends BaseActivity{

    private ProgressDialog mProgressDialog;
    private TextView mPointTxt;
    private TextView mGoodsDescTxt;
    private TextView mExchangeTxt;
    private LinearLayout mCouponsView;
    private RelativeLayout mDetailImgView;
    /**
     * Set from the detail response; initGoodsDetail, and everything it leads to, runs only when
     * this is non-null.
     */
    private ExchangeGoodsInfo mGoodsDetail;
    private TextView mCouponNameTxt;
    private TextView mCouponPriceTxt;
    private TextView mMinPriceTxt;
    private ImageView mGoodsImg;
    /**
     * hasExchange value from the detail response; a value of 1 on a "doc" item makes the button
     * open the document instead of offering an exchange.
     */
    private int mHasExchange = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_detail);
        mContext = this;
        TitleUtils.setTitle(this,"详情");
        mProgressDialog = ProgressDialogUtils.creteDialog(this);
        initView();
    }

    private void initView(){
        mCouponsView = (LinearLayout)findViewById(R.id.ll_coupons);
        mDetailImgView =(RelativeLayout) findViewById(R.id.rl_detail);

        mPointTxt = (TextView)findViewById(R.id.tv_point);
        mGoodsDescTxt = (TextView)findViewById(R.id.tv_goods_desc);
        mExchangeTxt = (TextView)findViewById(R.id.tv_exchange);
        // Without a goodsId extra, -1 comes back and no request is made, so the screen keeps its
        // layout as inflated.
        int id = getIntent().getIntExtra("goodsId",-1);
        if(id != -1){
            getGoodsDetail(id);
        }
    }

    private void getGoodsDetail(int id){
        Map map = new HashMap();
        map.put("userid", UserUtils.getUserId(this));
        map.put("udid",Constants.sUuid.toString());
        map.put("id",id);
        map.put("source","android");
        // Same request pattern as the other calls here: the map becomes JSON, goes through
        // SecurityUtil.enMove, and is sent as one string.
        final String data = SecurityUtil.enMove(GsonUtils.mapToString(map));
        LogUtils.v("getGoodsDetail="+data);
        ExchangeDetailService exchangeService = ServiceGenerator.createService(ExchangeDetailService.class);
        Call<ExchangeDetailResult> call = exchangeService.getResult(data);
        mProgressDialog.show();
        call.enqueue(new Callback<ExchangeDetailResult>() {
            @Override
            public void onResponse(Call<ExchangeDetailResult> call, Response<ExchangeDetailResult> response) {
                mProgressDialog.dismiss();
                if(response.isSuccessful()){
                    ExchangeDetailResult result = response.body();
                    // mGoodsDetail is assigned before the null check, but rendering starts only
                    // when data is present; a non-zero code shows the server's message instead.
                    if(result.getCode() == 0){
                        mGoodsDetail = result.getData();
                        if(result.getData() != null){
                            mHasExchange = result.getHasExchange();
                            initGoodsDetail();
                        }
                    }else{
                        DiyToast.makeToast(mContext,result.getMsg()).show();
                    }


                }else{
                    DiyToast.makeToast(mContext,R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<ExchangeDetailResult> call, Throwable t) {
                mProgressDialog.dismiss();
                DiyToast.makeToast(mContext,R.string.net_error_tip).show();
            }
        });

    }

    private void initGoodsDetail(){
        // Points get a 分 suffix, e.g. 200 becomes 200分, and the description is rendered as HTML.
        mPointTxt.setText(mGoodsDetail.getPoint()+"分");
        mGoodsDescTxt.setText(Html.fromHtml(mGoodsDetail.getDescription()));
        // Each case replaces the contents of mDetailImgView. A type outside these three leaves the
        // view untouched, but the button logic below still runs.
        switch (mGoodsDetail.getType()){
            case "real":
                mDetailImgView.setBackgroundResource(R.color.white_f);
                ImageView imageView = getGoodsImg();
                ImageLoader.loadImg(mContext,mGoodsDetail.getImage(),imageView);
                mDetailImgView.removeAllViews();
                mDetailImgView.addView(imageView);
                break;
            case "code":
                mDetailImgView.setBackgroundResource(R.color.gray_fj);
                // The coupon card hides its time, code and divider views and shows the discount,
                // name and minimum price, e.g. a minprice of 100 gives 满 100 使用. Without
                // discounttype, only the grey background changes.
                if(mGoodsDetail.getDiscounttype() != null){
                    View view = LayoutInflater.from(this).inflate(R.layout.view_coupons_item,null);
                    TextView textView2 = (TextView)view.findViewById(R.id.tv_price);
                    TextView textView1 = (TextView)view.findViewById(R.id.tv_name);
                    TextView textView3 = (TextView)view.findViewById(R.id.tv_min_price);
                    view.findViewById(R.id.tv_time).setVisibility(View.GONE);
                    view.findViewById(R.id.tv_code).setVisibility(View.GONE);
                    view.findViewById(R.id.view).setVisibility(View.GONE);
                    textView2.setText(mGoodsDetail.getDiscounttype().getDiscount()+"");
                    textView1.setText(mGoodsDetail.getDiscounttype().getName());
                    textView3.setText("满 "+mGoodsDetail.getDiscounttype().getMinprice()+" 使用");
                    mDetailImgView.setPadding(0, DensityUtils.dp2px(this,16),0,DensityUtils.dp2px(this,16));
                    mDetailImgView.removeAllViews();
                    mDetailImgView.addView(view);
                }
                break;
            case "doc":
                mDetailImgView.setBackgroundResource(R.color.white_f);
                ImageView docImg = getGoodsImg();
                // The image is shown only when the item carries a doc record; CheckDocListener
                // needs the same record and does nothing without it.
                if(mGoodsDetail.getDoc() != null){
                    ImageLoader.loadImg(mContext,mGoodsDetail.getImage(),docImg);
                    mDetailImgView.removeAllViews();
                    mDetailImgView.addView(docImg);
                }
                break;
        }
        setExchangeButton();
    }

    /**
     * Builds a full-width image view, 211dp tall, that scales the picture to fit inside it.
     */
    private ImageView getGoodsImg(){
        ImageView imageView = new ImageView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(this,211));
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    private void setExchangeButton(){
        // This branch is checked first, so an already exchanged document gets the view-document
        // button whatever the stock counts say.
        if(("doc").equals(mGoodsDetail.getType()) && mHasExchange==1){
            mExchangeTxt.setText("查看文档");
            mExchangeTxt.setTextColor(getResources().getColor(R.color.green_k));
            mExchangeTxt.setBackgroundResource(R.drawable.btn_z_white_app_border_sel);
            mExchangeTxt.setVisibility(View.VISIBLE);
            mExchangeTxt.setOnClickListener(new CheckDocListener());

        }else if(mGoodsDetail.getDayleftnum() == -1){
                if(mGoodsDetail.getLeftnum() > 0){
                    getUserPoint();
                }else{
                    mExchangeTxt.setText("已兑完");
                    mExchangeTxt.setTextColor(mContext.getResources().getColor(R.color.white_f));
                    mExchangeTxt.setBackgroundResource(R.color.gray_pb);
                    mExchangeTxt.setVisibility(View.VISIBLE);
                }

        }else {
            if(mGoodsDetail.getDayleftnum() > 0){
                getUserPoint();
            }else{
                mExchangeTxt.setText("今日已兑完");
                mExchangeTxt.setTextColor(mContext.getResources().getColor(R.color.white_f));
                mExchangeTxt.setBackgroundResource(R.color.gray_pb);
                mExchangeTxt.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Runs without the progress dialog. An error code, a non-2xx status and a failure each pass -1
     * to setExchange.
     */
    private void getUserPoint(){
        Map map = new HashMap();
        map.put("userid", UserUtils.getUserId(this));
        map.put("udid",Constants.sUuid.toString());
        map.put("source","android");
        final String data = SecurityUtil.enMove(GsonUtils.mapToString(map));
        LogUtils.v("getIntegration="+data);
        PointService pointService = UserServiceGenerator.createService(PointService.class);
        Call<PointResult> call = pointService.getResult(data);
        call.enqueue(new Callback<PointResult>() {
            @Override
            public void onResponse(Call<PointResult> call, Response<PointResult> response) {
                if(response.isSuccessful()){
                    PointResult result = response.body();
                    if(result.getCode() == 0){
                        setExchange(result.getPoint());

                    }else{
                        setExchange(-1);
                    }

                }else{
                    setExchange(-1);
                }
            }

            @Override
            public void onFailure(Call<PointResult> call, Throwable t) {
                setExchange(-1);
            }
        });

    }



    private void setExchange(int point){
        // -1 stands for an unknown balance and still enables the exchange. For example, a balance
        // of 50 on a 100-point item shows 积分不足 with no listener attached, while a balance of 150,
        // or -1, attaches ExchangeListener.
        if(point < mGoodsDetail.getPoint() && point != -1){
            mExchangeTxt.setText("积分不足");
            mExchangeTxt.setBackgroundResource(R.color.gray_pb);
            mExchangeTxt.setVisibility(View.VISIBLE);
        }else{
            mExchangeTxt.setVisibility(View.VISIBLE);
            mExchangeTxt.setOnClickListener(new ExchangeListener());
        }
    }

    /**
     * Opens the document in WebActivity. The goods id and doc id go through SecurityUtil.enMove
     * like the other requests, and the result is URI-encoded into the data query parameter.
     */
    class CheckDocListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            if (mGoodsDetail.getDoc() == null) return; // a "doc" item without its document record
            Map map = new HashMap();
            map.put("userid", UserUtils.getUserId(mContext));
            map.put("udid",Constants.sUuid.toString());
            map.put("goodsid",mGoodsDetail.getId());
            map.put("docid",mGoodsDetail.getDoc().getId());
            map.put("source","android");
            final String data = SecurityUtil.enMove(GsonUtils.mapToString(map));
            Intent intent = new Intent(mContext, WebActivity.class);
            intent.putExtra("web_load_url", "https://app.example/api/doc/download?data=" + Uri.encode(data));
            startActivity(intent);
        }
    }

    class ExchangeListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {

            // The confirmation states the point cost; the cancel button does nothing.
            new AlertDialog(mContext).builder().setMsg("确定花费"+mGoodsDetail.getPoint()+"积分兑换？").setCancelable(false)
                    .setPositiveButton("确认", v -> {
                        // "real" items need delivery details, so DeliveryInfoActivity is started
                        // with request code 0 and its reply arrives in onActivityResult. Other
                        // types exchange at once with empty delivery fields.
                        if(mGoodsDetail.getType().equals("real")){
                            Intent intent1= new Intent(mContext,DeliveryInfoActivity.class);
                            startActivityForResult(intent1,0);
                        }else {
                            exchange("","","");
                        }

                    })
                    .setNegativeButton("取消", v -> {
                    }).show();

        }
    }

    private void exchange(String name,String phone,String address){
        Map map = new HashMap();
        map.put("userid", UserUtils.getUserId(this));
        map.put("udid",Constants.sUuid.toString());
        map.put("id",mGoodsDetail.getId());
        // Delivery fields are sent only when all three are non-empty, so the empty strings passed
        // for non-real items add nothing to the request.
        if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(address)){
            map.put("receiver",name);
            map.put("mobile",phone);
            map.put("address",address);
        }
        map.put("source","android");
        final String data = SecurityUtil.enMove(GsonUtils.mapToString(map));
        LogUtils.v("exchange="+data);
        ExchangeService exchangeService = ServiceGenerator.createService(ExchangeService.class);
        Call<ResultData> call = exchangeService.getResult(data);
        mProgressDialog.show();
        call.enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                mProgressDialog.dismiss();
                if(response.isSuccessful()){
                    if(response.body().getCode() == 0){
                        DiyToast.makeSuccessToast(mContext,"兑换成功！").show();
                        // On success, a "doc" item turns the button into the view-document button,
                        // the same state setExchangeButton gives when mHasExchange is 1. Other
                        // types get a non-clickable 已兑换 label.
                        if(mGoodsDetail.getType().equals("doc")){
                            mExchangeTxt.setText("查看文档");
                            mExchangeTxt.setTextColor(getResources().getColor(R.color.green_k));
                            mExchangeTxt.setBackgroundResource(R.drawable.btn_z_white_app_border_sel);
                            mExchangeTxt.setVisibility(View.VISIBLE);
                            mExchangeTxt.setOnClickListener(new CheckDocListener());

                        }else{
                            mExchangeTxt.setText("已兑换");
                            mExchangeTxt.setBackgroundResource(R.color.gray_pb);
                            mExchangeTxt.setClickable(false);
                        }

                    }else{
                        DiyToast.makeToast(mContext,response.body().getMsg()).show();
                    }

                }else{
                    DiyToast.makeToast(mContext,R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<ResultData> call, Throwable t) {
                mProgressDialog.dismiss();
                DiyToast.makeToast(mContext,R.string.net_error_tip).show();
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 111 with data triggers the exchange, and requestCode is not checked; any
        // other result leaves the item unexchanged.
        if(resultCode==111 && data!=null){
            exchange(data.getStringExtra("name"),data.getStringExtra("phone"),
                    data.getStringExtra("address"));
        }
    }

    /**
     * onResume and onPause only call through to BaseActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
