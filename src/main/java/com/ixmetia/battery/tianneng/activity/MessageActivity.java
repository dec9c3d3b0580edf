/*
 * Lists the push messages stored locally for the logged-in user code and lets the user filter them
 * by type, open one or delete one. Messages come from UserAccountManager, keyed by the usercode
 * saved in the tianneng preferences. The adapter holds the list currently shown, and messageType
 * records the active filter, with null meaning all types. A broadcast receiver registered in
 * onCreate and removed in onDestroy reloads the full list whenever a new-message broadcast
 * arrives. Opening an item needs a network: it marks the message read locally and on the server,
 * then shows it in TestActivity.
 */
package com.ixmetia.battery.tianneng.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.adapter.MessageListViewAdapter;
import com.ixmetia.battery.tianneng.bean.MessageBean;
import com.ixmetia.battery.tianneng.db.UserAccountManager;
import com.ixmetia.battery.tianneng.http.DeviceInfoManager;
import com.ixmetia.battery.tianneng.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ListView messageListview;
	private MessageListViewAdapter adapter;
	/**
	 * Reassigned on each reload and then handed to the adapter; the click handlers read from the
	 * adapter's list, not from this field.
	 */
	private List<MessageBean> messageBeans = new ArrayList<MessageBean>();
	private UserAccountManager userAccountManager;

	private TextView messageTypeTv;
	private Button allMessageBtn;
	private LinearLayout messageTypeLayout;

	/**
	 * Type code of the active filter: expressage, finance, prompt or system, or null once the full
	 * list is shown.
	 */
	private String messageType;
	private String userCode;
	
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Tells other components that unread state may have changed each time this screen comes to
		// the front.
		Intent intent = new Intent("com.phylion.battery.star.received_unread_msg");
		sendBroadcast(intent);
		
		// onResume also runs right after onCreate, so the list set up there is reloaded here with
		// the current filter.
		messageBeans = userAccountManager.queryMessageByType(messageType,userCode);
		adapter.setMessageBeans(messageBeans);
		adapter.notifyDataSetChanged();
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		SharedPreferences sharedPre = getSharedPreferences("tianneng", Context.MODE_PRIVATE);
		userCode = sharedPre.getString("usercode", "");

		messageTypeTv = (TextView) findViewById(R.id.message_type_tv);
		allMessageBtn = (Button) findViewById(R.id.all_message_btn);
		messageTypeLayout = (LinearLayout) findViewById(R.id.message_type_layout);
		allMessageBtn.setOnClickListener(this);
		messageTypeLayout.setOnClickListener(this);
		
		userAccountManager = new UserAccountManager(this);
		// Loads the list before the adapter is built, because the adapter is created from it.
		messageBeans = userAccountManager.queryAllMessage(userCode);
		// Must stay paired with the unregisterReceiver in onDestroy; unregistering a receiver that
		// was never registered throws.
		registerReceiver(receiver, new IntentFilter("com.phylion.battery.star.received_msg"));

		messageListview = (ListView) findViewById(R.id.message_listview);
		adapter = new MessageListViewAdapter(this, messageBeans);
		messageListview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		messageListview.setOnItemClickListener(this);
		messageListview.setOnItemLongClickListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-reads the user code so the reload follows the account currently saved.
			SharedPreferences sharedPre = getSharedPreferences("tianneng", Context.MODE_PRIVATE);
			userCode = sharedPre.getString("usercode", "");
			messageBeans = userAccountManager.queryAllMessage(userCode);
			// 新消息到达后列出全部消息，类型筛选随之取消
			messageType = null;
			messageTypeTv.setText("消息类型");
			// A new adapter replaces the old one, and the item click handlers then read positions
			// from it.
			adapter = new MessageListViewAdapter(MessageActivity.this, messageBeans);
			messageListview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			if (messageBeans.size() > 0) {
				// Scrolls to the last row, where the newly arrived message is expected; an empty
				// list is skipped because position -1 is invalid.
				messageListview.smoothScrollToPosition(messageBeans.size() - 1);
			}

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Without a network the tap does nothing at all, and the message is not even marked read
		// locally.
		if (isNetWorkAvailable()) {
			final MessageBean messageBean = adapter.getMessageBeans().get(position);
			// "1" is the read flag stored for the message id.
			userAccountManager.updateMessageReadStatus("1", messageBean.getId());
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Reports the read to the server on a worker thread; mHandler ignores whatever
					// reply is posted back.
					DeviceInfoManager.readMsg(BASE_URL + "readMsg.do", messageBean.getId(), mHandler);
				}
			}).start();
			 
			Bundle bundle = new Bundle();
			// Title and body go under the JPush notification extra keys, and the time under
			// "time", so TestActivity can display the message.
			bundle.putString(JPushInterface.EXTRA_NOTIFICATION_TITLE, messageBean.getMessageTitle());
			bundle.putString(JPushInterface.EXTRA_ALERT, messageBean.getMessageContent());
			bundle.putString("time", messageBean.getMessageTime());
			goToActivity(this, TestActivity.class, false, "in", bundle);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.all_message_btn:
			// Clears the filter so that onResume later reloads the full list as well.
			messageType = null;
			messageBeans = userAccountManager.queryAllMessage(userCode);
			adapter.setMessageBeans(messageBeans);
			adapter.notifyDataSetChanged();
			messageTypeTv.setText("消息类型");
			break;
		case R.id.message_type_layout:
			final LinearLayout linearLayout = new LinearLayout(this);
			// The dialog is built around the still-empty layout and is declared final, so each
			// type label's listener can dismiss it after the rows are added.
			final AlertDialog alertDialog = DialogUtil.getAlertDialogBuilder(this).setTitle("消息类型")
					.setView(linearLayout).create();
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			TextView messageType1 = new TextView(this);
			TextView messageType2 = new TextView(this);
			TextView messageType3 = new TextView(this);
			TextView messageType4 = new TextView(this);

			messageType1.setTextSize(18);
			messageType2.setTextSize(18);
			messageType3.setTextSize(18);
			messageType4.setTextSize(18);

			messageType1.setLayoutParams(layoutParams);
			messageType2.setLayoutParams(layoutParams);
			messageType3.setLayoutParams(layoutParams);
			messageType4.setLayoutParams(layoutParams);

			messageType1.setText("物流通知");
			messageType2.setText("财务消息");
			messageType3.setText("返厂提醒");
			messageType4.setText("即时消息");

			linearLayout.addView(messageType1);
			linearLayout.addView(messageType2);
			linearLayout.addView(messageType3);
			linearLayout.addView(messageType4);

			messageType1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					messageTypeTv.setText("物流通知");
					// Each label maps to one stored type code: logistics to expressage, finance to
					// finance, return-to-factory reminders to prompt, and instant messages to
					// system.
					messageType = "expressage";
					messageBeans = userAccountManager.queryMessageByType(messageType,userCode);
					adapter.setMessageBeans(messageBeans);
					adapter.notifyDataSetChanged();
					alertDialog.dismiss();
				}
			});

			messageType2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					messageTypeTv.setText("财务消息");
					messageType = "finance";
					messageBeans = userAccountManager.queryMessageByType(messageType,userCode);
					adapter.setMessageBeans(messageBeans);
					adapter.notifyDataSetChanged();
					alertDialog.dismiss();
				}
			});

			messageType3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					messageTypeTv.setText("返厂提醒");
					messageType = "prompt";
					messageBeans = userAccountManager.queryMessageByType(messageType,userCode);
					adapter.setMessageBeans(messageBeans);
					adapter.notifyDataSetChanged();
					alertDialog.dismiss();

				}
			});

			messageType4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					messageTypeTv.setText("即时消息");
					messageType = "system";
					messageBeans = userAccountManager.queryMessageByType(messageType,userCode);
					adapter.setMessageBeans(messageBeans);
					adapter.notifyDataSetChanged();
					alertDialog.dismiss();

				}
			});

			alertDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the readMsg replies and does nothing with them.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	};

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		DialogUtil.getAlertDialogBuilder(MessageActivity.this).setMessage("您确定要删除该消息吗？")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The position captured at long press is used when OK is pressed. The row
						// is removed from the shown list first and then deleted from storage by
						// its id.
						final MessageBean messageBean = adapter.getMessageBeans().get(position);
						adapter.getMessageBeans().remove(position);
						adapter.notifyDataSetChanged();
						userAccountManager.deleteMsg(messageBean.getId());
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
		// Returning true consumes the long press so that onItemClick does not also open the
		// message.
		return true;
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
			// Each Back press starts HomeActivity with forward2Maintan set, and the event still
			// reaches the default handling below.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				Intent myIntent = new Intent(MessageActivity.this, HomeActivity.class);
				myIntent.putExtra("forward2Maintan", "true");
				startActivity(myIntent);
			}
		return super.dispatchKeyEvent(event);
	}
}
