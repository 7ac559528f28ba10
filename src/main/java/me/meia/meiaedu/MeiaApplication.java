/*
 * Sets up process-wide state when the app starts: it caches the device UUID and the version name
 * and number into Constants, builds the shared HTTP client with interceptors that add common
 * parameters and a header to each request, and keeps a list of activities that can be finished
 * together. Push setup runs only when the stored privacy-consent flag is true. It registers with
 * the Umeng push agent, reports the device token to the server through addDevice, and installs a
 * click handler that routes notifications to screens by their action extra. The "config"
 * preferences hold the shared state: the consent flag, the wifi-play setting, the last reported
 * token and the isLogin flag.
 */
package me.meia.meiaedu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import me.meia.meiaedu.activity.CourseDetailActivity;
import me.meia.meiaedu.activity.MainActivity;
import me.meia.meiaedu.activity.MyMessageActivity;
import me.meia.meiaedu.activity.WebActivity;
import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.bean.UserInfo;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.cache.CacheManager;
import me.meia.meiaedu.common.retrofit.HttpUtil;
import me.meia.meiaedu.common.retrofit.interfaces.HeadersInterceptor;
import me.meia.meiaedu.common.retrofit.interfaces.ParamsInterceptor;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.AddDeviceService;
import me.meia.meiaedu.common.service.network.retrofitService.HasPushService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MeiaApplication extends MultiDexApplication {

    /**
     * Set only by initPush, so it stays null when consent was not given; hasPush reads its
     * registration id and is reached only from the click handler installed there.
     */
    private PushAgent mPushAgent;

    /**
     * Holds activities registered through addActivity; nothing removes a single entry, so the list
     * only empties in clearActivity.
     */
    private List<Activity> list;

    private SharedPreferences sp;


    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        list = new ArrayList<>();
        // Must be set before any request, since the params interceptor and both push requests call
        // sUuid.toString().
        Constants.sUuid = CacheManager.getUUID(this);

        initHttpClient();

        // Opened before initWifiPlay and the consent check, both of which read it.
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);

        initWifiPlay();
        initVersionCode();

        // 用户同意隐私协议后才初始化推送
        boolean agreePrivacy = sp.getBoolean("agreePrivacy", false);
        // Without consent, push is neither started nor registered, and mPushAgent stays null for
        // this process.
        if (agreePrivacy) {
            PushAgent.getInstance(this).onAppStart();
            initPush();
        }

    }

    /**
     * Builds the singleton HTTP client once per process; each request then passes through both
     * interceptors defined here.
     */
    private void initHttpClient() {
        ParamsInterceptor paramsInterceptor = new ParamsInterceptor() {
            @SuppressWarnings("unchecked")
            @Override
            public Map checkParams(Map params) {
                // Common parameters are added to every request's map. UserUtils is read again on
                // each request, so userid is included only while a user is logged in, and login or
                // logout takes effect without rebuilding the client.
                params.put("source", "android");
                params.put("udid", Constants.sUuid.toString());
                UserInfo userInfo = UserUtils.getUserInfo(getApplicationContext());
                if (userInfo != null) {
                    params.put("userid", userInfo.getUserid());
                }
                return params;
            }
        };
        HeadersInterceptor headersInterceptor = new HeadersInterceptor() {
            @SuppressWarnings("unchecked")
            @Override
            public Map checkHeaders(Map headers) {
                // The value is sent as the literal text shown, not as a computed number.
                headers.put("Cache-Time", "3600*24");//自定义的header
                return headers;
            }
        };
        new HttpUtil.SingletonBuilder(getApplicationContext(),getString(R.string.api_base_url))
                .paramsInterceptor(paramsInterceptor).headersInterceptor(headersInterceptor).build();//初始化单例获取器
    }

    /**
     * Registers an activity so a later clearActivity call can finish it; the same activity can be
     * added more than once.
     */
    public void addActivity(Activity ac) {
        list.add(ac);
    }

    /**
     * Calls finish on every registered activity in insertion order, then empties the list so those
     * activities are neither finished again nor kept referenced.
     */
    public void clearActivity() {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            list.get(i).finish();
        }
        list.clear();
    }

    /**
     * Reads versionName and versionCode of this package. If the lookup throws, the defaults stay,
     * so Constants.sVersionCode becomes an empty string and sVersionNum 0.
     */
    private void initVersionCode() {
        String version = "";
        int versionNumber = 0;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionNumber = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (
                PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Constants.sVersionCode = version;
        Constants.sVersionNum = versionNumber;
    }

    /**
     * Reads the wifi-play flag with default true and writes it back with a synchronous commit, so
     * after the first launch the key always exists and is true unless it was changed.
     */
    private void initWifiPlay() {
        boolean isPlay = sp.getBoolean("isWifiPlay", true);       //获取值
        sp.edit().putBoolean("isWifiPlay", isPlay).commit();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load.
        MultiDex.install(this);
    }

    /**
     * Registers with the push service and installs the notification click handler; onCreate calls
     * it only after reading the consent flag as true.
     */
    private void initPush() {
        mPushAgent = PushAgent.getInstance(this);

        mPushAgent.setDisplayNotificationNumber(10);
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                LogUtils.v("onSuccess deviceToken=" + deviceToken);

                // A token is reported when none is stored yet, or when a user is logged in but
                // isLogin is still false, so that the userid gets attached; if both hold,
                // addDevice runs twice with the same token.
                if (!TextUtils.isEmpty(deviceToken)) {
                    String spDeviceToken = sp.getString("deviceToken", "");
                    boolean isLogin = sp.getBoolean("isLogin", false);
                    if (TextUtils.isEmpty(spDeviceToken)) {
                        addDevice(deviceToken);
                    }

                    if (UserUtils.getUserInfo(getApplicationContext()) != null && !isLogin) {
                        addDevice(deviceToken);
                    }
                }

            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtils.v("onFailure s=" + s + "--s1=" + s1);
            }
        });
        LogUtils.v("dt=" + mPushAgent.getRegistrationId());
        mPushAgent.setDebugMode(true);

        mPushAgent.setNoDisturbMode(0, 0, 0, 0);


        // 默认消息处理
        UmengNotificationClickHandler umengNotificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
            }

            // Maps the notification's "action" extra to a screen, passing the "extra" value where
            // the target needs one: a course id for course, a URL for url. FLAG_ACTIVITY_NEW_TASK
            // is set on every branch because startActivity is called on a non-activity context. An
            // action that matches no branch starts nothing, but hasPush still runs.
            @Override
            public void launchApp(Context context, UMessage msg) {
                Map<String, String> extras = msg.extra;
                String action = extras.get("action");
                String extra = extras.get("extra");
                Intent intent = new Intent();
                if ("index".equals(action)) {
                    intent.setClass(getBaseContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    Properties properties = new Properties();
                    properties.setProperty("1", "进入首页");
                } else if ("course".equals(action)) {
                    intent.setClass(getBaseContext(), CourseDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("courseId", extra);
                    startActivity(intent);
                    Properties properties = new Properties();
                    properties.setProperty("3", "进入h5页面");
                } else if ("url".equals(action)) {
                    intent.setClass(getBaseContext(), WebActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("web_load_url", extra);
                    startActivity(intent);
                    Properties properties = new Properties();
                    properties.setProperty("2", "进入课程详情页");
                } else if ("question".equals(action)) {
                    // The message actions (question, reply, like, system) open the message screen
                    // with the action as its "message" extra only for a logged-in user; otherwise
                    // they fall back to the main screen.
                    if (UserUtils.getUserInfo(getBaseContext()) != null) {
                        intent.setClass(getBaseContext(), MyMessageActivity.class);
                        intent.putExtra("message", action);
                    } else {
                        intent.setClass(getBaseContext(), MainActivity.class);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if ("reply".equals(action)) {
                    if (UserUtils.getUserInfo(getBaseContext()) != null) {
                        intent.setClass(getBaseContext(), MyMessageActivity.class);
                        intent.putExtra("message", action);
                    } else {
                        intent.setClass(getBaseContext(), MainActivity.class);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if ("like".equals(action)) {
                    if (UserUtils.getUserInfo(getBaseContext()) != null) {
                        intent.setClass(getBaseContext(), MyMessageActivity.class);
                        intent.putExtra("message", action);
                    } else {
                        intent.setClass(getBaseContext(), MainActivity.class);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if ("system".equals(action)) {
                    if (UserUtils.getUserInfo(getBaseContext()) != null) {
                        intent.setClass(getBaseContext(), MyMessageActivity.class);
                        intent.putExtra("message", action);
                    } else {
                        intent.setClass(getBaseContext(), MainActivity.class);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                // Runs after every click, including clicks with unrecognised actions.
                hasPush();
            }
        };
        mPushAgent.setNotificationClickHandler(umengNotificationClickHandler);
    }

    /**
     * Reports to the server that a push was opened on this device. It sends udid, type, the
     * current registration id and source as a JSON string passed through SecurityUtil.enMove. The
     * result is only logged, and no state changes whatever the response.
     */
    private void hasPush() {
        Map params = new HashMap();
        params.put("udid", Constants.sUuid.toString());//标示
        params.put("type", "android");//标示
        params.put("token", mPushAgent.getRegistrationId());//标示
        LogUtils.v("deviceToken=" + mPushAgent.getRegistrationId());
        params.put("source", "android");
        String encryptParams = SecurityUtil.enMove(GsonUtils.mapToString(params));
        LogUtils.v("hasPush=" + encryptParams);

        HasPushService hasPushService = ServiceGenerator.createService(HasPushService.class);
        Call<ResultData> call = hasPushService.getResult(encryptParams);

        call.enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                if (response.isSuccessful()) {
                    int code = response.body().getCode();
                    if (code == 0) {
                        LogUtils.v("set hasPush success");
                    }
                } else {
                    LogUtils.v("set hasPush error,netWork error");
                }
            }

            @Override
            public void onFailure(Call<ResultData> call, Throwable t) {
                LogUtils.v("set hasPush error,error info=" + t.getMessage());
            }
        });

    }

    /**
     * Registers the device token with the server, in the same encoded JSON form as hasPush. When a
     * user is logged in, userid is added and isLogin is written true at once, before the response
     * arrives, so the re-registration branch in initPush does not fire again even if this request
     * fails.
     */
    private void addDevice(final String deviceToken) {
        Map params = new HashMap();
        params.put("udid", Constants.sUuid.toString());//标示
        params.put("type", "android");//标示
        params.put("token", deviceToken);//标示
        if (UserUtils.getUserInfo(this) != null) {
            params.put("userid", UserUtils.getUserId(this));
            sp.edit().putBoolean("isLogin", true).apply();
        }
        params.put("source", "android");
        String encryptParams = SecurityUtil.enMove(GsonUtils.mapToString(params));
        LogUtils.v("addDevice=" + encryptParams);

        AddDeviceService addDeviceService = ServiceGenerator.createService(AddDeviceService.class);
        Call<ResultData> call = addDeviceService.getResult(encryptParams);

        call.enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                if (response.isSuccessful()) {
                    int code = response.body().getCode();
                    // Only code 0 stores the token; after any other code or a failed call it stays
                    // unset, so the next registration callback, such as on a later launch, calls
                    // addDevice again.
                    if (code == 0) {
                        sp.edit().putString("deviceToken", deviceToken).commit();
                        LogUtils.v("add device success,deviceToken=" + deviceToken);
                    } else {
                        LogUtils.v("add device error");
                    }
                }
            }

            @Override
            public void onFailure(Call<ResultData> call, Throwable t) {
                LogUtils.v("add device error,error info=" + t.getMessage());
            }
        });

    }


}
