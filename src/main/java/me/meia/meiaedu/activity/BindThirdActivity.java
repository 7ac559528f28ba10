/*
 * Shows which of three social accounts (QQ, WeChat, Weibo) are linked to the signed-in user and
 * lets the user link or unlink each one. On creation getBindInfo asks the server for the current
 * links, and setBindInfo draws each row and gives it either a bind or an unbind click listener.
 * Binding starts UMShareAPI OAuth; mGetAuthListener turns the returned credentials into a request
 * map, and bindThird posts it to that platform's service. Unbinding asks for confirmation, and
 * clearOauth removes the link on the server before removing the local SDK authorization, whose
 * listener resets the row. The platform codes tie listeners, requests and rows together, and all
 * three requests share one progress dialog.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xing.iosdialog.ActionSheetDialog;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.BindThirdResult;
import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.UserServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.BindQQService;
import me.meia.meiaedu.common.service.network.retrofitService.BindThirdService;
import me.meia.meiaedu.common.service.network.retrofitService.BindWeChatService;
import me.meia.meiaedu.common.service.network.retrofitService.BindWeiboService;
import me.meia.meiaedu.common.service.network.retrofitService.DeleteOauthService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.TitleUtils;

import retrofit2.Call;
import retrofit2.Response;

// 绑定第三方社交账号
public class BindThirdActivity extends BaseActivity {

    /**
     * Platform codes used as switch keys in every method and listener; a value outside 0–2 matches
     * no case and is ignored there.
     */
    public static final int LOGIN_QQ = 0;
    public static final int LOGIN_WECHAT = 1;
    public static final int LOGIN_SINA = 2;

    /**
     * Shared by getBindInfo, clearOauth and bindThird: each shows it before enqueueing and
     * dismisses it in both onResponse and onFailure.
     */
    private ProgressDialog mProgressDialog;
    /**
     * One row per platform; its selected state mirrors whether that platform is linked, and
     * setBindInfo replaces its click listener whenever the state changes.
     */
    private LinearLayout mQQBindView;
    private LinearLayout mWeChatBindView;
    private LinearLayout mWeiboBindView;
    /**
     * Show either the linked account name from the server or the prompt "去绑定" when the platform is
     * not linked.
     */
    private TextView mQQNameTxt;
    private TextView mWeChatNameTxt;
    private TextView mWeiboNameTxt;

    /**
     * Receives the result of doOauthVerify started by OnBindClickListener and renames SDK keys to
     * the server's field names; for example, the SDK's "access_token" is sent as "accesstoken".
     */
    private UMAuthListener mGetAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // Each platform sends different identifiers: QQ sends appid, openid and token; WeChat
            // sends openid and token; Sina sends "uid" instead of openid. Any other media is
            // ignored.
            if (share_media == SHARE_MEDIA.QQ) {
                Map<String, Object> dataQQ = new HashMap<String, Object>();
                dataQQ.put("appid", "YOUR_QQ_APP_ID");
                dataQQ.put("openid", map.get("openid"));
                dataQQ.put("accesstoken", map.get("access_token"));
                bindThird(LOGIN_QQ, dataQQ);

            } else if (share_media == SHARE_MEDIA.WEIXIN) {
                Map<String, Object> dataWX = new HashMap<String, Object>();
                dataWX.put("openid", map.get("openid"));
                dataWX.put("accesstoken", map.get("access_token"));
                bindThird(LOGIN_WECHAT, dataWX);

            } else if (share_media == SHARE_MEDIA.SINA) {
                Map<String, Object> dataSina = new HashMap<String, Object>();
                dataSina.put("uid", map.get("uid"));
                dataSina.put("accesstoken", map.get("access_token"));
                bindThird(LOGIN_SINA, dataSina);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // Failed or cancelled authorization only shows a toast; no request is sent and the row
            // keeps its state.
            DiyToast.makeToast(mContext, "获取授权失败！").show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            DiyToast.makeToast(mContext, "用户取消授权！").show();
        }
    };

    /**
     * Used only by clearOauth, after the server has already accepted the unlink; completion sets
     * the matching row back to the unlinked prompt with a bind listener.
     */
    private UMAuthListener mDeleteAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            if (share_media == SHARE_MEDIA.QQ) {
                setBindInfo(LOGIN_QQ, "去绑定", false);

            } else if (share_media == SHARE_MEDIA.WEIXIN) {
                setBindInfo(LOGIN_WECHAT, "去绑定", false);

            } else if (share_media == SHARE_MEDIA.SINA) {
                setBindInfo(LOGIN_SINA, "去绑定", false);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // On error or cancel, only a toast is shown and the row still looks linked until the
            // screen loads again.
            DiyToast.makeToast(mContext, "解除绑定失败！").show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            DiyToast.makeToast(mContext, "用户取消授权！").show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_third);

        TitleUtils.setTitle(BindThirdActivity.this, "账号绑定");
        // mContext is set to this activity here; the auth listeners, toasts and UMShareAPI calls
        // all read it.
        mContext = this;
        // The dialog must exist before initView, because initView calls getBindInfo, which shows
        // it at once.
        mProgressDialog = ProgressDialogUtils.creteDialog(this);
        initView();
    }

    private void initView() {
        mQQBindView = (LinearLayout) findViewById(R.id.ll_bind_qq);
        mWeChatBindView = (LinearLayout) findViewById(R.id.ll_bind_wechat);
        mWeiboBindView = (LinearLayout) findViewById(R.id.ll_bind_weibo);
        mQQNameTxt = (TextView) findViewById(R.id.txt_bind_qq_name);
        mWeChatNameTxt = (TextView) findViewById(R.id.txt_bind_wechat_name);
        mWeiboNameTxt = (TextView) findViewById(R.id.txt_bind_weibo_name);

        // Rows get their listeners from setBindInfo, which runs only when this response is
        // handled.
        getBindInfo();
    }

    private void getBindInfo() {
        // Every request here carries userid, udid and source. The map becomes a string via
        // GsonUtils.mapToString and then goes through SecurityUtil.enMove before being sent as the
        // single call argument.
        Map<String, Object> mapParam = new HashMap<String, Object>();
        mapParam.put("userid", UserUtils.getUserId(this));
        mapParam.put("udid", Constants.sUuid.toString());
        mapParam.put("source", "android");
        String data = SecurityUtil.enMove(GsonUtils.mapToString(mapParam));
        LogUtils.v("getBindInfo=" + data);

        BindThirdService bindThirdService = UserServiceGenerator.createService(BindThirdService.class);
        Call<BindThirdResult> call = bindThirdService.getResult(data);
        mProgressDialog.show();
        call.enqueue(new retrofit2.Callback<BindThirdResult>() {
            @Override
            public void onResponse(Call<BindThirdResult> call, Response<BindThirdResult> response) {
                // Dismissed first, so the dialog closes whatever the outcome.
                BindThirdActivity.this.mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    BindThirdResult bindThirdResult = response.body();
                    // Code 0 means the lookup succeeded; any other code shows the server's msg and
                    // leaves the rows untouched.
                    if (bindThirdResult.getCode() == 0) {
                        // A platform counts as linked only when its value is non-null and not the
                        // literal text "null". For example, qq = "null" gives the prompt "去绑定", an
                        // unselected row and a bind listener, while qq = "Tom" shows "Tom", a
                        // selected row and an unbind listener.
                        if (bindThirdResult.getData().getQq() != null && !bindThirdResult.getData().getQq().equals("null")) {
                            setBindInfo(LOGIN_QQ, bindThirdResult.getData().getQq(), true);
                        } else {
                            setBindInfo(LOGIN_QQ, "去绑定", false);
                        }
                        if (bindThirdResult.getData().getWeixin() != null && !bindThirdResult.getData().getWeixin().equals("null")) {
                            setBindInfo(LOGIN_WECHAT, bindThirdResult.getData().getWeixin(), true);
                        } else {
                            setBindInfo(LOGIN_WECHAT, "去绑定", false);
                        }
                        if (bindThirdResult.getData().getWeibo() != null && !bindThirdResult.getData().getWeibo().equals("null")) {
                            setBindInfo(LOGIN_SINA, bindThirdResult.getData().getWeibo(), true);
                        } else {
                            setBindInfo(LOGIN_SINA, "去绑定", false);
                        }

                    } else {
                        DiyToast.makeToast(getApplicationContext(), bindThirdResult.getMsg()).show();
                    }

                } else {
                    // A non-successful HTTP status and a transport failure show the same error
                    // string.
                    DiyToast.makeToast(getApplicationContext(), R.string.get_bind_info_error).show();
                }
            }

            @Override
            public void onFailure(Call<BindThirdResult> call, Throwable t) {
                BindThirdActivity.this.mProgressDialog.dismiss();
                DiyToast.makeToast(getApplicationContext(), R.string.get_bind_info_error).show();
            }
        });
    }

    /**
     * Runs from the unlink confirmation. It maps the platform code to the server's type name
     * ("qq", "weixin", "weibo") and removes the link on the server first; the local SDK
     * authorization is removed only after that succeeds.
     */
    private void clearOauth(final int platform) {
        String type = "";
        switch (platform) {
            case LOGIN_QQ:
                type = "qq";
                break;
            case LOGIN_WECHAT:
                type = "weixin";
                break;
            case LOGIN_SINA:
                type = "weibo";
                break;

            default:
                break;
        }

        // Same common fields as getBindInfo, plus the type chosen above.
        Map<String, Object> mapParam = new HashMap<String, Object>();
        mapParam.put("userid", UserUtils.getUserId(this));
        mapParam.put("type", type);
        mapParam.put("udid", Constants.sUuid.toString());
        mapParam.put("source", "android");
        String data = SecurityUtil.enMove(GsonUtils.mapToString(mapParam));
        LogUtils.v("clearOauth=" + data);

        DeleteOauthService deleteOauthService = UserServiceGenerator.createService(DeleteOauthService.class);
        Call<ResultData> call = deleteOauthService.getResult(data);
        mProgressDialog.show();
        call.enqueue(new retrofit2.Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                mProgressDialog.dismiss();
                if (response.isSuccessful()) {
                    ResultData result = response.body();
                    // The local deleteOauth runs only after server code 0, so the row changes only
                    // after both steps; mDeleteAuthListener performs that UI update.
                    if (result.getCode() == 0) {
                        switch (platform) {
                            case LOGIN_QQ:
                                UMShareAPI.get(mContext).deleteOauth(BindThirdActivity.this, SHARE_MEDIA.QQ, mDeleteAuthListener);
                                break;

                            case LOGIN_WECHAT:
                                UMShareAPI.get(mContext).deleteOauth(BindThirdActivity.this, SHARE_MEDIA.WEIXIN, mDeleteAuthListener);
                                break;

                            case LOGIN_SINA:
                                UMShareAPI.get(mContext).deleteOauth(BindThirdActivity.this, SHARE_MEDIA.SINA, mDeleteAuthListener);
                                break;

                            default:
                                break;
                        }
                    } else {
                        // A nonzero code shows the server's msg; the link remains on both sides.
                        DiyToast.makeToast(mContext.getApplicationContext(), result.getMsg()).show();
                    }

                } else {
                    DiyToast.makeToast(mContext.getApplicationContext(), R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<ResultData> call, Throwable t) {
                mProgressDialog.dismiss();
                DiyToast.makeToast(mContext.getApplicationContext(), R.string.net_error_tip).show();
            }
        });
    }

    /**
     * Called by mGetAuthListener with that platform's credentials. The common user fields are
     * added into the same map, and loginType picks the matching service; all three services return
     * ResultData, so they share one callback.
     */
    private void bindThird(final int loginType, Map<String, Object> dateThird) {
        dateThird.put("userid", UserUtils.getUserId(mContext));
        dateThird.put("udid", Constants.sUuid.toString());
        dateThird.put("source", "android");
        String data = SecurityUtil.enMove(GsonUtils.mapToString(dateThird));
        Call<ResultData> call = null;

        switch (loginType) {
            case LOGIN_QQ:
                BindQQService bindQQService = UserServiceGenerator.createService(BindQQService.class);
                call = bindQQService.getResult(data);
                break;

            case LOGIN_WECHAT:
                BindWeChatService bindWeChatService = UserServiceGenerator.createService(BindWeChatService.class);
                call = bindWeChatService.getResult(data);
                break;

            case LOGIN_SINA:
                BindWeiboService bindWeiboService = UserServiceGenerator.createService(BindWeiboService.class);
                call = bindWeiboService.getResult(data);
                break;

            default:
                break;
        }
        // Shown after the service is chosen and just before the request is queued; the callback
        // dismisses it.
        mProgressDialog.show();
        call.enqueue(new retrofit2.Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                mProgressDialog.dismiss();

                if (response.isSuccessful()) {
                    // On success, the response's data string is used as the displayed account
                    // name, and the row switches to linked with an unbind listener.
                    if (response.body().getCode() == 0) { // 绑定成功
                        DiyToast.makeSuccessToast(mContext, "绑定成功").show();
                        String name = response.body().getData();
                        setBindInfo(loginType, name, true);

                    } else {  // 失败
                        DiyToast.makeToast(mContext, response.body().getMsg()).show();
                    }

                } else { // 服务器通信失败
                    // A non-successful HTTP status and onFailure both show net_error_tip and leave
                    // the row as it was.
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

    /**
     * The single place that turns link state into UI: it sets the text, the selected flag and the
     * listener. setOnClickListener replaces the row's previous listener, so a row reacts either as
     * bind or as unbind, never both. For example, (LOGIN_WECHAT, "去绑定", false) makes the WeChat
     * row unselected, and a click then starts OAuth.
     */
    private void setBindInfo(int platform, String name, boolean bind) {
        switch (platform) {
            case LOGIN_QQ:
                mQQNameTxt.setText(name);
                mQQBindView.setSelected(bind);
                if (bind) {
                    mQQBindView.setOnClickListener(new OnUnBindClickListener(platform));
                } else {
                    mQQBindView.setOnClickListener(new OnBindClickListener(platform));
                }
                break;

            case LOGIN_WECHAT:
                mWeChatNameTxt.setText(name);
                mWeChatBindView.setSelected(bind);
                if (bind) {
                    mWeChatBindView.setOnClickListener(new OnUnBindClickListener(platform));
                } else {
                    mWeChatBindView.setOnClickListener(new OnBindClickListener(platform));
                }
                break;

            case LOGIN_SINA:
                mWeiboNameTxt.setText(name);
                mWeiboBindView.setSelected(bind);
                if (bind) {
                    mWeiboBindView.setOnClickListener(new OnUnBindClickListener(platform));
                } else {
                    mWeiboBindView.setOnClickListener(new OnBindClickListener(platform));
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to UMShareAPI, which is how an authorization that goes through
        // another activity reports back to mGetAuthListener or mDeleteAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        // onStart, onResume and onPause only delegate to the superclass.
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Holds the platform code fixed at creation; a click starts OAuth for that platform and sends
     * the result to mGetAuthListener, and an unknown code does nothing.
     */
    class OnBindClickListener implements View.OnClickListener {
        private int mPlatform;

        public OnBindClickListener(int platform) {
            this.mPlatform = platform;
        }

        @Override
        public void onClick(View view) {
            if (mPlatform == LOGIN_QQ) {
                UMShareAPI.get(mContext).doOauthVerify(BindThirdActivity.this, SHARE_MEDIA.QQ, mGetAuthListener);
            } else if (mPlatform == LOGIN_WECHAT) {
                UMShareAPI.get(mContext).doOauthVerify(BindThirdActivity.this, SHARE_MEDIA.WEIXIN, mGetAuthListener);
            } else if (mPlatform == LOGIN_SINA) {
                UMShareAPI.get(mContext).doOauthVerify(BindThirdActivity.this, SHARE_MEDIA.SINA, mGetAuthListener);
            }

        }
    }

    /**
     * Holds the platform code fixed at creation; a click asks for confirmation before any
     * unlinking starts.
     */
    class OnUnBindClickListener implements View.OnClickListener {
        private int mPlatform;

        public OnUnBindClickListener(int platform) {
            this.mPlatform = platform;
        }

        @Override
        public void onClick(View view) {
            // The sheet ignores back presses and outside touches. Picking its single item "解绑"
            // calls clearOauth for this row's platform.
            new ActionSheetDialog(BindThirdActivity.this).builder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .addSheetItem("解绑", ActionSheetDialog.SheetItemColor.Blue,
                            which -> clearOauth(mPlatform)).show();
        }
    }
}
