/*
 * Turns the "payBeanList" extra into one two-line text row per dealer, with new, service and total
 * battery counts. A no-data hint is shown when there are no rows.
 */
package com.ixmetia.battery.tianneng.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.bean.PrePayBean;
import com.ixmetia.battery.tianneng.bean.PrePayBeanListe;

import java.util.ArrayList;
import java.util.List;

/**
 * 补赔预算：按经销商列出等待补赔的电池数。
 */
public class PrePayListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_pay_list);
		findViewById(R.id.back_btn).setOnClickListener(this);
		PrePayBeanListe payBeanListe = (PrePayBeanListe) getIntent().getSerializableExtra("payBeanList");
		List<String> rows = new ArrayList<String>();
		// A missing extra or a null list leaves rows empty, which shows the hint instead of
		// failing.
		if (payBeanListe != null && payBeanListe.getPrePayBeans() != null) {
			for (PrePayBean bean : payBeanListe.getPrePayBeans()) {
				// Each row is the name with the phone in brackets, then a second line with the
				// new, service and total group counts as the bean returns them. The total is taken
				// as given, not summed here.
				rows.add(bean.getUserName() + "(" + bean.getPhone() + ")\n全新电池：" + bean.getBpnewnums()
						+ "组  服务电池：" + bean.getBpservicenums() + "组  合计：" + bean.getAllNum() + "组");
			}
		}
		ListView listView = (ListView) findViewById(R.id.pre_pay_listview);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		TextView noDataHint = (TextView) findViewById(R.id.no_data_hint_txt);
		noDataHint.setVisibility(rows.size() == 0 ? View.VISIBLE : View.GONE);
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
