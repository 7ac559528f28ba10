/*
 * Shows the courses subscribed under one team, named by the "teamId" and "teamName" intent extras,
 * as a list the server sends page by page. onCreate builds the progress dialog before initView,
 * because initView ends with the first call to getSubscribeCourseData, which shows that dialog.
 * Each request turns a parameter map into a string, passes it through SecurityUtil.enMove and
 * sends it with Retrofit. The callback creates the adapter on the first page with rows or appends
 * to it on later pages, then sets the footer to loading, end or empty. mPageNum is shared by the
 * load-more listener, which raises it before a request, and the callbacks, which lower it when a
 * page fails.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.xing.loadmore.RecyclerViewWithFooter;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.adapter.CourseSubscribeAdapter;
import me.meia.meiaedu.bean.CourseResult;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.SubscribeCourseService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.FullyLinearLayoutManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscribeCourseListActivity extends BaseActivity{

    private RecyclerViewWithFooter mSubscribeListView;      //订阅课程列表

    private TextView mTitleTxt;
    private TextView mCourseNumTxt;

    private CourseSubscribeAdapter mSubscribeAdapter;

    private String mTeamId;
    /**
     * Page asked for next, starting at 1; always at least 1, since the callbacks only lower it
     * while it is above 1.
     */
    private int mPageNum = 1;

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_course_list);
        mContext =this;
        mProgressDialog = ProgressDialogUtils.creteDialog(SubscribeCourseListActivity.this);
        initView();
    }


    private void initView(){
        // The team id is sent as "eduteamid" in every request and passed as "id" to the renewal
        // screen.
        mTeamId = getIntent().getStringExtra("teamId");
        String teamName = getIntent().getStringExtra("teamName");

        mTitleTxt = (TextView) findViewById(R.id.tv_title);
        mTitleTxt.setText(teamName);

        mCourseNumTxt = (TextView) findViewById(R.id.tv_course_num);


        mSubscribeListView = (RecyclerViewWithFooter)findViewById(R.id.rvwf_subscribe_course_list);
        mSubscribeListView.setHasFixedSize(true);

        FullyLinearLayoutManager manager = new FullyLinearLayoutManager(this);
        mSubscribeListView.setLayoutManager(manager);

        // Raising the page before the request means the second load asks for page 2; if that fails
        // the callbacks set it back to 1, so the next load-more asks for page 2 again.
        mSubscribeListView.setOnLoadMoreListener(() -> {
            mPageNum++;
            getSubscribeCourseData();
        });

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        findViewById(R.id.tv_renewals).setOnClickListener(v -> {
            //续费
            Intent intent = new Intent(SubscribeCourseListActivity.this, SpeakerTeamDetailActivity.class);
            intent.putExtra("type", "type_team");
            intent.putExtra("id", mTeamId);
            startActivity(intent);
        });


        // First request, for page 1.
        getSubscribeCourseData();

    }


    /*
     * 获取数据
     */
    private void getSubscribeCourseData(){

        Map<String, Object> params = new HashMap<>();
        params.put("eduteamid", mTeamId);
        params.put("page", mPageNum);
        params.put("udid", Constants.sUuid.toString());
        params.put("source", "android");

        String source = GsonUtils.mapToString(params);
        // The server receives the enMove form of the map's string, not the map itself.
        String data = SecurityUtil.enMove(source);
        LogUtils.v("getSubscribeCourseData="+data);

        // Shown for every page and dismissed first in both callbacks, so a failed page does not
        // leave it up.
        mProgressDialog.show();
        SubscribeCourseService service = ServiceGenerator.createService(SubscribeCourseService.class);
        Call<CourseResult> call = service.getResult(data);
        // On Android, Retrofit runs enqueued calls off the main thread and delivers these
        // callbacks on it, so they can touch the views directly.
        call.enqueue(new Callback<CourseResult>() {
            @Override
            public void onResponse(Call<CourseResult> call, Response<CourseResult> response) {
                mProgressDialog.dismiss();
                if(response.isSuccessful()){
                    CourseResult result = response.body();
                    if(result.getCode() == 0){
                        // The header count comes from the server's total, not from the number of
                        // rows loaded so far.
                        mCourseNumTxt.setText("专享会员订阅课程（"+result.getTotal()+"）");
                        if(result!=null && result.getData()!=null && result.getData().size() > 0){
                            // The adapter is still null only until a page with rows arrives, so
                            // this branch handles the first such page.
                            if(mSubscribeAdapter == null){
                                mSubscribeAdapter = new CourseSubscribeAdapter(mContext, result.getData());
                                mSubscribeListView.setAdapter(mSubscribeAdapter);
                                // Example: a first page of 5 rows ends the footer with empty text
                                // and no further loads.
                                if(result.getData().size()<8){
                                    mSubscribeListView.setEnd("");
                                }else{  //第一页数量满8则看下一页是否有数据
                                    // Example: 8 rows with a total of 8 ends the list; with a
                                    // total of 20 the footer goes to loading so page 2 can be
                                    // asked for.
                                    if(result.getData().size() == result.getTotal()){
                                        mSubscribeListView.setEnd("没有更多数据了");
                                    }else{
                                        mSubscribeListView.setLoading();
                                    }
                                }

                            }else{
                                mSubscribeAdapter.addMoreItem(result.getData());
                                // Compares the adapter's count after appending with the server's
                                // total; with pages of 8 and a total of 16, the second page ends
                                // the list.
                                if(mSubscribeAdapter.getItemCount() == result.getTotal()){
                                    mSubscribeListView.setEnd("没有更多数据了");
                                }else{
                                    mSubscribeListView.setLoading();
                                }

                            }

                            // Set again after every page with rows; a click opens the course
                            // detail screen with the clicked course id.
                            mSubscribeAdapter.setOnItemClickListener(courseId->{
                                Intent intent = new Intent(SubscribeCourseListActivity.this, CourseDetailActivity.class);
                                intent.putExtra("courseId", courseId);
                                startActivity(intent);
                            });
                        }else{
                            // Reached by any page without rows, whether the first or a later one.
                            mSubscribeListView.setEmpty();
                        }
                    }else{
                        if (mPageNum > 1) mPageNum--; // the page that did not come is asked for again
                        // A code other than 0 shows the server's own message.
                        DiyToast.makeToast(mContext, result.getMsg()).show();
                    }
                }else{
                    if (mPageNum > 1) mPageNum--; // the page that did not come is asked for again
                    DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<CourseResult> call, Throwable t) {
                mProgressDialog.dismiss();
                if (mPageNum > 1) mPageNum--; // the page that did not come is asked for again
                DiyToast.makeToast(mContext, R.string.net_error_tip).show();
            }
        });

    }
}
