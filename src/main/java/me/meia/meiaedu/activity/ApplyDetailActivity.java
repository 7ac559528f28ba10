/*
 * Shows an event passed in the "activities" Parcelable extra and collects a registration form for
 * it. onCreate reads the extra and builds the view only when it is present. initView fills the
 * header and switches the layout on price: a price of zero or less is free, and a paid event hides
 * the four *_input labels. onClick validates the form using the same price rule and calls
 * commitOrder. commitOrder posts the encoded fields and, on a zero result code, either closes the
 * screen for a free event or opens PayDetailActivity with the returned order id.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xing.iosdialog.ActionSheetDialog;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.ActivitiesInfo;
import me.meia.meiaedu.bean.SubmitOrderResult;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.SubmitOrderService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.MoneyFormatUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.ImageLoader;
import me.meia.meiaedu.widget.viewController.TitleUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Function：报名详情
 */
public class ApplyDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set only when the intent carries the extra. onClick and commitOrder read it without a null
     * check, which holds because their listeners are attached only in initView, and initView runs
     * only when this field is set.
     */
    private ActivitiesInfo mActivitiesInfo;
    private EditText mNameEdt;
    private EditText mCompanyEdt;
    private EditText mPositionEdt;
    private EditText mPhoneEdt;
    private EditText mCityEdt;
    /**
     * Not an input field: its text is set only by editGender from the action sheet, and it is read
     * back as the submitted gender.
     */
    private TextView mGenderTxt;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_detail);
        mContext = this;
        TitleUtils.setTitle(this, "报名详情");
        Intent intent = getIntent();
        ActivitiesInfo info = intent.getParcelableExtra("activities");
        mProgressDialog = ProgressDialogUtils.creteDialog(this);
        // Without the extra the form fields stay unbound and no click listener is set, so the
        // screen shows only its static layout.
        if (null != info) {
            mActivitiesInfo = info;
            initView();
        }
    }

    private void initView() {
        TextView titleTxt = (TextView) findViewById(R.id.tv_title);
        titleTxt.setText(mActivitiesInfo.getName());
        ImageView imgView = (ImageView) findViewById(R.id.iv_img);
        ImageLoader.loadImg(mContext, mActivitiesInfo.getFirstImg(), imgView);
        TextView timeTxt = (TextView) findViewById(R.id.tv_time);
        timeTxt.setText(mActivitiesInfo.getStartTime() + " 至 " + mActivitiesInfo.getEndTime());
        TextView addressTxt = (TextView) findViewById(R.id.tv_address);
        addressTxt.setText(mActivitiesInfo.getCity() + " " + mActivitiesInfo.getAddress());
        TextView priceTxt = (TextView) findViewById(R.id.tv_price);
        TextView applyBtn = (TextView) findViewById(R.id.tv_apply);
        applyBtn.setOnClickListener(this);
        mGenderTxt = (TextView) findViewById(R.id.tv_gender);
        findViewById(R.id.ll_gender).setOnClickListener(this);
        mNameEdt = (EditText) findViewById(R.id.edt_name);
        mPhoneEdt = (EditText) findViewById(R.id.edt_phone);
        mCityEdt = (EditText) findViewById(R.id.edt_city);
        mCompanyEdt = (EditText) findViewById(R.id.edt_company);
        mPositionEdt = (EditText) findViewById(R.id.edt_position);

        TextView cityInputTxt = (TextView) findViewById(R.id.tv_city_input);
        TextView companyInputTxt = (TextView) findViewById(R.id.tv_company_input);
        TextView positionInputTxt = (TextView) findViewById(R.id.tv_position_input);
        TextView genderInputTxt = (TextView) findViewById(R.id.tv_gender_input);

        double price = mActivitiesInfo.getPrice();
        // The same price <= 0 test decides which layout is shown here, which fields onClick
        // requires and where commitOrder goes after success. A price of 0.0 or a negative price
        // counts as free.
        if (price <= 0) {
            priceTxt.setText("免费");
            applyBtn.setText("提交报名申请");
            applyBtn.setBackgroundResource(R.drawable.btn_z_app_n_sel);
        } else {
            cityInputTxt.setVisibility(View.INVISIBLE);
            companyInputTxt.setVisibility(View.INVISIBLE);
            positionInputTxt.setVisibility(View.INVISIBLE);
            genderInputTxt.setVisibility(View.INVISIBLE);
            // The formatted price is built once and reused, so the price label and the button text
            // show the same amount, with the button adding the submit-order text after it.
            String tempMoney = getString(R.string.cour_detail_money,
                    MoneyFormatUtils.moneyFormat(price));
            priceTxt.setText(tempMoney);
            applyBtn.setText(tempMoney + " 提交订单");
            applyBtn.setBackgroundResource(R.drawable.btn_yellow_bg_sel);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_apply:
                double price = mActivitiesInfo.getPrice();
                String name = mNameEdt.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    DiyToast.makeToast(mContext, "请输入姓名").show();
                    return;
                }
                String phone = mPhoneEdt.getText().toString().trim();
                // Only the length is checked after trimming. Any 11-character string passes, for
                // example "13800000000", while strings of 10 or 12 characters are rejected.
                if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                    DiyToast.makeToast(mContext, "请输入正确的手机号").show();
                    return;
                }
                String city = mCityEdt.getText().toString().trim();
                String company = mCompanyEdt.getText().toString().trim();
                String position = mPositionEdt.getText().toString().trim();
                // For a paid event these four values may be empty, and they are still sent as
                // empty strings.
                String gender = mGenderTxt.getText().toString().trim();
                // The free-event fields are checked in the order city, company, position, gender,
                // and only the first empty one is reported before returning.
                if (price <= 0) {//免费课程
                    if (TextUtils.isEmpty(city)) {
                        DiyToast.makeToast(mContext, "请输入城市").show();
                        return;
                    }
                    if (TextUtils.isEmpty(company)) {
                        DiyToast.makeToast(mContext, "请输入公司").show();
                        return;
                    }
                    if (TextUtils.isEmpty(position)) {
                        DiyToast.makeToast(mContext, "请输入职位").show();
                        return;
                    }
                    if (TextUtils.isEmpty(gender)) {
                        DiyToast.makeToast(mContext, "请选择性别").show();
                        return;
                    }
                }
                commitOrder(name, phone, city, company, position, gender);
                break;
            case R.id.ll_gender:
                // The two setters turn off back-press and outside-touch cancelling. Each of the
                // three items passes its own label to editGender.
                new ActionSheetDialog(this).builder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue, (which) ->
                                editGender("男"))
                        .addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue, (which) ->
                                editGender("女"))
                        .addSheetItem("保密", ActionSheetDialog.SheetItemColor.Blue, (which) ->
                                editGender("保密"))
                        .show();
                break;
        }
    }

    private void editGender(String str) {
        mGenderTxt.setText(str);
    }

    /**
     * 提交报名/创建订单
     *
     * @param name
     * @param phone
     * @param city
     * @param company
     * @param position
     * @param gender
     */
    private void commitOrder(String name, String phone, String city, String company, String position, String gender) {
        Map requestMap = new HashMap<>();
        requestMap.put("userid", UserUtils.getUserId(mContext));
        requestMap.put("udid", Constants.sUuid.toString());
        requestMap.put("courseid", mActivitiesInfo.getId());//活动id
        requestMap.put("name1", name);//姓名
        requestMap.put("phone1", phone);//电话
        requestMap.put("city1", city);//城市
        requestMap.put("company1", company);//公司
        requestMap.put("position1", position);//职位
        requestMap.put("sex1", gender);//性别
        requestMap.put("source", "android");
        // As with the coupon request, the map is turned into JSON and passed through
        // SecurityUtil.enMove, and the resulting string is the single argument of the service
        // call.
        String data = SecurityUtil.enMove(GsonUtils.mapToString(requestMap));
        LogUtils.v("commitOrder=" + data);

        SubmitOrderService mService = ServiceGenerator.createService(SubmitOrderService.class);
        mProgressDialog.show();
        Call<SubmitOrderResult> mCall = mService.getResult(data);
        mCall.enqueue(new Callback<SubmitOrderResult>() {
            @Override
            public void onResponse(Call<SubmitOrderResult> call, Response<SubmitOrderResult> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    SubmitOrderResult result = response.body();
                    // Zero is the success code. Any other code shows the server's message as a
                    // toast and leaves the filled-in form open for another try.
                    if (result.getCode() == 0) {
                        // The price is read again from the stored info, so this branch agrees with
                        // the validation done in onClick.
                        if (mActivitiesInfo.getPrice() <= 0) {//免费课程
                            finish();
                        } else {
                            Intent intent = new Intent(mContext, PayDetailActivity.class);
                            // The order id is turned into a string by concatenating it with an
                            // empty string before it is put in the extra; for example, id 42
                            // becomes "42".
                            intent.putExtra("orderId", "" + result.getData().getId());
                            // This screen is not finished here, so going back from the payment
                            // screen returns to the filled-in form.
                            startActivity(intent);
                        }
                    } else {
                        DiyToast.makeToast(mContext, result.getMsg()).show();
                    }
                } else {
                    DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<SubmitOrderResult> call, Throwable t) {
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
