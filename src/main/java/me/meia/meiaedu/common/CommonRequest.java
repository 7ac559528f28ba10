/*
 * Sends the collect or uncollect request for a course without waiting. The fields go into one JSON
 * map, pass through SecurityUtil.enMove and travel as the single data query value; the outcome is
 * only logged.
 */
package me.meia.meiaedu.common;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.CollectCourseService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Requests that several screens send the same way.
 */
public class CommonRequest {

    /**
     * 收藏/取消收藏课程
     *
     * @param type     "1" collect, "0" remove from the collection
     * @param userId   the signed-in user
     * @param courseId the course
     */
    public static void collectCourse(String type, String userId, String courseId) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("userid", userId);
        params.put("courseid", courseId);
        // Needs Constants.sUuid set at start; if it is still null this line throws before any
        // request is made.
        params.put("udid", Constants.sUuid.toString());
        params.put("source", "android");
        String data = SecurityUtil.enMove(GsonUtils.mapToString(params));
        CollectCourseService service = ServiceGenerator.createService(CollectCourseService.class);
        // enqueue returns at once and the reply arrives later on a callback; the caller gets no
        // result, so a screen cannot learn here whether the change took.
        service.getResult(data).enqueue(new Callback<ResultData>() {
            @Override
            public void onResponse(Call<ResultData> call, Response<ResultData> response) {
                // A non-2xx reply or an empty body is dropped without a log line.
                if (response.isSuccessful() && response.body() != null) {
                    LogUtils.v("collectCourse code=" + response.body().getCode() + ", msg=" + response.body().getMsg());
                }
            }

            @Override
            public void onFailure(Call<ResultData> call, Throwable t) {
                LogUtils.v("collectCourse error=" + t.getMessage());
            }
        });
    }
}
