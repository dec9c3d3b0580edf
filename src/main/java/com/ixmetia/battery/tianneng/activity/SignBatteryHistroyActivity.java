/*
 * Pages through this org's signed return shipments, ten per request, and shows them with
 * ReturnFactorySignAdapter. query runs the request on a background thread using currentPage. The
 * first load replaces the adapter's list. A pull from the end advances the page and sets
 * isPullRefresh so the handler appends instead. On reply 824 the handler toggles the empty hint
 * and ends the refresh animation. It then scrolls to the top for page 1, or to the last row for
 * later pages.
 */
package com.ixmetia.battery.tianneng.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

/**
 * 历史签收记录（星级电厂）：本厂已签收的返厂运单，每页 10 条，上拉加载更多。
 * 与 SendBatteryHistroyActivity 同一接口 queryReturnSigned.do，但按本厂 orgId 查询：
 * queryBpSigned2 正好只发送 orgId、page、pageSize（结果码 824），这里用它请求该接口。
 */
public class SignBatteryHistroyActivity extends BaseActivity {

	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private TextView noDataHintTextView;

	private StarUserInfo userInfo;
	private ReturnFactorySignAdapter returnFactorySignAdapter;

	private String queryReturnSignedUrl = BASE_URL + "queryReturnSigned.do";

	/**
	 * The 1-based page number sent with each request. It only grows, by one per load-more.
	 */
	private int currentPage = 1;
	/**
	 * Set just before a load-more request and cleared by the handler. It chooses between appending
	 * and replacing.
	 */
	private boolean isPullRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_battery_histroy);
		userInfo = ((StarApplication) getApplication()).getUserInfo();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
		// Only pulling up from the end is enabled, so there is no refresh from the top.
		pullToRefreshListView.setMode(Mode.PULL_FROM_END);
		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (isNetWorkAvailable()) {// 上拉加载更多
					currentPage = currentPage + 1;
					isPullRefresh = true;
					query();
				} else {
					// When offline the refresh animation stops right away and the page number is
					// not advanced.
					pullToRefreshListView.onRefreshComplete();
				}
			}
		});
		listView = pullToRefreshListView.getRefreshableView();
		noDataHintTextView = (TextView) findViewById(R.id.no_data_hint_txt);
		findViewById(R.id.back_btn).setOnClickListener(this);
		if (isNetWorkAvailable()) {
			query();
		}
	}

	private void query() {
		DialogUtil.showProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The page number and page size are sent as strings, for example "3" and "10".
				DeviceInfoManager.queryBpSigned2(queryReturnSignedUrl, mHandler, userInfo.getOrgId(),
						currentPage + "", "10");
			}
		}).start();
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
			case 824:
				DialogUtil.dismissProgressDialog();
				List<TransportDetailBean> signDetailBeans = (List<TransportDetailBean>) msg.obj;
				// Created on the first reply and reused after that, so appended pages accumulate
				// in its list.
				if (returnFactorySignAdapter == null) {
					returnFactorySignAdapter = new ReturnFactorySignAdapter(SignBatteryHistroyActivity.this);
				}
				// The list stays visible if rows are already shown or new rows arrived. An empty
				// page during load-more keeps the existing rows, while an empty first reply shows
				// the hint.
				if (returnFactorySignAdapter.getTransportDetailBeans().size() > 0 || signDetailBeans.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					noDataHintTextView.setVisibility(View.GONE);
					if (isPullRefresh) {
						returnFactorySignAdapter.getTransportDetailBeans().addAll(signDetailBeans);
					} else {
						returnFactorySignAdapter.setTransportDetailBeans(signDetailBeans);
					}
					// The adapter is set again on every reply, which resets the scroll position.
					// The setSelection calls below restore it.
					listView.setAdapter(returnFactorySignAdapter);
				} else {
					listView.setVisibility(View.GONE);
					noDataHintTextView.setVisibility(View.VISIBLE);
				}
				isPullRefresh = false;
				pullToRefreshListView.onRefreshComplete();
				// Page 1 scrolls to the top. A later page jumps to the last position, getCount() -
				// 1, so the newly appended rows come into view.
				if (currentPage <= 1) {
					listView.setSelection(0);
				} else {
					listView.setSelection(listView.getCount() - 1);
				}
				break;
			}
		}
	};
}
