/*
 * Shows the user's orders as two swipeable tabs: unpaid and completed. Each tab is an
 * OrderListFragment built with its own type constant. onCreate sets the layout and the title bar,
 * then calls initView. initView binds a TabPageAdapter to the ViewPager and hands that pager to
 * the SlidingTabLayout, so tab titles and pages stay in step.
 */
package me.meia.meiaedu.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.adapter.TabPageAdapter;
import me.meia.meiaedu.fragment.OrderListFragment;
import me.meia.meiaedu.widget.viewController.TitleUtils;

public class MyOrdersActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        mContext = this;
        TitleUtils.setNoLineTitle(this, "我的订单");
        initView();
    }

    private void initView() {
        final SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.order_list_tabLayout);
        final ViewPager mViewPager = (ViewPager) findViewById(R.id.order_list_viewpager);

        // Each fragment gets its type at creation, so each tab loads only its own kind of order.
        OrderListFragment orderListFragment1 = OrderListFragment.newInstance(OrderListFragment.TYPE_NOT_PAY);
        OrderListFragment orderListFragment2 = OrderListFragment.newInstance(OrderListFragment.TYPE_SUCCESS);
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(orderListFragment1);
        fragmentList.add(orderListFragment2);
        // Titles pair with fragmentList by index: the first title goes to TYPE_NOT_PAY, the
        // second to TYPE_SUCCESS. Reordering one list without the other mislabels the tabs.
        TabPageAdapter adapter = new TabPageAdapter(getSupportFragmentManager(), new String[]{"未付款", "已完成"}, fragmentList);
        // The adapter goes on the pager before setViewPager because the tab strip builds its tabs
        // from the pager's adapter.
        mViewPager.setAdapter(adapter);
        tabLayout.setViewPager(mViewPager);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
