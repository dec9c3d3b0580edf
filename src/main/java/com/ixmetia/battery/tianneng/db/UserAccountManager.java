/*
 * Keeps saved login accounts and received messages in the SQLite database tianneng.db, one table
 * for each. Every public method opens the database through the shared DBHelper and closes the
 * helper in finally, which closes the database. One public method calling another would therefore
 * close the database under the caller. That is why saveMessage takes the already open database as
 * a parameter and can run inside a transaction. Writes use update-then-insert: when an update
 * touches no row, an insert follows with the key columns added.
 */
package com.ixmetia.battery.tianneng.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixmetia.battery.tianneng.bean.MessageBean;
import com.ixmetia.battery.tianneng.bean.StarUserInfo;
import com.ixmetia.battery.tianneng.util.ConstantUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库：登录过的账号和收到的消息
 */
public class UserAccountManager {
	private static final String DB_NAME = "tianneng.db";
	private static final String ACCOUNT = "account";
	private static final String MESSAGE = "message";
	// 消息按时间先后排列，新消息在末尾（收到新消息时列表滚动到最后一行）
	private static final String MESSAGE_ORDER = "time, rowid";

	private DBHelper helper;

	public UserAccountManager(Context context) {
		helper = new DBHelper(context);
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			// Version 1 with an empty onUpgrade, so raising this number changes no existing table.
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// user_code is the primary key, and that is what lets insertAccount's
			// update-then-insert keep one row per account.
			db.execSQL("CREATE TABLE account (user_code TEXT PRIMARY KEY, user_pwd TEXT, remember_pwd TEXT,"
					+ " auto_login TEXT, qqopenid TEXT, wxopenid TEXT)");
			// read_status："1" 已读，"0" 未读
			db.execSQL("CREATE TABLE message (id TEXT NOT NULL, user_code TEXT NOT NULL, title TEXT, content TEXT,"
					+ " time TEXT, type TEXT, read_status TEXT, PRIMARY KEY (id, user_code))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * 保存账号，已有则更新；传入的 openid 为空时保留原来绑定的
	 */
	public void insertAccount(String userCode, String userPwd, String rememberPwd,
			String autoLogin, String qqopenid, String wxopenid) {
		ContentValues values = new ContentValues();
		values.put("user_pwd", userPwd);
		values.put("remember_pwd", rememberPwd);
		values.put("auto_login", autoLogin);
		if (ConstantUtil.isNotEmpty(qqopenid)) {
			values.put("qqopenid", qqopenid);
		}
		if (ConstantUtil.isNotEmpty(wxopenid)) {
			values.put("wxopenid", wxopenid);
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// update returns the number of rows it changed. 0 means the account is new, so
			// user_code is added and the same values are inserted. An openid left out of values
			// stays NULL in a new row.
			if (db.update(ACCOUNT, values, "user_code = ?", new String[] { userCode }) == 0) {
				values.put("user_code", userCode);
				db.insert(ACCOUNT, null, values);
			}
		} finally {
			helper.close();
		}
	}

	/**
	 * 所有保存的账号；userName 里放的是账号（用户编码）
	 */
	public List<StarUserInfo> queryAccount() {
		List<StarUserInfo> userInfos = new ArrayList<StarUserInfo>();
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			// No ordering is given, so accounts come back in whatever order SQLite scans them; the
			// openid columns are not read here.
			Cursor cursor = db.query(ACCOUNT, null, null, null, null, null, null);
			while (cursor.moveToNext()) {
				StarUserInfo userInfo = new StarUserInfo();
				String userCode = cursor.getString(cursor.getColumnIndex("user_code"));
				userInfo.setUserCode(userCode);
				userInfo.setUserName(userCode);
				userInfo.setUserPwd(cursor.getString(cursor.getColumnIndex("user_pwd")));
				userInfo.setRememberPwd(cursor.getString(cursor.getColumnIndex("remember_pwd")));
				userInfo.setAutoLogin(cursor.getString(cursor.getColumnIndex("auto_login")));
				userInfos.add(userInfo);
			}
			cursor.close();
		} finally {
			helper.close();
		}
		return userInfos;
	}

	/**
	 * 一个账号的所有列（键为列名）；没有该账号时返回空表
	 */
	public Map<String, String> getAccount(String userCode) {
		Map<String, String> account = new HashMap<String, String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			Cursor cursor = db.query(ACCOUNT, null, "user_code = ?", new String[] { userCode },
					null, null, null);
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Every column, the openids included, goes in under its own name. A NULL
					// column becomes a null value, so containsKey is true while get returns null.
					account.put(cursor.getColumnName(i), cursor.getString(i));
				}
			}
			cursor.close();
		} finally {
			helper.close();
		}
		return account;
	}

	public void updateAccountAutoLogin(String autoLogin, String userCode) {
		ContentValues values = new ContentValues();
		values.put("auto_login", autoLogin);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Only changes an existing row; an unknown userCode changes nothing and no row is
			// added.
			db.update(ACCOUNT, values, "user_code = ?", new String[] { userCode });
		} finally {
			helper.close();
		}
	}

	/**
	 * 登录后保存服务器上的未读消息
	 */
	public void insertMessageByLogin(List<MessageBean> messageBeans, String userCode) {
		// Returns before the database is opened, so a null list does nothing.
		if (messageBeans == null) {
			return;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		// One transaction covers the whole list. If saveMessage throws, endTransaction runs
		// without setTransactionSuccessful, and every row written by this call is rolled back.
		db.beginTransaction();
		try {
			for (MessageBean messageBean : messageBeans) {
				saveMessage(db, messageBean, userCode);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			helper.close();
		}
	}

	/**
	 * 保存推送来的一条消息
	 */
	public void insertMessage(MessageBean messageBean, String userCode) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			saveMessage(db, messageBean, userCode);
		} finally {
			helper.close();
		}
	}

	// 新消息记为未读；已有的消息只更新内容，保留已读状态
	private void saveMessage(SQLiteDatabase db, MessageBean messageBean, String userCode) {
		String id = messageBean.getId();
		if (ConstantUtil.isEmpty(id)) {
			// A message without an id gets the current time in milliseconds as its id, so it still
			// fills the id part of the (id, user_code) key.
			id = String.valueOf(System.currentTimeMillis());
		}
		ContentValues values = new ContentValues();
		values.put("title", messageBean.getMessageTitle());
		values.put("content", messageBean.getMessageContent());
		values.put("time", messageBean.getMessageTime());
		// Stored as text through ConstantUtil.toString, and queryMessageByType compares it as
		// text.
		values.put("type", ConstantUtil.toString(messageBean.getMessageType()));
		// The key is (id, user_code), so the same id under two accounts makes two rows. When no
		// row matches, the key columns and read_status "0" are added before the insert.
		if (db.update(MESSAGE, values, "id = ? AND user_code = ?", new String[] { id, userCode }) == 0) {
			values.put("id", id);
			values.put("user_code", userCode);
			values.put("read_status", "0");
			db.insert(MESSAGE, null, values);
		}
	}

	public List<MessageBean> queryAllMessage(String userCode) {
		return queryMessage("user_code = ?", new String[] { userCode });
	}

	// type 为 null 时查全部类型
	public List<MessageBean> queryMessageByType(String type, String userCode) {
		if (type == null) {
			return queryAllMessage(userCode);
		}
		// type must equal the stored text exactly.
		return queryMessage("user_code = ? AND type = ?", new String[] { userCode, type });
	}

	private List<MessageBean> queryMessage(String selection, String[] args) {
		List<MessageBean> messageBeans = new ArrayList<MessageBean>();
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			// MESSAGE_ORDER sorts the text column time, which matches time order only when all
			// times share one fixed-width format; rowid keeps insertion order among equal times.
			Cursor cursor = db.query(MESSAGE, null, selection, args, null, null, MESSAGE_ORDER);
			while (cursor.moveToNext()) {
				MessageBean messageBean = new MessageBean();
				messageBean.setId(cursor.getString(cursor.getColumnIndex("id")));
				messageBean.setMessageTitle(cursor.getString(cursor.getColumnIndex("title")));
				messageBean.setMessageContent(cursor.getString(cursor.getColumnIndex("content")));
				messageBean.setMessageTime(cursor.getString(cursor.getColumnIndex("time")));
				messageBean.setMessageType(cursor.getString(cursor.getColumnIndex("type")));
				// Any value other than "1", NULL included, reads as unread.
				messageBean.setUnreadStatus(!"1".equals(cursor.getString(cursor.getColumnIndex("read_status"))));
				messageBeans.add(messageBean);
			}
			cursor.close();
		} finally {
			helper.close();
		}
		return messageBeans;
	}

	// status 为 "1" 表示已读
	public void updateMessageReadStatus(String status, String id) {
		ContentValues values = new ContentValues();
		values.put("read_status", status);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Matches on id only, not user_code, so every account's copy of this message id
			// changes.
			db.update(MESSAGE, values, "id = ?", new String[] { id });
		} finally {
			helper.close();
		}
	}

	public void deleteMsg(String id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// Deletes this message id for every account that holds it, since user_code is not part
			// of the condition.
			db.delete(MESSAGE, "id = ?", new String[] { id });
		} finally {
			helper.close();
		}
	}
}

