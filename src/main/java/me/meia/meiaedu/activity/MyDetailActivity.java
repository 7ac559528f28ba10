/*
 * Shows the signed-in user's profile: a head image loaded once in onCreate from the stored
 * UserInfo, and one text row per editable field, rebuilt from that UserInfo each time the screen
 * resumes. Tapping a row opens EditInfoActivity with the field's code and current value; coming
 * back resumes this screen, so the new value shows. Tapping the head row asks the system for any
 * image, hands the picked URI to ClipImageActivity, and shows the URI that the crop returns.
 */
package me.meia.meiaedu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.UserInfo;
import me.meia.meiaedu.common.utils.JsonUtils;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.viewController.ImageLoader;
import me.meia.meiaedu.widget.viewController.TitleUtils;

/**
 * 个人资料：每一项打开 EditInfoActivity（"userData" 为该项的代码，当前值放在以字段名为键的
 * extra 中）；头像先选图，再由 ClipImageActivity 裁剪。
 */
public class MyDetailActivity extends BaseActivity {

    /**
     * Request codes that tell onActivityResult which step returned: a pick (1) starts the crop,
     * and the crop (2) sets the image.
     */
    private static final int REQ_PICK_IMAGE = 1;
    private static final int REQ_CLIP_IMAGE = 2;

    // EditInfoActivity's codes, the user's field names (also its keys) and the row labels.
    private static final int[] CODES = {108, 109, 110, 111, 113, 114, 115, 116, 117, 119, 120};
    /**
     * KEYS must keep the same length and order as CODES and LABELS; for example, index 2 pairs
     * code 110 with the key "mobile" and the label 手机号码.
     */
    private static final String[] KEYS = {"nickname", "cnname", "mobile", "email", "address",
            "profession", "company", "dept", "position", "gradschool", "gradspec"};
    private static final String[] LABELS = {"昵称", "真实姓名", "手机号码", "邮箱", "详细地址",
            "职业", "公司", "部门", "职位", "毕业学校", "所学专业"};

    private LinearLayout mInfoLayout;
    private ImageView mHeadImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_detail);
        TitleUtils.setTitle(this, "个人资料");
        mInfoLayout = findViewById(R.id.ll_info);
        mHeadImg = findViewById(R.id.iv_head);
        findViewById(R.id.ll_head).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQ_PICK_IMAGE);
        });
        UserInfo userInfo = UserUtils.getUserInfo(mContext);
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getHead())) {
            ImageLoader.loadUserImg(mContext, userInfo.getHead(), mHeadImg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showInfo();
    }

    /**
     * One row per field with its current value; rebuilt on every resume, after an edit too.
     */
    private void showInfo() {
        UserInfo userInfo = UserUtils.getUserInfo(mContext);
        if (userInfo == null) {
            return;
        }
        // The UserInfo goes to JSON and back into a Map so each field can be read by its key name;
        // a key that is absent or null gives a null value, and that row shows 未填写.
        Map<?, ?> fields = JsonUtils.toObject(JsonUtils.toJson(userInfo), Map.class);
        // The head row stays; the field rows are made again.
        mInfoLayout.removeViews(1, mInfoLayout.getChildCount() - 1);
        // 16dp converted to pixels; at density 2.0 this is 32px of padding on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < CODES.length; i++) {
            final int code = CODES[i];
            final String key = KEYS[i];
            final String value = fields.get(key) == null ? null : fields.get(key).toString();
            TextView row = new TextView(mContext);
            row.setText(LABELS[i] + "：" + (TextUtils.isEmpty(value) ? "未填写" : value));
            row.setTextColor(getResources().getColor(R.color.black_g));
            row.setBackgroundColor(getResources().getColor(R.color.white_f));
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(v -> {
                Intent intent = new Intent(mContext, EditInfoActivity.class);
                intent.putExtra("userData", code);
                // The value goes under the field's own key, so EditInfoActivity finds it by the
                // same name that picked it from the Map; an empty field sends null.
                intent.putExtra(key, value);
                startActivity(intent);
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 1px top margin leaves a thin gap between consecutive rows.
            lp.topMargin = 1;
            mInfoLayout.addView(row, lp);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop, or a result without a URI, stops here, so no step runs without
        // an image.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        if (requestCode == REQ_PICK_IMAGE) {
            Intent intent = new Intent(mContext, ClipImageActivity.class);
            intent.setData(data.getData());
            startActivityForResult(intent, REQ_CLIP_IMAGE);
        } else if (requestCode == REQ_CLIP_IMAGE) {
            mHeadImg.setImageURI(data.getData());
        }
    }
}
