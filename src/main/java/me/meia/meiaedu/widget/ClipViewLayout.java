/*
 * Lets the user cut a square out of an image. The image sits in a full-size ImageView drawn
 * through a single Matrix: one-finger drags translate that matrix, and pinches scale it about the
 * fingers' focus. setImageSrc decodes the image, and fitImage resets the matrix so the image
 * covers the frame, doing so again whenever the size changes. clip draws the bitmap through the
 * same matrix into a bitmap the size of the frame, so its result matches what the frame shows on
 * screen.
 */
package me.meia.meiaedu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import me.meia.meiaedu.common.utils.LogUtils;

/**
 * Shows an image under a square frame; one finger moves it, two fingers zoom it. clip() returns
 * the part of the image inside the frame.
 */
public class ClipViewLayout extends FrameLayout {

    /**
     * Margin on each side between the view's shorter edge and the frame.
     */
    private static final int FRAME_MARGIN_DP = 24;

    private ImageView mImageView;
    /**
     * Shared by the image view, the gestures and clip; each change is pushed with setImageMatrix,
     * so the screen and clip stay in step.
     */
    private final Matrix mMatrix = new Matrix();
    private final Paint mFramePaint = new Paint();
    private ScaleGestureDetector mScaleDetector;
    private Bitmap mBitmap;
    /**
     * Last finger position, so each move translates by the step since the previous event.
     */
    private float mLastX;
    private float mLastY;

    public ClipViewLayout(Context context) {
        super(context);
        initView();
    }

    public ClipViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setWillNotDraw(false);
        setBackgroundColor(Color.BLACK);
        mImageView = new ImageView(getContext());
        // With the MATRIX scale type, the image view draws through mMatrix exactly as given.
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        // Stroke is 2 dp wide, for example 4 px at density 2.
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mScaleDetector = new ScaleGestureDetector(getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The factor is the change since the last scale event, so post-multiplying
                        // adds up the zoom while the focus point stays in place on screen.
                        mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                                detector.getFocusX(), detector.getFocusY());
                        mImageView.setImageMatrix(mMatrix);
                        return true;
                    }
                });
    }

    /**
     * Loads the image and fits it so that it covers the frame.
     */
    public void setImageSrc(Uri uri) {
        if (uri == null) {
            return;
        }
        // try-with-resources closes the stream; a read that fails is logged and leaves mBitmap
        // null, which clears the view and makes fitImage return early.
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            mBitmap = BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            LogUtils.e("cannot read " + uri + ": " + e.getMessage());
            mBitmap = null;
        }
        mImageView.setImageBitmap(mBitmap);
        // Before the first layout the view has no size, so this call does nothing, and
        // onSizeChanged fits the image later.
        fitImage();
    }

    /**
     * The part of the image inside the frame, or null when there is no image or no size yet.
     */
    public Bitmap clip() {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Rect frame = getFrame();
        // The result is the frame's size in view pixels, not in source-image pixels, so its
        // resolution follows the screen.
        Bitmap result = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Shifting by the frame's corner puts that corner at the result's origin; drawing through
        // mMatrix then reproduces what the screen shows inside the frame.
        canvas.translate(-frame.left, -frame.top);
        canvas.drawBitmap(mBitmap, mMatrix, null);
        return result;
    }

    private Rect getFrame() {
        int margin = (int) (FRAME_MARGIN_DP * getResources().getDisplayMetrics().density);
        // Side is the shorter edge minus the margin on both sides, and at least 1. Example: a
        // 1080x1920 view at density 3 has a 72 px margin and a side of 1080 - 144 = 936, placed at
        // left 72 and top (1920 - 936) / 2 = 492.
        int side = Math.max(1, Math.min(getWidth(), getHeight()) - 2 * margin);
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    private void fitImage() {
        if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Rect frame = getFrame();
        // Taking the larger ratio makes the image's shorter side fill the frame, so the frame is
        // covered. Example: a 2000x1000 image with a 936 frame gets max(0.468, 0.936) = 0.936 and
        // becomes 1872x936.
        float scale = Math.max(frame.width() / (float) mBitmap.getWidth(),
                frame.height() / (float) mBitmap.getHeight());
        mMatrix.reset();
        mMatrix.postScale(scale, scale);
        // Centres the scaled image in the view, which also centres it on the frame, since the
        // frame is itself centred.
        mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2f,
                (getHeight() - mBitmap.getHeight() * scale) / 2f);
        mImageView.setImageMatrix(mMatrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event first, so pinches are tracked while the switch below
        // handles drags.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only with one finger and no pinch running, so zooming does not also shift
                // the image by one finger's motion.
                if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    mImageView.setImageMatrix(mMatrix);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Go on from the finger that stays down.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(keep);
                mLastY = event.getY(keep);
                break;
        }
        // Every event is consumed, so the later moves and ups of the same gesture keep arriving
        // here.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children, so the frame outline lies over the image.
        canvas.drawRect(getFrame(), mFramePaint);
    }
}
