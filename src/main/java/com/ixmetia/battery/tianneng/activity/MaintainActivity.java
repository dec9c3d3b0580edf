/*
 * Shows the user's repair records as a paged list grouped by year and month. onCreate loads page
 * 1, and each pull-up from the list's end loads currentPage. Both loads run
 * DeviceInfoManager.queryRepairs on a new thread, which answers through the handler with message
 * 30 (a list of MaintainBean) or 31 (failure). On success the handler merges the new beans into
 * existing groups, advances currentPage and refreshes the adapter. The adapter is given the same
 * handler, and message 555 carrying a DeviceBean opens MaintainDetailActivity.
 */
package com.ixmetia.battery.tianneng.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.adapter.MaintainAdapter;
import com.ixmetia.battery.tianneng.bean.DeviceBean;
import com.ixmetia.battery.tianneng.bean.MaintainBean;
import com.ixmetia.battery.tianneng.http.DeviceInfoManager;
import com.ixmetia.battery.tianneng.listview.PullToRefreshBase;
import com.ixmetia.battery.tianneng.listview.PullToRefreshBase.Mode;
import com.ixmetia.battery.tianneng.listview.PullToRefreshBase.OnRefreshListener;
import com.ixmetia.battery.tianneng.listview.PullToRefreshListView;
import com.ixmetia.battery.tianneng.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MaintainActivity extends BaseActivity {
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private MaintainAdapter adapter;
	private int totalPage;
	private Button backBtn;
	private String userCode;
	private List<DeviceBean> deviceBeans = new ArrayList<DeviceBean>();
	private ArrayList<MaintainBean> maintainBeans = new ArrayList<MaintainBean>();
	private LinkedHashMap<Integer, List<DeviceBean>> linkedHashMap = new LinkedHashMap<Integer, List<DeviceBean>>();
	/**
	 * The 1-based page number requested next; it only advances on a successful result, so after a
	 * failure the next pull asks for the same page again.
	 */
	private int currentPage = 1;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 30:
				DialogUtil.dismissProgressDialog();
				// msg.obj must be an ArrayList of MaintainBean; the cast is unchecked.
				List<MaintainBean> temp = (ArrayList<MaintainBean>) msg.obj;
				List<MaintainBean> tempList = new ArrayList<MaintainBean>();

				// 同年同月的记录合并到已有分组，其余作为新分组追加
				for (MaintainBean newBean : temp) {
					List<DeviceBean> deviceBeans = newBean.getDeviceBeans();
					System.out.println(" 222 deviceBeans size is "
							+ deviceBeans.size());
					boolean merged = false;

					// For example, if a group for month 5 already exists and the new page has
					// beans for months 5 and 4, the month-5 devices are appended to the existing
					// group and the month-4 bean is queued as a new group.
					for(MaintainBean existingBean : maintainBeans){
						if (existingBean.getMonth() == newBean.getMonth()
								&& existingBean.getYear() == newBean.getYear()) {
							existingBean.getDeviceBeans().addAll(newBean.getDeviceBeans());
							merged = true;
							break;
						}
						merged = false;
					}
					if (!merged) {
						tempList.add(newBean);
					}

				}
				// New groups are appended after all merges, in the order the result list gave
				// them.
				if (tempList.size() > 0) {
					maintainBeans.addAll(tempList);
				}
				// Advances even when the page held no records.
				currentPage += 1;
				adapter.setMaintainBeans(maintainBeans);
				adapter.notifyDataSetChanged();
				// Ends the pull-up indicator in both the success case and the failure case below.
				pullToRefreshListView.onRefreshComplete();
				break;
			case 31:
				DialogUtil.dismissProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				toast("查询失败", Toast.LENGTH_SHORT);
				break;
			case 555:
				DeviceBean deviceBean = (DeviceBean) msg.obj;
				Bundle bundle = new Bundle();
				// The record is passed under the key "device_bean", so DeviceBean must be
				// Serializable.
				bundle.putSerializable("device_bean", deviceBean);
				goToActivity(MaintainActivity.this,
						MaintainDetailActivity.class, false, "in", bundle);
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintain);
		System.out.println("maintain create..............");
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);

		SharedPreferences sharedPreferences = getSharedPreferences("tianneng",
				MODE_PRIVATE);
		userCode = sharedPreferences.getString("usercode", "");
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_maintain_list_view);
		// Only a pull-up from the list's end triggers a load; there is no pull-down refresh.
		pullToRefreshListView.setMode(Mode.PULL_FROM_END);
		pullToRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						if (pullToRefreshListView.getMode() == Mode.PULL_FROM_END) {
							// With no network the indicator is reset at once and no request is
							// sent.
							if (isNetWorkAvailable()) {
								DialogUtil.showProgressDialog(MaintainActivity.this);
								new Thread(new Runnable() {
									@Override
									public void run() {
										// Runs off the main thread with a page size of "10";
										// currentPage is read when the thread runs, not when the
										// pull happened.
										DeviceInfoManager
												.queryRepairs(
														BASE_URL
																+ "queryrepairs.do",
														handler, userCode,
														currentPage + "", "10");
									}
								}).start();
							} else {
								pullToRefreshListView.onRefreshComplete();
							}
						}
					}
				});
		listView = pullToRefreshListView.getRefreshableView();
		adapter = new MaintainAdapter(this);
		adapter.setmHandler(handler);

		// The adapter shares the same maintainBeans list that the handler appends to.
		adapter.setMaintainBeans(maintainBeans);

		listView.setAdapter(adapter);

		// With no network the list stays empty until a later pull-up.
		if (isNetWorkAvailable()) {
			DialogUtil.showProgressDialog(MaintainActivity.this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					DeviceInfoManager
							.queryRepairs(BASE_URL
									+ "queryrepairs.do",
									handler, userCode, currentPage + "", "10");
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first; this override only handles the back button, which finishes
		// the activity.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			this.setGo("out");
			break;
		default:
			break;
		}
	}

}
