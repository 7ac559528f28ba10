package me.meia.meiaedu.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import me.meia.meiaedu.R;
import me.meia.meiaedu.adapter.MeiaInterestAdapter;
import me.meia.meiaedu.common.bean.MeiaInterestBean;
import me.meia.meiaedu.common.bean.result.BaseListResult;
import me.meia.meiaedu.common.bean.result.BaseResult;
import me.meia.meiaedu.common.cache.CacheManager;
import me.meia.meiaedu.common.retrofit.HttpBuilder;
import me.meia.meiaedu.common.retrofit.interfaces.Success;
import me.meia.meiaedu.common.utils.JsonUtils;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.SharedPreferencedUtils;
import me.meia.meiaedu.common.utils.StringUtils;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.viewController.TitleUtils;

/**
 * @Description 我的兴趣标签选择界面
 */

public class MyInterestActivity extends BaseActivity{
    private static final String KEY_INTEREST_OPENED = "interest_opend";
    public static final int REQ_CODE = 22;

    private RecyclerView mInterestRV;
    private TextView mSureTV,mHintTV;
    private MeiaInterestAdapter mInterestAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest);
        TitleUtils.setNoLineTitle(this,"");
        setInterestOpened(this,true);
        initView();
    }

    private void initView(){
        mInterestRV = (RecyclerView)findViewById(R.id.interest_rv);
        mSureTV = (TextView)findViewById(R.id.sure_tv);
        mHintTV = (TextView) findViewById(R.id.hint_tv);
        findViewById(R.id.interest_title_ll).bringToFront();

        new HttpBuilder(getString(R.string.api_interest_all))
                .tag(this)
                .success(new Success() {
                    @Override
                    public void Success(String response) {
                        try {
                            BaseListResult result = (BaseListResult) JsonUtils.toObject(response, BaseListResult.class, MeiaInterestBean.class);
                            if (result.getCode() != 0){
                                return;
                            }
                            renderInterest((List<MeiaInterestBean>) result.getData());
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                })
                .error(new me.meia.meiaedu.common.retrofit.interfaces.Error() {
                    @Override
                    public void Error(Object... errorArgs) {

                    }
                }).post();

        mSureTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterestAdapter == null) return; // the list has not come yet
                String choosedInte = "";
                for (MeiaInterestBean parentInte : mInterestAdapter.getCurrInteData()) {
                    if (parentInte == null || parentInte.getCategoryList() == null){
                        continue;
                    }
                    for (MeiaInterestBean child : parentInte.getCategoryList()) {
                        if (1 == child.getIsFollow()){
                            choosedInte += child.getId() + ",";
                        }
                    }
                }
                if (StringUtils.isNotEmpty(choosedInte)){
                    choosedInte = choosedInte.substring(0, choosedInte.length()-1);
                }
                LogUtils.e("======test empty str=====" + choosedInte);
                CacheManager.setCachedInterest(MyInterestActivity.this, choosedInte);
                if (UserUtils.getUserInfo(MyInterestActivity.this) != null){
                    new HttpBuilder(getString(R.string.api_interest_save))
                            .tag(this)
                            .params("idJson",choosedInte)
                            .success(new Success() {
                                @Override
                                public void Success(String response) {
                                    try {
                                        JsonUtils.toObject(response, BaseResult.class).getCode();
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .error(new me.meia.meiaedu.common.retrofit.interfaces.Error() {
                                @Override
                                public void Error(Object... errorArgs) {

                                }
                            }).post();
                }
                MyInterestActivity.this.finish();
            }
        });
    }

    private void renderInterest(List<MeiaInterestBean> interestData){
        GridLayoutManager manager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        mInterestRV.setLayoutManager(manager);
        String localInte = CacheManager.getCachedInterest(MyInterestActivity.this);
        LogUtils.e("======test empty str=cachedIntes====" + localInte);
        if (StringUtils.isNotEmpty(localInte)){
            String[] inteIds = localInte.split(",");
            for (MeiaInterestBean parentInte : interestData) {
                if (parentInte == null || parentInte.getCategoryList() == null){
                    continue;
                }
                for (MeiaInterestBean child : parentInte.getCategoryList()) {
                    if (child.getIsFollow() == 0){
                        for (String id : inteIds) {
                            if(child.getId() == Integer.parseInt(id)){
                                child.setIsFollow(1);
                            }
                        }
                    }
                }
            }
        }

        final int[] choosedSum = {0, 0};
        // 遍历数据
        for (MeiaInterestBean parentInte : interestData) {
            if (parentInte == null || parentInte.getCategoryList() == null){
                continue;
            }
            for (MeiaInterestBean child : parentInte.getCategoryList()) {
                choosedSum[1]++;
                if (1 == child.getIsFollow()){
                    choosedSum[0]++;
                }
            }
        }
        mHintTV.setText(this.getString(R.string.meia_inte_choosed, choosedSum[0], choosedSum[1], choosedSum[0]));
        mInterestAdapter = new MeiaInterestAdapter(this, interestData);
        mInterestRV.setAdapter(mInterestAdapter);
        mInterestAdapter.setOnInteChangeListener(new MeiaInterestAdapter.OnInteChangeListener() {
            @Override
            public void onInteChoosed(int position) {
                choosedSum[0]++;
                mHintTV.setText(MyInterestActivity.this.getString(R.string.meia_inte_choosed, choosedSum[0], choosedSum[1], choosedSum[0]));
            }

            @Override
            public void onInteUnchoosed(int position) {
                choosedSum[0]--;
                mHintTV.setText(MyInterestActivity.this.getString(R.string.meia_inte_choosed, choosedSum[0], choosedSum[1], choosedSum[0]));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public static boolean isInterestOpened(Context ctx){
        return  (Boolean)SharedPreferencedUtils.getData(ctx, KEY_INTEREST_OPENED,false);
    }

    public static void setInterestOpened(Context ctx, boolean opened){
        SharedPreferencedUtils.saveData(ctx, KEY_INTEREST_OPENED, opened);
    }
}
