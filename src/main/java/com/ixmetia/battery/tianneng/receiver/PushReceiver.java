/*
 * Handles three JPush broadcasts, chosen by action. A custom message is rebroadcast to
 * MainPageActivity only while it is in the foreground; otherwise it is dropped. A received
 * notification becomes an unread MessageBean stored for the user code saved in preferences,
 * followed by two broadcasts that let listening screens refresh. An opened notification starts
 * TestActivity with its title, its text and the time it was opened.
 */
package com.ixmetia.battery.tianneng.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixmetia.battery.tianneng.activity.MainPageActivity;
import com.ixmetia.battery.tianneng.activity.TestActivity;
import com.ixmetia.battery.tianneng.bean.MessageBean;
import com.ixmetia.battery.tianneng.db.UserAccountManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送接收：自定义消息转给前台的 MainPageActivity；通知存为当前用户的消息并通知消息页刷新；
 * 点开通知时打开消息详情。
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// An empty Bundle lets every getString below return null instead of failing on missing
		// extras.
		if (bundle == null) {
			bundle = new Bundle();
		}
		String action = intent.getAction();
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
			if (MainPageActivity.isForeground) {
				Intent msgIntent = new Intent(MainPageActivity.MESSAGE_RECEIVED_ACTION);
				msgIntent.putExtra(MainPageActivity.KEY_MESSAGE, bundle.getString(JPushInterface.EXTRA_MESSAGE));
				msgIntent.putExtra(MainPageActivity.KEY_EXTRAS, bundle.getString(JPushInterface.EXTRA_EXTRAS));
				context.sendBroadcast(msgIntent);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
			MessageBean messageBean = new MessageBean();
			// The current time in milliseconds is the id unless the extras JSON supplies one; for
			// example {"id":"p1","type":"finance"} gives id p1 and type finance.
			messageBean.setId(String.valueOf(System.currentTimeMillis()));
			messageBean.setMessageType("system");
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRAS);
			if (extras != null && !extras.equals("")) {
				try {
					JSONObject json = new JSONObject(extras);
					messageBean.setId(json.optString("id", messageBean.getId()));
					messageBean.setMessageType(json.optString("type", "system"));
				} catch (JSONException e) {
					// Unparsable extras keep the default id and the system type.
					e.printStackTrace();
				}
			}
			messageBean.setMessageTitle(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
			messageBean.setMessageContent(bundle.getString(JPushInterface.EXTRA_ALERT));
			messageBean.setMessageTime(now());
			messageBean.setUnreadStatus(true);
			// The user code comes from the same preferences file and key that IMService reads when
			// it signs in.
			String userCode = context.getSharedPreferences("tianneng", Context.MODE_PRIVATE).getString("usercode", "");
			new UserAccountManager(context).insertMessage(messageBean, userCode);
			context.sendBroadcast(new Intent("com.phylion.battery.star.received_msg"));
			context.sendBroadcast(new Intent("com.phylion.battery.star.received_unread_msg"));
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
			Intent detail = new Intent(context, TestActivity.class);
			detail.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
			detail.putExtra(JPushInterface.EXTRA_ALERT, bundle.getString(JPushInterface.EXTRA_ALERT));
			detail.putExtra("time", now());
			// NEW_TASK is required to start an activity from a receiver's context. CLEAR_TOP drops
			// any screens above an existing TestActivity in that task.
			detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(detail);
		}
	}

	private String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
