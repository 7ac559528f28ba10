/*
 * Lets the user pick a tip amount and a payment channel, and hands the choice to the host through
 * broadcasts rather than direct calls. onViewCreated builds a grid of six fixed prices and
 * preselects the WeChat row. onClick toggles the two channel rows, clears the price selection, or
 * sends the reward. The host learns that the page was closed only through the OnRewardCallback
 * passed to setOnRewardCallback.
 */
package me.meia.meiaedu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.adapter.RewardAdapter;
import me.meia.meiaedu.bean.RewardBean;
import me.meia.meiaedu.widget.FullyGridLayoutManager;

/**
 * 打赏Fragment
 */
public class RewardFragment extends Fragment implements View.OnClickListener {

    /**
     * Optional; a close click with no callback set does nothing.
     */
    private OnRewardCallback mOnRewardCallback;
    private LinearLayout mWechatView;
    private LinearLayout mAliPayView;
    private RecyclerView mRewardView;
    private List<RewardBean> mList;
    private RewardAdapter mAdapter;

    public RewardFragment() {
    }

    public static RewardFragment newInstance() {
        return new RewardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reward, container, false);
        view.findViewById(R.id.close_page).setOnClickListener(this);
        view.findViewById(R.id.tv_other_reward).setOnClickListener(this);
        view.findViewById(R.id.tv_reward).setOnClickListener(this);
        mWechatView = (LinearLayout) view.findViewById(R.id.ll_wechat_pay);
        mWechatView.setOnClickListener(this);
        mAliPayView = (LinearLayout) view.findViewById(R.id.ll_alipay);
        mAliPayView.setOnClickListener(this);
        mRewardView = (RecyclerView) view.findViewById(R.id.rv_reward);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_wechat_pay:
                // The two channel rows stay mutually exclusive: one is selected and the other
                // cleared.
                mWechatView.setSelected(true);
                mAliPayView.setSelected(false);
                break;
            case R.id.ll_alipay:
                mAliPayView.setSelected(true);
                mWechatView.setSelected(false);
                break;
            case R.id.tv_other_reward:
                // Clears every price selection, refreshes the grid, then broadcasts
                // SHOW_REWARD_DIALOG so a receiver can offer another amount. This relies on
                // onViewCreated having created mList and mAdapter.
                for (RewardBean bean : mList) {
                    bean.setSelected(false);
                }
                mAdapter.changeData(mList);
                getActivity().sendBroadcast(new Intent("me.meia.SHOW_REWARD_DIALOG"));
                break;
            case R.id.tv_reward:
                reward();
                break;
            case R.id.close_page:
                if (mOnRewardCallback != null) {
                    mOnRewardCallback.onDismiss();
                }
                break;
        }


    }

    private void reward() {
        // Set to 1 when the WeChat row is selected, otherwise 2. Since onViewCreated preselects
        // WeChat, 2 means the Alipay row was chosen.
        int payType = mWechatView.isSelected() ? 1 : 2;
        int selectedPrice = -1;
        // -1 means no price is selected; if several beans were selected, the last one in list
        // order wins.
        for (RewardBean bean : mList) {
            if (bean.isSelected()) {
                selectedPrice = bean.getPrice();
            }
        }


        // Nothing is sent when no price is chosen. The price travels as a string, so 20 becomes
        // "20".
        if (selectedPrice != -1) {
            Intent intent = new Intent("me.meia.COURSE_REWARD");
            intent.putExtra("payType", payType);
            intent.putExtra("price", selectedPrice + "");
            getActivity().sendBroadcast(intent);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // WeChat is the default channel each time the view is built.
        mWechatView.setSelected(true);
        mRewardView.setHasFixedSize(false);
        mRewardView.setLayoutManager(new FullyGridLayoutManager(getActivity(), 3));
        initData();
        mAdapter = new RewardAdapter(getActivity(), mList, mRewardView);
        mRewardView.setAdapter(mAdapter);
    }

    private void initData() {
        // The list is rebuilt only when it is absent or empty, so selections in an existing list
        // survive re-creation of the view.
        if (null == mList || mList.size() < 1) {
            mList = new ArrayList<>();
            mList.add(new RewardBean(false, 1));
            mList.add(new RewardBean(false, 5));
            mList.add(new RewardBean(false, 10));
            mList.add(new RewardBean(false, 20));
            mList.add(new RewardBean(false, 50));
            mList.add(new RewardBean(false, 100));
        }
    }

    /**
     * 设置打赏对话框回调
     *
     * @param onRewardCallback
     */
    public void setOnRewardCallback(OnRewardCallback onRewardCallback) {
        // Replaces any earlier callback; only close_page clicks use it.
        mOnRewardCallback = onRewardCallback;
    }

    /**
     * 打赏回调
     */
    public interface OnRewardCallback {
        /**
         * 对话框关闭回调
         */
        void onDismiss();
    }
}
