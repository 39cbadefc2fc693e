/*
 * Runs the weather screen: onCreate makes the window fullscreen, adds a WeatherPagerFragment to
 * the content frame and may open WeatherAddCity when the launching intent names no city. A chosen
 * city comes back through onActivityResult, which saves it in CityListStore and hands it to the
 * fragment. Broadcasts caught by WeatherReceiver ask that same fragment to reload, refresh or
 * share. A switcher starts or stops the barrage and slides a send strip in or out; the strip opens
 * a popup whose text, once sent, goes into the barrage, has its generated id appended in PushPrefs
 * and is uploaded with that id.
 */
package com.taltedex.calendarsimple.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.taltedex.calendarsimple.MainTab;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.weather.barrage.BarrageItem;
import com.taltedex.calendarsimple.weather.barrage.BarrageView;
import com.taltedex.calendarsimple.weather.prefs.PushPrefs;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.entities.ContentUploader;
import com.taltedex.calendarsimple.weather.entities.WeatherCity2;
import com.taltedex.calendarsimple.weather.util.StringUtils;
import com.taltedex.calendarsimple.weather.view.DrawerListener;
import com.taltedex.calendarsimple.weather.view.DrawerLayout;
import com.taltedex.calendarsimple.weather.view.ScrollAlphaListener;
import com.taltedex.calendarsimple.weather.view.WeatherPagerFragment;

import java.util.UUID;

/**
 * Serves as the click listener for the switcher, the send strip and the popup's send and delete
 * buttons, and onClick tells them apart by view id.
 */
public class WeatherActivity extends AppCompatActivity implements DrawerListener,ScrollAlphaListener, View.OnClickListener {

	private DrawerLayout drawerLayout;
	WeatherPagerFragment weatherFragment;
	/**
	 * Registered in onCreate for the actions listed there and unregistered in onDestroy.
	 */
	WeatherReceiver receiver = new WeatherReceiver();
	//从通知栏或小部件进入的天气界面
	boolean fromNotification = false;

	private BarrageView barrageView;

	/**
	 * Created in onCreate; sendMessage rebuilds it if it is null before appending an id.
	 */
	PushPrefs pushPrefs;

	RelativeLayout switcherLayout;
	private TextView switcherView;
	RelativeLayout sendLayout;
	private TextView sendView;
	private PopupWindow sendPopup;
	private EditText messageEdit;
	/**
	 * Mirrors whether the popup's text field is non-empty, and the text watcher in showSendPopup
	 * updates it on every edit.
	 */
	boolean sendEnabled;

	/**
	 * Screen density from onCreate; it scales the barrage item's last constructor argument, so a
	 * density of 3.0 passes 1.2.
	 */
	float density;

	/**
	 * 点击切换城市
	 */
	private void setupTitleLeft() {
		ImageView titleLeftBt = (ImageView) findViewById(R.id.title_left_bt);  
		titleLeftBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent cityIntent = new Intent(WeatherActivity.this, CityManagerActivity.class);
				// Request code 5 comes back to onActivityResult, which selects the returned page
				// position only when the result is RESULT_OK.
				startActivityForResult(cityIntent, 5);
				overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
				StatService.onEvent(WeatherActivity.this, "WeatherActivity", "点击进城市管理", 1);
			}
		});
	}

	/**
	 * Sends the popup text; empty text only shows a toast and leaves the popup open, so the user
	 * can keep typing.
	 */
	private void sendMessage() {
		String message = messageEdit.getText().toString();
		if (TextUtils.isEmpty(message)) {
			Toast.makeText(this, R.string.empty_prompt,
					   	Toast.LENGTH_SHORT).show();
		} else {
			if (sendPopup != null) {
				sendPopup.dismiss();
			}
			// A random UUID with its four hyphens removed leaves a 32-character hex id, which tags
			// both the stored id list and the upload.
			String uuid = UUID.randomUUID().toString().replaceAll("-","");
			SpannableString spannableString = new SpannableString(message + "  ");
			// The item is built with the barrage view's current width, so the view must already be
			// laid out for the value to be non-zero.
			BarrageItem item = new BarrageItem(this, spannableString,
					   			barrageView.getWidth(), 0,
					   			R.color.my_item_color, 0, (float) (density * 0.4));
			barrageView.addItem(item);
			if (pushPrefs == null) {
				pushPrefs = new PushPrefs(this);
			}
			// Ids are joined with commas onto the stored string; since onCreate resets it to
			// empty, two sends store ",id1,id2".
			pushPrefs.setUuid(pushPrefs.getUuid() + "," + uuid);
			ContentUploader.uploadContent(this, message, uuid);
			StatService.onEvent(this, "WeatherActivity", "发送弹幕", 1);
		}
	}

	/**
	 * Each call inflates a new layout and overwrites messageEdit, sendView and sendPopup, so later
	 * clicks act on the newest popup.
	 */
	public void showSendPopup() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isActive()) {
			// If the input method is active, toggleSoftInput is called with HIDE_NOT_ALWAYS before
			// the popup is built.
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}

		View sendView = LayoutInflater.from(this).inflate(R.layout.mess_send_layout, null);
		messageEdit = (EditText) sendView.findViewById(R.id.text);
		this.sendView = (TextView) sendView.findViewById(R.id.send);
		final ImageView deleteButton = (ImageView) sendView.findViewById(R.id.deleted);
		this.sendView.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		// The popup must be focusable so its EditText can receive keyboard input; outside touches
		// plus a background drawable let a tap outside dismiss it.
		sendPopup = new PopupWindow(sendView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		sendPopup.setFocusable(true);
		sendPopup.setOutsideTouchable(true);
		sendPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		sendPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The popup is shown 10 ms later through a Handler, anchored at bottom center of the decor
		// view with no offset.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				View pView = getWindow().getDecorView();
				sendPopup.showAtLocation(pView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}, 10);
		// Touching the popup's root view hides the keyboard; returning false leaves the event for
		// other handlers.
		sendView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager inputMethodManager = (InputMethodManager) v.getContext()
						   .getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				return false;
			}
		});

		messageEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button's background and the delete button's visibility follow whether
				// the field is empty after each edit.
				if (StringUtils.isEmpty(messageEdit.getText().toString())) {
					sendEnabled = false;
					WeatherActivity.this.sendView.setBackgroundResource(R.drawable.send_mes_bt);
					deleteButton.setVisibility(View.GONE);
				} else {
					sendEnabled = true;
					WeatherActivity.this.sendView.setBackgroundResource(R.drawable.send_mes_bt_sel);
					deleteButton.setVisibility(View.VISIBLE);
				}
			}
		});

		messageEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's Done action hides the keyboard and sends, returning true to
				// consume the action; other actions fall through.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager inputMethodManager = (InputMethodManager) v.getContext()
							   .getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					sendMessage();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Requests 1 and 3 deliver a chosen city only with result code 2, not RESULT_OK; request 5
	 * delivers a page position only with RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 返回码
		if (requestCode == 1 || requestCode == 3) {
			if (resultCode == 2) {
				// 城市名
				String cityName = data.getStringExtra("city");
				// 城市id
				String cityId = data.getStringExtra("cityid");
				// 是否定位
				boolean isLocation = data.getBooleanExtra("isLocation", false);
				//是否已存在定位
				boolean hasLocation = data.getBooleanExtra("hasLocation", false);
				// 保存城市名和id
				CityListStore cityListStore = new CityListStore(this);

				WeatherCity2 weatherCity = new WeatherCity2();
				weatherCity.setCityName(cityName);
				weatherCity.setCityId(cityId);
				// The update time is the moment the result arrives, in epoch milliseconds.
				weatherCity.setUpdateTime(System.currentTimeMillis());

				if (isLocation) {
					weatherCity.setLocation(true);
				} else {
					weatherCity.setLocation(false);
				}

				// The city is saved to the store before the fragment is told, so a fragment that
				// reloads from the store sees it.
				cityListStore.addCity(weatherCity);

				// An existing fragment gets the new city along with hasLocation; otherwise a
				// fragment built from the city is added.
				if (weatherFragment != null) {
					weatherFragment.addCity(weatherCity, hasLocation);
				} else {
					weatherFragment = new WeatherPagerFragment(weatherCity);
					showFragment(weatherFragment);
				}
			}
		} else if (requestCode == 5 && resultCode == RESULT_OK) {
			//切换到选中的城市
			int position = data.getIntExtra("position", 0);
			// A missing position extra falls back to page 0.
			if (weatherFragment != null) {
				weatherFragment.selectPage(position);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.switcher_layout:
				// The barrage's stopped state decides the direction of the toggle, and the new
				// state is saved through setMsgOpen.
				if (barrageView.isStopped()) {
					pushPrefs.setMsgOpen(true);
					switcherView.setBackgroundResource(R.drawable.barrage_open);
					barrageView.start();
					//显示发送弹幕布局
					if (sendLayout.getVisibility() == View.GONE) {
						// The slide-in plays only when the strip is hidden, so opening twice does
						// not replay it.
						Animation animation = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
						sendLayout.startAnimation(animation);
					}
					sendLayout.setVisibility(View.VISIBLE);

					StatService.onEvent(this, "WeatherActivity", "弹幕开启", 1);
				} else {
					pushPrefs.setMsgOpen(false);
					switcherView.setBackgroundResource(R.drawable.barrage_close);
					barrageView.stop();

					// The slide-out plays only when the strip is showing; either way the strip is
					// hidden 500 ms later.
					if (sendLayout.getVisibility() == View.VISIBLE) {
						Animation animation = AnimationUtils.loadAnimation(this, R.anim.out_from_right);
						sendLayout.startAnimation(animation);
					}
					//消失发送弹幕布局,应该放在动画结束后进行,这里delay一下吧
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							sendLayout.setVisibility(View.GONE);
						}
					}, 500);

					StatService.onEvent(this, "WeatherActivity", "弹幕关闭", 1);
				}
				break;
			case R.id.send_layout:
				//出现发送布局
				showSendPopup();
				break;
			case R.id.send:
				//发送吧
				sendMessage();
				break;
			case R.id.deleted:
				//清空数据啊
				messageEdit.setText("");
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The window itself does not resize for the keyboard; the send popup sets its own
		// ADJUST_RESIZE mode.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

		setContentView(R.layout.main_layout);
		density = getResources().getDisplayMetrics().density;

		pushPrefs = new PushPrefs(this);
		// The stored id list restarts empty each time the activity is created.
		pushPrefs.setUuid("");
		pushPrefs.isMsgOpen();

		drawerLayout = (DrawerLayout) findViewById(R.id.activity_na);
		drawerLayout.setScrimColor(Color.TRANSPARENT);
		setupTitleLeft();

		// 没有传入城市时
		if (!getIntent().hasExtra("city") || StringUtils.isEmpty(getIntent().getStringExtra("city"))) {
			// With no city, a failed location or an empty cityid extra opens WeatherAddCity under
			// request 3; if neither holds, nothing is opened and the fragment below starts without
			// a city.
			if (getIntent().hasExtra("location_fail")
					   	&& getIntent().getBooleanExtra("location_fail", false)) {
				// 定位失败 需要重新选择城市
				Intent intent = new Intent(WeatherActivity.this, WeatherAddCity.class);
				startActivityForResult(intent, 3);
			} else if (getIntent().hasExtra("cityid") && StringUtils.isEmpty(getIntent().getStringExtra("cityid"))) {
				// 没有城市
				Intent intent = new Intent(WeatherActivity.this, WeatherAddCity.class);
				startActivityForResult(intent, 3);
			}
		}
		// 是否是通知栏过来看的天气
		if (getIntent().hasExtra("isFromNotify") || getIntent().hasExtra("isFromWidget")) {
			// Either extra is enough; the back key later reads this flag to decide whether to open
			// MainTab.
			fromNotification = true;
		}

		// The fragment is added even when a city still has to be chosen; a city picked later
		// reaches it through addCity.
		weatherFragment = new WeatherPagerFragment();
		showFragment(weatherFragment);

		WindowManager wm = this.getWindowManager();
		wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();

		// 接收广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.taltedex.calendarsimple.weather.action.delete.sequence");
		intentFilter.addAction("com.taltedex.calendarsimple.weather.action.location.success");
		intentFilter.addAction("com.taltedex.calendarsimple.weather.action.weather.update");
		intentFilter.addAction("com.taltedex.calendarsimple.weather.action.all.weather.update");
		// HOME键，RECENT键的监听
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// 滑动监听
		intentFilter.addAction("com.taltedex.calendarsimple.scrolled.alpha");
		//添加监听
		intentFilter.addAction("com.taltedex.calendarsimple.has.danmu");
		//添加监听可以分享图片了
		intentFilter.addAction("com.taltedex.calendarsimple.get.share.img");
		// WeatherReceiver dispatches on the action string of each broadcast matching this filter.
		registerReceiver(receiver, intentFilter);

		barrageView = (BarrageView) findViewById(R.id.danmakuView);
		//弹幕开关按钮
		switcherLayout = (RelativeLayout) findViewById(R.id.switcher_layout);
		sendLayout = (RelativeLayout) findViewById(R.id.send_layout);
		switcherView = (TextView) findViewById(R.id.switcher);
		// Listeners are attached only after the views are found, and the strip starts hidden so
		// the first open plays the slide-in.
		switcherLayout.setOnClickListener(this);
		sendLayout.setOnClickListener(this);
		//初始化默认
		sendLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering after super.onDestroy matches the registration in onCreate, keeping the
		// pair balanced.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * Declared as an inner class so it reaches weatherFragment; each branch checks it for null
	 * before calling it.
	 */
	class WeatherReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Deleting a city and a weather update both reload the fragment for the cityid carried
			// by the broadcast.
			if (action.equals("com.taltedex.calendarsimple.weather.action.delete.sequence")
					   || action.equals("com.taltedex.calendarsimple.weather.action.weather.update")) {
				String cityId = intent.getStringExtra("cityid");
				if (weatherFragment != null) {
					weatherFragment.reloadWithCity(WeatherActivity.this, cityId);
				}
			} else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				// The system sets reason to homekey or recentapps for those keys; either one
				// refreshes the current page, and other or missing reasons are ignored.
				String reason = intent.getStringExtra("reason");
				if (reason != null) {
					boolean isRecent = reason.equals("recentapps");
					boolean isHome = reason.equals("homekey");
					if (isHome | isRecent) {
						if (weatherFragment != null) {
							weatherFragment.refreshCurrentPage();
						}
					}
				}
			} else if (action.equals("com.taltedex.calendarsimple.get.share.img")) {
				//分享图片
				if (weatherFragment != null) {
					// The fragment starts its share-image task when this broadcast arrives.
					weatherFragment.startShareImageTask();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back refreshes the current page, opens MainTab if the screen was entered from a
		// notification or widget, then finishes and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (weatherFragment != null) {
				weatherFragment.refreshCurrentPage();
			}
			if (fromNotification) {
				Intent mainIntent = new Intent(this, MainTab.class);
				startActivity(mainIntent);
			}
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume under the same page name, so the statistics service
		// can time each visit.
		StatService.onPageEnd(this, "天气主页面");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request 100 is handled, and only the first grant result is checked; a grant shares
		// the weather and a denial shows a toast.
		if (requestCode == 100) {
			if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (weatherFragment != null) {
					weatherFragment.shareWeather();
				}
			} else {
				Toast.makeText(this, "获取存储权限失败，请手动开启", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onPageStart(this, "天气主页面");
	}

	/**
	 * Adds the fragment to content_frame without replacing anything; if commit throws, for example
	 * after state has been saved, the exception is printed and no fragment is shown.
	 */
	private void showFragment(Fragment fragment) {
		try {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.content_frame, fragment);
			fragmentTransaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
