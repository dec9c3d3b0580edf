/*
 * Lists the child accounts of the stored parent user and lets the parent add them, change their
 * password or delete them. Each load runs LoginOrSignUpManager.queryChildAccounts on a worker
 * thread. The handler then swaps the userInfos list and refreshes the adapter, which reads that
 * same field. A long press on a row opens a small dialog whose two text views carry the row's user
 * id as a tag. The onClick branches read that tag to open ChangePwdActivity, or to delete the
 * account after confirmation and reload. SignUpChildActivity is started for result, and its result
 * 101 triggers a reload.
 */
package com.ixmetia.battery.tianneng.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.bean.StarUserInfo;
import com.ixmetia.battery.tianneng.http.LoginOrSignUpManager;
import com.ixmetia.battery.tianneng.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserManagerActivity extends BaseActivity {

	private static final String deleteChildStr = "deleteChildAccount.do";
	private static final String queryChildStr = "queryChildAccounts.do";

	private ListView userListView;

	private Button backBtn;
	private Button addBtn;
	private String queryChildUrl;
	private String deleteChildUrl;
	private ChildUserAdapter childUserAdapter;
	/**
	 * Shared with ChildUserAdapter, which reads this field for the count and the rows. It is
	 * replaced, not changed in place, when a query returns.
	 */
	private List<StarUserInfo> userInfos=new ArrayList<StarUserInfo>();
	private String parentUserCode;

	/**
	 * Views of the most recent long-press dialog. Their tags hold the selected row's user id.
	 */
	private TextView editUserPwdTv;
	private TextView deleteUserTv;

	/**
	 * Only one action dialog is kept, and the previous one is dismissed before a new one is
	 * created.
	 */
	private AlertDialog dialog;
	
	private TextView noUserTv;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// What 1001 delivers the fetched list, and notifyDataSetChanged makes the list view
			// read userInfos again through the adapter.
			case 1001:
				DialogUtil.dismissProgressDialog();
				userInfos = (List<StarUserInfo>) msg.obj;
				childUserAdapter.notifyDataSetChanged();
				break;
			// What 81 closes the dialog and starts a fresh query, so the list is loaded again from
			// the server.
			case 81:
				DialogUtil.dismissProgressDialog();
				if (isNetWorkAvailable()) {
					DialogUtil.showProgressDialog(UserManagerActivity.this);
					new Thread(new Runnable() {

						@Override
						public void run() {
							LoginOrSignUpManager.queryChildAccounts(
									queryChildUrl, parentUserCode, mHandler);
						}
					}).start();
				}
				break;
			// What 82 only closes the progress dialog and leaves the list unchanged.
			case 82:
				DialogUtil.dismissProgressDialog();
				break;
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
		setContentView(R.layout.activity_user_manager_list);
		queryChildUrl = BASE_URL + queryChildStr;
		deleteChildUrl = BASE_URL + deleteChildStr;
		childUserAdapter = new ChildUserAdapter(UserManagerActivity.this);
		parentUserCode = getSharedPreferences("tianneng", MODE_PRIVATE)
				.getString("usercode", "");
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		addBtn = (Button) findViewById(R.id.add_user_btn);
		addBtn.setOnClickListener(this);
		userListView = (ListView) findViewById(R.id.user_list);
		noUserTv = (TextView) findViewById(R.id.no_user_hint_txt);
		userListView.setAdapter(childUserAdapter);
		userListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View itemView, int position, long id) {
						View dialogView = getLayoutInflater().inflate(
								R.layout.activity_user_dialog_list, null);
						editUserPwdTv = (TextView) dialogView
								.findViewById(R.id.edit_user_pwd_tv);
						deleteUserTv = (TextView) dialogView
								.findViewById(R.id.delete_user_tv);
						// Both views get the same id, so the tag of either one identifies the
						// pressed row. position indexes userInfos directly because the adapter
						// maps rows to it one to one.
						editUserPwdTv.setTag(userInfos.get(position).getUserId());
						deleteUserTv.setTag(userInfos.get(position).getUserId());
						editUserPwdTv.setOnClickListener(UserManagerActivity.this);
						deleteUserTv.setOnClickListener(UserManagerActivity.this);
						if (dialog != null) {
							dialog.dismiss();
						}
						dialog = DialogUtil
								.getAlertDialogBuilder(UserManagerActivity.this).setView(
										dialogView).create();
						dialog.show();
						// Returning false reports the long press as not consumed.
						return false;
					}
				});
		if (isNetWorkAvailable()) {
			DialogUtil.showProgressDialog(UserManagerActivity.this);
			new Thread(new Runnable() {

				@Override
				public void run() {
					LoginOrSignUpManager.queryChildAccounts(queryChildUrl,
							parentUserCode, mHandler);
				}
			}).start();
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 is the result SignUpChildActivity sets after a child account is created. Any other
		// result, including a plain back, leaves the list as it is.
		if (resultCode == 101){
			//刷新界面
			if (isNetWorkAvailable()) {
				DialogUtil.showProgressDialog(UserManagerActivity.this);
				new Thread(new Runnable() {

					@Override
					public void run() {
						LoginOrSignUpManager.queryChildAccounts(queryChildUrl,
								parentUserCode, mHandler);
					}
				}).start();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			setGo("out");
			break;
		case R.id.edit_user_pwd_tv:
			if (dialog != null) {
				dialog.dismiss();
			}
			// Reads the id from deleteUserTv, whose tag was set to the same user id as this
			// view's, so it names the pressed row.
			String editUserPwdId = (String) deleteUserTv.getTag();
			Bundle bundle = new Bundle();
			bundle.putString("userCode", editUserPwdId);
			goToActivity(this, ChangePwdActivity.class, false, "in", bundle);
			break;
		case R.id.delete_user_tv:
			if (dialog != null) {
				dialog.dismiss();
			}
			// Captured as final so that the confirm listener and the worker thread keep this id
			// even if a later long press changes the tags.
			final String userId = (String) deleteUserTv.getTag();
			// Nothing is deleted until the positive button is pressed, and cancel only dismisses
			// the dialog.
			DialogUtil
					.getAlertDialogBuilder(this).setMessage("确认删除？")
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									if (isNetWorkAvailable()) {
										DialogUtil
												.showProgressDialog(UserManagerActivity.this);
										new Thread(new Runnable() {

											@Override
											public void run() {
												LoginOrSignUpManager
														.deleteChild(
																deleteChildUrl,
																parentUserCode,
																userId,
																mHandler);

											}
										}).start();
									}
								}
							}).create().show();
			break;
		case R.id.add_user_btn:
			// Started for result so that SignUpChildActivity's result 101 reaches onActivityResult
			// above.
			goToActivityForResult(this, SignUpChildActivity.class, false, "in");			
			break;
		default:
			break;
		}
	}

	/**
	 * Adapter over the outer userInfos field. It keeps no copy, so the field must be swapped
	 * before notifyDataSetChanged is called.
	 */
	class ChildUserAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;

		public ChildUserAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return userInfos.size();
		}

		@Override
		public StarUserInfo getItem(int position) {
			return userInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so rows are identified by their position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a new
			// row is inflated.
			View view = convertView;
			ViewHolder viewHolder;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = mInflater.inflate(R.layout.child_account_list_item, null);
				viewHolder.accountCode = (TextView) view.findViewById(R.id.more_account_item_tv);
				viewHolder.accountName = (TextView) view.findViewById(R.id.more_account_name_item_tv);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.accountCode.setText(userInfos.get(position).getUserId());
			viewHolder.accountName.setText(userInfos.get(position).getUserName());
			return view;
		}

		class ViewHolder {
			TextView accountCode;// 子账号编码
			TextView accountName;// 子账号名称
		}
	}

}
