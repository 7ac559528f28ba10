/*
 * Search page that switches between three panels: hot and history keys (mSearchLL), a preview list
 * refreshed as the user types (mResultPreRV), and full results with a load-more footer
 * (mResultRL). Typing sends preview searches. The search button, a hot key or a history key sends
 * a full search from page 1, and load-more asks for the next page of the last full search. Every
 * request goes through getSearchData, which records the call in mSearchCall so that replies to
 * older calls are dropped. A first page of full results replaces mAdapter and mSearchData, and
 * later pages are appended.
 */
package me.meia.meiaedu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easefun.polyvsdk.danmaku.StringUtils;
import com.xing.loadmore.DefaultFootItem;
import com.xing.loadmore.RecyclerViewWithFooter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.adapter.HistorySearchKeyAdapter;
import me.meia.meiaedu.adapter.HotSearchKeyAdapter;
import me.meia.meiaedu.adapter.SearchAdapter;
import me.meia.meiaedu.adapter.SearchResultPreAdapter;
import me.meia.meiaedu.bean.SearchData;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.bean.SearchHotKeyBean;
import me.meia.meiaedu.common.bean.result.BaseListResult;
import me.meia.meiaedu.common.cache.MeiaCacheManager;
import me.meia.meiaedu.common.retrofit.HttpBuilder;
import me.meia.meiaedu.common.retrofit.interfaces.Success;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.SearchListService;
import me.meia.meiaedu.common.utils.JsonUtils;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.MeiaSearchView;
import me.meia.meiaedu.widget.viewController.InputTools;
import me.meia.meiaedu.widget.viewController.ProgressBarColorSettings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 搜索页
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackImg;
    private MeiaSearchView mSearchView;
    private TextView mToSearchTV;
    private ProgressBar mProgressBar;
    private RecyclerViewWithFooter mRecyclerView;
    /**
     * Replaced on each first page of a full search that has hits; load-more appends to it. It is
     * set together with mSearchData, so the load-more listener uses it only after that check
     * passes.
     */
    private SearchAdapter mAdapter;
    private RecyclerView mHotSearchRV, mHisSearchRV, mResultPreRV;
    private RelativeLayout mResultRL;
    private LinearLayout mSearchLL;
    /**
     * The server page (of 20 hits) of the full search shown last; a new search starts at 1.
     */
    private int mPageNum;
    /**
     * The first page of the full search shown last, and its key; load-more asks for its next pages.
     */
    private SearchData mSearchData;
    /**
     * Key of the full search in mSearchData. Load-more uses it, so later typing in the box does
     * not change the pages it asks for.
     */
    private String mSearchKey;
    /** The search asked last; a reply to any earlier one is dropped. */
    private Call<SearchData> mSearchCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mContext = this;
        initView();
    }

    private void initView() {
        mBackImg = findViewById(R.id.search_back);
        mBackImg.setOnClickListener(this);
        mSearchView = findViewById(R.id.searchview);
        mToSearchTV = findViewById(R.id.search_txt);
        mToSearchTV.setOnClickListener(this);

        mProgressBar = findViewById(R.id.progressBar);
        ProgressBarColorSettings.setColor(this, mProgressBar);

        mRecyclerView = findViewById(R.id.search_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setFootItem(new DefaultFootItem());
        // Load-more asks the server for the next page of the last full search.
        mRecyclerView.setOnLoadMoreListener(() -> {
            // Until a full search has returned hits, load-more only puts the footer in its empty
            // state.
            if (mSearchData == null || mSearchData.getData() == null) {
                mRecyclerView.setEmpty();
            } else {
                // When the adapter already shows every hit, the footer switches to its end state.
                if (mAdapter.getItemCount() >= mSearchData.getTotal()) {
                    mRecyclerView.setEnd("没有更多数据了");
                } else {
                    // Example: total 45 and 40 hits shown after page 2, so page 3 is asked; its 5
                    // hits bring the count to 45, and the next load-more shows the end text
                    // instead.
                    getSearchData(mSearchKey, false, mPageNum + 1);
                }
            }
        });

        mSearchLL = findViewById(R.id.search_ll);
        mHotSearchRV = findViewById(R.id.hot_search_rv);
        mHisSearchRV = findViewById(R.id.his_search_rv);
        mResultPreRV = findViewById(R.id.result_preview_rv);
        mResultRL = findViewById(R.id.result_rl);

        // At start only the key panel is visible; getSearchData and the text listener switch
        // panels from here on.
        mResultPreRV.setVisibility(View.GONE);
        mResultRL.setVisibility(View.GONE);

        // Hot keys come from the network and history keys from the local cache; both lists load
        // before any search.
        loadHotSearchKey();
        loadHistorySearchKey();

        mSearchView.setOnTextChangeListener(new MeiaSearchView.OnTextChangeListener() {
            @Override
            public void onTextChanged() {
                String txt = mSearchView.getText();
                // Whitespace-only text counts as empty and brings back the key panel. Non-blank
                // text sends a preview with the untrimmed text on every change.
                if (!StringUtils.isEmpty(txt.trim())) {
                    mSearchLL.setVisibility(View.GONE);
                    mResultRL.setVisibility(View.GONE);
                    mResultPreRV.setVisibility(View.VISIBLE);
                    //模糊查询搜索结果并预览
                    getSearchData(txt, true);
                } else {
                    mResultPreRV.setVisibility(View.GONE);
                    mResultRL.setVisibility(View.GONE);
                    mSearchLL.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 加载热门搜索关键词
     */
    private void loadHotSearchKey() {
        // Posted with this activity as tag; the error callback is empty, so a failed request
        // leaves the hot-key grid without an adapter.
        new HttpBuilder(getString(R.string.api_app_hot_key))
                .tag(this)
                .success(new Success() {
                    @Override
                    public void Success(String response) {
                        final BaseListResult<SearchHotKeyBean> result = (BaseListResult<SearchHotKeyBean>) JsonUtils.toObject(response,
                                BaseListResult.class,
                                SearchHotKeyBean.class);

                        // Only code 0 fills the grid; any other code leaves it as it was.
                        if (result.getCode() == 0) {
                            //热门搜索词
                            HotSearchKeyAdapter adapter
                                    = new HotSearchKeyAdapter(SearchActivity.this, result.getData());
                            adapter.setOnItemClickListener(new HotSearchKeyAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    // A hot key runs a full search but, unlike search(), does not
                                    // add the key to history.
                                    getSearchData(result.getData().get(position).getName(), false);
                                }
                            });
                            // Hot keys are laid out three per row.
                            GridLayoutManager manager = new GridLayoutManager(SearchActivity.this, 3, GridLayoutManager.VERTICAL, false);
                            mHotSearchRV.setLayoutManager(manager);
                            mHotSearchRV.setAdapter(adapter);
                        }
                    }
                }).error(new me.meia.meiaedu.common.retrofit.interfaces.Error() {
            @Override
            public void Error(Object... err) {

            }
        }).post();
    }

    /**
     * 加载历史搜索关键词
     */
    private void loadHistorySearchKey() {
        final List<String> historyKeys = MeiaCacheManager.getCachedHistoryKey(this);
        // A missing or empty cache returns early and leaves whatever adapter the history list
        // already had.
        if (historyKeys == null || historyKeys.size() == 0) return;
        HistorySearchKeyAdapter keyAdapter = new HistorySearchKeyAdapter(this, historyKeys);
        keyAdapter.setOnItemClickListener(new HistorySearchKeyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //点击历史搜索关键词
                getSearchData(historyKeys.get(position), false);
            }

            @Override
            public void onItemDel(int position) {
                //删除缓存的搜索关键词
                historyKeys.remove(position);
                keyAdapter.notifyDataSetChanged();
                MeiaCacheManager.delCachedHistoryKey(SearchActivity.this, position);
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mHisSearchRV.setLayoutManager(manager);
        mHisSearchRV.setAdapter(keyAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_back:
                finish();
                break;

            case R.id.search_txt://点击搜索
                // The keyboard is hidden before the search runs.
                InputTools.hidekeyboard(this);
                search();
                break;
        }
    }

    /**
     * 开始搜索
     */
    private void search() {
        String txt = mSearchView.getText();
        if (!StringUtils.isEmpty(txt.trim())) {
            //缓存本次输入的关键词
            MeiaCacheManager.addCachedHistoryKey(this, txt.trim());
            loadHistorySearchKey();
            getSearchData(txt, false);
        } else {
            DiyToast.makeToast(mContext, R.string.input_search_content).show();
        }
    }

    /**
     * 获取搜索结果
     *
     * @param searchTxt 搜索关键字
     * @param isPreview 是否是预览 true-模糊搜索并预览搜索结果
     */
    private void getSearchData(String searchTxt, boolean isPreview) {
        // Previews and new full searches always start at server page 1.
        getSearchData(searchTxt, isPreview, 1);
    }

    /**
     * @param page 服务器页码，每页20条；完整搜索的后续页追加到结果后
     */
    private void getSearchData(String searchTxt, boolean isPreview, int page) {
        // Panels switch when the request is sent, not when the reply arrives, so the chosen panel
        // shows the progress bar while it waits.
        mSearchLL.setVisibility(View.GONE);
        if (isPreview) {
            mResultRL.setVisibility(View.GONE);
            mResultPreRV.setVisibility(View.VISIBLE);
        } else {
            mResultPreRV.setVisibility(View.GONE);
            mResultRL.setVisibility(View.VISIBLE);
        }
        LogUtils.i("searchTxt=" + searchTxt);
        Map<String, Object> data = new HashMap<>();
        data.put("key", searchTxt);
        data.put("udid", Constants.sUuid.toString());
        // p is the server page and size fixes 20 hits per page, the step load-more relies on.
        data.put("p", page);
        data.put("size", 20);
        data.put("source", "android");
        String json = GsonUtils.mapToString(data);
        String searchData = SecurityUtil.enMove(json);
        LogUtils.v("data=" + searchData);
        //搜索接口
        SearchListService searchListService = ServiceGenerator.createService(SearchListService.class);
        mProgressBar.setVisibility(View.VISIBLE);
        // Each new request replaces mSearchCall, so both callbacks can tell by identity whether
        // their call is still the latest.
        Call<SearchData> call = mSearchCall = searchListService.getResult(searchData);
        call.enqueue(new Callback<SearchData>() {
            @Override
            public void onResponse(Call<SearchData> call, Response<SearchData> response) {
                if (call != mSearchCall) return; // a later search was asked
                mProgressBar.setVisibility(View.GONE);
                // A non-2xx status only hides the progress bar; no toast is shown and the panels
                // keep their content.
                if (response.isSuccessful()) {
                    // A preview, however late, leaves the full search that load-more pages through.
                    SearchData result = response.body();
                    LogUtils.v("SearchData=" + result);
                    if (result != null && result.getTotal() > 0
                            && result.getData() != null && result.getData().size() > 0) {
                        if (!isPreview && page > 1) {
                            // mPageNum moves forward only when the page returns hits, so a page
                            // that fails or comes back empty is asked for again on the next
                            // load-more.
                            mPageNum = page;
                            // Puts the footer back into its loading state so the next scroll can
                            // trigger load-more again.
                            mRecyclerView.setLoading();
                            mAdapter.addMoreItem(result.getData());
                        } else if (!isPreview) {
                            mSearchData = result;
                            mSearchKey = searchTxt;
                            mPageNum = 1;
                            mAdapter = new SearchAdapter(mContext, result.getData());
                            mRecyclerView.setAdapter(mAdapter);
                            // Fewer than 6 hits on the first page set the end footer with empty
                            // text at once. For example, 4 hits give setEnd(""), and 20 hits give
                            // setLoading.
                            if (result.getData().size() < 6) {
                                mRecyclerView.setEnd("");
                            } else {
                                mRecyclerView.setLoading();
                            }
                            // The adapter's listener hands over the course id directly; the
                            // preview branch below builds it from getId().
                            mAdapter.setOnItemClickListener(courseId -> {
                                Intent detail = new Intent(SearchActivity.this, CourseDetailActivity.class);
                                detail.putExtra("courseId", courseId);
                                startActivity(detail);
                            });
                        } else {
                            List<SearchData.Data> datas = result.getData();
                            SearchResultPreAdapter adapter = new SearchResultPreAdapter(SearchActivity.this, datas);
                            LinearLayoutManager linearLayoutManager
                                    = new LinearLayoutManager(SearchActivity.this, LinearLayoutManager.VERTICAL, false);
                            mResultPreRV.setLayoutManager(linearLayoutManager);
                            mResultPreRV.setAdapter(adapter);
                            adapter.setOnItemClickListener(new SearchResultPreAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                    //跳到详情页
                                    Intent intent = new Intent(SearchActivity.this, CourseDetailActivity.class);
                                    // getId() + "" makes the "courseId" extra a String.
                                    intent.putExtra("courseId", datas.get(position).getId() + "");
                                    startActivity(intent);
                                }
                            });
                        }
                    } else {
                        // A null body, a zero total or an empty list shows this toast and keeps
                        // the adapters already set; for a later page, mPageNum also stays the
                        // same.
                        DiyToast.makeToast(mContext, R.string.search_empty).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<SearchData> call, Throwable t) {
                // A failure of an older call is ignored in the same way as its reply.
                if (call != mSearchCall) return;
                mProgressBar.setVisibility(View.GONE);
                DiyToast.makeToast(mContext, R.string.net_error_tip).show();
                LogUtils.i("response.Error" + t.getMessage());
            }
        });
    }

    /**
     * onResume and onPause only call through to BaseActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }


}
