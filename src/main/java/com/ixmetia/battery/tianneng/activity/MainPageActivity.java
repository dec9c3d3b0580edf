/*
 * Builds the app's main menu: a grid of feature tiles, some shown only when the application holds
 * a matching function code, under a looping banner carousel with indicator dots. A Timer sends a
 * message to the handler every 3 seconds, and the handler moves the pager forward. onPageSelected
 * turns the two padding pages back into real pages so the carousel wraps around. onCreate
 * registers two broadcast receivers and onDestroy unregisters them: one toasts push message text,
 * and the other makes the handler open the repair record screen. A tile click goes to an activity
 * chosen by the tile's position code, and the back key also launches HomeActivity.
 */
package com.ixmetia.battery.tianneng.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ixmetia.battery.tianneng.R;
import com.ixmetia.battery.tianneng.adapter.MainAdapter;
import com.ixmetia.battery.tianneng.adapter.ViewPagerAdapter;
import com.ixmetia.battery.tianneng.aplication.StarApplication;
import com.ixmetia.battery.tianneng.bean.Advertisement;
import com.ixmetia.battery.tianneng.bean.DeviceBean;
import com.ixmetia.battery.tianneng.bean.MainItem;
import com.ixmetia.battery.tianneng.bean.StarUserInfo;
import com.ixmetia.battery.tianneng.util.ConstantUtil;
import com.ixmetia.battery.tianneng.util.DialogUtil;
import com.ixmetia.battery.tianneng.util.ExampleUtil;
import com.ixmetia.battery.tianneng.util.XmppConnectionManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

public class MainPageActivity extends BaseActivity implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener {

    private ViewPager viewPager;
    /**
     * Holds one indicator per real banner page, indexed 0 to topImgLength-1; the disabled dot
     * marks the current page.
     */
    private ImageView[] dots;
    private int currentIndex;
    private Bitmap dotBitmap;
    /**
     * Counts the real banner pages; when banners exist, the pager holds topImgLength + 2 pages,
     * with one padding page at each end.
     */
    private int topImgLength;
    /**
     * The real page that onPageSelected resolved to; the delayed runnable reads it after 300 ms,
     * so it must stay a field rather than a local.
     */
    private int pageIndex;
    /**
     * Set by the timer-driven handler message; when true, the jump off a padding page is delayed
     * by 300 ms instead of made at once.
     */
    private boolean autoScroll = false;
    private StarApplication application;
    private StarUserInfo userInfo;
    private String userCode;
    private String queryUserUrl;
    private GridView gridView;
    private MainAdapter adapter;
    private List<MainItem> mainItems = new ArrayList<>();
    private static final int MSG_CHANGE_CURRENT_ITEM = 2;
    private ArrayList<Advertisement> adverInfos;
    private ArrayList<DeviceBean> deviceBeans = new ArrayList<>();
    private String url_advertisement;

    /**
     * MessageReceiver only handles intents carrying this action, and registerMessageReceiver
     * registers for it.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * Static, so it is true from onResume until onPause no matter which instance set it.
     */
    public static boolean isForeground = false;
    MessageReceiver mMessageReceiver;
    private MyBroadReceiver maintainReceiver;
    /**
     * Created in setViewPager; onDestroy cancels it so no further ticks are posted to the handler.
     */
    private Timer timer;

    /**
     * onDestroy unregisters the receiver stored in mMessageReceiver. Calling this twice would
     * replace the first receiver without unregistering it.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The priority only affects delivery order for ordered broadcasts sent with this action.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Builds a toast text of the form "message : <text>", plus an extras line; a missing message
     * extra prints as "message : null" through string concatenation.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
                toastShort(showMsg.toString());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both receivers are registered in onCreate, so both are unregistered here, and the
        // carousel timer is stopped along with them.
        super.onDestroy();
        unregisterReceiver(mMessageReceiver);
        unregisterReceiver(maintainReceiver);
        timer.cancel();
    }

    private void init() {
        // The push SDK is initialised with the application context, so it does not keep a
        // reference to this activity.
        JPushInterface.init(this.getApplicationContext());

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Closes any progress dialog still showing from the previous screen before this one builds
        // its views.
        if (DialogUtil.isShowing){
            DialogUtil.dismissProgressDialog();
        }
        init();

        // The same action string is checked again in MyBroadReceiver.onReceive before it posts
        // message 30.
        IntentFilter intentFilter = new IntentFilter("com.phylion.battery.star.maintanpage");
        maintainReceiver = new MyBroadReceiver();
        registerReceiver(maintainReceiver, intentFilter);

        queryUserUrl = BASE_URL + "queryperson.do";
        application = (StarApplication) getApplication();
        userInfo = application.getUserInfo();

        // The "tianneng" preferences file is also read in XMPPlogin and written by handler message
        // 15.
        SharedPreferences sharedPreferences = getSharedPreferences("tianneng", MODE_PRIVATE);

        userCode = sharedPreferences.getString("usercode", "");

        // Function codes "2000", "3000", "5000" and "7000" each add a tile when present and
        // non-empty.
        String termService = application.getFunctionCode().get("2000");
		String maintainCode = application.getFunctionCode().get("3000");

        String controlCode = application.getFunctionCode().get("5000");

        String batterycode = application.getFunctionCode().get("7000");


        // The number passed to each MainItem is a position code, not a grid index; onItemClick
        // picks the destination from it. For example, if only "2000" is set, the grid shows codes
        // 0, 1, 4, 9, 3, 10 in that order.
        if (termService != null && !termService.equals("")) {
            mainItems.add(new MainItem(R.drawable.service_manager, "售后检测", "快速售后检测", 0));
        }
        mainItems.add(new MainItem(R.drawable.service_record_manager, "检测记录", "对检测了如指掌", 1));
        
        if (maintainCode != null && !maintainCode.equals("")) {
		    mainItems.add(new MainItem(R.drawable.transport_logo, "物流管理", "实时查看物流", 2));    
        }

        mainItems.add(new MainItem(R.drawable.query_bater_icon, "保修期查询", "一查就知道", 4));

        mainItems.add(new MainItem(R.drawable.service_space, "周边服务站", "周到服务", 9));
        if (controlCode != null && !controlCode.equals("")) {
            mainItems.add(new MainItem(R.drawable.count_logo, "统计信息", "简单明了", 5));    
    
		}
		
        mainItems.add(new MainItem(R.drawable.help_icon, "新手指南", "一看就会", 3));

        // Without braces, only the recycling tile depends on batterycode; the product tile on the
        // next line is added in every case.
        if(ConstantUtil.isNotEmpty(batterycode))
            mainItems.add(new MainItem(R.drawable.hsdianchi, "电池回收", "安全放心", 7));
            mainItems.add(new MainItem(R.drawable.product_info, "产品介绍", "轻松了解", 10));


        gridView = (GridView) findViewById(R.id.main_gridview);
        gridView.setOnItemClickListener(this);
        // The adapter keeps mainItems, and onItemClick reads the clicked item back through
        // adapter.getMainItems().
        adapter = new MainAdapter(this);
        adapter.setMainItems(mainItems);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // 计算viewpager在屏幕中的比例，进而设置高度，来适合屏幕。
        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);

        // 获得屏幕的宽度。
        int screenWidth = dm.widthPixels;

        // 按800*387的宽高比计算高度。
        int screenHeight = (int) ((screenWidth * 387) / 800f);
        // The cast needs the pager's parent in activity_main to be a FrameLayout; any other parent
        // makes it throw ClassCastException.
        FrameLayout.LayoutParams viewPagerParams = (FrameLayout.LayoutParams) viewPager
                .getLayoutParams();
        viewPagerParams.height = screenHeight;
        viewPager.setLayoutParams(viewPagerParams);
        setViewPager();
        registerMessageReceiver();
    }

    private void setViewPager() {
        List<View> views = new ArrayList<View>();
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The list holds two entries at this point, so the first branch runs, topImgLength becomes
        // 2 and the pager gets four pages.
        adverInfos = new ArrayList<>();
        adverInfos.add(new Advertisement());
        adverInfos.add(new Advertisement());

        if (adverInfos != null && adverInfos.size() != 0) {
            topImgLength = adverInfos.size();
            // Drawables are picked by index: real pages 1 and 2 show banner1 and banner, page 0
            // repeats page 2, and page 3 repeats page 1. That mirroring only matches up when there
            // are exactly two real pages.
            for (int i = 0; i < topImgLength + 2; i++) {   //前后各多加一页，用于循环滚动
                ImageView iv = new ImageView(this);
                iv.setLayoutParams(mParams);
                Drawable drawable = null;
                if (i == 0) {
                    drawable = getResources().getDrawable(R.drawable.banner);
                    iv.setImageDrawable(drawable);
                } else if (i == 1) {
                    drawable = getResources().getDrawable(R.drawable.banner1);
                    iv.setImageDrawable(drawable);
                } else if (i == 2) {
                    drawable = getResources().getDrawable(R.drawable.banner);
                    iv.setImageDrawable(drawable);
                } else {
                    drawable = getResources().getDrawable(R.drawable.banner1);
                    iv.setImageDrawable(drawable);
                }
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                views.add(iv);
            }
        } else {
            // The single-page case sets topImgLength to 1, so initDots creates exactly one dot.
            ImageView iv = new ImageView(this);
            iv.setImageResource(R.drawable.banner1);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            views.add(iv);
            topImgLength = 1;
        }
        ViewPagerAdapter adapter = new ViewPagerAdapter(this, adverInfos, views);
        viewPager.setAdapter(adapter);
        // Page 1 is the first real page, because page 0 is the padding copy of the last one.
        viewPager.setCurrentItem(1);
        viewPager.setOnPageChangeListener(this);
        // Dots are built after topImgLength is set, because the dot count comes from it.
        initDots();

        timer = new Timer();
        // The TimerTask runs on the timer's own thread, so it only posts a message and the handler
        // moves the pager on the main thread; the first tick comes after 3 s, then every 3 s.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                handler.sendEmptyMessage(MSG_CHANGE_CURRENT_ITEM);
            }
        }, 3 * 1000, 3 * 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        MobclickAgent.onPause(this);
    }

    private void initDots() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
        dots = new ImageView[topImgLength];
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(30, 30);

        for (int i = 0; i < topImgLength; i++) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(R.drawable.dot_main);
            iv.setClickable(true);
            iv.setPadding(0, 0, 15, 0);

            iv.setLayoutParams(mParams);
            ll.addView(iv);
            iv.setEnabled(true);
            iv.setOnClickListener(onDotClickListener);
            iv.setTag(i);
            dots[i] = iv;
        }
        // Matches the starting pager item 1 set in setViewPager, with dot 0 disabled as current.
        currentIndex = 1;
        dots[0].setEnabled(false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        initialViewPagerOfPosition(position);
    }

    /**
     * With four pages, selecting page 3 (copy of the first) sets pageIndex 1 and dot 0. Selecting
     * page 0 sets pageIndex 2 and dot 1. Selecting page 1 or 2 lights dot position-1 and needs no
     * jump. adverInfos.size() equals topImgLength whenever banners exist.
     */
    public void initialViewPagerOfPosition(int position) {
        pageIndex = position;
        if (position == 0) {
            pageIndex = adverInfos.size();
            setCurDot(topImgLength - 1);
        } else if (position == adverInfos.size() + 1) {
            pageIndex = 1;
            setCurDot(0);
        } else {
            setCurDot(position - 1);
        }
        // A padding page was selected, so the pager jumps without animation to its real twin. The
        // onPageSelected call for that real page then reaches the else branch and clears
        // autoScroll.
        if (position != pageIndex) {
            if (autoScroll) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(pageIndex, false);
                    }
                }, 300);
            } else {
                viewPager.setCurrentItem(pageIndex, false);
            }
        } else {
            autoScroll = false;
        }
    }


    /**
     * Created as a field, so it is bound to the main thread. Message 2 advances the carousel, 15
     * stores user info, 30 opens the repair records, and 31 reports a failed query.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHANGE_CURRENT_ITEM:
                    autoScroll = true;
                    // The modulo keeps the index within 0 to topImgLength+1; for example, from
                    // page 2 with four pages, (2+1) % 4 = 3 lands on the padding page, which
                    // onPageSelected maps back to page 1 after 300 ms.
                    currentIndex = (viewPager.getCurrentItem() + 1)
                            % (topImgLength + 2);
                    viewPager.setCurrentItem(currentIndex);
                    break;
                case 15: {
					// msg.obj must be a StarUserInfo; it replaces the application's user info, and
					// its user name is saved under "username".
					userInfo = (StarUserInfo) msg.obj;
					application.setUserInfo(userInfo);
					SharedPreferences sharedPreferences = getSharedPreferences("tianneng", MODE_PRIVATE);
					SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences
							.edit();
					sharedPreferencesEditor.putString("username",
							userInfo.getUserName());
					// commit() writes synchronously on the main thread and returns once the value
					// is stored.
					sharedPreferencesEditor.commit();
                    break;
                }
                case 30:

                    // Reached through MyBroadReceiver, which only posts message 30 instead of
                    // navigating from inside onReceive.
                    goToActivity(MainPageActivity.this,MaintainActivity.class,false,"in");
                    break;
                case 31:
                    DialogUtil.dismissProgressDialog();
                    toast("查询失败", Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each dot's tag is its index, set in initDots; a click only changes which dot is highlighted
     * and does not move the pager.
     */
    View.OnClickListener onDotClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            for (int i = 0; i < topImgLength; i++) {
                if (position == i) {
                    setCurDot(i);
                    setCurDot(i);
                    break;
                }
            }
        }
    };


    /**
     * Exactly one dot is disabled when positon is in range; an out-of-range value leaves every dot
     * enabled.
     */
    private void setCurDot(int positon) {
        for (int i = 0; i < topImgLength; i++) {
            if (positon == i) {
                dots[i].setEnabled(false);
            } else {
                dots[i].setEnabled(true);
            }

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatch uses the item's position code, so hidden tiles do not shift destinations: with
        // "2000" unset, grid index 0 is the record tile with code 1 and opens MaintainActivity.
        int clickPosition = adapter.getMainItems().get(position).getPosition();
        String clickPositionName = adapter.getMainItems().get(position).getItemName();
        if (clickPosition == 0 && ConstantUtil.isNotEmpty(clickPositionName)) {
        	goToActivity(this, BatteryTypeActivity.class, false, "in");
        } else if (clickPosition == 1 && ConstantUtil.isNotEmpty(clickPositionName)) {
            goToActivity(this, MaintainActivity.class, false, "in");
        } else if (clickPosition == 2 && ConstantUtil.isNotEmpty(clickPositionName)) {
            goToActivity(this, TransportActivity.class, false, "in");
        } else if (clickPosition == 3 && ConstantUtil.isNotEmpty(clickPositionName)) {
            // Codes 3 and 10 open the same activity and differ only in the boolean extra placed in
            // the bundle.
            Bundle bundle = new Bundle();
            bundle.putBoolean("from_help_page", true);
            goToActivity(this, WebInfoDisplayActivity.class, false, "in", bundle);
        } else if (clickPosition == 4 && ConstantUtil.isNotEmpty(clickPositionName)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isOnlyQuery",true);
            goToActivity(this, TermOfServiceStatusActivity.class, false, "in",bundle);
        } else if (clickPosition == 5 && ConstantUtil.isNotEmpty(clickPositionName)) {
            goToActivity(this, CountActivity.class, false, "in");
        } else if (clickPosition == 6 && ConstantUtil.isNotEmpty(clickPositionName)) {
            goToActivity(this, MallWebActivity.class, false, "in");
        }else if (clickPosition == 7 && ConstantUtil.isNotEmpty(clickPositionName)) {
            goToActivity(this, BatteryRecyclingActivity.class, false, "in");
        }else if (clickPosition == 8 && ConstantUtil.isNotEmpty(clickPositionName)) {
            // The XMPP login runs synchronously on this (main) thread before file transfer setup,
            // the service start and the contacts screen.
            DialogUtil.showProgressNoCanceledDialog(this);
            XMPPlogin();
            XmppConnectionManager.getInstance().initFileTransport();
            startService();
            goToActivity(this, ContacterMainActivity.class, false, "in");
        }else if (clickPosition == 9 && ConstantUtil.isNotEmpty(clickPositionName)) {
            goToActivity(this, ServiceSpaceActivity.class, false, "in");
        }else if (clickPosition == 10 && ConstantUtil.isNotEmpty(clickPositionName)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("from_products_page", true);
            goToActivity(this, WebInfoDisplayActivity.class, false, "in", bundle);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down half of a back press starts HomeActivity with forward2Maintan set to
        // "true"; the event still goes to super, so default back handling runs as well.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            Intent myIntent = new Intent(MainPageActivity.this, HomeActivity.class);
            myIntent.putExtra("forward2Maintan", "true");
            startActivity(myIntent);
        }
        return super.dispatchKeyEvent(event);
    }
    class MyBroadReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.phylion.battery.star.maintanpage")){
                handler.sendEmptyMessage(30);
            }
        }
    }

    /**
     * Synchronized on the activity; it connects, logs in and announces presence only when the
     * shared connection is not already connected. An XMPPException is printed and swallowed, so
     * the caller goes on to open the contacts screen either way.
     */
    private synchronized void XMPPlogin(){
		SharedPreferences sharedPreferences = getSharedPreferences("tianneng", MODE_PRIVATE);
		String username = sharedPreferences.getString("usercode", "");
		String password = sharedPreferences.getString("password", "");

		XMPPConnection connection = XmppConnectionManager.getInstance()
				.getConnection();

		try {
			if (!connection.isConnected()) {
				connection.connect();
				connection.login(username, password);
				connection.sendPacket(new Presence(Presence.Type.available));
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
    }

}
