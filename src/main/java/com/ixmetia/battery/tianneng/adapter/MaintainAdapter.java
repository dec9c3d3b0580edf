/*
 * Shows maintenance records grouped by month: each outer row is one MaintainBean with its title
 * and total, and under it one child view is added per DeviceBean of that month. Each child shows a
 * check date, barcode, inspector, error code and area, plus a status label whose text and colour
 * come from keywords in the status string. Tapping a child sends what code 555 with that
 * DeviceBean to the Handler from setmHandler, which must be set first.
 */
package com.ixmetia.battery.tianneng.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.bean.DeviceBean;
import com.ixmetia.battery.tianneng.bean.MaintainBean;
import com.ixmetia.battery.tianneng.util.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MaintainAdapter extends BaseAdapter {
	private Context context;
	/**
	 * getView takes its device list from each MaintainBean rather than from this field.
	 */
	private ArrayList<DeviceBean> deviceBeans = new ArrayList<DeviceBean>();
	private Handler mHandler;
	private ArrayList<MaintainBean> maintainBeans = new ArrayList<MaintainBean>();
	public MaintainAdapter(Context context) {
		this.context = context;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public ArrayList<MaintainBean> getMaintainBeans() {
		return maintainBeans;
	}
	public void setMaintainBeans(ArrayList<MaintainBean> maintainBeans) {
		this.maintainBeans = maintainBeans;
	}

	public ArrayList<DeviceBean> getDeviceBeans() {
		return deviceBeans;
	}

	public void setDeviceBeans(ArrayList<DeviceBean> deviceBeans) {
		this.deviceBeans = deviceBeans;
	}

	@Override
	public int getCount() {
		return maintainBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return maintainBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The month row is inflated fresh each time; since child views are appended with addView
		// below, reusing a row would stack old children under new ones.
		View view = LayoutInflater.from(context).inflate(R.layout.maintain_item, null);
		MaintainBean maintainBean = maintainBeans.get(position);
		List<DeviceBean> deviceBeans = maintainBean.getDeviceBeans();
		System.out.println("deviceBeans size is " + deviceBeans.size());
		TextView titleMonthTextView = (TextView) view.findViewById(R.id.maintain_title_month);
		TextView titleMonthNumTextView = (TextView) view.findViewById(R.id.maintain_title_num);
		titleMonthNumTextView.setText("共维修：" + maintainBean.getTotal() + "组电池");
		int currYear = Calendar.getInstance().get(Calendar.YEAR);
		// The year is shown only for months before the current year; for example month 5 of the
		// current year shows 5月, while an earlier year prefixes that year and 年.
		titleMonthTextView.setText(maintainBean.getYear() < currYear ? maintainBean.getYear() + "年" + maintainBean.getMonth() + "月" : maintainBean.getMonth() + "月");
		LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.maintain_item_content);
		// The loop variable is final so each click listener captures its own DeviceBean.
		for (final DeviceBean deviceBean : deviceBeans) {
			View temp = LayoutInflater.from(context).inflate(R.layout.maintain_child_item, null);
			TextView time = (TextView) temp.findViewById(R.id.time_txt);
			TextView address = (TextView) temp.findViewById(R.id.address_txt);
			TextView batteryCode = (TextView) temp.findViewById(R.id.battery_barcode_txt);
			TextView userName = (TextView) temp.findViewById(R.id.user_name_txt);
			TextView errorCode = (TextView) temp.findViewById(R.id.error_code_txt);
			TextView outOfService=(TextView) temp.findViewById(R.id.out_of_service_txt);
			TextView serviceStatus = (TextView) temp.findViewById(R.id.service_status_txt);
			// Passes the check time with the pattern MM月dd日 to the project's DateFormat helper.
			time.setText(DateFormat.getHaveTime(deviceBean.getCheckTime(), "MM月dd日"));
			batteryCode.setText("故障电池：" + deviceBean.getEquidCode());
			userName.setText("检验员：" + deviceBean.getUserName());
			errorCode.setText("故障代码：" + deviceBean.getErrorCode());
			address.setText(deviceBean.getAreaname());
			// The warranty label is made visible first and hidden again only in the final else
			// branch.
			outOfService.setVisibility(View.VISIBLE);
			outOfService.setText("保修电池");
			// Keywords are checked in order and the first match wins, so a status holding both 换新
			// and 换周转 is treated as 换新. The first two cases use green, the next two use rgb(218,
			// 156, 97), and anything else shows the raw status in red with the warranty label
			// hidden.
			if(deviceBean.getStatus().contains("换新")){
				serviceStatus.setText("(更换新电池)");
				serviceStatus.setTextColor(Color.GREEN);
				outOfService.setTextColor(Color.GREEN);
			}else if(deviceBean.getStatus().contains("换周转")){
				serviceStatus.setText("(更换周转电池)");
				serviceStatus.setTextColor(Color.GREEN);
				outOfService.setTextColor(Color.GREEN);
			}else if(deviceBean.getStatus().contains("换维护")){
				serviceStatus.setText("(更换维护电池)");
				serviceStatus.setTextColor(Color.rgb(218, 156, 97));
				outOfService.setTextColor(Color.rgb(218, 156, 97));
			}else if(deviceBean.getStatus().contains("服务电池")){
				serviceStatus.setText("(更换服务电池)");
				serviceStatus.setTextColor(Color.rgb(218, 156, 97));
				outOfService.setTextColor(Color.rgb(218, 156, 97));
			}else{
				// INVISIBLE rather than GONE keeps the label's space, so status text stays in the
				// same place across children.
				outOfService.setVisibility(View.INVISIBLE);
				serviceStatus.setText(deviceBean.getStatus());
				serviceStatus.setTextColor(Color.RED);
			}
			temp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 555;
					msg.obj=deviceBean;
					mHandler.sendMessage(msg);
				}
			});
			// Children are added in list order, so the month's devices appear in the order the
			// bean supplies them.
			contentLayout.addView(temp);
		}
		return view;
	}

}
