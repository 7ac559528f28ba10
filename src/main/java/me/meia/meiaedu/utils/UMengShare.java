/*
 * Shares a title, text, optional image and link to a social platform through the Umeng share SDK
 * and reports the outcome with toasts. onShare stores the share type in a field that the listener
 * reads when a result arrives; the field holds only the latest call's type. A successful course
 * share triggers pointTask, which posts a point-task request with Retrofit and shows the points
 * earned.
 */
package me.meia.meiaedu.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.UserServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.SubmitPointTaskService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.widget.DiyToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UMengShare {

    public static final int TYPE_SHARE_COURSE = 1;
    public static final int TYPE_SHARE_OTHER = 0;

    private Activity mActivity;

    /**
     * Stays -1 until onShare runs; the listener's onResult compares it with TYPE_SHARE_COURSE.
     */
    private int currType = -1;

    public UMengShare(Activity activity) {
        this.mActivity = activity;
    }

    public void onShare(SHARE_MEDIA platform, String title, String content, String imgUrl,
                        String shareUrl) {
        // Uses TYPE_SHARE_OTHER, so a success here never reaches pointTask.
        onShare(TYPE_SHARE_OTHER, platform, title, content, imgUrl, shareUrl);
    }

    public void onShare(int currType, SHARE_MEDIA platform, String title, String content,
                        String imgUrl, String shareUrl) {
        this.currType = currType;
        // WeChat Moments and Qzone are checked as the WeChat and QQ client apps, but the share
        // itself still goes to the platform passed in.
        SHARE_MEDIA share =
                (platform == SHARE_MEDIA.WEIXIN_CIRCLE ? SHARE_MEDIA.WEIXIN : (platform == SHARE_MEDIA.QZONE ?
                        SHARE_MEDIA.QQ : platform));
        if (UMShareAPI.get(mActivity).isInstall(mActivity, share)) {
            ShareAction action = new ShareAction(mActivity);
            if (!TextUtils.isEmpty(imgUrl)) {
                String url = imgUrl;
                if (imgUrl.contains("https://")) {
                    url = imgUrl.replace("https://", "http://");
                }
                action.withMedia(new UMImage(mActivity, url));
            }
            action.setPlatform(platform).setCallback(mShareListener).withTitle(title).withText(
                    content).withTargetUrl(shareUrl).share();
        } else {
            // Names the missing client; for platforms not listed the tip stays empty and the toast
            // reads 未安装客户端.
            String tip = "";
            if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                tip = "微信";
            } else if (platform == SHARE_MEDIA.SINA) {
                tip = "新浪微博";
            } else if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
                tip = "QQ";
            }
            Toast.makeText(mActivity, "未安装" + tip + "客户端", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Each callback toasts the platform's name with the outcome; only a success while currType is
     * the course type goes on to pointTask.
     */
    private UMShareListener mShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(mActivity, getPlatform(platform) + "分享成功啦", Toast.LENGTH_SHORT)
                 .show();
            if (currType == TYPE_SHARE_COURSE) {
                pointTask();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mActivity, getPlatform(platform) + "分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(mActivity, getPlatform(platform) + "分享取消了", Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * 课程分享完成后，向服务器发送积分任务
     */
    private void pointTask() {
        // Request body for task id 2, the same key later used to look up the awarded points; the
        // map becomes JSON and passes through SecurityUtil.enMove before sending.
        Map<String, Object> params = new HashMap<>();
        params.put("udid", Constants.sUuid.toString());
        params.put("userid", UserUtils.getUserId(mActivity));
        params.put("id", 2);
        params.put("source", "android");
        String jsonText = GsonUtils.mapToString(params);
        jsonText = SecurityUtil.enMove(jsonText);
        LogUtils.v("pointTask=" + jsonText);

        SubmitPointTaskService service =
                UserServiceGenerator.createService(SubmitPointTaskService.class);
        Call<ResultData> call = service.getResult(jsonText);
        // Runs asynchronously. On HTTP success with code 0 it reads the task-to-points map stored
        // as JSON under taskPoints and shows the points for task 2; otherwise it only logs the
        // server message or the HTTP code.
        call.enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                if (response.isSuccessful()) {
                    int code = response.body().getCode();
                    if (code == 0) {
                        SharedPreferences sp = SPUtils.getSP(mActivity);
                        Map<Integer, Integer> pointsMap =
                                GsonUtils.getPoints(sp.getString("taskPoints", ""));
                        DiyToast.makePointsToast(mActivity,
                                "分享课程 +" + pointsMap.get(2)).show();
                    } else {
                        LogUtils.v("error=" + response.body().getMsg());
                    }
                } else {
                    LogUtils.v("net request error,error code=" + response.code());
                }
            }

            @Override
            public void onFailure(Call<ResultData> call, Throwable t) {
                LogUtils.e("error=" + t.getMessage());
            }
        });
    }

    private String getPlatform(SHARE_MEDIA platform) {
        if (platform == SHARE_MEDIA.WEIXIN) {
            return "微信好友";
        } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            return "微信朋友圈";
        } else if (platform == SHARE_MEDIA.SINA) {
            return "新浪微博";
        } else if (platform == SHARE_MEDIA.QZONE) {
            return "QQ空间";
        } else if (platform == SHARE_MEDIA.QQ) {
            return "QQ";
        }
        // Unlisted platforms get an empty name, so the toast shows only the status text.
        return "";
    }
}
