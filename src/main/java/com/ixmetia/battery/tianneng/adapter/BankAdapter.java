/*
 * Lists BankBean entries by bank name, reusing the account list row layout and a view holder kept
 * in each row's tag. setBankBeans only replaces the list reference and does not call
 * notifyDataSetChanged, so the views keep the old rows until they are refreshed.
 */
package com.ixmetia.battery.tianneng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.bean.BankBean;

import java.util.ArrayList;
import java.util.List;

public class BankAdapter extends BaseAdapter {

	/**
	 * The constructor argument replaces this empty default and must not be null, since getCount
	 * calls size() on it.
	 */
	private List<BankBean> bankBeans = new ArrayList<BankBean>();
	private LayoutInflater mInflater;
	private Context mContext;

	public BankAdapter(Context ctx, List<BankBean> bankBeans) {
		this.bankBeans = bankBeans;
		this.mContext = ctx;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<BankBean> getBankBeans() {
		return bankBeans;
	}

	public void setBankBeans(List<BankBean> bankBeans) {
		this.bankBeans = bankBeans;
	}

	@Override
	public int getCount() {
		return bankBeans.size();
	}

	@Override
	public BankBean getItem(int position) {
		return bankBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		// Inflate and cache the TextView only for new rows; recycled rows reuse their tagged
		// holder.
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = mInflater.inflate(R.layout.more_account_list_item, null);
			holder.bankName = (TextView) rowView.findViewById(R.id.more_account_item_tv);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		holder.bankName.setText(bankBeans.get(position).getBankName());
		return rowView;
	}

	private static class ViewHolder {
		TextView bankName;
	}

}
