/*
 * Builds a paging banner from a list of image URLs. setImageResources makes one center-cropped
 * ImageView per URL, has the listener load each image and report taps by page index, then gives
 * the inner ViewPager an adapter over that list. A self-reposting task advances one page every
 * CYCLE_DELAY ms and wraps from the last page to the first. startImageCycle and pushImageCycle
 * queue and remove that task, and detaching from the window removes it too.
 */
package me.meia.meiaedu.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner that shows one image at a time and moves on to the next every few seconds. The listener
 * loads each image into its view and is told of taps.
 */
public class ImageCycleView extends FrameLayout {

    /**
     * Milliseconds between page changes, and also the wait before the first change after
     * startImageCycle.
     */
    private static final long CYCLE_DELAY = 3000;

    private final ViewPager mViewPager;
    private final List<ImageView> mImageViews = new ArrayList<>();
    private final Runnable mCycleTask = new Runnable() {
        @Override
        public void run() {
            // With zero or one page there is nothing to move to, but the task still reposts, so
            // paging begins if more images are set later.
            if (mImageViews.size() > 1) {
                // Wraps around: with 3 pages, page 2 moves to (2 + 1) % 3 = 0.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageViews.size());
            }
            postDelayed(this, CYCLE_DELAY);
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows one page per image URL; the listener displays each image and gets the taps.
     */
    public void setImageResources(List<String> imageUrls, final ImageCycleViewListener listener) {
        mImageViews.clear();
        for (int i = 0; i < imageUrls.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int position = i;
            imageView.setOnClickListener(v -> listener.onImageClick(position, v));
            // The listener must be non-null whenever the list has a URL, since displayImage is
            // called on it for each one.
            listener.displayImage(imageUrls.get(i), imageView);
            mImageViews.add(imageView);
        }
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so the key and the view
                // are the same object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = mImageViews.get(position);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    /**
     * Starts (or restarts) moving through the images.
     */
    public void startImageCycle() {
        // Removing first keeps a repeated call from queuing a second copy of the task, which would
        // move two pages per period.
        removeCallbacks(mCycleTask);
        postDelayed(mCycleTask, CYCLE_DELAY);
    }

    /**
     * Stops moving through the images.
     */
    public void pushImageCycle() {
        removeCallbacks(mCycleTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the task so it no longer reposts itself for a view that is off screen.
        pushImageCycle();
        super.onDetachedFromWindow();
    }

    public interface ImageCycleViewListener {
        void displayImage(String imageURL, ImageView imageView);

        void onImageClick(int position, View imageView);
    }
}
