/*
 * Shows all teams in a two-column grid the server sends page by page, and opens a web page for
 * applying as a team. initView wires the views and the load-more listener, then makes the first
 * getTeamData call. Each request turns a parameter map into a string, passes it through
 * SecurityUtil.enMove and sends it with Retrofit, showing an inline progress bar until a callback
 * hides it. The callback creates the adapter on the first page with rows or appends later pages,
 * and picks the footer state from the row count and the server's total. mPageNum is raised by the
 * load-more listener before each request and lowered by the callbacks when a page fails, so the
 * same page is asked for again.
 */
package me.meia.meiaedu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xing.loadmore.RecyclerViewWithFooter;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.adapter.TeamListAdapter;
import me.meia.meiaedu.bean.TeamListResult;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.TeamListService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.widget.DividerGridItemDecoration;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.ProgressBarColorSettings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Back and apply views share this one onClick through their ids.
 */
public class TeamListActivity extends BaseActivity implements View.OnClickListener{

    private ProgressBar mProgressBar;
    private TextView mEmptyShowTxt;
    private RecyclerViewWithFooter mTeamListView;

    private TeamListAdapter mTeamListAdapter;
    /**
     * Page asked for next, starting at 1; always at least 1.
     */
    private int mPageNum = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_list);
        mContext = this;
        initView();
    }


    /*
     * 点击事件
     */
    @Override
    public void onClick(View v){
        // Only the two ids registered in initView act; any other id does nothing.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_team_apply:
                Intent intent = new Intent(mContext, WebActivity.class);
                // WebActivity receives the page address through the "web_load_url" extra, read
                // from a string resource.
                intent.putExtra("web_load_url", getString(R.string.url_institute_apply));
                startActivity(intent);
                break;
        }
    }

    private void initView(){
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_team_apply).setOnClickListener(this);

        mEmptyShowTxt = (TextView) findViewById(R.id.tv_empty_show);

        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Colours the bar before its first show in getTeamData.
        ProgressBarColorSettings.setColor(TeamListActivity.this, mProgressBar);

        mTeamListView = (RecyclerViewWithFooter)findViewById(R.id.team_recyclerview);
        mTeamListView.setHasFixedSize(true);

        // Two columns per row.
        GridLayoutManager manager = new GridLayoutManager(TeamListActivity.this,2);
        mTeamListView.setLayoutManager(manager);
        DividerGridItemDecoration itemDecoration = new DividerGridItemDecoration(TeamListActivity.this);
        mTeamListView.addItemDecoration(itemDecoration);

        // Example: a failed page 3 sets mPageNum back to 2, so the next load-more asks for page 3
        // again.
        mTeamListView.setOnLoadMoreListener(() -> {
            mPageNum++;
            getTeamData();
        });


        getTeamData();
    }


    /*
     * 获取机构数据
     */
    private void getTeamData(){
        Map<String, Object> params = new HashMap<>();
        params.put("udid", Constants.sUuid.toString());
        params.put("page", mPageNum);
        // Asks for 10 teams per page.
        params.put("size", 10);
        params.put("source", "android");

        String source = GsonUtils.mapToString(params);
        String dataStr = SecurityUtil.enMove(source);
        LogUtils.v("data="+dataStr);

        TeamListService service = ServiceGenerator.createService(TeamListService.class);
        mProgressBar.setVisibility(View.VISIBLE);
        Call<TeamListResult> call = service.getResult(dataStr);
        call.enqueue(new Callback<TeamListResult>() {
            @Override
            public void onResponse(Call<TeamListResult> call, Response<TeamListResult> response) {
                mProgressBar.setVisibility(View.GONE);
                if(response.isSuccessful()){
                    TeamListResult result = response.body();
                    // A null body also enters here; the inner check then sends it to the end or
                    // empty state below, never to the message branch.
                    if(result == null || result.getCode() == 0){
                        if(result!=null && result.getData()!=null && result.getData().size() > 0) {
                            // Hidden on any page with rows, so a list that once had rows never
                            // shows the empty text.
                            mEmptyShowTxt.setVisibility(View.GONE);
                            if(mTeamListAdapter == null){
                                mTeamListAdapter = new TeamListAdapter(TeamListActivity.this, result.getData());
                                mTeamListView.setAdapter(mTeamListAdapter);
                                // Example: a first page of 5 rows ends the footer with empty text
                                // and no further loads.
                                if(result.getData().size()<8){
                                    mTeamListView.setEnd("");
                                }else{  //第一页数量满8则看下一页是否有数据
                                    if(result.getData().size() == result.getTotal()){
                                        mTeamListView.setEnd("没有更多数据了");
                                    }else{
                                        mTeamListView.setLoading();
                                    }
                                }

                            }else{
                                // Example: with a total of 25 and pages of 10, 10 and 5, the count
                                // is 20 after page 2 so loading continues, and 25 after page 3 so
                                // the list ends.
                                mTeamListAdapter.addMoreItem(result.getData());
                                if(mTeamListAdapter.getItemCount() == result.getTotal()){
                                    mTeamListView.setEnd("没有更多数据了");
                                }else{
                                    mTeamListView.setLoading();
                                }

                            }

                            // Set again after every page with rows; a click opens the team detail
                            // screen with the same "type_team" extras used elsewhere for a team.
                            mTeamListAdapter.setOnItemClickListener(teamId->{
                                Intent intent = new Intent(TeamListActivity.this, SpeakerTeamDetailActivity.class);
                                intent.putExtra("type", "type_team");
                                intent.putExtra("id", teamId);
                                startActivity(intent);
                            });
                        }else if(mTeamListAdapter != null){ // an empty later page: the end
                            mTeamListView.setEnd("没有更多数据了");
                        }else{
                            mEmptyShowTxt.setVisibility(View.VISIBLE);
                            mTeamListView.setEmpty();
                        }
                    }else{
                        if (mPageNum > 1) mPageNum--; // the page that did not come is asked for again
                        // Reached only with a non-null body whose code is not 0, so result can be
                        // read here.
                        DiyToast.makeToast(TeamListActivity.this, result.getMsg()).show();
                    }

                }else{
                    if (mPageNum > 1) mPageNum--; // the page that did not come is asked for again
                    DiyToast.makeToast(TeamListActivity.this, R.string.net_error_tip).show();
                }

            }

            @Override
            public void onFailure(Call<TeamListResult> call, Throwable t) {
                // Hidden on failure as on a response, so the bar never stays up after a finished
                // call.
                mProgressBar.setVisibility(View.GONE);
                if (mPageNum > 1) mPageNum--; // the page that did not come is asked for again
                DiyToast.makeToast(TeamListActivity.this, R.string.net_error_tip).show();
            }
        });
    }
}
