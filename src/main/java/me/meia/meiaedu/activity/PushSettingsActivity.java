/*
 * Shows two push-notification switches, one for interaction messages and one for system messages,
 * and changes either only after the server confirms. onCreate reads the last confirmed states from
 * the "config" preferences into the check boxes. A tap on a row calls noticeSetting with the
 * opposite state, which posts an encoded JSON request. On a zero result code the callback writes
 * the new state to the preferences and to the box. The rows, not the check boxes, carry the click
 * listener set here.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.MessageSwitchService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.TitleUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushSettingsActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox interactiveBtn;
    private CheckBox systemBtn;

    private SharedPreferences sp;

    private ProgressDialog mProgressDialog;

    /**
     * Each constant serves both as the preference key and as the switchtype value sent to the
     * server, so one string ties the stored state to the request.
     */
    private static final String INTERACTION = "interaction";
    private static final String SYSTEM = "system";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_settings);
        mContext = this;

        TitleUtils.setTitle(this, "推送设置");

        sp = getSharedPreferences("config", MODE_PRIVATE);

        // Both default to true, so when nothing is stored yet both switches show as on.
        boolean interaction = sp.getBoolean(INTERACTION, true);
        boolean system = sp.getBoolean(SYSTEM, true);

        interactiveBtn = (CheckBox) findViewById(R.id.cb_interactive);
        interactiveBtn.setChecked(interaction);
        systemBtn = (CheckBox) findViewById(R.id.cb_system);
        systemBtn.setChecked(system);

        findViewById(R.id.interactive_msg).setOnClickListener(this);
        findViewById(R.id.system_msg).setOnClickListener(this);

        // Created once and reused for every request; noticeSetting shows it and both callbacks
        // dismiss it.
        mProgressDialog = ProgressDialogUtils.creteDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.interactive_msg:
                // The box still shows the last confirmed state, so a checked box asks to close (2)
                // and an unchecked one asks to open (1); the box flips only when the server
                // replies with success.
                if (interactiveBtn.isChecked()) {
                    noticeSetting(2, INTERACTION);
                } else {
                    noticeSetting(1, INTERACTION);
                }
                break;
            case R.id.system_msg:
                if (systemBtn.isChecked()) {
                    noticeSetting(2, SYSTEM);
                } else {
                    noticeSetting(1, SYSTEM);
                }
                break;
        }
    }

    private void noticeSetting(final int isOpen, final String switchType) {
        final Map<String, Object> map = new HashMap<>();
        map.put("isopen", isOpen); //1开启；2关闭
        map.put("switchtype", switchType); //类型
        map.put("devicetype", "android");
        // Sends an empty string when nothing is stored under deviceToken.
        map.put("token", sp.getString("deviceToken", ""));
        map.put("udid", Constants.sUuid.toString());

        String jsonData = GsonUtils.mapToString(map);

        // The JSON is passed through SecurityUtil.enMove, and only that result is logged and sent.
        final String data = SecurityUtil.enMove(jsonData);

        LogUtils.v("noticeSetting=" + data);

        MessageSwitchService messageSwitchService = ServiceGenerator.createService(MessageSwitchService.class);

        mProgressDialog.show();

        Call<ResultData> call = messageSwitchService.getResult(data);
        call.enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    // Only code 0 counts as success; any other code shows the server's message and
                    // leaves both the preference and the box unchanged.
                    if (response.body().getCode() == 0) {
                        // Any switchType other than INTERACTION is handled as SYSTEM; isOpen 1
                        // stores true and any other value stores false.
                        if (INTERACTION.equals(switchType)) {
                            if (isOpen == 1) {
                                sp.edit().putBoolean(INTERACTION, true).apply();
                                interactiveBtn.setChecked(true);
                                DiyToast.makeSuccessToast(mContext, "互动消息推送已开启").show();
                            } else {
                                sp.edit().putBoolean(INTERACTION, false).apply();
                                interactiveBtn.setChecked(false);
                                DiyToast.makeSuccessToast(mContext, "互动消息推送已关闭").show();
                            }
                        } else {
                            if (isOpen == 1) {
                                sp.edit().putBoolean(SYSTEM, true).apply();
                                systemBtn.setChecked(true);
                                DiyToast.makeSuccessToast(mContext, "系统消息推送已开启").show();
                            } else {
                                sp.edit().putBoolean(SYSTEM, false).apply();
                                systemBtn.setChecked(false);
                                DiyToast.makeSuccessToast(mContext, "系统消息推送已关闭").show();
                            }
                        }
                    } else {
                        DiyToast.makeToast(mContext, response.body().getMsg()).show();
                    }
                } else {
                    DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<ResultData> call, Throwable t) {
                // On a transport failure the stored state and the box stay as they were.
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
