/*
 * Shows the car models from the "data" CarList as a multiple-choice list, pre-checked from each
 * CarInfo's checked flag. Confirming writes the current check state back into every CarInfo. It
 * then returns a new CarList holding only the checked models under "data", with result code 111.
 * Back returns no data.
 */
package com.ixmetia.battery.tianneng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.bean.CarInfo;
import com.ixmetia.battery.tianneng.bean.CarList;

import java.util.ArrayList;
import java.util.List;

/**
 * 车型多选：勾选后确定，以结果码 111 返回只含已勾选车型的 CarList（"data"）。
 */
public class CarListActivity extends BaseActivity {

	private ListView listView;
	private List<CarInfo> carInfos = new ArrayList<CarInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_list);
		Button backBtn = (Button) findViewById(R.id.back_btn);
		Button sureBtn = (Button) findViewById(R.id.car_list_sure_btn);
		backBtn.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.car_listview);
		CarList carList = (CarList) getIntent().getSerializableExtra("data");
		if (carList != null && carList.getCarInfos() != null) {
			carInfos = carList.getCarInfos();
		}
		List<String> names = new ArrayList<String>();
		for (CarInfo carInfo : carInfos) {
			names.add(carInfo.getText());
		}
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		// Checks are applied after setAdapter. Row i is carInfos.get(i) because names was built in
		// the same order.
		for (int i = 0; i < carInfos.size(); i++) {
			listView.setItemChecked(i, carInfos.get(i).isChecked());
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
		case R.id.car_list_sure_btn:
			List<CarInfo> checked = new ArrayList<CarInfo>();
			for (int i = 0; i < carInfos.size(); i++) {
				CarInfo carInfo = carInfos.get(i);
				// Flags are updated on the received objects, so unchecked models get checked=false
				// even though they are left out of the result. With nothing checked the result is
				// an empty CarList, not a missing extra.
				carInfo.setChecked(listView.isItemChecked(i));
				if (carInfo.isChecked()) {
					checked.add(carInfo);
				}
			}
			CarList carList = new CarList();
			carList.setCarInfos(checked);
			Intent data = new Intent();
			data.putExtra("data", carList);
			setResult(111, data);
			finish();
			setGo("out");
			break;
		}
	}
}
