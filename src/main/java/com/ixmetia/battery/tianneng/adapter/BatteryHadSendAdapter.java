/*
 * Builds the rows of a shipment list, inflating each from pay_had_send_item and filling it from
 * the TransportDetailBean at that position. Row 0 is laid out differently from the rest: it shows
 * the barcode entry area and hides the sign button, while later rows show the return-to-factory
 * section and the sign button. No tap is handled here; each one becomes a Message with its own
 * what code and is sent to the Handler given through setmHandler. That handler must therefore be
 * set before any row is tapped, and barCodeResult, set from outside, changes what row 0 prefills.
 */
package com.ixmetia.battery.tianneng.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.bean.TransportDetailBean;
import com.ixmetia.battery.tianneng.util.ConstantUtil;

import java.util.ArrayList;
import java.util.List;

public class BatteryHadSendAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts empty so getCount returns 0 before any data is set; setTransportDetailBeans swaps in
	 * the caller's list reference rather than copying it.
	 */
	private List<TransportDetailBean> transportDetailBeans = new ArrayList<TransportDetailBean>();
	private Handler mHandler;
	/**
	 * Holds a scanned code from outside; when non-null it replaces the transport number as the
	 * prefilled text of row 0's barcode field on the next getView of that row.
	 */
	private String barCodeResult;
	public String getBarCodeResult() {
		return barCodeResult;
	}
	public void setBarCodeResult(String barCodeResult) {
		this.barCodeResult = barCodeResult;
	}
	public BatteryHadSendAdapter(Context context){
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
		// The id is simply the position, so ids shift when the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TransportDetailBean detailBean = transportDetailBeans.get(position);
		// A new row is inflated on every call and convertView is ignored, so no state from an
		// earlier row can leak into this one.
		View view = LayoutInflater.from(mContext).inflate(R.layout.pay_had_send_item, null);
		LinearLayout addReturnLayout = (LinearLayout) view.findViewById(R.id.add_return_factory_layout);
		LinearLayout returnFactoryLayout = (LinearLayout) view.findViewById(R.id.return_factory_layout);
		final EditText editText = (EditText) view.findViewById(R.id.tab3_barcode_edit);
		Button queryBatteryBtn = (Button) view.findViewById(R.id.query_battery_btn);
		ImageView queryBarcodeIcon = (ImageView) view.findViewById(R.id.query_barcode_icon);
		TextView payHistroyTv = (TextView) view.findViewById(R.id.pay_histroy_tv);
		// Renders the fixed label 历史签收记录 underlined and blue so it reads as a link.
		payHistroyTv.setText(Html.fromHtml("<u>历史签收记录</u>"));
		payHistroyTv.setTextColor(Color.BLUE);
		payHistroyTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends what code 10055 with no obj; the receiver learns only that the history
				// link was tapped, not which row.
				Message msg = new Message();
				msg.what = 10055;
				mHandler.sendMessage(msg);
			}
		});
		Button signBtn = (Button) view.findViewById(R.id.sign_btn);
		TextView pay_time_tv = (TextView) view.findViewById(R.id.pay_time_tv);
		TextView pay_for_new_battery_num = (TextView) view.findViewById(R.id.pay_for_new_battery_num);
		TextView pay_for_service_battery_tv = (TextView) view.findViewById(R.id.pay_for_service_battery_tv);
		TextView back_to_factory_time = (TextView) view.findViewById(R.id.back_to_factory_time);
		TextView back_to_factory_battery_num = (TextView) view.findViewById(R.id.back_to_factory_battery_num);
		TextView transport_name= (TextView) view.findViewById(R.id.transport_name);
		TextView transport_num= (TextView) view.findViewById(R.id.transport_num);
		TextView org_address_tv= (TextView) view.findViewById(R.id.org_address_tv);
		TextView oringal_battery_num_tv=(TextView) view.findViewById(R.id.oringal_battery_num_tv);
		// Only the first row gets the barcode entry layout; every other row gets the
		// return-to-factory layout plus a visible sign button.
		if (position == 0) {
			addReturnLayout.setVisibility(View.VISIBLE);
			returnFactoryLayout.setVisibility(View.GONE);
			signBtn.setVisibility(View.GONE);
			// Example: with barCodeResult null the field shows detailBean.getTransportNum(); after
			// setBarCodeResult with a scanned string, that string is shown instead.
			editText.setText(barCodeResult == null ? detailBean
					.getTransportNum() : barCodeResult);
		} else {
			addReturnLayout.setVisibility(View.GONE);
			returnFactoryLayout.setVisibility(View.VISIBLE);
			signBtn.setVisibility(View.VISIBLE);
		}
		queryBarcodeIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1003;
				// Code 1003 carries the fixed tag "tab3" as its obj.
				msg.obj = "tab3";
				mHandler.sendMessage(msg);
			}
		});
		signBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 700;
				// Code 700 carries only this row's id, captured through the final detailBean, so
				// each row's button reports its own record.
				msg.obj = detailBean.getId();
				mHandler.sendMessage(msg);
			}
		});
		queryBatteryBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1001;
				// The text is read when the button is tapped, not when the row is bound, so edits
				// typed by the user are what code 1001 carries.
				msg.obj = editText.getText().toString();
				mHandler.sendMessage(msg);
			}
		});
		pay_time_tv.setText(detailBean.getBptime());
		// Counts are shown with the unit suffix 组 appended.
		pay_for_new_battery_num.setText(detailBean.getPayNewBattery() + "组");
		pay_for_service_battery_tv.setText(detailBean.getPayServiceBattery()
				+ "组");
		back_to_factory_time.setText(detailBean.getSendTime());
		back_to_factory_battery_num.setText(detailBean.getAllNum());
		transport_name.setText(detailBean.getTransportName());
		// The listener is attached before the clickable check below because setOnClickListener
		// makes the view clickable; setting the listener after setClickable(false) would undo it.
		transport_num.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.obj=detailBean;
				msg.what = 10056;
				mHandler.sendMessage(msg);
			}
		});
		// The negation sends rows with an empty transport type to plain, non-tappable text; a
		// non-empty type gets the underlined blue link that sends code 10056 with the whole bean.
		if(!ConstantUtil.isNotEmpty(detailBean.getTransportType())){
			transport_num.setClickable(false);
			transport_num.setText(detailBean.getTransportNum());
		}else{
			transport_num.setText(Html.fromHtml("<u>"+detailBean.getTransportNum()+"</u>"));
			transport_num.setTextColor(Color.BLUE);
		}
		org_address_tv.setText(detailBean.getOrgName());
		// Appends the same 组 unit suffix to the original count.
		oringal_battery_num_tv.setText(detailBean.getOriginalnums()+"组");
		return view;
	}

}
