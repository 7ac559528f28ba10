/*
 * Presents a bottom sheet with a grid of six share targets and sends the tapped position to
 * whichever ShareListener the last showPlate call installed. initView builds the grid once from
 * the parallel mImgs and mNames arrays, and MyItemClickListener forwards adapter clicks to the
 * current listener field. ShareListener maps positions 0 to 5 to Umeng share calls or a clipboard
 * copy, dismissing after each completed action. Positions 2 and 3 first need storage write
 * permission; if it is missing they request it with code 3 or 4 and return, and the host must pass
 * that code to onRequestPermission to replay the tap.
 */
package me.meia.meiaedu.widget;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Properties;

import me.meia.meiaedu.R;
import me.meia.meiaedu.adapter.ShareAdapter;
import me.meia.meiaedu.utils.ClipboardUtils;
import me.meia.meiaedu.utils.UMengShare;

/**
 * 分享面板
 */

public class SharePlateDialog extends Dialog {

    /**
     * May be null; when set, permission requests go through the fragment, so the result arrives in
     * the fragment's callback instead of the activity's.
     */
    private Activity mActivity;
    private Fragment mFragment;
    private UMengShare mUMengShare;
    /**
     * Null until the first showPlate call and replaced on every later call, so each showing shares
     * the content passed to that call.
     */
    ShareItemClickListener listener;

    /**
     * Index i of mImgs and mNames describes one grid cell, and that index is the position
     * ShareListener switches on, so reordering either array means reordering its cases too.
     */
    private int[] mImgs = new int[]{
            R.drawable.ic_share_wechat_friend, R.drawable.ic_share_wechat_circle,
            R.drawable.ic_share_qq, R.drawable.ic_share_qzone,
            R.drawable.ic_share_weibo, R.drawable.ic_share_copy
    };
    private String[] mNames = new String[]{
            "微信好友", "朋友圈", "QQ", "QQ空间",
            "微博", "拷贝链接"
    };

    public SharePlateDialog(@NonNull Activity activity, Fragment fragment) {
        super(activity, R.style.Dialog);

        mActivity = activity;
        mFragment = fragment;
        initView();
    }

    private void initView() {

        // Created once per dialog and reused by every ShareListener.
        mUMengShare = new UMengShare(mActivity);

        View view = LayoutInflater.from(mActivity).inflate(R.layout.view_share_plate, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_share_plate);
        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
        cancel.getPaint().setFakeBoldText(true);
        cancel.setOnClickListener(v -> dismiss());

        //设置RecyclerView 布局
        recyclerView.setHasFixedSize(true);
        // Three columns, so the six targets fill two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
        ShareAdapter adapter = new ShareAdapter(mActivity, mImgs, mNames);
        adapter.setOnItemClickListener(new MyItemClickListener());
        recyclerView.setAdapter(adapter);

        setContentView(view);

        //设置dialog大小
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full width with content height; together with bottom gravity and the window animation
        // this makes the dialog a bottom sheet.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
        dialogWindow.setGravity(Gravity.BOTTOM);
    }

    /**
     * Leaves the share type at its default, UMengShare.TYPE_SHARE_COURSE.
     */
    public void showPlate(String title, String text, String img, String url) {
        setListener(new ShareListener(title, text, img, url));
        show();
    }

    public void showPlate(int type, String title, String text, String img, String url) {
        setListener(new ShareListener(type, title, text, img, url));
        show();
    }

    /**
     * Expects the request code that ShareListener passed to requestPermissions: 3 replays position
     * 2 and 4 replays position 3, with a null view that ShareListener never reads; other codes do
     * nothing. The replay checks the permission again, so if it is still missing another request
     * is made instead of sharing.
     */
    public void onRequestPermission(int requestCode) {

        switch (requestCode) {
            case 3:
                listener.onItemClick(null, 2);
                break;
            case 4:
                listener.onItemClick(null, 3);
                break;
        }
    }

    private void setListener(ShareItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * One adapter listener, set once in initView, reaches whichever ShareListener is current
     * through this indirection.
     */
    class MyItemClickListener implements ShareAdapter.OnItemClickListener {

        @Override
        public void onItemClick(View view, int position) {
            if (listener != null) {
                listener.onItemClick(view, position);
            }
        }
    }

    private interface ShareItemClickListener {
        void onItemClick(View view, int position);
    }

    class ShareListener implements ShareItemClickListener {
        private String mTitle;
        private String mText;
        private String mImgUrl;
        private String mTargetUrl;
        /**
         * Only the five-argument constructor overwrites this default.
         */
        private int mType = UMengShare.TYPE_SHARE_COURSE;

        public ShareListener(String title, String text, String imgUrl, String targetUrl) {
            mTitle = title;
            mText = text;
            mImgUrl = imgUrl;
            mTargetUrl = targetUrl;
        }

        public ShareListener(int type, String title, String text, String imgUrl, String targetUrl) {
            mType = type;
            mTitle = title;
            mText = text;
            mImgUrl = imgUrl;
            mTargetUrl = targetUrl;
        }

        @Override
        public void onItemClick(View view, int position) {

            // Positions outside 0 to 5 match no case, so nothing is shared and the dialog stays
            // open.
            switch (position) {
                case 0:
                    //微信好友
                    mUMengShare.onShare(mType, SHARE_MEDIA.WEIXIN, mTitle, mText, mImgUrl, mTargetUrl);
                    dismiss();
                    Properties wechatMoments = new Properties();
                    wechatMoments.setProperty("WechatMoments", "WechatMoments");
                    break;
                case 1:
                    //微信朋友圈
                    mUMengShare.onShare(mType, SHARE_MEDIA.WEIXIN_CIRCLE, mTitle, mText, mImgUrl, mTargetUrl);
                    dismiss();
                    Properties wechat = new Properties();
                    wechat.setProperty("Wechat", "Wechat");
                    break;
                case 2:
                    // Only the write permission is checked, though both read and write are
                    // requested. While the request is pending the dialog stays open, so the replay
                    // through onRequestPermission can share and then dismiss it.
                    if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (mFragment != null) {
                            mFragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                        } else {
                            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                        }
                    } else {
                        mUMengShare.onShare(mType, SHARE_MEDIA.QQ, mTitle, mText, mImgUrl, mTargetUrl);
                        dismiss();
                        Properties qqFriend = new Properties();
                        qqFriend.setProperty("QQ", "QQ");
                    }
                    break;
                case 3:
                    // Same flow as position 2, but with request code 4 so onRequestPermission can
                    // tell the two apart.
                    if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (mFragment != null) {
                            mFragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                        } else {
                            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
                        }
                    } else {
                        mUMengShare.onShare(mType, SHARE_MEDIA.QZONE, mTitle, mText, mImgUrl, mTargetUrl);
                        dismiss();
                        Properties qqSpace = new Properties();
                        qqSpace.setProperty("QZone", "QZone");
                    }
                    break;
                case 4:
                    mUMengShare.onShare(mType, SHARE_MEDIA.SINA, mTitle, mText, mImgUrl, mTargetUrl);
                    dismiss();
                    Properties sina = new Properties();
                    sina.setProperty("SinaWeibo", "SinaWeibo");
                    break;
                case 5:
                    // Only mTargetUrl is copied; the title, text and image URL are not used for
                    // this target.
                    ClipboardUtils.copy(mActivity, mTargetUrl);
                    dismiss();
                    Toast.makeText(mActivity.getApplicationContext(), "课程地址已成功复制到剪贴板", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
