/*
 * Shows each TransportDetailBean as a row for a received shipment: courier and tracking number,
 * ship and sign times, the received set count and the count difference, and the receiver's name,
 * phone and city. setTransportDetailBeans replaces the list as a whole, and getView inflates a new
 * row on each call. A Handler can be stored and read back through its accessors.
 */
package com.ixmetia.battery.tianneng.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.bean.TransportDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 已回收明细 Adapter
 */
public class BatteryHadReceived2Adapter extends BaseAdapter {

	/**
	 * Empty until set, so getCount returns 0; a null list set later makes getCount throw.
	 */
	private List<TransportDetailBean> transportDetailBeans = new ArrayList<TransportDetailBean>();
	private Context mContext;
	private Handler mHandler;

	public BatteryHadReceived2Adapter(Context context) {
		this.mContext = context;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public List<TransportDetailBean> getTransportDetailBeans() {
		return transportDetailBeans;
	}

	public void setTransportDetailBeans(List<TransportDetailBean> transportDetailBeans) {
		this.transportDetailBeans = transportDetailBeans;
	}

	@Override
	public int getCount() {
		return transportDetailBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return transportDetailBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final TransportDetailBean detailBean = transportDetailBeans.get(position);

        // A new view is inflated on every call; convertView is not reused and no holder is kept.
        convertView = LayoutInflater.from(this.mContext).inflate(
                R.layout.pay_had_received_item_2, null);

		TextView transport_name = (TextView) convertView.findViewById(R.id.transport_name);
		TextView transport_num = (TextView) convertView.findViewById(R.id.transport_num);
		TextView send_battery_time = (TextView) convertView.findViewById(R.id.send_battery_time);

		TextView sign_num_diff_tv = (TextView) convertView.findViewById(R.id.sign_num_diff_tv);

		TextView battery_num_tv = (TextView) convertView.findViewById(R.id.battery_num_tv);
		TextView sign_time_tv = (TextView) convertView.findViewById(R.id.sign_time_tv);
		// 收货人
		TextView receiverName = (TextView) convertView.findViewById(R.id.receiver_name);
		// 收货城市
		TextView receiverCity = (TextView) convertView.findViewById(R.id.receiver_city);
        receiverCity.setText(detailBean.getFhcity());
        // Receiver shown as name(phone); a null part shows as the text null.
        receiverName.setText(detailBean.getUserName() + "(" + detailBean.getPhone() + ")");
        send_battery_time.setText(detailBean.getFhtime());
        sign_time_tv.setText(detailBean.getFcqstime());

        transport_name.setText(detailBean.getTransportName());
        transport_num.setText(detailBean.getTransportNum());
        // Both counts get the unit suffix 组, so a difference of 2 is shown as 2组.
        sign_num_diff_tv.setText(detailBean.getCynums() + "组");
        battery_num_tv.setText(detailBean.getShnums() + "组");

		return convertView;
	}


}
