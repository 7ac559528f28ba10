/*
 * Lets the user edit one profile field, chosen by the int extra "userData", and save it to the
 * server. initView sets the title, hint, length filter and prefilled text for that field. It then
 * gives the save view a SaveOnClickListener that holds the field key and the original value. On
 * tap, the trimmed text is checked and passed to editInfo, which posts it and, on code 0, writes
 * it into the stored UserInfo. A changed nickname then goes through pointTask before the screen
 * closes, while other fields close at once.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.bean.UserInfo;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.UserServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.EditInfoService;
import me.meia.meiaedu.common.service.network.retrofitService.SubmitPointTaskService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.AccountMatches;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SPUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.TitleUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 修改个人信息Activity
 *
 */
public class EditInfoActivity extends BaseActivity implements OnClickListener {

    /**
     * One input box is reused for whichever field is being edited; initView sets its hint,
     * filters, input type and starting text.
     */
    private EditText mInputEdt; // 输入框
    /**
     * The view with id other gets its click listener only in initView, per field; until then this
     * class attaches nothing to it.
     */
    private TextView mSaveTxt; // 保存文本
    /**
     * editInfo shows this dialog before its request and dismisses it in both callbacks; pointTask
     * does not use it.
     */
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        // mContext is set before creteDialog and before any network callback reads it.
        mContext = this;
        mInputEdt = (EditText) findViewById(R.id.edt_input);
        mInputEdt.requestFocus();
        mSaveTxt = (TextView) findViewById(R.id.other);
        // The clear icon is routed to this activity's onClick, which empties the box.
        findViewById(R.id.img_clearn).setOnClickListener(this);

        mDialog = ProgressDialogUtils.creteDialog(mContext);

        // initView must run after the views are found, because it sets filters and listeners on
        // them.
        initView();
    }

    /**
     * An unmatched "userData" value, including the default 0, leaves the box with no hint or
     * filter and the save view with no listener from this class.
     */
    private void initView() {
        int value = getIntent().getIntExtra("userData", 0);
        switch (value) {
            case 108:
                TitleUtils.setTitle(this, "昵称", "完成");
                mInputEdt.setHint("请输入昵称");
                // setFilters replaces any earlier filters, so this 16-character cap is the only
                // filter while typing or pasting.
                mInputEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                String nickname = getIntent().getStringExtra("nickname");
                if (!TextUtils.isEmpty(nickname)) {
                    mInputEdt.setText(nickname);
                }
                // The original nickname is kept so the listener can tell an unchanged value from
                // an edit; it is null when the extra is absent.
                mSaveTxt.setOnClickListener(new SaveOnClickListener("nickname", nickname));
                break;
            case 109:
                TitleUtils.setTitle(this, "真实姓名", "完成");
                mInputEdt.setHint("请输入你的真实姓名");
                mInputEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                String cnname = getIntent().getStringExtra("cnname");
                if (!TextUtils.isEmpty(cnname)) {
                    mInputEdt.setText(cnname);
                }
                mSaveTxt.setOnClickListener(new SaveOnClickListener("cnname", cnname));
                break;
            case 110:
                TitleUtils.setTitle(this, "手机号码", "完成");
                mInputEdt.setHint("请输入你的手机号码");
                mInputEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                // TYPE_CLASS_NUMBER brings up a numeric keyboard, and the filter above stops input
                // at 11 characters.
                mInputEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
                String mobile = getIntent().getStringExtra("mobile");
                if (!TextUtils.isEmpty(mobile)) {
                    mInputEdt.setText(mobile);
                }
                mSaveTxt.setOnClickListener(new SaveOnClickListener("mobile", mobile));
                break;
            case 111:
                TitleUtils.setTitle(this, "邮箱", "完成");
                mInputEdt.setHint("请输入你的邮箱");
                mInputEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
                String email = getIntent().getStringExtra("email");
                if (!TextUtils.isEmpty(email)) {
                    mInputEdt.setText(email);
                }
                mSaveTxt.setOnClickListener(new SaveOnClickListener("email", email));
                break;
            case 113:
                TitleUtils.setTitle(this, "详细地址", "完成");
                mInputEdt.setHint("请输入你的详细地址");
                mInputEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                String address = getIntent().getStringExtra("address");
                if (!TextUtils.isEmpty(address)) {
                    mInputEdt.setText(address);
                }
                mSaveTxt.setOnClickListener(new SaveOnClickListener("address", address));
                break;
            case 114:
                TitleUtils.setTitle(this, "职业", "完成");
                mInputEdt.setHint("请输入你的职业");
                mInputEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                String profession = getIntent().getStringExtra("profession");
                if (!TextUtils.isEmpty(profession)) {
                    mInputEdt.setText(profession);
                }
                mSaveTxt.setOnClickListener(new SaveOnClickListener("profession", profession));
                break;
            case 115:
                TitleUtils.setTitle(this, "公司", "完成");
                mInputEdt.setHint("请输入你的公司");
                mInputEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                String company = getIntent().getStringExtra("company");
                if (!TextUtils.isEmpty(company)) {
                    mInputEdt.setText(company);
                }
                mSaveTxt.setOnClickListener(new SaveOnClickListener("company", company));
                break;
            case 116:
                TitleUtils.setTitle(this, "部门", "完成");
                mInputEdt.setHint("请输入你的部门");
                mInputEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                String dept = getIntent().getStringExtra("dept");
                if (!TextUtils.isEmpty(dept)) {
                    mInputEdt.setText(dept);
                }
                mSaveTxt.setOnClickListener(new SaveOnClickListener("dept", dept));
                break;
            case 117:
                TitleUtils.setTitle(this, "职位", "完成");
                mInputEdt.setHint("请输入你的职位");
                mInputEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                String position = getIntent().getStringExtra("position");
                if (!TextUtils.isEmpty(position)) {
                    mInputEdt.setText(position);
                }
                mSaveTxt.setOnClickListener(new SaveOnClickListener("position", position));
                break;
            case 119:
                TitleUtils.setTitle(this, "毕业学校", "完成");
                mInputEdt.setHint("请输入你的毕业学校");
                mInputEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                String gradschool = getIntent().getStringExtra("gradschool");
                if (!TextUtils.isEmpty(gradschool)) {
                    mInputEdt.setText(gradschool);
                }
                mSaveTxt.setOnClickListener(new SaveOnClickListener("gradschool", gradschool));
                break;
            case 120:
                TitleUtils.setTitle(this, "所学专业", "完成");
                mInputEdt.setHint("请输入你的所学专业");
                mInputEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                String gradspec = getIntent().getStringExtra("gradspec");
                if (!TextUtils.isEmpty(gradspec)) {
                    mInputEdt.setText(gradspec);
                }
                mSaveTxt.setOnClickListener(new SaveOnClickListener("gradspec", gradspec));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_clearn) {
            mInputEdt.setText("");
        }
    }

    /**
     * Validates the edited text for one field key and passes it to editInfo; it returns early,
     * with a toast, whenever a check fails.
     */
    private class SaveOnClickListener implements OnClickListener {

        /**
         * The key chooses the validation branch here, the "key" sent to the server, and the
         * UserInfo setter used in editInfo.
         */
        private String mKey;
        /**
         * The starting value shown in the box; when it is null, equals below is false and
         * validation runs as normal.
         */
        private String mValue;

        public SaveOnClickListener(String key, String value) {
            this.mKey = key;
            this.mValue = value;
        }

        @Override
        public void onClick(View v) {
            // Trimming makes "Tom " match an original "Tom", so edits that only add spaces are
            // treated as no change.
            String value = mInputEdt.getText().toString().trim();
            // No change closes the screen with no request. This runs before the empty check, so a
            // cleared field with a null original still reaches that check.
            if (value.equals(mValue)) {
                finish();
                return;
            }
            // Text that is empty after trimming is refused, so a field cannot be cleared from this
            // screen.
            if (TextUtils.isEmpty(value)) {
                DiyToast.makeToast(getApplicationContext(), R.string.input_can_not_be_empty).show();
                return;
            }
            switch (mKey) {
                case "nickname":
                    // This trimmed-length limit is checked apart from the input filter set in
                    // initView; each branch below uses its own number.
                    if (value.length() > 16) {
                        DiyToast.makeToast(getApplicationContext(), "不能超过16个字符！").show();
                        return;
                    }
                    editInfo("nickname", value);
                    break;
                case "cnname":
                    if (value.length() > 16) {
                        DiyToast.makeToast(getApplicationContext(), "不能超过16个字符！").show();
                        return;
                    }
                    editInfo("cnname", value);
                    break;
                case "mobile":
                    // Both conditions must hold: at most 11 characters and accepted by
                    // AccountMatches.phoneMatches. Otherwise the phone error toast shows and
                    // nothing is sent.
                    if ((value.length() <= 11) && AccountMatches.phoneMatches(value)) {
                        editInfo("mobile", value);
                    } else {
                        DiyToast.makeToast(getApplicationContext(), R.string.phone_number_error).show();
                        return;
                    }
                    break;
                case "email":
                    // The email must be at most 60 characters after trimming and accepted by
                    // AccountMatches.emailMatches.
                    if ((value.length() <= 60) && AccountMatches.emailMatches(value)) {
                        editInfo("email", value);
                    } else {
                        DiyToast.makeToast(getApplicationContext(), R.string.input_email_error).show();
                        return;
                    }
                    break;
                case "address":
                    if (value.length() > 60) {
                        DiyToast.makeToast(getApplicationContext(), "不能超过60个字符！").show();
                        return;
                    }
                    editInfo("address", value);
                    break;
                case "profession":
                    if (value.length() > 20) {
                        DiyToast.makeToast(getApplicationContext(), "不能超过20个字符！").show();
                        return;
                    }
                    editInfo("profession", value);
                    break;
                case "company":
                    if (value.length() > 30) {
                        DiyToast.makeToast(getApplicationContext(), "不能超过30个字符！").show();
                        return;
                    }
                    editInfo("company", value);
                    break;
                case "dept":
                    if (value.length() > 40) {
                        DiyToast.makeToast(getApplicationContext(), "不能超过20个字符！").show();
                        return;
                    }
                    editInfo("dept", value);
                    break;
                case "position":
                    if (value.length() > 30) {
                        DiyToast.makeToast(getApplicationContext(), "不能超过30个字符！").show();
                        return;
                    }
                    editInfo("position", value);
                    break;
                case "gradschool":
                    if (value.length() > 40) {
                        DiyToast.makeToast(getApplicationContext(), "不能超过40个字符！").show();
                        return;
                    }
                    editInfo("gradschool", value);
                    break;
                case "gradspec":
                    if (value.length() > 20) {
                        DiyToast.makeToast(getApplicationContext(), "不能超过20个字符！").show();
                        return;
                    }
                    editInfo("gradspec", value);
                    break;
            }
        }
    }

    /**
     * Sends one field change. The map of userid, key, value, udid, devicetoken and source becomes
     * JSON via GsonUtils.mapToString, then goes through SecurityUtil.enMove, and that string is
     * the single argument to EditInfoService.getResult. The call is asynchronous through enqueue,
     * so this method returns before any result arrives.
     */
    private void editInfo(final String key, final String value) {
        // 修改个人信息
        Map<String, Object> map = new HashMap<>();
        map.put("userid", UserUtils.getUserId(mContext));
        map.put("key", key);
        map.put("value", value);
        map.put("udid", Constants.sUuid.toString());
        // The same sUuid string is sent as both udid and devicetoken.
        map.put("devicetoken", Constants.sUuid.toString());
        map.put("source", "android");
        String data = SecurityUtil.enMove(GsonUtils.mapToString(map));
        // The dialog is shown just before the enqueue, and both callbacks dismiss it.
        mDialog.show();
        EditInfoService service = UserServiceGenerator.createService(EditInfoService.class);
        LogUtils.v("editInfo=" + data);
        Call<ResultData> call = service.getResult(data);
        call.enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                // Dismissing first closes the dialog on every response path, success or error.
                mDialog.dismiss();
                if (response.isSuccessful()) {
                    ResultData rd = response.body();
                    // Code 0 is success. Any other code shows the server's msg and leaves the
                    // screen open for another try.
                    if (rd.getCode() == 0) {
                        // The stored UserInfo is loaded and only the field matching key is
                        // changed, then it is saved back with UserUtils.setUserInfo.
                        UserInfo userInfo = UserUtils.getUserInfo(mContext);
                        switch (key) {
                            case "nickname":
                                userInfo.setNickname(value);
                                break;
                            case "cnname":
                                userInfo.setCnname(value);
                                break;
                            case "mobile":
                                userInfo.setMobile(value);
                                break;
                            case "email":
                                userInfo.setEmail(value);
                                break;
                            case "address":
                                userInfo.setAddress(value);
                                break;
                            case "profession":
                                userInfo.setProfession(value);
                                break;
                            case "company":
                                userInfo.setCompany(value);
                                break;
                            case "dept":
                                userInfo.setDept(value);
                                break;
                            case "position":
                                userInfo.setPosition(value);
                                break;
                            case "gradschool":
                                userInfo.setGradschool(value);
                                break;
                            case "gradspec":
                                userInfo.setGradspec(value);
                                break;
                        }
                        // 存储userInfo
                        UserUtils.setUserInfo(mContext, userInfo);
                        Toast.makeText(getApplicationContext(), "更新成功！", Toast.LENGTH_SHORT).show();
                        // Only a nickname change goes through pointTask, which calls finish
                        // itself; every other key finishes here.
                        if (key.equals("nickname")) {
                            pointTask();
                        } else {
                            finish();
                        }
                    } else {
                        DiyToast.makeToast(getApplicationContext(), rd.getMsg()).show();
                    }
                } else {
                    // A non-2xx HTTP response gets the generic network toast, and the screen stays
                    // open.
                    DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<ResultData> call, Throwable t) {
                // A transport failure shows the same toast as a non-2xx response; nothing is
                // stored, and the screen stays open.
                DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                mDialog.dismiss();
            }
        });
    }

    /**
     * Reports task id 5 for this user with udid and source, encoded as in editInfo. On code 0 it
     * shows a points toast whose amount is looked up under key 5 in the map that
     * GsonUtils.getPoints parses from the "taskPoints" preference string. It runs without the
     * progress dialog.
     */
    private void pointTask() {
        // 上传完成任务
        Map<String, Object> map = new HashMap<>();
        map.put("udid", Constants.sUuid.toString());
        map.put("userid", UserUtils.getUserId(this));
        // The same number 5 is the lookup key at tp.get(5), so changing one means changing the
        // other.
        map.put("id", 5);
        map.put("source", "android");
        String data = SecurityUtil.enMove(GsonUtils.mapToString(map));
        LogUtils.v("pointTask=" + data);
        SubmitPointTaskService pointTaskService = UserServiceGenerator.createService(
                SubmitPointTaskService.class);
        Call<ResultData> pointTaskCall = pointTaskService.getResult(data);
        pointTaskCall.enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                if (response.isSuccessful()) {
                    ResultData rd = response.body();
                    if (rd.getCode() == 0) {
                        LogUtils.v("submit login points task ,request success.");
                        // getString falls back to "" when "taskPoints" has never been stored.
                        String taskPoints = SPUtils.getSP(mContext).getString("taskPoints", "");
                        Map<Integer, Integer> tp = GsonUtils.getPoints(taskPoints);
                        DiyToast.makePointsToast(mContext, "修改昵称 +" + tp.get(5)).show();
                    } else {
                        LogUtils.v("error=" + rd.getMsg());
                    }
                } else {
                    LogUtils.v("net request error,error code=" + response.code());
                }
                // finish runs for every response, success or error, because the nickname is
                // already saved by now.
                finish();
            }

            @Override
            public void onFailure(Call<ResultData> call, Throwable t) {
                // A failed report also closes the screen; only the log records the error.
                finish();
                LogUtils.v("error=" + t.getMessage());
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
