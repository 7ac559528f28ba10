package me.meia.meiaedu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.PointTaskResult;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.UserServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.PointTaskService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The main screen. A launch ad's link ("startAd") opens in WebActivity; the points of each task
 * are fetched and kept as "taskPoints" (task id to points) for the screens that award them.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        String startAd = getIntent().getStringExtra("startAd");
        if (!TextUtils.isEmpty(startAd)) {
            Intent intent = new Intent(mContext, WebActivity.class);
            intent.putExtra("web_load_url", startAd);
            startActivity(intent);
        }
        getTaskPoints();
    }

    /**
     * 获取各任务的积分，存为 "taskPoints"
     */
    private void getTaskPoints() {
        Map<String, String> map = new HashMap<>();
        map.put("userid", UserUtils.getUserId(this));
        map.put("udid", Constants.sUuid.toString());
        map.put("source", "android");
        String encodeStr = SecurityUtil.enMove(GsonUtils.mapToString(map));
        PointTaskService service = UserServiceGenerator.createService(PointTaskService.class);
        service.getResult(encodeStr).enqueue(new Callback<PointTaskResult>() {
            @Override
            public void onResponse(Call<PointTaskResult> call, Response<PointTaskResult> response) {
                if (response.isSuccessful() && response.body().getCode() == 0 && response.body().getData() != null) {
                    PointTaskResult.Data data = response.body().getData();
                    Map<Integer, Integer> points = new HashMap<>();
                    if (data.getDaytask() != null) {
                        for (PointTaskResult.Data.Daytask task : data.getDaytask()) {
                            points.put(task.getId(), task.getNum());
                        }
                    }
                    if (data.getNewtask() != null) {
                        for (PointTaskResult.Data.Newtask task : data.getNewtask()) {
                            points.put(task.getId(), task.getNum());
                        }
                    }
                    mSpfs.edit().putString("taskPoints", GsonUtils.getGson().toJson(points)).apply();
                } else {
                    LogUtils.v("get task points error");
                }
            }

            @Override
            public void onFailure(Call<PointTaskResult> call, Throwable t) {
                LogUtils.v("get task points error,error info=" + t.getMessage());
            }
        });
    }
}
