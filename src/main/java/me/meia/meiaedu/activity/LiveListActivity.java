/*
 * Hosts a two-page ViewPager of LiveListFragment instances, one built with 1 for the preview tab
 * and one built with 2 for the reminisce tab. Each page has a text tab and an underline view.
 * initView builds the fragments, tabs and underlines as parallel lists indexed by page, so index i
 * of each list belongs to the same page. Tab taps and swipes both move the pager, and the pager's
 * page-change listener restyles the tabs. A toolbar icon flips the display mode of each fragment,
 * and activity results are passed on to the Umeng share SDK.
 */
package me.meia.meiaedu.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.fragment.LiveListFragment;

/**
 * Live list
 */
public class LiveListActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager mViewPager;
    private ImageView mLiveStyle;

    private List<LiveListFragment> mFragments;
    private List<TextView> mTabs;
    private List<View> mLines;

    /**
     * Index of the page whose tab is bold and whose underline is visible. onPageSelected reads it
     * to restyle the old tab before overwriting it.
     */
    private int mCurrentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_list);
        mContext = this;
        initView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_preview:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tv_reminisce:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.iv_live_style:
                // toggle every fragment between display mode 0 and 1
                if (mFragments != null) {
                    // Each fragment is flipped on its own, so the icon ends up matching the last
                    // fragment in the list. This loop leaves fragments in any mode other than 0 or
                    // 1 alone, and they do not change the icon.
                    for (LiveListFragment fragment : mFragments) {
                        if (fragment.getCurrMode() == 0) {
                            fragment.setCurrMode(1);
                            mLiveStyle.setImageResource(R.drawable.live_list_sel);
                        } else if (fragment.getCurrMode() == 1) {
                            fragment.setCurrMode(0);
                            mLiveStyle.setImageResource(R.drawable.live_image_sel);
                        }
                    }
                }
                break;
        }
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.live_viewpager);
        mLiveStyle = (ImageView) findViewById(R.id.iv_live_style);
        findViewById(R.id.tv_preview).setOnClickListener(this);
        findViewById(R.id.tv_reminisce).setOnClickListener(this);
        mLiveStyle.setOnClickListener(this);

        mFragments = new ArrayList<>();
        LiveListFragment mPreviewFragment = LiveListFragment.newInstance(1);
        // Only the preview fragment gets the callback. Its checkLookBack request jumps the pager
        // to the reminisce page at index 1.
        mPreviewFragment.setLiveListCallback(new LiveListCallback());
        LiveListFragment mReminisceFragment = LiveListFragment.newInstance(2);
        mFragments.add(mPreviewFragment);
        mFragments.add(mReminisceFragment);

        mTabs = new ArrayList<>();
        mTabs.add((TextView) findViewById(R.id.tv_preview));
        mTabs.add((TextView) findViewById(R.id.tv_reminisce));

        mLines = new ArrayList<>();
        mLines.add(findViewById(R.id.preview_line));
        mLines.add(findViewById(R.id.reminisce_line));

        // The page-change listener is attached further down, so the starting tab's bold text and
        // underline are applied by hand here rather than through onPageSelected.
        mViewPager.setCurrentItem(mCurrentPage);
        mTabs.get(mCurrentPage).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mLines.get(mCurrentPage).setVisibility(View.VISIBLE);

        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Styles the new page's tab first and then clears the old one. mCurrentPage is
                // updated last because it still holds the old index: swiping from 0 to 1 bolds tab
                // 1, un-bolds tab 0, then stores 1.
                mTabs.get(position).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                mLines.get(position).setVisibility(View.VISIBLE);
                mTabs.get(mCurrentPage).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                mLines.get(mCurrentPage).setVisibility(View.INVISIBLE);
                mCurrentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the Umeng share SDK so it receives the results of
        // activities it started from this screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private class LiveListCallback implements LiveListFragment.LiveListCallback {
        @Override
        public void checkLookBack() {
            mViewPager.setCurrentItem(1);
        }
    }
}
