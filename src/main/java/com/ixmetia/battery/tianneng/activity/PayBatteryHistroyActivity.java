/*
 * Shows the current user's signed-receipt history as a paged list that loads ten records per
 * request. onCreate asks for page one on a background thread through
 * DeviceInfoManager.queryBpSigned1, and pulling up at the end of the list asks for the next page;
 * both replies come back through mHandler. The handler creates or updates the adapter, switches
 * between the list and the no-data hint, and ends the pull spinner. The pull listener and the
 * handler share currentPage and isPullRefresh, and these decide whether a reply replaces the rows
 * or adds to them.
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
import com.ixmetia.battery.tianneng.adapter.BatteryHadReceived1Adapter;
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

/**
 * 历史签收记录
 *
 */
public class PayBatteryHistroyActivity extends BaseActivity {

	private TextView qbtitle;
	private Button backBtn;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private TextView noDataHintTextView;
	private BatteryHadReceived1Adapter batteryHadReceived1Adapter;

	private StarUserInfo userInfo;
	private StarApplication application;

	private String queryBpSigned1Url = BASE_URL + "queryBpSigned1.do";

	/**
	 * Page number sent with every request. It starts at 1 and only grows, by one for each pull
	 * made while the network is available.
	 */
	private int currentPage = 1;
	/**
	 * Set just before a pull request and cleared by the handler, so the handler adds that reply to
	 * the rows instead of replacing them.
	 */
	private boolean isPullRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_battery_histroy);
		application = (StarApplication) this.getApplication();
		userInfo = application.getUserInfo();
		qbtitle=(TextView)findViewById(R.id.qbtitle);
		qbtitle.setText("历史签收记录");
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
		// Only the pull from the bottom is turned on, which is why onRefresh acts only on
		// PULL_FROM_END.
		pullToRefreshListView.setMode(Mode.PULL_FROM_END);
		pullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (pullToRefreshListView.getMode() == Mode.PULL_FROM_END) {// 上拉加载更多
							if (isNetWorkAvailable()) {
								// The page moves on before the request is sent, so the worker
								// thread reads the new value; the first pull sends 2.
								currentPage = currentPage + 1;
								isPullRefresh = true;
								if (isNetWorkAvailable()) {
									DialogUtil
											.showProgressDialog(PayBatteryHistroyActivity.this);
									new Thread(new Runnable() {
										@Override
										public void run() {
											DeviceInfoManager
													.queryBpSigned1(
															queryBpSigned1Url,
															mHandler,userInfo.getUserCode(),currentPage+"","10");
										}
									}).start();
								}
							} else {
								// With no network no request goes out and the handler never runs,
								// so the spinner has to be stopped here.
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
		// With no network at start, no request is made, no progress dialog appears and the list
		// keeps its laid-out state.
		if (isNetWorkAvailable()) {
			DialogUtil.showProgressDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					DeviceInfoManager.queryBpSigned1(queryBpSigned1Url,
							mHandler,userInfo.getUserCode(),currentPage+"","10");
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
			// Only what code 924 is handled; msg.obj is taken as the list of records for the page
			// that was asked for.
			case 924:
				DialogUtil.dismissProgressDialog();
				List<TransportDetailBean> hadPayDetailBeans1 = (List<TransportDetailBean>) msg.obj;
				// The adapter is made once, on the first reply, and then kept, so its rows carry
				// over from page to page.
				if (batteryHadReceived1Adapter == null) {
					batteryHadReceived1Adapter = new BatteryHadReceived1Adapter(
							PayBatteryHistroyActivity.this);
				}
				// The list stays visible if there are earlier rows or new rows. So an empty later
				// page keeps the rows already shown, while an empty first reply shows the hint
				// instead.
				if (batteryHadReceived1Adapter.getTransportDetailBeans()
						.size() > 0 || hadPayDetailBeans1.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					noDataHintTextView.setVisibility(View.GONE);
					if (isPullRefresh) {// 上拉刷新
						if (hadPayDetailBeans1.size() > 0) {
							// Adds to the list the adapter's getter returns rather than replacing
							// it, so earlier pages stay above the new rows.
							batteryHadReceived1Adapter
									.getTransportDetailBeans().addAll(
											hadPayDetailBeans1);
						}
					} else {
						batteryHadReceived1Adapter
								.setTransportDetailBeans(hadPayDetailBeans1);
					}
					batteryHadReceived1Adapter.setmHandler(mHandler);
					// Setting the adapter again sends the ListView back to its start, which is why
					// the selection is set again below.
					listView.setAdapter(batteryHadReceived1Adapter);
				} else {
					listView.setVisibility(View.GONE);
					noDataHintTextView.setVisibility(View.VISIBLE);
				}
				isPullRefresh = false;
				pullToRefreshListView.onRefreshComplete();
				// 第一页定位到第一个条目，否则定位到最后一个条目
				if (currentPage <= 1) {
					listView.setSelection(0);
				} else {
					// Example: after a second page of ten joins ten earlier rows, this selects the
					// last position the list counts, so the new rows are in view.
					listView.setSelection(listView.getCount() - 1);
				}
				break;

			default:
				break;
			}
		}
	};

}
