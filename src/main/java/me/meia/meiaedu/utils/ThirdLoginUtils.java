/*
 * Completes a QQ, WeChat or Sina login. The Umeng auth listener turns the platform's user data
 * into a request map and passes it to bindThird, which adds device fields, converts the map to
 * JSON, scrambles it with SecurityUtil.enMove and posts it to the matching Retrofit service. The
 * result code in the server's reply decides what happens next: store the user and finish, open
 * phone binding, or show a toast.
 */
package me.meia.meiaedu.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.MeiaApplication;
import me.meia.meiaedu.R;
import me.meia.meiaedu.activity.BindPhoneActivity;
import me.meia.meiaedu.bean.LoginData;
import me.meia.meiaedu.bean.UserInfo;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.UserServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.QQLoginService;
import me.meia.meiaedu.common.service.network.retrofitService.SinaLoginService;
import me.meia.meiaedu.common.service.network.retrofitService.WeChatLoginService;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.widget.DiyToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 第三方登录工具类
 */

public class ThirdLoginUtils {

    /**
     * Activity that hosts the dialog and toasts; on success it receives the result and is
     * finished.
     */
    private Activity mActivity;
    /**
     * Created once in the constructor and reused for every request. It is shown before each
     * request and dismissed in both the response and failure callbacks.
     */
    private final ProgressDialog mProgressDialog;
    private ThirdLoginUtils.GetAuthListener mAuthListener;

    public ThirdLoginUtils(Activity mActivity) {
        this.mActivity = mActivity;
        mProgressDialog = ProgressDialogUtils.creteDialog(mActivity);
        mAuthListener = new ThirdLoginUtils.GetAuthListener();
    }

    public GetAuthListener getGetAuthListener() {
        return mAuthListener;
    }

    /**
     * Adds the device identifier as both udid and devicetoken, plus source "android", so that
     * platform fields and device fields travel in one JSON object.
     */
    private void bindThird(SHARE_MEDIA media, Map<String,Object> map){
        map.put("udid", Constants.sUuid.toString());
        map.put("devicetoken", Constants.sUuid.toString());
        map.put("source", "android");
        // The service method receives a single string: the JSON after enMove has Base64-encoded it
        // and shifted its letters.
        String str = SecurityUtil.enMove( GsonUtils.mapToString(map) );
        Call call = null;
        // The platform decides which Retrofit service interface is built; the three branches
        // mirror those in onComplete.
        if(media == SHARE_MEDIA.QQ){
            call = UserServiceGenerator.createService(QQLoginService.class).getResult(str);
        }else if(media == SHARE_MEDIA.WEIXIN){
            call = UserServiceGenerator.createService(WeChatLoginService.class).getResult(str);
        }else if(media == SHARE_MEDIA.SINA){
            call = UserServiceGenerator.createService(SinaLoginService.class).getResult(str);
        }
        mProgressDialog.show();
        call.enqueue(new Callback<LoginData>() {
            // The dialog is dismissed first so that every outcome, including codes with no case,
            // closes it. An HTTP success still carries a code in its body, and that code selects
            // the action.
            @Override
            public void onResponse(Call<LoginData> call, Response<LoginData> response) {
                mProgressDialog.dismiss();
                if(response.isSuccessful()){
                    switch (response.body().getCode()) {
                        case 0: // 数据成功
                            UserInfo info = response.body().getData();
                            // Stores the returned user, then reports RESULT_OK to the activity
                            // that started this one and closes it.
                            UserUtils.setUserInfo(mActivity, info);
                            mActivity.setResult(Activity.RESULT_OK);
                            mActivity.finish();
                            break;
                        case -6: // 需要绑定手机号
                            // The returned user data goes to BindPhoneActivity as a Serializable
                            // extra named "thirdInfo". The current activity is registered with the
                            // application rather than finished here.
                            info = response.body().getData();
                            Intent intent = new Intent(mActivity, BindPhoneActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("thirdInfo", info);
                            intent.putExtras(bundle);
                            mActivity.startActivity(intent);
                            ((MeiaApplication)mActivity.getApplication()).addActivity(mActivity);
                            break;
                        case -3: // 账号被禁用
                            DiyToast.makeToast(mActivity,R.string.user_disable).show();
                            break;
                        // Codes -5, -4 and -2 each show only their own string resource. Any other
                        // code falls to default, and nothing is shown.
                        case -5:
                            DiyToast.makeToast(mActivity,R.string.wechat_test_error).show();
                            break;
                        case -4:
                            DiyToast.makeToast(mActivity,R.string.program_error).show();
                            break;
                        case -2:
                            DiyToast.makeToast(mActivity,R.string.user_not_exist).show();
                            break;
                        case -1: // 网络错误
                            DiyToast.makeToast(mActivity,R.string.net_error_tip).show();
                            break;
                        default:
                            break;
                    }
                }else {
                    DiyToast.makeToast(mActivity,R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<LoginData> call, Throwable t) {
                // Transport failures dismiss the dialog and show the network error toast, the same
                // one used for non-2xx responses.
                mProgressDialog.dismiss();
                DiyToast.makeToast(mActivity,R.string.net_error_tip).show();

            }
        });
    }


    /**
     * A non-static inner class, so its callbacks can reach mActivity and bindThird. Its private
     * constructor means only ThirdLoginUtils creates it.
     */
    public class GetAuthListener implements UMAuthListener {

        private GetAuthListener() {
        }

        /**
         * Renames each platform's auth data for the server. QQ and Sina send their id with
         * nickname and head; WeChat sends unionid as wxid, openid as wxopenid and access_token as
         * wxtoken. Other platforms are ignored.
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if(platform == SHARE_MEDIA.QQ){
                Map<String, Object> map = new HashMap<>();
                map.put("openid", data.get("openid"));
                map.put("nickname", data.get("screen_name"));
                map.put("head", data.get("profile_image_url"));
                bindThird(SHARE_MEDIA.QQ, map);
            }else if(platform == SHARE_MEDIA.WEIXIN){
                Map<String, Object> map = new HashMap<>();
                map.put("wxid", data.get("unionid"));
                map.put("wxopenid", data.get("openid"));
                map.put("wxtoken", data.get("access_token"));
                bindThird(SHARE_MEDIA.WEIXIN, map);
            }else if(platform == SHARE_MEDIA.SINA){
                Map<String, Object> map = new HashMap<>();
                map.put("uid", data.get("uid"));
                map.put("nickname", data.get("screen_name"));
                map.put("head", data.get("profile_image_url"));
                bindThird(SHARE_MEDIA.SINA, map);
            }
        }

        /**
         * An authorization error shows only a toast: no request is made and the dialog never
         * appears.
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            DiyToast.makeToast(mActivity,"获取授权失败！").show();

        }

        /**
         * Cancelling likewise stops the flow before bindThird.
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            DiyToast.makeToast(mActivity,"用户取消授权！").show();

        }
    }

}
