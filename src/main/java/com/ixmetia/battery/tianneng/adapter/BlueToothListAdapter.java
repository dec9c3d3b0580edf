/*
 * Lists Bluetooth devices for selection, one row per BlueToothBean, reusing recycled rows through
 * a ViewHolder stored in each row's tag. Each row shows the device name, falling back to the
 * device address when the name is empty. The list passed to the constructor or setBlueToothBeans
 * is used by reference.
 */
package com.ixmetia.battery.tianneng.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.bean.BlueToothBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙列表adapter
 */
public class BlueToothListAdapter extends BaseAdapter {
	private Context mContext;
	private List<BlueToothBean> blueToothBeans = new ArrayList<BlueToothBean>();
	private LayoutInflater mInflater;

	public BlueToothListAdapter(Context context,
			List<BlueToothBean> blueToothBeans) {
		this.blueToothBeans = blueToothBeans;
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<BlueToothBean> getBlueToothBeans() {
		return blueToothBeans;
	}

	public void setBlueToothBeans(List<BlueToothBean> blueToothBeans) {
		this.blueToothBeans = blueToothBeans;
	}

	@Override
	public int getCount() {
		return blueToothBeans.size();
	}

	@Override
	public BlueToothBean getItem(int position) {
		return blueToothBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		TextView blueToothName, blueToothAddress;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rowView = convertView;
		// A row is inflated and its views looked up only once; recycled rows get the holder back
		// from the tag, so every row passed in must come from this adapter.
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = mInflater.inflate(R.layout.blue_tooth_list_item, null);
			holder.blueToothName=(TextView) rowView.findViewById(R.id.blue_tooth_name_txt);
			holder.blueToothAddress=(TextView) rowView.findViewById(R.id.blue_tooth_address_txt);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		// TextUtils.isEmpty treats both null and "" as empty, so unnamed devices show their
		// address in the name field instead of a blank row.
		if(TextUtils.isEmpty(blueToothBeans.get(position).getBlueToothName())){
			holder.blueToothName.setText(blueToothBeans.get(position).getBlueToothAddress());
		}else{
			holder.blueToothName.setText(blueToothBeans.get(position).getBlueToothName());
		}
		return rowView;
	}

}
