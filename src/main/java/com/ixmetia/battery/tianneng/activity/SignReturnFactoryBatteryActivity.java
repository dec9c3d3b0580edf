/*
 * Runs the screen for signing in a factory-return waybill, where the user gathers battery barcodes
 * and submits them against the waybill fetched at start-up. onCreate starts a background detail
 * query, and barcodes are added by scanning or typing, each checked with the server and kept in
 * the insertion-ordered barCodes map, whose first entry is a fixed header row. All network replies
 * and list-row taps arrive as numbered messages on mHandler, which fills the views, marks flagged
 * codes, removes rows or opens choice dialogs. Confirming sends the codes for checking; a 421
 * reply publishes them on the application object and opens SignBatteryResultActivity.
 * BarCodesAdapter draws the scanned list, and NoUsedBatteryAdapter draws per-battery recheck and
 * replacement choices, whose totals updateServiceOrNewBatterNum recomputes.
 */
package com.ixmetia.battery.tianneng.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.aplication.StarApplication;
import com.ixmetia.battery.tianneng.barcodescaner.CaptureActivity;
import com.ixmetia.battery.tianneng.bean.NoUsedBean;
import com.ixmetia.battery.tianneng.bean.TransportDetailBean;
import com.ixmetia.battery.tianneng.http.DeviceInfoManager;
import com.ixmetia.battery.tianneng.util.DialogUtil;
import com.ixmetia.battery.tianneng.widget.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @description: 调拨入库详情（返厂）
 */
@SuppressLint("NewApi")
public class SignReturnFactoryBatteryActivity extends BaseActivity {

    /**
     * Waybill header views, filled once message 410 delivers the detail bean.
     */
    private TextView sendUserName, sendCity, transportName, transportNum, sendTime, batteryNum;
    private Button backBtn, readBarcodeBtn, scalBarcodeBtn, sureSign, writeBarcodeBtn;
    private MyListView listView;
    /**
     * Reads barCodes and noUsedData on every redraw, so each change to either is followed by
     * notifyDataSetChanged.
     */
    private BarCodesAdapter barCodesAdapter;
    //封装电池条码和条目
    private LinkedHashMap<String, String> barCodes = new LinkedHashMap<String, String>();
    //获取运输单详情
    private TransportDetailBean detailBean, detailBean2;
    /**
     * Waybill id from the launching intent, used for the detail query.
     */
    private String id;
    private String queryDetailUrl = BASE_URL + "queryWaybilldetail.do";
    private String checkBatteryUrl = BASE_URL + "checkEdu.do";
    /**
     * Shown next to the sender name in the header.
     */
    private String phone;
    private String sureSignBatteryUrl = BASE_URL + "WaybilSign.do";
    /**
     * Assigned only while handling message 421, so updateServiceOrNewBatterNum relies on that
     * message having come first.
     */
    private TextView newBatteryTv, serviceBatteryTv, orginalReturnTv;
    private NoUsedBatteryAdapter adapter;
    /**
     * Barcodes reported through message 1121; BarCodesAdapter draws matching rows in red, and
     * deleting a row drops its code from here too.
     */
    private List<String> noUsedData = new ArrayList<String>();
    /**
     * Holds barCodes for SignBatteryResultActivity, which gets only the bundle otherwise.
     */
    private StarApplication application;


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics library can time the visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the analytics session opened in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_sign_battery);
        application = (StarApplication) getApplication();
        // Stays up until message 410 or an error message dismisses it.
        DialogUtil.showProgressDialog(this);
        //id是配送单号
        id = getIntent().getStringExtra("id");
        phone = getIntent().getStringExtra("phone");
        //输入电池条码
        writeBarcodeBtn = (Button) findViewById(R.id.write_barcode_battery_code_btn);
        writeBarcodeBtn.setOnClickListener(this);
        //配送单详情
        sendUserName = (TextView) findViewById(R.id.detail_send_user_name);
        sendCity = (TextView) findViewById(R.id.detail_send_city);
        transportName = (TextView) findViewById(R.id.detail_transport_name);
        transportNum = (TextView) findViewById(R.id.detail_transport_num);
        sendTime = (TextView) findViewById(R.id.detail_send_time);
        batteryNum = (TextView) findViewById(R.id.detail_battery_num);

        backBtn = (Button) findViewById(R.id.back_btn);
        readBarcodeBtn = (Button) findViewById(R.id.read_battery_code_btn);
        scalBarcodeBtn = (Button) findViewById(R.id.barcode_battery_code_btn);
        sureSign = (Button) findViewById(R.id.sure_sign_battery_btn);
        backBtn.setOnClickListener(this);
        readBarcodeBtn.setOnClickListener(this);
        scalBarcodeBtn.setOnClickListener(this);
        sureSign.setOnClickListener(this);
        listView = (MyListView) findViewById(R.id.display_listview);
        // Seeds the header row, so the map always holds one entry more than the scanned codes and
        // BarCodesAdapter's position 0 maps to this key.
        barCodes.put("电池条码", "0");
        barCodesAdapter = new BarCodesAdapter(this);
        listView.setAdapter(barCodesAdapter);

        // The query runs off the main thread; its result comes back as a message to mHandler,
        // which updates the views on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceInfoManager.queryWaybillDetail(queryDetailUrl, mHandler, id);
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 16 carries a barcode back from the scanner started by the scan button; data is read
        // without a null check in this branch.
        if (resultCode == 16) {
            final String barCodeStr = data.getStringExtra("barcodeStr");
            data.getStringExtra("flg");
            System.out.println("test barCodeStr is " + barCodeStr);
            //验证服务器电池条码
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DeviceInfoManager.validateBatteryNo(BASE_URL + "validateBatteryno.do"
                            , barCodeStr, mHandler);
                }
            }).start();

            // Skips a code already in the map; a new code gets the current size as its value, e.g.
            // with only the header present the first code is stored as "1".
            if (barCodes.get(barCodeStr) == null || barCodes.get(barCodeStr).equals("")) {
                System.out.println("barCodes.size() is " + barCodes.size());
                barCodes.put(barCodeStr, barCodes.size() + "");
            }
            barCodesAdapter.notifyDataSetChanged();
        } else if (resultCode == 999) {
            setResult(500);
            finish();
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
            case R.id.write_barcode_battery_code_btn:
                final EditText editText = new EditText(this);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String barcodeStr = editText.getText().toString();
                        if (barcodeStr.contains("o") || barcodeStr.contains("O")) {
                            barcodeStr = barcodeStr.replaceAll("o", "0").replaceAll("O", "0");
                            editText.setText(barcodeStr);
                            editText.setSelection(editText.length());
                        }
                    }
                });
                DialogUtil.getAlertDialogBuilder(this).setTitle("请输入电池条码")
                        .setView(editText)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                InputMethodManager imm;
                                try {
                                    // Hides the keyboard before the dialog closes; a failure here
                                    // is only logged so the barcode is still handled.
                                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                final String writeBarcode = editText.getText().toString();
                                // Same path as a scanned code: validate in the background, add
                                // only if new, then redraw; an empty entry only shows a toast.
                                if (!writeBarcode.equals("")) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            DeviceInfoManager.validateBatteryNo(BASE_URL + "validateBatteryno.do"
                                                    , writeBarcode, mHandler);
                                        }
                                    }).start();
                                    if (barCodes.get(writeBarcode) == null || barCodes.get(writeBarcode).equals("")) {
                                        System.out.println("barCodes.size() is " + barCodes.size());
                                        barCodes.put(writeBarcode, barCodes.size() + "");
                                    }
                                    barCodesAdapter.notifyDataSetChanged();
                                } else {
                                    toastShort("请输入条码");
                                }
                            }
                        }).create().show();
                break;
            case R.id.barcode_battery_code_btn:
                // The scanner's answer is delivered to onActivityResult with result code 16.
                goToActivityForResult(this, CaptureActivity.class, false, "in");
                break;
            case R.id.sure_sign_battery_btn:
                // More than one entry means at least one real code besides the header row.
                if (barCodes.size() > 1) {
                    if (isNetWorkAvailable()) {
                        DialogUtil.showProgressDialog(this);
                       new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Uses detailBean from message 410 and sends every map entry,
                                // header included; the reply comes back as message 421, 423 or
                                // 431.
                                DeviceInfoManager.checkEdu(checkBatteryUrl, mHandler, detailBean
                                        .getId(), barCodes.entrySet());
                            }
                        }).start();
                    }
                } else {
                    toastShort("请至少扫描一个电池条码");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Recomputes the summary counts from the recheck rows: rows with a null or empty barcode, such
     * as the header row, are skipped, rows marked normal add to the returned count, and faulty
     * rows add to service or new. Service and new add to detailBean2's counts, e.g. servicenums
     * "3" plus two faulty rows set to service shows 5; the returned count is shown alone with the
     * 组 suffix.
     */
    public void updateServiceOrNewBatterNum(List<NoUsedBean> noUsedBeans){
        int serviceVal = 0; //服务电池数量
        int newVal = 0;  //全新电池数量
        int noUsedVal = 0;//能使用的数量
        for(NoUsedBean noUsedBean : noUsedBeans){
            if(noUsedBean.getBarCode() == null || noUsedBean.getBarCode().equals("")){
                continue;
            }
            if(noUsedBean.isCheckNormal()){
                noUsedVal += 1;
            } else{
                if(noUsedBean.isServiceBattery()){
                    serviceVal += 1;
                } else{
                    newVal += 1;
                }
            }
        }
        // parseInt throws if the server count is not a plain integer string.
        serviceBatteryTv.setText((Integer.parseInt(detailBean2.getServicenums()) + serviceVal)+ "");
        newBatteryTv.setText((Integer.parseInt(detailBean2.getNewnums()) + newVal) + "");
        orginalReturnTv.setText(noUsedVal + "组");
    }

    // 处理网络请求结果和列表点击
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 410:
                    DialogUtil.dismissProgressDialog();
                    // Fills the waybill header and ends the progress dialog opened in onCreate.
                    detailBean = (TransportDetailBean) msg.obj; //获取运输单详情
                    sendUserName.setText(detailBean.getUserName() + "(" + phone + ")");
                    sendCity.setText(detailBean.getFhCity());
                    transportName.setText(detailBean.getTransportName());
                    transportNum.setText(detailBean.getTransportNum());
                    sendTime.setText(detailBean.getSendTime());
                    batteryNum.setText(detailBean.getBatteryNum() + "组");
                    break;
                case 421:
                    if(barCodes.size() == 0){
                        toastShort("请至少扫入一组电池");
                        return;
                    }
                    DialogUtil.dismissProgressDialog();
                    // Check result of the confirm request; it and the map go to the next screen,
                    // and the map goes through the application object.
                    detailBean2 = (TransportDetailBean) msg.obj;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("detailBean", detailBean2);
                    bundle.putString("orgId", detailBean.getId());
                    application.setBarCodes(barCodes);
                    goToActivityForResult(SignReturnFactoryBatteryActivity.this
                            , SignBatteryResultActivity.class, false, "in", bundle);
                    // Builds the sign-in summary views and the recheck adapter, setting the fields
                    // that updateServiceOrNewBatterNum later rewrites.
                    View view = getLayoutInflater().inflate(R.layout.dialog_sign_battery_info, null);
                    // 封装了各个签收条目(里面有TextView,ListView)
                    TextView sendBatteryTv = (TextView) view.findViewById(R.id.send_battery_num);
                    TextView receivedBatteryTv = (TextView) view.findViewById(R.id.received_battery_num);
                    newBatteryTv = (TextView) view.findViewById(R.id.new_battery_num);
                    serviceBatteryTv = (TextView) view.findViewById(R.id.service_battery_num);
                    TextView hintBatteryTv = (TextView) view.findViewById(R.id.battery_info_hint);
                    orginalReturnTv = (TextView) view.findViewById(R.id.orginal_return_battery_num);
                    ListView noUsedBatteryListView = (ListView) view.findViewById(R.id.no_used_battery_listview);
                    adapter = new NoUsedBatteryAdapter(SignReturnFactoryBatteryActivity.this);
                    List<NoUsedBean> noUsedBeans = new ArrayList<NoUsedBean>();
                    // An empty bean at index 0 is the header row, which NoUsedBatteryAdapter draws
                    // as column titles and updateServiceOrNewBatterNum skips because its barcode
                    // is empty.
                    noUsedBeans.add(new NoUsedBean());
                    List<String> noUsedList = new ArrayList<String>();
                    String notExistStr = detailBean2.getNotexistsmsg();
                    // A comma-separated list such as "A,B" gives two rows; a single value is added
                    // as is, and the empty check below drops an empty one.
                    if(notExistStr.contains(",")){ //说明有多个不能用的电池
                        String[] notExistStrs =  detailBean2.getNotexistsmsg().split(",");
                        noUsedList = Arrays.asList(notExistStrs);
                    } else{
                        noUsedList.add(notExistStr);
                    }
                    for(String noUsedDataStr : noUsedList){
                        if(noUsedDataStr != null && !noUsedDataStr.equals("")){
                            NoUsedBean noUsedBean = new NoUsedBean();
                            noUsedBean.setBarCode(noUsedDataStr);
                            noUsedBeans.add(noUsedBean);
                        }
                    }
                    adapter.setNoUsedList(noUsedBeans);
                    noUsedBatteryListView.setAdapter(adapter);
                    TextView noBatteryNum = (TextView) view.findViewById(R.id.no_battery_num_tv);
                    noBatteryNum.setText(detailBean2.getNotexists());

                    TextView batteryNum = (TextView) view.findViewById(R.id.battery_num_tv);
                    // Shows sent minus received, e.g. 12 sent and 10 received shows 2.
                    batteryNum.setText((Integer.parseInt(detailBean2.getAllNum()) - Integer.parseInt(detailBean2.getSjnums())) + "");

                    sendBatteryTv.setText(detailBean2.getAllNum());
                    receivedBatteryTv.setText(detailBean2.getSjnums());
                    newBatteryTv.setText(detailBean2.getNewnums());
                    serviceBatteryTv.setText(detailBean2.getServicenums());
                    hintBatteryTv.setText("提示：" + detailBean2.getMsgHint());
                    // Returned count is received less new and service, e.g. 10 - 2 - 3 shows 5组.
                    orginalReturnTv.setText((Integer.parseInt(detailBean2.getSjnums())
                            - Integer.parseInt(detailBean2.getNewnums())
                            - Integer.parseInt(detailBean2.getServicenums())) + "组");
                        break;
                // 422 shows the server message, returns 500 to the caller and closes this screen.
                case 422:
                    DialogUtil.dismissProgressDialog();
                    toast((String) msg.obj, Toast.LENGTH_SHORT);
                    setResult(500);
                    finish();
                    setGo("out");
                    break;
                // 423 and 431 only show the server message and keep the screen open so the user
                // can retry.
                case 423:
                    DialogUtil.dismissProgressDialog();
                    toast((String) msg.obj, Toast.LENGTH_SHORT);
                    break;
                case 431:
                    DialogUtil.dismissProgressDialog();
                    toast((String) msg.obj, Toast.LENGTH_SHORT);
                    break;
                case 1121:
                    // Adds the code once to noUsedData; the redraw then draws matching rows in
                    // red.
                    String idCode = (String) msg.obj;
                    boolean exist = false;
                    for(String noUserd: noUsedData){
                        if(noUserd.equals(idCode)){
                            exist = true;
                        }
                    }
                    if (!exist) {
                        noUsedData.add(idCode);
                    }
                    barCodesAdapter.notifyDataSetChanged();
                    break;
                case 100:
                    // Sent by a row's delete button with that row's barcode text; removes it from
                    // the map and drops the first match from noUsedData.
                    String barcode = (String) msg.obj;
                    Set<Map.Entry<String, String>> set;
                    Iterator<Map.Entry<String, String>> iter;
                    set = barCodes.entrySet();
                    iter = set.iterator();
                    System.out.println("barcode is " + barcode);
                    barCodes.remove(barcode);
                    barCodesAdapter.notifyDataSetChanged();
                    for (String idCodeStr : noUsedData) {
                        if (idCodeStr.equals(barcode)) {
                            noUsedData.remove(idCodeStr);
                            // Leaving the for-each right after the remove keeps the list iterator
                            // from throwing ConcurrentModificationException.
                            break;
                        }
                    }
                    barCodesAdapter.notifyDataSetChanged();
                    break;
                case 1000:
                    // Row position from NoUsedBatteryAdapter; picking an option sets that row's
                    // replacement type to new (0) or service (1), then redraws and recounts.
                    final int position = msg.arg1;
                    AlertDialog.Builder builder;
                    // The holo light theme constructor needs API 11, so older devices use the
                    // default builder.
                    if(Build.VERSION.SDK_INT>=11){
                        builder=new AlertDialog.Builder(SignReturnFactoryBatteryActivity.this,AlertDialog.THEME_HOLO_LIGHT);
                    }else{
                        builder = new AlertDialog.Builder(SignReturnFactoryBatteryActivity.this);
                    }
                    AlertDialog alertDialog = builder.setItems(new String[]{"更换全新电池", "更换服务电池"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        adapter.getNoUsedList().get(position).setServiceBattery(false);
                                    } else {
                                        adapter.getNoUsedList().get(position).setServiceBattery(true);
                                    }
                                    adapter.notifyDataSetChanged();
                                    updateServiceOrNewBatterNum(adapter.getNoUsedList());
                                }
                            }).create();
                    alertDialog.show();
                    break;
                case 1001:
                    // Sets whether the row's battery tested normal (0) or faulty (1); the row
                    // layout and counts follow from that flag.
                    final int position2 = msg.arg1;
                    AlertDialog.Builder builder3;
                    if(Build.VERSION.SDK_INT>=11){
                        builder3=new AlertDialog.Builder(SignReturnFactoryBatteryActivity.this,AlertDialog.THEME_HOLO_LIGHT);
                    }else{
                        builder3 = new AlertDialog.Builder(SignReturnFactoryBatteryActivity.this);
                    }
                    AlertDialog alertDialog3 = builder3.setItems(new String[]{"检测正常", "存在故障"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        adapter.getNoUsedList().get(position2).setCheckNormal(true);
                                    } else {
                                        adapter.getNoUsedList().get(position2).setCheckNormal(false);
                                    }
                                    adapter.notifyDataSetChanged();
                                    updateServiceOrNewBatterNum(adapter.getNoUsedList());
                                }
                            }).create();
                    alertDialog3.show();
                    break;
            }
        }
    };

    // 设置ListView Adatper内部类
    public class BarCodesAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;

        public BarCodesAdapter(Context context) {
            mContext = context;
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Counts the header entry, so the list shows one more row than there are scanned
            // codes.
            return barCodes.size();
        }

        @Override
        public String getItem(int position) {
            return position + "";
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            final ViewHolder holder;
            if (rowView == null) {
                holder = new ViewHolder();
                rowView = mInflater.inflate(R.layout.barcode_list_item, null);
                holder.batterNumTv = (TextView) rowView.findViewById(R.id.battery_num_tv);
                holder.batteryBarcodeTv = (TextView) rowView.findViewById(R.id.battery_barcode_tv);
                holder.deleteBatteryTv = (TextView) rowView.findViewById(R.id.delete_battery_num_tv);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            // Set again on each bind because rows are recycled; the barcode is read from the row
            // text at tap time, so it matches what the row shows.
            holder.deleteBatteryTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 100;
                    msg.obj = holder.batteryBarcodeTv.getText().toString();
                    mHandler.sendMessage(msg);
                }
            });
            // Position 0 is the header row with titles and no delete button.
            if (position != 0) {
                holder.batterNumTv.setText(position + "");
                holder.deleteBatteryTv.setVisibility(View.VISIBLE);
                String barcode = "";
                Set<Map.Entry<String, String>> set;
                Iterator<Map.Entry<String, String>> iter;
                set = barCodes.entrySet();
                iter = set.iterator();
                int i = 0; // 条码序号
                // Walks keys in insertion order to the position-th one; the header key is index 0,
                // so position 1 shows the first code added.
                for (String key : barCodes.keySet()) {
                    if (position == i) {
                        barcode = key;
                        System.out.println("barcode is " + barcode);
                        holder.batteryBarcodeTv.setText(key);
                        break;
                    }
                    i++;
                }
                boolean has = false;
                for (String idCode : noUsedData) {
                    if (idCode.equals(barcode)) {
                        has = true;
                    }
                }
                // Red marks a code reported by message 1121; other rows are reset to black because
                // recycled views keep their old colour.
                if (has) {
                    holder.batteryBarcodeTv.setTextColor(Color.RED);
                } else {
                    holder.batteryBarcodeTv.setTextColor(Color.BLACK);
                }
            } else {
                holder.batterNumTv.setText("序号");
                holder.deleteBatteryTv.setVisibility(View.GONE);
                holder.batteryBarcodeTv.setText("电池条码");
            }
            return rowView;
        }

        class ViewHolder {
            TextView batterNumTv;
            TextView batteryBarcodeTv;
            TextView deleteBatteryTv;
        }
    }

    public class NoUsedBatteryAdapter extends BaseAdapter {

        /**
         * The same list object is returned by getNoUsedList, so handler edits to its beans show on
         * the next redraw.
         */
        private List<NoUsedBean> noUsedList = new ArrayList<NoUsedBean>();
        private Context mContext;
        private LayoutInflater mInflater;

        public NoUsedBatteryAdapter(Context context) {
            mContext = context;
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        public List<NoUsedBean> getNoUsedList() {
            return noUsedList;
        }

        /**
         * Replaces the list without copying; index 0 is expected to be the header bean.
         */
        public void setNoUsedList(List<NoUsedBean> noUsedList) {
            this.noUsedList = noUsedList;
        }

        @Override
        public int getCount() {
            return noUsedList.size();
        }

        @Override
        public String getItem(int position) {
            return position + "";
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ViewHolder holder;
            final NoUsedBean noUsedBean = noUsedList.get(position);
            if (rowView == null) {
                holder = new ViewHolder();
                rowView = mInflater.inflate(R.layout.barcode_list_item_2, null);
                holder.batteryBarcodeTv = (TextView) rowView.findViewById(R.id.battery_barcode_tv);
                holder.batterNumTv = (TextView) rowView.findViewById(R.id.check_battery_num_tv);
                holder.deleteBatteryTv = (TextView) rowView.findViewById(R.id.change_battery_tv);
                holder.checkBatteryResultLayout = (LinearLayout) rowView.findViewById(R.id.check_battery_result_layout);
                holder.checkBatteryResultTv = (TextView) rowView.findViewById(R.id.check_battery_result_tv);
                holder.changeBatteryLayout = (LinearLayout) rowView.findViewById(R.id.change_battery_layout);
                holder.serviceBatteryTv = (TextView) rowView.findViewById(R.id.service_battery_tv);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            // Row taps go through mHandler with the row position, which is the index into
            // noUsedList that the 1000 and 1001 dialogs change.
            holder.changeBatteryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 1000;
                    msg.arg1 = position;
                    mHandler.sendMessage(msg);
                }
            });

            holder.checkBatteryResultLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 1001;
                    msg.arg1 = position;
                    mHandler.sendMessage(msg);
                }
            });


            // Header row: bold column titles with both tap layouts hidden.
            if (position == 0) {
                holder.batteryBarcodeTv.setText("电池条码");
                holder.batterNumTv.setText("复检结果");
                holder.deleteBatteryTv.setText("更换电池");

                holder.batteryBarcodeTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                holder.batterNumTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                holder.deleteBatteryTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                holder.batterNumTv.setVisibility(View.VISIBLE);
                holder.checkBatteryResultLayout.setVisibility(View.GONE);
                holder.changeBatteryLayout.setVisibility(View.GONE);
                holder.deleteBatteryTv.setVisibility(View.VISIBLE);
            } else {
                holder.batteryBarcodeTv.setText(noUsedBean.getBarCode());
                holder.checkBatteryResultLayout.setVisibility(View.VISIBLE);
                holder.batterNumTv.setVisibility(View.GONE);

                // Typeface is reset to normal because a recycled view may have been a bold header
                // row.
                holder.batteryBarcodeTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder.batterNumTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder.deleteBatteryTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                // A normal row hides the replacement choice; a faulty row shows it, labelled with
                // the current choice of service or new battery.
                if (noUsedBean.isCheckNormal()) { // 检测正常
                    holder.checkBatteryResultTv.setText("检测正常");
                    holder.changeBatteryLayout.setVisibility(View.GONE);
                    holder.deleteBatteryTv.setVisibility(View.VISIBLE);
                } else { // 存在故障
                    holder.changeBatteryLayout.setVisibility(View.VISIBLE);
                    holder.deleteBatteryTv.setVisibility(View.GONE);
                    holder.checkBatteryResultTv.setText("存在故障");
                    if (noUsedBean.isServiceBattery()) { // 更换服务电池
                        holder.serviceBatteryTv.setText("更换服务电池");
                    } else { // 更换全新电池
                        holder.serviceBatteryTv.setText("更换全新电池");
                    }
                }

            }
            return rowView;
        }

        class ViewHolder {
            TextView batterNumTv;
            TextView batteryBarcodeTv;
            TextView deleteBatteryTv;
            TextView checkBatteryResultTv;  // 复检结果
            TextView serviceBatteryTv; // 更换全新电池/服务电池
            LinearLayout checkBatteryResultLayout; // 复检结果Layout
            LinearLayout changeBatteryLayout;
        }
    }

}
