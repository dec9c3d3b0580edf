/*
 * Shows a paged history of batteries sent out, asked for by the user's organisation id ten records
 * at a time through DeviceInfoManager.queryBpFh. onCreate fetches page one on a worker thread, and
 * a pull from the list's end fetches the next page; both replies arrive in mHandler. The handler
 * fills or extends the adapter, switches between the list and the no-data hint, and ends the pull
 * spinner. The listener and the handler share currentPage and isPullRefresh to decide whether a
 * reply replaces the rows or is added to them. It uses the same layout as the receipt history and
 * sets no title.
 */
package com.ixmetia.battery.tianneng.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.adapter.BatteryHadSend2Adapter;
import com.ixmetia.battery.tianneng.aplication.StarApplication;
import com.ixmetia.battery.tianneng.bean.StarUserInfo;
import com.ixmetia.battery.tianneng.bean.TransportDetailBean;
import com.ixmetia.battery.tianneng.http.DeviceInfoManager;
import com.ixmetia.battery.tianneng.listview.PullToRefreshBase;
import com.ixmetia.battery.tianneng.listview.PullToRefreshBase.Mode;
import com.ixmetia.battery.tianneng.listview.PullToRefreshBase.OnRefreshListener;
import com.ixmetia.battery.tianneng.listview.PullToRefreshListView;
import com.ixmetia.battery.tianneng.util.DialogUtil;

import java.util.List;

public class PayForSendBatteryHistroyActivity extends BaseActivity {

	private Button backBtn;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private TextView noDataHintTextView;
	private BatteryHadSend2Adapter batteryHadSend2Adapter;

	private StarUserInfo userInfo;
	private StarApplication application;

	private String querySendBatteryUrl = BASE_URL + "queryBpFh.do";

	/**
	 * Page sent with each request. It starts at 1 and goes up by one for each pull made while the
	 * network is available.
	 */
	private int currentPage = 1;
	/**
	 * Raised only by a pull and cleared by the handler once the reply is shown.
	 */
	private boolean isPullRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_battery_histroy);
		application = (StarApplication) this.getApplication();
		userInfo = application.getUserInfo();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
		// Only the bottom pull is turned on, matching the single mode that onRefresh checks.
		pullToRefreshListView.setMode(Mode.PULL_FROM_END);
		pullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (pullToRefreshListView.getMode() == Mode.PULL_FROM_END) {// 上拉加载更多
							if (isNetWorkAvailable()) {
								// Moved on before the thread starts, so the request reads the new
								// page; the first pull asks for page 2.
								currentPage = currentPage + 1;
								isPullRefresh = true;
								if (isNetWorkAvailable()) {
									DialogUtil
											.showProgressDialog(PayForSendBatteryHistroyActivity.this);
									new Thread(new Runnable() {
										@Override
										public void run() {
											DeviceInfoManager
													.queryBpFh(
															querySendBatteryUrl,
															mHandler,userInfo.getOrgId(),currentPage+"","10",null);
										}
									}).start();
								}
							} else {
								// Without a network the handler will not run for this pull, so the
								// spinner is ended here instead.
								isPullRefresh = false;
								pullToRefreshListView.onRefreshComplete();
							}
						}

					}
				});
		listView = pullToRefreshListView.getRefreshableView();
		noDataHintTextView = (TextView) findViewById(R.id.no_data_hint_txt);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		if (isNetWorkAvailable()) {
			DialogUtil.showProgressDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The last argument is always null in this class, both here and in the pull
					// request.
					DeviceInfoManager.queryBpFh(querySendBatteryUrl,
							mHandler,userInfo.getOrgId(),currentPage+"","10",null);
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			setGo("out");
			break;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only what code 709 is read; msg.obj is cast to the records of the page that was
			// asked for.
			case 709:
				DialogUtil.dismissProgressDialog();
				List<TransportDetailBean> hadPayDetailBeans1 = (List<TransportDetailBean>) msg.obj;
				if (batteryHadSend2Adapter == null) {
					batteryHadSend2Adapter = new BatteryHadSend2Adapter(
							PayForSendBatteryHistroyActivity.this);
				}
				// Rows stay visible when either the adapter already holds items or the reply has
				// some. So an empty extra page leaves the list as it is, and an empty first reply
				// shows the hint.
				if (batteryHadSend2Adapter.getTransportDetailBeans()
						.size() > 0 || hadPayDetailBeans1.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					noDataHintTextView.setVisibility(View.GONE);
					if (isPullRefresh) {// 上拉刷新
						if (hadPayDetailBeans1.size() > 0) {
							// Pull replies are added to the adapter's existing list, so rows from
							// earlier pages are kept in front of the new ones.
							batteryHadSend2Adapter
									.getTransportDetailBeans().addAll(
											hadPayDetailBeans1);
						}
					} else {
						batteryHadSend2Adapter
								.setTransportDetailBeans(hadPayDetailBeans1);
					}
					batteryHadSend2Adapter.setmHandler(mHandler);
					// Setting the adapter again resets the ListView's position, so the selection
					// below puts it back.
					listView.setAdapter(batteryHadSend2Adapter);
				} else {
					listView.setVisibility(View.GONE);
					noDataHintTextView.setVisibility(View.VISIBLE);
				}
				isPullRefresh = false;
				pullToRefreshListView.onRefreshComplete();
				if (currentPage <= 1) {
					listView.setSelection(0);
				} else {
					// Example: with twenty rows after page two, the last counted position is
					// selected, which brings the newly loaded rows into view.
					listView.setSelection(listView.getCount() - 1);
				}
				break;

			default:
				break;
			}
		}
	};

}
