/*
 * Builds the home screen: a pull-to-refresh frame around a banner carousel, a grid of course
 * categories and a vertical stack of sections that the server describes. onViewCreated creates the
 * share dialog and calls pullRefresh. That method loads the categories once, installs the pull
 * handler and starts an automatic refresh. Each refresh empties the section container and sends
 * the banner and home-list requests in parallel. The home-list callback ends the refresh
 * indicator, builds the article marquee, then initHome inflates one section per non-empty entry;
 * category taps and course "more" links go to the host through OnHomeCourseTypeClick, and
 * onResume/onPause start and stop the marquee and carousel.
 */
package me.meia.meiaedu.fragment.home;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.easefun.polyvsdk.danmaku.StringUtils;
import com.easefun.polyvsdk.util.ScreenTool;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import me.meia.meiaedu.R;
import me.meia.meiaedu.activity.ActivitiesDetailActivity;
import me.meia.meiaedu.activity.CourseDetailActivity;
import me.meia.meiaedu.activity.LiveListActivity;
import me.meia.meiaedu.activity.LoginActivity;
import me.meia.meiaedu.activity.MyPointActivity;
import me.meia.meiaedu.activity.SearchActivity;
import me.meia.meiaedu.activity.SpeakerListActivity;
import me.meia.meiaedu.activity.SpeakerTeamDetailActivity;
import me.meia.meiaedu.activity.TeamListActivity;
import me.meia.meiaedu.activity.WebActivity;
import me.meia.meiaedu.adapter.HomeCourseAdapter;
import me.meia.meiaedu.adapter.HomeCourseTypeAdapter;
import me.meia.meiaedu.adapter.HomeGirdAdapter;
import me.meia.meiaedu.bean.BannerData;
import me.meia.meiaedu.bean.HomeListResult;
import me.meia.meiaedu.common.CommonRequest;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.bean.CourseCategoryBean;
import me.meia.meiaedu.common.bean.result.BaseListResult;
import me.meia.meiaedu.common.cache.CacheManager;
import me.meia.meiaedu.common.retrofit.HttpBuilder;
import me.meia.meiaedu.common.retrofit.interfaces.Success;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.BannerDataService;
import me.meia.meiaedu.common.service.network.retrofitService.HomeListService;
import me.meia.meiaedu.common.utils.JsonUtils;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.view.widget.MyNestedScrollView;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.FullyLinearLayoutManager;
import me.meia.meiaedu.widget.ImageCycleView;
import me.meia.meiaedu.widget.SharePlateDialog;
import me.meia.meiaedu.widget.UPMarqueeView;
import me.meia.meiaedu.widget.viewController.ImageLoader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for the search and gift icons; the share dialog is also given
 * this fragment as its second constructor argument.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Host callback that may stay null; every use reads the field at click time and checks it
     * first.
     */
    private HomeFragment.OnHomeCourseTypeClick onHomeCourseTypeClick;
    /**
     * Section type keys compared with HomeListResult.getType(); they pick the layout in initHome
     * and the target of the "more" link in getHeader.
     */
    private static final String TYPE_COURSE = "course";
    private static final String TYPE_LIVE = "live";
    private static final String TYPE_EDU = "eduteam";
    private static final String TYPE_SPEAKER = "speaker";
    /**
     * Marks the entry whose items become the scrolling article marquee rather than a normal
     * section.
     */
    private static final String TYPE_ARTICLE = "article";
    /**
     * Values of getMorejump() that map to course-list indexes 1 and 2; any other value maps to 0.
     */
    private static final String MORE_TYPE_FREE = "free";
    private static final String MORE_TYPE_BESTSELLER = "bestseller";
    /**
     * Last banner response that arrived successfully; a failed refresh keeps it, and the carousel
     * click listener reads it at click time.
     */
    private BannerData mBannerData;
    /**
     * Replaced by each successful home-list response and walked by initHome to build the sections.
     */
    private List<HomeListResult> mHomeList;
    private ImageCycleView mImageCycleView;
    private MyNestedScrollView mScrollView;
    private SharePlateDialog mSharePlateDialog;
    /**
     * Assigned only in getArticleView, so it stays null until a response has an article entry; the
     * lifecycle methods check it for that reason.
     */
    private UPMarqueeView mArticleView;
    private RecyclerView mCourseCateRV;
    /**
     * Placeholder shown from view creation until the carousel displays its first image.
     */
    private ImageView mDefaultImg;
    /**
     * Container that refresh() empties and initHome appends to; the order of addView calls is the
     * on-screen order.
     */
    private LinearLayout mHomeListView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        rootView.findViewById(R.id.iv_search).setOnClickListener(this);
        rootView.findViewById(R.id.iv_get_gift).setOnClickListener(this);
        mPtrFrame = rootView.findViewById(R.id.pfl_pull_refresh);
        mScrollView = rootView.findViewById(R.id.mnsv_scrollview);
        mImageCycleView = rootView.findViewById(R.id.icv_ad_view);
        mDefaultImg = rootView.findViewById(R.id.default_img);
        mDefaultImg.setVisibility(View.VISIBLE);
        mCourseCateRV = rootView.findViewById(R.id.rv_home_course_type);
        mHomeListView = rootView.findViewById(R.id.ll_home_list);
        return rootView;
    }

    /**
     * Can be called before or after the view exists, because the listeners read the field only
     * when a tap happens.
     */
    public void setOnHomeCourseTypeClick(OnHomeCourseTypeClick onHomeCourseTypeClick) {
        this.onHomeCourseTypeClick = onHomeCourseTypeClick;
    }

    /**
     * Loads the banner and the home list again, as a pull does; the host calls it when the
     * interests that the list sends may have changed.
     */
    public void refresh() {
        // Clearing first stops sections from being appended a second time on repeated pulls; the
        // null check covers a call before onCreateView has run.
        if (mHomeListView != null)
            mHomeListView.removeAllViews();
        // The two requests are independent and asynchronous; only the home-list callbacks call
        // refreshComplete, so the indicator ignores the banner request.
        getBannerData();
        getHomeListData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Permission results for the share dialog come back through onRequestPermissionsResult and
        // are passed on to this instance.
        mSharePlateDialog = new SharePlateDialog(getActivity(), this);
        // Needs mPtrFrame and mScrollView, which onCreateView has already set.
        pullRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mArticleView is null until an article section has been built, so the marquee resumes
        // only after that.
        if (mArticleView != null)
            mArticleView.startFlipping();
        if (mImageCycleView != null)
            mImageCycleView.startImageCycle();
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mArticleView != null)
            mArticleView.stopFlipping();
        // Counterpart to startImageCycle in onResume; both calls are guarded in case the carousel
        // is missing.
        if (mImageCycleView != null)
            mImageCycleView.pushImageCycle();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both of the first two results must be granted; then codes 3 and 4 go to the share dialog
        // unchanged and other codes are ignored. A single result, e.g. {GRANTED} of length 1, or
        // any denial shows the toast whatever the request code.
        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 4:
                    if (mSharePlateDialog != null)
                        mSharePlateDialog.onRequestPermission(4);
                    break;
                case 3:
                    if (mSharePlateDialog != null)
                        mSharePlateDialog.onRequestPermission(3);
                    break;
            }
        } else {
            DiyToast.makeToast(getContext(), "取消授权，无法调起QQ/QQ空间分享").show();
        }
    }

    private void loadCourseCategories() {
        // Posts to the categories endpoint tagged with this fragment. Parse errors are printed and
        // leave the grid empty, a non-zero code renders nothing, and the error callback does
        // nothing.
        new HttpBuilder(getString(R.string.api_cour_categoris))
                .tag(this)
                .success(new Success() {
                    @Override
                    public void Success(String response) {
                        try{
                            // Generic parse into BaseListResult of CourseCategoryBean; the cast is
                            // unchecked, so a mismatched payload surfaces as an exception caught
                            // below.
                            BaseListResult<CourseCategoryBean> categoryBeans = (BaseListResult<CourseCategoryBean>)
                                    JsonUtils.toObject(response, BaseListResult.class, CourseCategoryBean.class);
                            if (categoryBeans.getCode() == 0)
                                renderCourseCategories(categoryBeans.getData());
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }).error(new me.meia.meiaedu.common.retrofit.interfaces.Error() {
            @Override
            public void Error(Object... error) {

            }
        }).post();
    }

    private void renderCourseCategories(List<CourseCategoryBean> courCategories) {
        // A null or empty list leaves the grid as it is.
        if (courCategories == null || courCategories.size() == 0) return;
        mCourseCateRV.setHasFixedSize(true);
        // Five columns, so e.g. eight categories fill one full row and a second row of three.
        mCourseCateRV.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        HomeCourseTypeAdapter adapter = new HomeCourseTypeAdapter(getActivity(), courCategories);
        adapter.setOnItemClickListener(new HomeCourseTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes the same list handed to the adapter, so the tapped bean is
                // passed to the host as is.
                if(onHomeCourseTypeClick != null)
                    onHomeCourseTypeClick.onClick(courCategories.get(position));
            }
        });
        mCourseCateRV.setAdapter(adapter);
    }


    private void pullRefresh() {
        // Categories load only here, once per view, because refresh() and the pull handler don't
        // reload them.
        loadCourseCategories();
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may start only when the scroll view can't scroll further up; the check
                // uses mScrollView instead of the content parameter.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mScrollView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Runs for manual pulls and for the autoRefresh call below alike.
                refresh();
            }
        });
        // Starts the first banner and list load right away through onRefreshBegin.
        mPtrFrame.autoRefresh();
        mPtrFrame.setPullToRefresh(false);
        // The header stays visible until refreshComplete is called in a home-list callback.
        mPtrFrame.setKeepHeaderWhenRefresh(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search://搜索
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.iv_get_gift://领取红包
                // A non-null user info counts as signed in; otherwise the login screen opens
                // instead.
                if (UserUtils.getUserInfo(getActivity()) != null)
                    startActivity(new Intent(getActivity(), MyPointActivity.class));
                else
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
        }
    }

    private void getHomeListData() {

        Map<String, String> params = new HashMap<>();
        // Request body fields; "interest" is added only when the cached value is non-empty, so the
        // server then gets no such key at all.
        params.put("userid", UserUtils.getUserId(getActivity()));
        params.put("udid", Constants.sUuid.toString());
        params.put("version", Constants.sVersionCode);
        params.put("source", "android");
        if (!StringUtils.isEmpty(CacheManager.getCachedInterest(getActivity())))
            params.put("interest", CacheManager.getCachedInterest(getActivity()));
        // The map becomes a JSON string, is logged in readable form, then passes through
        // SecurityUtil.enMove; that string is the only argument sent.
        String paramStr = GsonUtils.mapToString(params);
        LogUtils.v("getHomeListData=" + paramStr);
        paramStr = SecurityUtil.enMove(paramStr);
        HomeListService homeListService = ServiceGenerator.createService(HomeListService.class);
        Call<List<HomeListResult>> call = homeListService.getResult(paramStr);
        call.enqueue(new Callback<List<HomeListResult>>() {
            @Override
            public void onResponse(Call<List<HomeListResult>> call, Response<List<HomeListResult>> response) {
                if (getActivity() == null) return; // the fragment is gone
                // Called before the success check so the header retracts on error responses too.
                mPtrFrame.refreshComplete();
                if (response.isSuccessful()) {
                    mHomeList = response.body();
                    // An empty list builds nothing, so after a pull the container stays as
                    // refresh() left it.
                    if (mHomeList.size() > 0) {
                        View view = null;
                        // If several article entries arrive, view is overwritten each time, so
                        // only the last one is shown, and mArticleView ends up pointing at that
                        // one.
                        for (HomeListResult data : mHomeList) {
                            if (TYPE_ARTICLE.equals(data.getType())) {
                                view = getArticleView(data.getData());
                            }
                        }
                        // articleView is null when no article entry exists, and initHome then
                        // inserts none.
                        initHome(view);
                    }
                } else {
                    DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
                }
            }

            @Override
            public void onFailure(Call<List<HomeListResult>> call, Throwable t) {
                // Same guard as onResponse: a detached fragment skips all view work.
                if (getActivity() == null) return;
                mPtrFrame.refreshComplete();
                DiyToast.makeToast(getActivity(), R.string.net_error_tip).show();
                LogUtils.v("error=" + t.getMessage());
            }
        });
    }

    private View getArticleView(List<HomeListResult.Data> data) {
        // Inflated without a parent; initHome adds it to the container later.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_article, null);
        // Tapping anywhere on the header opens the article list page, built by formatting the
        // article URL resource with "list".
        headerView.findViewById(R.id.ll_article).setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("web_load_url", getString(R.string.api_app_article, "list"));
            startActivity(intent);
        });
        mArticleView = headerView.findViewById(R.id.uv_article);
        List<View> views = new ArrayList<>();
            // One row per article in data order, so a marquee position is also the index into
            // data.
            for (HomeListResult.Data item : data) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_article_item, null);
                TextView tv_article = view.findViewById(R.id.tv_article);
                tv_article.setText(item.getTitle());
                views.add(view);
            }
            mArticleView.setOnItemClickListener((position, view) -> {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                // The tapped article's id fills the same URL resource that the list link uses.
                intent.putExtra("web_load_url", getString(R.string.api_app_article, data.get(position).getId()));
                startActivity(intent);
            });
            mArticleView.setViews(views);

        return headerView;
    }

    private void initHome(View articleView) {
        // The index is kept so the article view can go after entry 0; if entry 0 is skipped for
        // empty data, no article view is added at all.
        for (int i = 0; i < mHomeList.size(); i++) {
            HomeListResult listResult = mHomeList.get(i);
            if (listResult.getData() == null || listResult.getData().size() <= 0) continue;
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_home_list, null);
            RecyclerView rv = view.findViewById(R.id.rv_home_list);
            // Built for every entry; list types put it in the adapter as a header row, while grid
            // types add it to the container just before the section.
            View headerView = getHeader(listResult);
            if (TYPE_LIVE.equals(listResult.getType()) || TYPE_COURSE.equals(listResult.getType())) {
                rv.setHasFixedSize(true);
                rv.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
                // The same adapter class serves both list types; the flag tells it which of the
                // two it is showing.
                boolean isLive = TYPE_LIVE.equals(listResult.getType());
                HomeCourseAdapter mAdapter = new HomeCourseAdapter(listResult.getData(), isLive);
                mAdapter.addHeaderView(headerView);
                rv.addOnItemTouchListener(new OnItemClickListener() {
                    @Override
                    public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                        HomeListResult.Data item = (HomeListResult.Data) adapter.getItem(position);
                        Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                        intent.putExtra("courseId", item.getId());
                        startActivity(intent);
                    }

                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        HomeListResult.Data item = (HomeListResult.Data) adapter.getItem(position);
                        switch (view.getId()) {
                            case R.id.iv_recommend_collect:
                                // Signed-in users toggle the heart; others are sent to login and
                                // the icon and item stay unchanged.
                                if (UserUtils.getUserInfo(getActivity()) != null) {
                                    if (view.isSelected()) {
                                        view.setSelected(false);
                                    } else {
                                        view.setSelected(true);
                                    }
                                    // The new state is stored on the item as "1" or "0" so a
                                    // rebind shows it, then sent to the server with the same
                                    // boolean.
                                    item.setIscollect(view.isSelected() ? "1" : "0");
                                    //收藏
                                    collectCourse(view.isSelected(), item.getId());
                                } else {
                                    startActivity(new Intent(getActivity(), LoginActivity.class));
                                }
                                break;
                        }
                    }
                });
                rv.setAdapter(mAdapter);
            } else if (TYPE_SPEAKER.equals(listResult.getType()) || TYPE_EDU.equals(listResult.getType())) {
                mHomeListView.addView(headerView);
                rv.setHasFixedSize(false);
                // Nested scrolling is off so vertical drags go to the outer scroll view and the
                // grid only scrolls sideways.
                rv.setNestedScrollingEnabled(false);
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                // Two rows in a horizontal grid, so items fill column by column: items 0 and 1
                // form the first column, 2 and 3 the next.
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                rv.setLayoutManager(layoutManager);
                // Gets the section items, a speaker flag and the first value from
                // ScreenTool.getNormalWH.
                HomeGirdAdapter mAdapter = new HomeGirdAdapter(listResult.getData(), TYPE_SPEAKER.equals(listResult.getType()), ScreenTool.getNormalWH(getActivity())[0]);
                rv.addOnItemTouchListener(new OnItemClickListener() {
                    @Override
                    public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The detail screen is told whether the id is a speaker or a team with one
                        // of these two strings.
                        String type = TYPE_SPEAKER.equals(listResult.getType()) ? "type_speaker" :
                                "type_team";
                        HomeListResult.Data item = (HomeListResult.Data) adapter.getItem(position);
                        Intent intent = new Intent(getActivity(), SpeakerTeamDetailActivity.class);
                        intent.putExtra("type", type);
                        intent.putExtra("id", item.getId());
                        startActivity(intent);
                    }
                });
                rv.setAdapter(mAdapter);
            }
            // Appended after the grid header (if any), so a grid section reads header then grid.
            mHomeListView.addView(view);
            //文章
            if (i == 0 && articleView != null) {
                mHomeListView.addView(articleView);
            }
            //入驻
            if (TYPE_SPEAKER.equals(listResult.getType()) || TYPE_EDU.equals(listResult.getType())) {
                // Only speaker and team sections get the apply footer.
                mHomeListView.addView(getFooter(listResult.getType()));
            }
        }
    }

    private View getHeader(final HomeListResult listResult) {
        // Title and "more" label come from the server entry; the click target depends on the entry
        // type.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_home_title_header, null);
        TextView tv_name = headerView.findViewById(R.id.tv_name);
        tv_name.setText(listResult.getName());
        TextView tv_more = headerView.findViewById(R.id.tv_more);
        tv_more.setText(listResult.getMore());
        tv_more.setOnClickListener(view -> {
            switch (listResult.getType()) {
                case TYPE_SPEAKER:
                    startActivity(new Intent(getActivity(), SpeakerListActivity.class));
                    break;
                case TYPE_EDU:
                    startActivity(new Intent(getActivity(), TeamListActivity.class));
                    break;
                case TYPE_COURSE:
                    // Without a host callback the tap does nothing, since course lists are opened
                    // by the host.
                    if (onHomeCourseTypeClick == null)
                        return;
                    // "bestseller" leads to index 2, "free" to 1, and anything else to 0, e.g. a
                    // null morejump gives 0.
                    if (MORE_TYPE_BESTSELLER.equals(listResult.getMorejump())) {
                        onHomeCourseTypeClick.intoCourseList(2);
                    } else if (MORE_TYPE_FREE.equals(listResult.getMorejump())) {
                        onHomeCourseTypeClick.intoCourseList(1);
                    } else {
                        onHomeCourseTypeClick.intoCourseList(0);
                    }
                    break;
                case TYPE_LIVE:
                    startActivity(new Intent(getActivity(), LiveListActivity.class));
                    break;
            }
        });
        return headerView;

    }

    private View getFooter(String type) {
        // Only speaker and team sections reach this method; the tap opens the matching apply page
        // in WebActivity.
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_home_settled_footer, null);
        TextView tv_settled = footerView.findViewById(R.id.tv_settled);
        tv_settled.setOnClickListener(view -> {
            String url = "";
            // A type other than these two keeps url at its initial value.
            if (TYPE_SPEAKER.equals(type)) {
                url = getString(R.string.url_speaker_apply);
            } else if (TYPE_EDU.equals(type))
                url = getString(R.string.url_institute_apply);
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("web_load_url", url);
            startActivity(intent);
        });
        return footerView;

    }

    private void collectCourse(boolean isSelected, String courseId) {
        // "1" collects and "0" removes, matching the iscollect flag set on the item just before.
        String type = isSelected ? "1" : "0";
        CommonRequest.collectCourse(type, UserUtils.getUserId(getActivity()), courseId);
    }

    private void getBannerData() {
        // Sends only the device id and source, serialized and encoded the same way as the
        // home-list request.
        Map<String, String> params = new HashMap<>();
        params.put("udid", Constants.sUuid.toString());
        params.put("source", "android");
        String paramStr = GsonUtils.mapToString(params);
        LogUtils.e("getBannerData=" + paramStr);
        paramStr = SecurityUtil.enMove(paramStr);
        BannerDataService bannerDataService = ServiceGenerator.createService(BannerDataService.class);
        Call<BannerData> call = bannerDataService.getResult(paramStr);
        call.enqueue(new Callback<BannerData>() {
            @Override
            public void onResponse(Call<BannerData> call, Response<BannerData> response) {
                if (getActivity() == null) return; // the fragment is gone
                // An unsuccessful response keeps the previous mBannerData. setBanner runs on
                // success and on failure, so the cycle view is always given a list (while the
                // fragment is there).
                if (response.isSuccessful()) {
                    // The body replaces the field even when its data list is empty, which then
                    // makes setBanner use the fallback entry.
                    mBannerData = response.body();
                }
                setBanner();
            }

            @Override
            public void onFailure(Call<BannerData> call, Throwable t) {
                if (getActivity() == null) return;
                setBanner();
            }
        });

    }

    private void setBanner() {
        ImageCycleView.ImageCycleViewListener mAdCycleViewListener;
        // A new listener is made on each call; it reads mBannerData at click time, so clicks see
        // the latest data.
        mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
            @Override
            public void displayImage(String imageURL, ImageView imageView) {
                ImageLoader.loadImg(getActivity(),imageURL, imageView);
                // The first image shown hides the placeholder; later calls set GONE again with no
                // effect.
                mDefaultImg.setVisibility(View.GONE);
            }

            @Override
            public void onImageClick(int position, View imageView) {
                // With the fallback entry the data list is empty, so taps on it do nothing.
                if (mBannerData != null && mBannerData.getData() != null && mBannerData.getData().size() > 0) {
                    BannerData.Data item = mBannerData.getData().get(position);
                    // Checks run in order: the two course-type labels open course details, then a
                    // non-empty link opens the web page, and only then does a type containing the
                    // activity label open activity details; an activity item with a link therefore
                    // opens the web page.
                    if (item.getCoursetype().equals("录播课程") || item.getCoursetype().equals("直播课程")) {
                        Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                        // courseid is turned into a String before it goes into the extra.
                        intent.putExtra("courseId", "" + item.getCourseid());
                        startActivity(intent);
                    } else if (!TextUtils.isEmpty(item.getLink())) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("bannerUrl", item.getLink());
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("img", item.getImg());
                        startActivity(intent);
                    } else if (item.getCoursetype().contains("活动")) {
                        Intent intent = new Intent(getActivity(), ActivitiesDetailActivity.class);
                        intent.putExtra("id", "" + item.getCourseid());
                        startActivity(intent);
                    }
                    Properties prop = new Properties();
                    prop.setProperty(""+(position + 1),"banner"+(position + 1));
                }
            }
        };
        List<String> list = new ArrayList<>();
        // Image URLs are kept in data order so carousel positions match the indexes used in
        // onImageClick.
        if (mBannerData != null && mBannerData.getData() != null && mBannerData.getData().size() > 0) {
            for (int i = 0; i < mBannerData.getData().size(); i++) {
                list.add(mBannerData.getData().get(i).getImg());
            }
        } else {
            // With no banner data the carousel gets this single built-in entry, so it always has
            // one item.
            list.add("drawable://2131165345");
        }
        mImageCycleView.setImageResources(list, mAdCycleViewListener);
        // Restarts cycling after the image list is replaced on each refresh.
        mImageCycleView.startImageCycle();
    }

    /**
     * Callbacks to the host: onClick gets the tapped category, and intoCourseList gets index 0, 1
     * or 2 from the course "more" link.
     */
    public interface OnHomeCourseTypeClick {
        void onClick(CourseCategoryBean item);
        void intoCourseList(int index);
    }
}
