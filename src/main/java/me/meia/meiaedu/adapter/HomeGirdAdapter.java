/*
 * Fills grid cells with a circular avatar and a name, showing either speakers or organizations
 * depending on isSpeaker, which is fixed at construction. Each cell's width is derived from the
 * width passed to the constructor. Speakers also show their position, while organizations hide
 * that line.
 */
package me.meia.meiaedu.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.bean.HomeListResult;
import me.meia.meiaedu.utils.DensityUtils;
import me.meia.meiaedu.widget.viewController.ImageLoader;

@SuppressWarnings({"unchecked", "unused"})
public class HomeGirdAdapter extends BaseQuickAdapter<HomeListResult.Data, BaseViewHolder> {

    private int mWidth;

    private boolean mIsSpeaker;

    public HomeGirdAdapter(List<HomeListResult.Data> data, boolean isSpeaker, int width) {
        super(R.layout.view_home_grid_item, data);
        mIsSpeaker = isSpeaker;
        mWidth = width;
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeListResult.Data item) {
        // Example: mWidth 1080, with 61 dp equal to 183 px at density 3, adds 183 / 4 = 45 (if
        // dp2px returns an int). That gives 1125 / 3.5 = 321 px per cell.
        int viewWidth = (int) ((mWidth + (DensityUtils.dp2px(mContext, 61) / 4)) / 3.5);

        ViewGroup.LayoutParams lp = helper.itemView.getLayoutParams();
        lp.width = viewWidth;
        helper.itemView.setLayoutParams(lp);
        CircleImageView civ_item_img = helper.getView(R.id.civ_item_img);
        TextView tv_item_name = helper.getView(R.id.tv_item_name);
        TextView tv_item_company = helper.getView(R.id.tv_item_company);
        // Speakers use head, cnname and position. Organizations use logo and name and hide the
        // company line.
        if (mIsSpeaker) {
            ImageLoader.loadUserImg(mContext, item.getHead(), civ_item_img);
            tv_item_name.setText(item.getCnname());
            tv_item_company.setVisibility(View.VISIBLE);
            // A missing position is set to empty text so a recycled cell drops the previous
            // speaker's position.
            if (TextUtils.isEmpty(item.getPosition())) {
                tv_item_company.setText("");
            } else {
                tv_item_company.setText(item.getPosition());
            }
        } else {
            ImageLoader.loadUserImg(mContext, item.getLogo(), civ_item_img);
            tv_item_name.setText(item.getName());
            tv_item_company.setVisibility(View.GONE);
        }
    }
}
