/*
 * Shows one activity order, chosen by the orderId extra, with its course, order, review status and
 * attendee details. onCreate requests the detail through PayDetailService; on a code 0 answer
 * initData fills the layout's views and setCodeImg loads a code image whose address carries the
 * encoded order and attendee ids. Other codes show the server's message, and HTTP or network
 * failures show the generic network toast.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.PayDetailResult;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.PayDetailService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.TimeUtils;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.ImageLoader;
import me.meia.meiaedu.widget.viewController.TitleUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 活动详情页
 */
public class MyActivitiesDetailActivity extends BaseActivity {

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_activities_detail);
        mContext=this;
        TitleUtils.setNoLineTitle(this,"活动详情");
        mProgressDialog=ProgressDialogUtils.creteDialog(this);
        // The request starts at once; the views keep their layout contents until it answers with
        // code 0.
        getActivitiesDetail();
    }

    /**
     * 获取活动详情
     */
    private void getActivitiesDetail() {
        Map<String,Object> params=new HashMap<>();
        params.put("userid", UserUtils.getUserId(this));
        // orderId is the extra set by the item click in MyActivitiesActivity; setCodeImg reads the
        // same extra again.
        params.put("orderid",getIntent().getStringExtra("orderId"));
        params.put("udid", Constants.sUuid.toString());
        params.put("source","android");
        String paramStr= SecurityUtil.enMove(GsonUtils.mapToString(params));
        LogUtils.v("getActivitiesDetail="+paramStr);
        PayDetailService payDetailService=
                ServiceGenerator.createService(PayDetailService.class);
        mProgressDialog.show();
        payDetailService.getResult(paramStr).enqueue(new Callback<PayDetailResult>() {
            @Override
            public void onResponse(Call<PayDetailResult> call, Response<PayDetailResult> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()){
                    PayDetailResult result=response.body();
                    if (result.getCode()==0){
                        initData(result.getData());
                    }else {
                        DiyToast.makeToast(mContext,result.getMsg()).show();
                    }
                }else {
                    DiyToast.makeToast(mContext,R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<PayDetailResult> call, Throwable t) {
                mProgressDialog.dismiss();
                LogUtils.v("request error="+t.getMessage());
                DiyToast.makeToast(mContext,R.string.net_error_tip).show();
            }
        });
    }

    /**
     * Fills every view from one response: image, title, time range, address, order number, price,
     * review status and attendee details, then links to the full activity page; the code image
     * request is started first, with the attendee id.
     */
    private void initData(PayDetailResult.Data data) {
        setCodeImg(data.getOrderuser().getId());
        PayDetailResult.Data.CourseInfo courseinfo=data.getCourseinfo();
        PayDetailResult.Data.OrderInfo orderinfo=data.getOrderinfo();
        PayDetailResult.Data.OrderUser orderuser=data.getOrderuser();
        ImageView imgView= (ImageView) findViewById(R.id.iv_img);
        ImageLoader.loadImg(mContext,courseinfo.getFirstimg(),imgView);
        TextView title= (TextView) findViewById(R.id.tv_title);
        title.getPaint().setFakeBoldText(true);
        title.setText(courseinfo.getName());
        TextView time= (TextView) findViewById(R.id.tv_time);
        String startTime= TimeUtils.getTimeStr(courseinfo.getStarttime());
        // substring(5, length) drops the first five characters of the date string from
        // TimeUtils.getTimeStr, and the hour and minute from TimeUtils.getHourMin follow after a
        // space; start and end are built the same way and joined with 至.
        String startTimeStr=startTime.substring(5,startTime.length())+" "+
                TimeUtils.getHourMin(courseinfo.getStarttime());
        String endTime= TimeUtils.getTimeStr(courseinfo.getEndtime());
        String endTimeStr=endTime.substring(5,endTime.length())+" "+
                TimeUtils.getHourMin(courseinfo.getEndtime());
        time.setText(startTimeStr+" 至 "+endTimeStr);
        TextView addr= (TextView) findViewById(R.id.tv_address);
        addr.setText(courseinfo.getAddress());
        TextView orderNo= (TextView) findViewById(R.id.tv_order_no);
        orderNo.setText(orderinfo.getId());
        TextView price= (TextView) findViewById(R.id.tv_price);
        // The price string is parsed as a number; any value above zero is shown as given in red,
        // while zero or less shows 免费 (free) in green.
        if (Double.valueOf(courseinfo.getPrice())>0){
            price.setText(courseinfo.getPrice());
            price.setTextColor(getResources().getColor(R.color.red_ec));
        }else {
            price.setText("免费");
            price.setTextColor(getResources().getColor(R.color.green_k));
        }
        TextView state= (TextView) findViewById(R.id.tv_state);
        // Status 1 is under review (red), 2 approved (green), 3 rejected (red); any other value
        // leaves tv_state as the layout set it.
        switch (orderinfo.getCheckstatus()){
            case "1":
                state.setText("审核中");
                state.setTextColor(getResources().getColor(R.color.red_ec));
                break;

            case "2":
                state.setText("审核通过");
                state.setTextColor(getResources().getColor(R.color.green_k));
                break;

            case "3":
                state.setText("审核不通过");
                state.setTextColor(getResources().getColor(R.color.red_ec));
                break;
        }
        TextView name= (TextView) findViewById(R.id.tv_name);
        name.getPaint().setFakeBoldText(true);
        name.setText(orderuser.getName());
        TextView company= (TextView) findViewById(R.id.tv_company);
        company.setText(orderuser.getCompany());
        TextView position= (TextView) findViewById(R.id.tv_position);
        position.setText(orderuser.getPosition());
        TextView phone= (TextView) findViewById(R.id.tv_phone);
        String phoneStr=data.getOrderuser().getPhone();
        // The phone keeps its first three characters and everything from index 7, with four
        // asterisks in place of indexes 3 to 6; e.g. 01234567890 becomes 012****7890.
        String phoneNumStr=phoneStr.substring(0,3)+"****"+
                phoneStr.substring(7,phoneStr.length());
        phone.setText(phoneNumStr);
        // courseinfo is captured by the lambda, so the click opens ActivitiesDetailActivity with
        // the course id of the loaded order.
        findViewById(R.id.tv_activities_detail).setOnClickListener(v -> {
            Intent intent=new Intent(mContext,ActivitiesDetailActivity.class);
            intent.putExtra("id",courseinfo.getId());
            startActivity(intent);
        });

    }

    /**
     * 设置二维码图片
     * @param orderUserId 对应订单的出席人ID
     */
    private void setCodeImg(int orderUserId) {
        ImageView codeImg= (ImageView) findViewById(R.id.iv_code);
        //需要拼接url
        Map<String,Object> params=new HashMap<>();
        params.put("userid", UserUtils.getUserId(this));
        params.put("orderid",getIntent().getStringExtra("orderId"));
        params.put("orderuserid",orderUserId);
        params.put("udid", Constants.sUuid.toString());
        params.put("source","android");
        String paramStr= SecurityUtil.enMove(GsonUtils.mapToString(params));
        String imgUrl="https://app.example/api/order/mycode?data="+ Uri.encode(paramStr);
        ImageLoader.load(mContext,imgUrl,codeImg);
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
