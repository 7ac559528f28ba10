/*
 * Lists exchangeable items and lets the user redeem one with points. getGiftList requests page 1
 * of type real from IntegrationExchangeService and fills mGiftListView with an
 * ExchangeListAdapter, or shows mEmptyTxt when nothing comes back. Tapping an item opens
 * ExchangeDetailActivity. The exchange action asks for confirmation, collects delivery details in
 * DeliveryInfoActivity under request 121, and then onActivityResult sends the redemption to
 * ExchangeService through exchagne. The one progress dialog is shown before each request and
 * dismissed in each callback.
 */
package me.meia.meiaedu.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.xing.iosdialog.AlertDialog;
import com.xing.loadmore.RecyclerViewWithFooter;

import java.util.HashMap;
import java.util.Map;

import me.meia.meiaedu.R;
import me.meia.meiaedu.adapter.ExchangeListAdapter;
import me.meia.meiaedu.bean.ExchangeGoodsInfo;
import me.meia.meiaedu.bean.ExchangeListResult;
import me.meia.meiaedu.bean.ResultData;
import me.meia.meiaedu.common.Constants;
import me.meia.meiaedu.common.service.network.ServiceGenerator;
import me.meia.meiaedu.common.service.network.retrofitService.ExchangeService;
import me.meia.meiaedu.common.service.network.retrofitService.IntegrationExchangeService;
import me.meia.meiaedu.common.utils.LogUtils;
import me.meia.meiaedu.common.utils.ProgressDialogUtils;
import me.meia.meiaedu.utils.GsonUtils;
import me.meia.meiaedu.utils.SecurityUtil;
import me.meia.meiaedu.utils.UserUtils;
import me.meia.meiaedu.widget.DiyToast;
import me.meia.meiaedu.widget.viewController.TitleUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 热门礼品页面
 */
public class GiftListActivity extends BaseActivity {

	private RecyclerViewWithFooter mGiftListView;
	private TextView mEmptyTxt;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_list);
		mContext = this;
		TitleUtils.setTitle(this, "热门礼品");
		mGiftListView = (RecyclerViewWithFooter) findViewById(R.id.gift_list_recyclerview);
		mEmptyTxt = (TextView) findViewById(R.id.tv_empty_show);
		mProgressDialog = ProgressDialogUtils.creteDialog(this);
		initView();
	}

	private void initView() {
		mGiftListView.setHasFixedSize(true);
		mGiftListView.setVerticalLinearLayout();
		getGiftList();
	}

	private void getGiftList() {
		Map<String, Object> map = new HashMap<>();
		map.put("userid", UserUtils.getUserId(GiftListActivity.this));
		map.put("udid", Constants.sUuid.toString());
		map.put("type", "real");
		// Only the first page is requested, and the adapter is built once from that page.
		map.put("page", 1);
		map.put("source", "android");
		String data = SecurityUtil.enMove(GsonUtils.mapToString(map));

		LogUtils.v("getGiftList=" + data);
		IntegrationExchangeService service = ServiceGenerator.createService(IntegrationExchangeService.class);
		mProgressDialog.show();
		Call<ExchangeListResult> call = service.getCoupons(data);
		call.enqueue(new Callback<ExchangeListResult>() {
			@Override
			public void onResponse(Call<ExchangeListResult> call, Response<ExchangeListResult> response) {
				mProgressDialog.dismiss();
				if (response.isSuccessful()) {
					ExchangeListResult result = response.body();
					// A null body is treated like code 0 and ends in the empty-list text. A
					// non-null body with any other code shows the msg it carries.
					if (result == null || result.getCode() == 0) {
						if (result != null && result.getData() != null && result.getData().size() > 0) {
							mEmptyTxt.setVisibility(View.GONE);
							// Each successful fetch that has items builds a new adapter and
							// replaces any previous one.
							ExchangeListAdapter adapter = new ExchangeListAdapter(mContext, result.getData(), ExchangeListAdapter.TYPE_GIFT_LIST);
							adapter.setOnItemClickListener(new ExchangeListAdapter.OnItemClickListener() {
								@Override
								public void onItemClick(int position) {
									Intent intent = new Intent(mContext, ExchangeDetailActivity.class);
									// Positions index result.getData(), the same list the adapter
									// was built from, so each id matches its row.
									intent.putExtra("goodsId", result.getData().get(position).getId());
									startActivity(intent);
								}

								@Override
								public void onExchange(int position) {
									ExchangeGoodsInfo info = result.getData().get(position);
									// Passes the item's point cost for the prompt, and its id and
									// type for the delivery form.
									exchangTip(info.getPoint(), info.getId(), info.getType());
								}
							});
							mGiftListView.setAdapter(adapter);
						} else {
							mEmptyTxt.setVisibility(View.VISIBLE);
						}
					} else {
						DiyToast.makeToast(mContext, result.getMsg()).show();
					}
				} else {
					DiyToast.makeToast(mContext, R.string.net_error_tip).show();
				}
			}

			@Override
			public void onFailure(Call<ExchangeListResult> call, Throwable t) {
				mProgressDialog.dismiss();
				DiyToast.makeToast(mContext, R.string.net_error_tip).show();
			}
		});
	}

	/**
	 * 确认兑换
	 */
	private void exchangTip(int points, int id, String type) {
		// The prompt embeds the cost, so an item worth 200 points asks about spending 200 points.
		// The negative button has an empty action.
		new AlertDialog(mContext).builder().setMsg("确定花费" + points + "积分兑换？")
				.setCancelable(false).setPositiveButton("确认", view -> {
			Intent intent = new Intent(mContext, DeliveryInfoActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("type", type);
			// Request code 121 is sent, but onActivityResult checks only the result code and never
			// looks at requestCode.
			startActivityForResult(intent, 121);
		}).setNegativeButton("取消", view -> {
		}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 111 with non-null data triggers the exchange. A missing id extra
		// becomes -1 and is sent as is.
		if (resultCode == 111 && data != null) {
			exchagne(data.getIntExtra("id", -1), data.getStringExtra("name"), data.getStringExtra("phone"), data.getStringExtra("address"));
		}
	}

	private void exchagne(int exchangeId, String name, String phone, String address) {
		Map<String, Object> map = new HashMap<>();
		map.put("userid", UserUtils.getUserId(mContext));
		map.put("udid", Constants.sUuid.toString());
		map.put("id", exchangeId);
		// Receiver, mobile and address are added only when all three are non-empty. If any one is
		// empty, none of them is sent, and the request carries only the user id, the udid, the
		// item id and the source.
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(address)) {
			map.put("receiver", name);
			map.put("mobile", phone);
			map.put("address", address);
		}
		map.put("source", "android");
		String data = SecurityUtil.enMove(GsonUtils.mapToString(map));
		LogUtils.v("exchagne=" + data);
		ExchangeService serice = ServiceGenerator.createService(ExchangeService.class);
		mProgressDialog.show();
		Call<ResultData> call = serice.getResult(data);
		call.enqueue(new Callback<ResultData>() {
			@Override
			public void onResponse(Call<ResultData> call, Response<ResultData> response) {
				mProgressDialog.dismiss();
				if (response.isSuccessful()) {
					// Success shows a toast only. The list is not fetched again, so it keeps the
					// contents from the first load.
					if (response.body().getCode() == 0) {
						DiyToast.makeSuccessToast(mContext, "兑换成功！").show();
					} else {
						DiyToast.makeToast(mContext, response.body().getMsg()).show();
					}
				} else {
					DiyToast.makeToast(mContext, R.string.net_error_tip).show();
				}
			}

			@Override
			public void onFailure(Call<ResultData> call, Throwable t) {
				mProgressDialog.dismiss();
				DiyToast.makeToast(mContext, R.string.net_error_tip).show();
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
}
