/*
 * Lists the roster of the shared XMPP connection held by XmppConnectionManager. Each entry shows
 * its name, or its user address when it has no name. A hint replaces the list when the connection
 * is down or the roster is empty.
 */
package com.ixmetia.battery.tianneng.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.util.XmppConnectionManager;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人：已登录的 XMPP 连接的好友列表。
 */
public class ContacterMainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacter_main);
		findViewById(R.id.back_btn).setOnClickListener(this);
		TextView hintTv = (TextView) findViewById(R.id.contacter_hint_tv);
		List<String> names = new ArrayList<String>();
		XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
		// The roster is read only while connected. Otherwise null selects the not-connected hint.
		Roster roster = connection.isConnected() ? connection.getRoster() : null;
		if (roster == null) {
			hintTv.setText("未连接到聊天服务器");
		} else {
			for (RosterEntry entry : roster.getEntries()) {
				names.add(entry.getName() != null ? entry.getName() : entry.getUser());
			}
			hintTv.setText(names.size() == 0 ? "暂无联系人" : "");
		}
		// The hint shows whenever no names were collected, which covers both the not-connected
		// case and the empty-roster case. When there are entries, its text is blanked and it is
		// hidden.
		hintTv.setVisibility(names.size() == 0 ? View.VISIBLE : View.GONE);
		ListView listView = (ListView) findViewById(R.id.contacter_listview);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			setGo("out");
			break;
		}
	}
}
