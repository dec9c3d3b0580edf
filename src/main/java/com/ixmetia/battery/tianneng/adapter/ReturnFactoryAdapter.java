/*
 * Turns a list of TransportDetailBean records into rows. Position 0 is an action row with an add
 * button, and each later position shows one shipment's send time, battery count, carrier, tracking
 * number, and address with phone. Clicks do no work in the adapter. Each tap is forwarded as an
 * empty message to the Handler given through setmHandler, and the owning screen acts on the
 * message code.
 */
package com.ixmetia.battery.tianneng.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.bean.TransportDetailBean;

import java.util.ArrayList;
import java.util.List;

public class ReturnFactoryAdapter extends BaseAdapter {
    /**
     * Empty until setTransportDetailBeans installs a list. The setter keeps the caller's
     * reference, so a list changed later must be followed by notifyDataSetChanged.
     */
    private List<TransportDetailBean> transportDetailBeans=new ArrayList<TransportDetailBean>();

    private Context mContext;

    private Handler mHandler;

    public ReturnFactoryAdapter(Context mContext) {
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
    	// The bean is read before the position check, so index 0 must hold an element even though
    	// its fields go into views hidden on that row.
    	final TransportDetailBean detailBean = transportDetailBeans.get(position);
        // A fresh row is inflated on each call and convertView is ignored, so the listeners below
        // are attached anew for every row.
        View view = LayoutInflater.from(mContext).inflate(R.layout.return_factory_add_item, null);

        LinearLayout addReturnLayout = (LinearLayout) view.findViewById(R.id.add_return_factory_layout);
        LinearLayout returnFactoryLayout = (LinearLayout) view.findViewById(R.id.return_factory_layout);
        Button addReturnFactoryBtn = (Button) view.findViewById(R.id.add_return_factory_btn);
        
        TextView sendTime = (TextView) view.findViewById(R.id.send_time);
        TextView batteryNum = (TextView) view.findViewById(R.id.battery_num);
        TextView transportName = (TextView) view.findViewById(R.id.transport_name);
        TextView transportNum = (TextView) view.findViewById(R.id.transport_num);
        TextView addressTxt = (TextView) view.findViewById(R.id.address_txt);
        TextView sendBatteryHistroy = (TextView) view.findViewById(R.id.send_battery_histroy_tv);
        // The history label is set as underlined HTML and coloured blue so that it looks like a
        // link.
        String html="<u>历史发货记录</u>";
        sendBatteryHistroy.setText(Html.fromHtml(html));
        sendBatteryHistroy.setTextColor(Color.BLUE);
        sendBatteryHistroy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// There is no null check here, so setmHandler must be called before any row can be
				// tapped.
				mHandler.sendEmptyMessage(1032);
			}
		});

        // The first row holds the add button, the others show shipments
        if (position == 0){
              addReturnLayout.setVisibility(View.VISIBLE);
              returnFactoryLayout.setVisibility(View.GONE);
        }else{
            addReturnLayout.setVisibility(View.GONE);
            returnFactoryLayout.setVisibility(View.VISIBLE);
        }

        addReturnFactoryBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                // The add button sends message code 100 with no payload, again with no null check
                // on the handler.
                mHandler.sendEmptyMessage(100);
			}
		});
        
        sendTime.setText(detailBean.getSendTime());
        // The count gets a unit suffix, so a battery count of 3 shows "3" followed by that suffix.
        batteryNum.setText(detailBean.getBatteryNum() + "组");
        transportName.setText(detailBean.getTransportName());
        transportNum.setText(detailBean.getTransportNum());
        // The address and phone are joined as address(phone), both read from the same bean.
        addressTxt.setText(detailBean.getAddress() + "(" + detailBean.getPhone() + ")");

        return view;
    }

}
