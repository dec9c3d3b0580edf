/*
 * Shows a single-choice list of either car models or areas, chosen by the boolean "carinfo" extra,
 * and returns the tapped item to the caller. The list data comes from the serializable "data"
 * extra. In area mode the "area" extra picks the title and is passed back along with the chosen
 * item.
 */
package com.ixmetia.battery.tianneng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.bean.AreaBean;
import com.ixmetia.battery.tianneng.bean.AreaListBean;
import com.ixmetia.battery.tianneng.bean.CarInfo;
import com.ixmetia.battery.tianneng.bean.CarList;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域/车型选择列表。区域模式（"area" + AreaListBean）返回 area_name、area_id、area；
 * 车型模式（"carinfo" = true + CarList）返回 car_name、car_type。结果码都是 110。
 */
public class AreaListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Fixed in onCreate. onItemClick uses it to decide which list the tapped position indexes.
	 */
	private boolean carMode;
	private String area;
	/**
	 * Both lists start empty, so a missing data extra, or one with a null list, gives an empty
	 * screen instead of a null loop.
	 */
	private List<AreaBean> areaBeans = new ArrayList<AreaBean>();
	private List<CarInfo> carInfos = new ArrayList<CarInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_list);
		TextView title = (TextView) findViewById(R.id.title_tv);
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.area_listview);
		Intent intent = getIntent();
		carMode = intent.getBooleanExtra("carinfo", false);
		List<String> names = new ArrayList<String>();
		if (carMode) {
			title.setText("选择车型");
			CarList carList = (CarList) intent.getSerializableExtra("data");
			if (carList != null && carList.getCarInfos() != null) {
				carInfos = carList.getCarInfos();
			}
			for (CarInfo carInfo : carInfos) {
				names.add(carInfo.getText());
			}
		} else {
			area = intent.getStringExtra("area");
			// Any value other than "country" or "province", including null, gets the city title.
			if ("country".equals(area)) {
				title.setText("选择国家");
			} else if ("province".equals(area)) {
				title.setText("选择省份");
			} else {
				title.setText("选择城市");
			}
			AreaListBean areaListBean = (AreaListBean) intent.getSerializableExtra("data");
			if (areaListBean != null && areaListBean.getAreaBeans() != null) {
				areaBeans = areaListBean.getAreaBeans();
			}
			for (AreaBean areaBean : areaBeans) {
				names.add(areaBean.getText());
			}
		}
		// names is built in the same order as carInfos or areaBeans, so list positions index
		// straight into them.
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		if (carMode) {
			CarInfo carInfo = carInfos.get(position);
			data.putExtra("car_name", carInfo.getText());
			data.putExtra("car_type", carInfo.getValue());
		} else {
			AreaBean areaBean = areaBeans.get(position);
			data.putExtra("area_name", areaBean.getText());
			data.putExtra("area_id", areaBean.getId());
			// Echoes the "area" extra exactly as received, for example "province", or null if it
			// was absent.
			data.putExtra("area", area);
		}
		setResult(110, data);
		finish();
		setGo("out");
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
