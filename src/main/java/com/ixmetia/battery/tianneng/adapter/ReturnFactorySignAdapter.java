/*
 * Shows a list of TransportDetailBean records with one row per record: address with phone, battery
 * count, a second count, send time, sign time, carrier and tracking number. All rows use the same
 * layout and have no click handling, so unlike its sibling adapters position 0 is an ordinary
 * record.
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

public class ReturnFactorySignAdapter extends BaseAdapter {
    /**
     * Empty until setTransportDetailBeans installs a list, which is kept by reference, so
     * notifyDataSetChanged is needed after changes.
     */
    private List<TransportDetailBean> transportDetailBeans=new ArrayList<TransportDetailBean>();

    private Context mContext;

    private Handler mHandler;
    
    public ReturnFactorySignAdapter(Context mContext) {
        this.mContext = mContext;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final TransportDetailBean detailBean = transportDetailBeans.get(position);
        // A new row is inflated each call and convertView is not reused.
        View view = LayoutInflater.from(mContext).inflate(R.layout.return_factory_sign_item, null);
        
        TextView addressTv = (TextView) view.findViewById(R.id.tab2_address_txt);
        TextView batteryNum = (TextView) view.findViewById(R.id.tab2_battery_num_tv);
        TextView sendTimeTv = (TextView) view.findViewById(R.id.tab2_return_send_time_tv);
        TextView signTimeTv = (TextView) view.findViewById(R.id.tab2_return_sign_time_tv);
        TextView transportName = (TextView) view.findViewById(R.id.tab2_transport_name_value_tv);
        TextView transportNum = (TextView) view.findViewById(R.id.tab2_battery_transport_num_tv);
        TextView sjNumTxt = (TextView) view.findViewById(R.id.sj_num_txt);
        // Both counts get the same unit suffix, so getSjnums of 2 shows "2" followed by that
        // suffix.
        sjNumTxt.setText(detailBean.getSjnums()+"组");
        
        
        sendTimeTv.setText(detailBean.getSendTime());
        batteryNum.setText(detailBean.getBatteryNum()+"组");
        transportName.setText(detailBean.getTransportName());
        // The address and phone are shown as address(phone).
        addressTv.setText(detailBean.getAddress()+"("+detailBean.getPhone()+")");
        signTimeTv.setText(detailBean.getSignTime());
        transportNum.setText(detailBean.getTransportNum());
        return view;
    }

}
