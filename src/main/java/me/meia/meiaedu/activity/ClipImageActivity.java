/*
 * Crop screen: it loads the image URI given as the intent data into a ClipViewLayout. OK clips the
 * chosen area, writes it as a JPEG in the cache directory and returns that file URI with
 * RESULT_OK; cancel just finishes.
 */
package me.meia.meiaedu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import me.meia.meiaedu.R;
import me.meia.meiaedu.widget.ClipViewLayout;
import me.meia.meiaedu.widget.viewController.TitleUtils;

public class ClipImageActivity extends BaseActivity implements View.OnClickListener {
	
	private ClipViewLayout mClipViewLayout;
	private TextView mCancelBtn;
	private TextView mOkBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_image);
		mContext = this;
		TitleUtils.setTitle(this, "移动和缩放");
		
		initView();
	}
	
	private void initView() {
		
		mClipViewLayout = findViewById(R.id.clipViewLayout);
		mCancelBtn = findViewById(R.id.btn_cancel);
		mOkBtn = findViewById(R.id.btn_ok);
		
		mCancelBtn.setOnClickListener(this);
		mOkBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_ok:
			generateUriAndReturn();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The source is set in onResume, so it is set again each time the screen resumes.
		mClipViewLayout.setImageSrc(getIntent().getData());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * 生成Uri并且通过setResult返回给打开的activity
	 */
	private void generateUriAndReturn() {
		// 调用返回剪切图
		Bitmap zoomedCropBitmap = mClipViewLayout.clip();
		// If no bitmap is produced, the screen stays open and no result is set.
		if (zoomedCropBitmap == null) {
			Log.e("android", "zoomedCropBitmap == null");
			return;
		}
		// A millisecond timestamp in the name gives each crop its own file instead of overwriting
		// an earlier one.
		Uri mSaveUri = Uri.fromFile(new File(getCacheDir(), "cropped_" +
				System.currentTimeMillis() + ".jpg"));
		if (mSaveUri != null) {
			OutputStream outputStream = null;
			try {
				outputStream = getContentResolver().openOutputStream(mSaveUri);
				if (outputStream != null) {
					// JPEG at quality 90 out of 100.
					zoomedCropBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
				}
			} catch (IOException ex) {
				Log.e("android", "Cannot open file: " + mSaveUri, ex);
				finish(); // no image: the caller gets RESULT_CANCELED
				return;
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// RESULT_OK is returned after the stream closes, once the image was written.
			Intent intent = new Intent();
			intent.setData(mSaveUri);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
