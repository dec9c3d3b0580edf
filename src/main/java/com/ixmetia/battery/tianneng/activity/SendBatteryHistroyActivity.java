/*
 * Shows the user's signed returns as a paged list, ten records per request, through
 * DeviceInfoManager.queryReturnSigned with the user code. onCreate fetches page one on a
 * background thread, and a pull at the bottom of the list fetches the next page; both replies come
 * to mHandler. The handler builds or extends the adapter, switches between the list and the
 * no-data hint, and stops the pull spinner. currentPage and isPullRefresh are shared between the
 * listener and the handler, and they decide whether a reply replaces the rows or adds to them.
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
import com.ixmetia.battery.tianneng.adapter.ReturnFactorySignAdapter;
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

public class SendBatteryHistroyActivity extends BaseActivity {

	private Button backBtn;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private TextView noDataHintTextView;

	private StarUserInfo userInfo;
	private ReturnFactorySignAdapter returnFactorySignAdapter;
	private StarApplication application;

	private String queryReturnSignedUrl = BASE_URL + "queryReturnSigned.do";

	/**
	 * Requested page. It starts at 1 and goes up by one for each pull made while the network is
	 * available.
	 */
	private int currentPage = 1;
	/**
	 * True only from the moment a pull request is made until the handler has shown its reply.
	 */
	private boolean isPullRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_battery_histroy);
		application = (StarApplication) this.getApplication();
		userInfo = application.getUserInfo();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
		// Only the pull from the end is turned on, so onRefresh checks for PULL_FROM_END alone.
		pullToRefreshListView.setMode(Mode.PULL_FROM_END);
		pullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (pullToRefreshListView.getMode() == Mode.PULL_FROM_END) {// 上拉加载更多
							if (isNetWorkAvailable()) {
								// Moved on before the worker starts, so the first pull asks for
								// page 2.
								currentPage = currentPage + 1;
								isPullRefresh = true;
								if (isNetWorkAvailable()) {
									DialogUtil
											.showProgressDialog(SendBatteryHistroyActivity.this);
									new Thread(new Runnable() {
										@Override
										public void run() {
											DeviceInfoManager
													.queryReturnSigned(
															queryReturnSignedUrl,
															mHandler,userInfo.getUserCode(),currentPage+"","10");
										}
									}).start();
								}
							} else {
								// No request is sent without a network, so the handler will not
								// end the spinner; it is ended here.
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
		// With no network at start, nothing is fetched and no dialog is shown.
		if (isNetWorkAvailable()) {
			DialogUtil.showProgressDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					DeviceInfoManager.queryReturnSigned(queryReturnSignedUrl,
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
			// Only what code 310 is handled; msg.obj is cast to the list of records for the page
			// asked for.
			case 310:
				DialogUtil.dismissProgressDialog();
				List<TransportDetailBean> signDetailBeans = (List<TransportDetailBean>) msg.obj;
				// Created on the first reply and kept, so rows from earlier pages remain in it.
				if (returnFactorySignAdapter == null) {
					returnFactorySignAdapter = new ReturnFactorySignAdapter(
							SendBatteryHistroyActivity.this);
				}
				// The list is shown when it already has rows or the reply brings some. So an empty
				// later page keeps the current rows, and an empty first reply shows the hint.
				if (returnFactorySignAdapter.getTransportDetailBeans()
						.size() > 0 || signDetailBeans.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					noDataHintTextView.setVisibility(View.GONE);
					if (isPullRefresh) {// 上拉刷新
						if (signDetailBeans.size() > 0) {
							// A pull adds its rows to the adapter's existing list, so earlier
							// pages stay in front of them.
							returnFactorySignAdapter
									.getTransportDetailBeans().addAll(
											signDetailBeans);
						}
					} else {
						returnFactorySignAdapter
								.setTransportDetailBeans(signDetailBeans);
					}
					// Unlike the other history lists, this adapter is not given the handler.
					// Setting it again resets the list's position, which the selection below sets
					// once more.
					listView.setAdapter(returnFactorySignAdapter);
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
					// Example: after a second page of ten is added to ten rows, the last counted
					// position is selected, so the new rows are in view.
					listView.setSelection(listView.getCount() - 1);
				}
				break;

			default:
				break;
			}
		}
	};

}
