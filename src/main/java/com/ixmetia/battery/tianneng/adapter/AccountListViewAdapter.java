/*
 * Turns a list of StarUserInfo into rows that each show one user name, with a view holder kept in
 * each row's tag so recycled rows skip lookups. The list is stored by reference and also handed to
 * ArrayAdapter; getCount and getItem read the stored list directly.
 */
package com.ixmetia.battery.tianneng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.bean.StarUserInfo;

import java.util.List;

/**
 * 账号列表的适配器
 * 
 */
public class AccountListViewAdapter extends ArrayAdapter<StarUserInfo> {

	private List<StarUserInfo> accounts;
	private LayoutInflater mInflater;
	private Context mContext;

	public AccountListViewAdapter(Context ctx, List<StarUserInfo> accounts) {
		super(ctx, 0, accounts);
		this.accounts = accounts;
		this.mContext = ctx;
		this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of throwing.
		return accounts == null ? 0 : accounts.size();
	}

	@Override
	public StarUserInfo getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		// Only new rows are inflated and get their TextView cached; recycled rows take the holder
		// back from their tag.
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = mInflater.inflate(R.layout.more_account_list_item, null);
			holder.accountTv = (TextView) rowView.findViewById(R.id.more_account_item_tv);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		holder.accountTv.setText(accounts.get(position).getUserName());
		return rowView;
	}

	private static class ViewHolder {
		TextView accountTv;
	}

}
