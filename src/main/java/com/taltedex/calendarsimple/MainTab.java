/*
 * Runs the app's four-tab main screen and ties background work to it. onCreate restores or creates
 * four fragments in a fixed index order (CalendarFragment, HuangliFragment, ShortcutFragment,
 * SettingFragment) and shows a tab. It then registers two broadcast receivers and starts the
 * update check, notification scheduling and a delayed rating prompt. Most traffic between
 * components runs through ActionReceiver, which turns app broadcast actions into calls on the
 * fragments array, so its casts rely on that index order. The background holiday check does not
 * call fragments itself; it sends broadcasts that the receiver handles. backPressCount,
 * needWeatherRefresh, homeKeyPressed and commentShowCount are shared fields, changed by lifecycle
 * callbacks, the receiver and MessageHandler.
 */
package com.taltedex.calendarsimple;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.taltedex.calendarsimple.category.Category;
import com.taltedex.calendarsimple.category.CategoryManager;
import com.taltedex.calendarsimple.format.ChineseFormatter;
import com.taltedex.calendarsimple.data.ZodiacRepository;
import com.taltedex.calendarsimple.fragment.CalendarFragment;
import com.taltedex.calendarsimple.fragment.HolidayFragment;
import com.taltedex.calendarsimple.fragment.SettingFragment;
import com.taltedex.calendarsimple.fragment.ShortcutFragment;
import com.taltedex.calendarsimple.huangli.HuangliFragment;
import com.taltedex.calendarsimple.network.ApiConfig;
import com.taltedex.calendarsimple.network.UpdateChecker;
import com.taltedex.calendarsimple.network.UpdateInfo;
import com.taltedex.calendarsimple.data.ZodiacFetchTask;
import com.taltedex.calendarsimple.notification.AlarmNotifier;
import com.taltedex.calendarsimple.notification.NotifyScheduler;
import com.taltedex.calendarsimple.prefs.AlarmPreferences;
import com.taltedex.calendarsimple.prefs.CalendarPreferences;
import com.taltedex.calendarsimple.prefs.LifeInfoPreferences;
import com.taltedex.calendarsimple.prefs.NewsPreferences;
import com.taltedex.calendarsimple.prefs.UpdatePreferences;
import com.taltedex.calendarsimple.util.DateUtil;
import com.taltedex.calendarsimple.util.ImageCropper;
import com.taltedex.calendarsimple.util.StatusBarUtils;
import com.taltedex.calendarsimple.view.CommentDialog;
import com.taltedex.calendarsimple.view.CustomDialog;
import com.taltedex.calendarsimple.weather.entities.CheckCityTask;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.entities.LocationHelper;
import com.taltedex.calendarsimple.weather.entities.WeatherCity2;
import com.taltedex.calendarsimple.weather.keepalive.KeepAliveManager;
import com.taltedex.calendarsimple.weather.notification.WeatherNotifier;
import com.taltedex.calendarsimple.weather.prefs.PushPrefs;
import com.taltedex.calendarsimple.weather.prefs.WeatherPrefs;
import com.taltedex.calendarsimple.weather.utils.NetworkUtil;
import com.taltedex.calendarsimple.weather.util.StringUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Implements CommentDialog.CommentListener so the rating dialog created in MessageHandler reports
 * its outcome through onCommentRated and onCommentCancelled.
 */
public class MainTab extends BaseActivity implements CommentDialog.CommentListener {

    /**
     * Container whose id selectTab passes to FragmentTransaction.add; it must be looked up before
     * the first selectTab call in onCreate.
     */
    FrameLayout contentLayout;
    private FragmentManager fragmentManager;

    /**
     * Formats the October 1 keys in scheduleHolidayCheck; that method runs only from onCreate, and
     * the background holiday request builds its own formatter instead of sharing this one.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Index of the tab last shown; selectTab reads it to pause the outgoing fragment before it
     * overwrites it with the new index.
     */
    int currentTab = 0;

    ActionReceiver actionReceiver = new ActionReceiver();

    /**
     * Slot order is fixed by loadFragments: 0 calendar, 1 HuangliFragment, 2 shortcut, 3 settings.
     * ActionReceiver, onActivityResult, onBackPressed and dispatchDownloadProgress all cast by
     * these indexes.
     */
    private Fragment[] fragments = new Fragment[4];
    /**
     * Non-null only while selectTab is running; it is set back to null after each commit, so every
     * tab switch starts a fresh transaction.
     */
    private FragmentTransaction fragmentTransaction = null;

    /**
     * Counts back presses for the "press again to exit" flow; dispatchTouchEvent resets it on
     * every touch.
     */
    int backPressCount = 0;

    /**
     * Starts true so the first window focus with a network triggers a weather refresh and a
     * location request; refreshWeatherOnFocus clears it and re-arms it after the home key.
     */
    boolean needWeatherRefresh = true;
    /**
     * Set by ActionReceiver when the system closes dialogs because of the home or recent-apps key;
     * read and cleared in refreshWeatherOnFocus.
     */
    boolean homeKeyPressed = false;

    CommentDialog commentDialog;
    /**
     * In-memory copy of the stored open count that drives the rating prompt; onCreate loads it and
     * MessageHandler increments and stores it.
     */
    private int commentShowCount;
    /**
     * Current app version code, stored with the rating prompt so a later big version jump can
     * reset the prompt state in onCreate.
     */
    int appVersionCode;
    CalendarPreferences preferences;

    /**
     * Tab buttons, index-aligned with fragments; selectTab marks exactly one of them as selected.
     */
    View[] tabViews = new View[4];

    /**
     * Destination path handed to ImageCropper when an image comes back with request code 8000.
     */
    String cropImagePath = "";

    WeatherPrefs weatherPrefs;

    private PackageReceiver packageReceiver = new PackageReceiver();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Any touch cancels a pending exit confirmation, so the two back presses that close the
        // app must come without a touch between them.
        backPressCount = 0;

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCommentRated() {
        // Created lazily here as well because the dialog callback may arrive when the field is
        // still null.
        if (preferences == null) {
            preferences = new CalendarPreferences(MainTab.this);
        }
        // Logs a separate stats event for new and returning users so the two groups' rating
        // responses can be counted apart.
        if (preferences.isNewUser()) {
            StatService.onEvent(MainTab.this, "新用户弹框好评", "新用户弹框好评");
        } else {
            StatService.onEvent(MainTab.this, "老用户弹框好评", "老用户弹框好评");
        }
        // Opens the app's store page before dismissing the dialog.
        StatusBarUtils.goToMarket(MainTab.this);
        if (commentDialog != null) {
            commentDialog.dismiss();
        }
    }

    @Override
    public Resources getResources() {// 禁止app字体大小跟随系统字体大小调节
        // Runs on every resources lookup: a fresh default Configuration is applied before
        // returning, so the fixed settings are reapplied whenever any code fetches resources.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    public void onCommentCancelled() {
        if (preferences == null) {
            preferences = new CalendarPreferences(MainTab.this);
        }
        if (preferences.isNewUser()) {
            StatService.onEvent(MainTab.this, "新用户取消弹框好评", "新用户取消弹框好评");
        } else {
            StatService.onEvent(MainTab.this, "老用户取消弹框好评", "老用户取消弹框好评");
        }
        if (commentDialog != null) {
            commentDialog.dismiss();
        }
    }

    /**
     * Handles message 1, a city result that is saved and refreshed, and message 13, the delayed
     * rating prompt posted by onCreate. The activity is held through a WeakReference and messages
     * are dropped once it has been collected.
     */
    public class MessageHandler extends Handler {

        private WeakReference<Activity> activityRef;

        public MessageHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() == null) {
                return;
            }
            // Message 1 carries the city name, city id, the previous local city id and a location
            // flag in its data bundle; isLocation defaults to false when absent.
            if (msg.what == 1) {

                String city = msg.getData().getString("city");
                String cityId = msg.getData().getString("cityid");
                String oldLocalCityId = msg.getData().getString("oldLocalCityId");
                boolean isLocation = msg.getData().getBoolean("isLocation", false);

                CityListStore cityListStore = new CityListStore(activityRef.get());

                // The new city entry is stamped with the current time as its update time before it
                // is stored.
                WeatherCity2 weatherCity = new WeatherCity2();
                weatherCity.setCityName(city);
                weatherCity.setCityId(cityId);
                weatherCity.setUpdateTime(System.currentTimeMillis());
                weatherCity.setLocation(isLocation);

                cityListStore.addCity(weatherCity);

                // The city is added to the store first, then checked; a change triggers the
                // weather-update broadcasts in refreshWeatherForCity.
                refreshWeatherForCity(activityRef.get(), city, cityId);

                // When a previous local city id came with the message, that city is refreshed as
                // well, with the flag passed as true.
                if (!StringUtils.isEmpty(oldLocalCityId)) {
                    CityListStore.refreshCity(activityRef.get(), oldLocalCityId, true);
                }

            } else if (msg.what == 13) {
                try {
                    // The dialog appears only when at least one launch has been counted and the
                    // activity is not finishing. Storing the show date and version here lets
                    // onCreate's day check and version-reset rule work on later launches.
                    if (commentShowCount > 0 && !MainTab.this.isFinishing()) {
                        preferences.setShowCommentDate(Calendar.getInstance().getTimeInMillis());
                        preferences.setVersionCode(appVersionCode);
                        commentDialog = new CommentDialog(activityRef.get(),
                                R.style.commentCustomDialog, MainTab.this);
                        commentDialog.show();
                    }

                    // The count goes up after every message 13, shown or not, so the open-count
                    // ladder in onCreate moves on (1 to 2, then 2 to 3, after which no more
                    // prompts are scheduled).
                    commentShowCount = commentShowCount + 1;
                    preferences.setOpenCount(commentShowCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created while the activity object is constructed on the main thread, so the Handler is bound
     * to the main Looper and handleMessage runs there.
     */
    MessageHandler messageHandler = new MessageHandler(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 returns a zodiac selection; data is read only when the result is RESULT_OK.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {

                // pos indexes XingZuoActivity.zodiacKeys and defaults to 0 when the extra is
                // missing.
                int pos = data.getIntExtra("pos", 0);

                final String key = XingZuoActivity.zodiacKeys[pos];

                // With no cached info of type 1 for the key, the data is fetched over the network
                // or a network-check toast is shown; with cached info the calendar panel is
                // expanded at once.
                if (ZodiacRepository.getZodiacInfo(this, key, 1) == null) {

                    if (NetworkUtil.isNetworkAvailable(this)) {

                        ZodiacFetchTask task = new ZodiacFetchTask(MainTab.this, true,
                                new ZodiacFetchTask.FetchCallback() {
                                    @Override
                                    public void onResult(Boolean isChanged) {

                                        // The broadcast reaches this activity's ActionReceiver,
                                        // which expands the calendar fragment's detail panel after
                                        // the fetch finishes.
                                        if (isChanged) {
                                            Intent toIntent = new Intent(
                                                    "com.taltedex.calendarsimple.xingzuo.data.update");
                                            sendBroadcast(toIntent);
                                        }

                                    }

                                    @Override
                                    public void onFailure() {
                                    }
                                });
                        task.execute(key, 1, "");

                    } else {
                        Toast.makeText(
                                MainTab.this,
                                MainTab.this.getResources().getString(R.string.please_check_network_status),
                                Toast.LENGTH_LONG).show();
                    }

                } else {
                    // Slot 0 always holds the CalendarFragment; isAdded guards against a fragment
                    // that is not attached yet.
                    CalendarFragment calendarFragment = (CalendarFragment) fragments[0];
                    if (calendarFragment.isAdded()) {
                        calendarFragment.expandInfoDetail();
                    }
                }
            }

        } else if (requestCode == 2) {

            // Request 2 returns from alarm settings. The default time is stored in seconds of the
            // day, e.g. 27000 gives hour 27000/3600 = 7 and minute (27000 % 3600)/60 = 30, both
            // passed through ChineseFormatter.twoDigits and joined with a colon.
            if (resultCode == RESULT_OK) {
                AlarmPreferences alarmPreferences = new AlarmPreferences(MainTab.this);
                int timeInSecond = alarmPreferences.getDefaultTime();
                int hour = timeInSecond / 3600;
                int minute = (timeInSecond % 3600) / 60;
                String time = ChineseFormatter.twoDigits(hour) + ":" + ChineseFormatter.twoDigits(minute);

                SettingFragment setFragment = (SettingFragment) fragments[3];
                if (setFragment.isAdded()) {
                    setFragment.setAlarmTimeText(time);
                }
            }

        } else if (requestCode == 8000) {

            // Request 8000 returns a picked image; its Uri is cropped into cropImagePath, and a
            // result without data is ignored.
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                ImageCropper.cropImage(this, cropImagePath, uri);
            }

        }
    }

    private void loadFragments() {
        // After the activity is recreated the fragment manager still holds the earlier fragments
        // under their tags, so those are reused; new instances are created only for tags it does
        // not know. This keeps slots and attached fragments the same objects.
        for (int i = 0; i < 4; i++) {
            String tag = getFragmentTag(i);
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                fragments[i] = fragment;
            } else {
                switch (i) {
                    case 0:
                        fragments[0] = new CalendarFragment();
                        break;
                    case 1:
                        fragments[1] = new HuangliFragment();
                        break;
                    case 2:
                        fragments[2] = new ShortcutFragment();
                        break;
                    case 3:
                        fragments[3] = new SettingFragment();
                        break;
                }
            }
        }
    }

    private void scheduleHolidayCheck() {
        // Holiday data appears to be stored in a map keyed by the October 1 date of each year,
        // formatted yyyy-MM-dd; a missing key means that year's data has never been loaded.
        CategoryManager categoryManager = new CategoryManager();
        Map<String, Category> categoryMap = categoryManager.getCategories();

        if (categoryMap == null) {
            categoryMap = new HashMap<String, Category>();
        }

        // Calendar.MONTH is zero-based, so 1 is added to get 1 to 12 for the October to December
        // test below.
        int nowMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;

        // Next year's key: one year is added, then month and day are set to October 1 of that
        // year, giving a string of the form YYYY-10-01.
        Calendar nextCal = Calendar.getInstance();
        nextCal.add(Calendar.YEAR, 1);
        nextCal.set(nextCal.get(Calendar.YEAR), Calendar.OCTOBER, 1);
        Date nextDate = nextCal.getTime();
        String nextDateKey = dateFormat.format(nextDate);

        Calendar nowCal = Calendar.getInstance();
        nowCal.set(nowCal.get(Calendar.YEAR), Calendar.OCTOBER, 1);
        Date nowDate = nowCal.getTime();
        String nowDateKey = dateFormat.format(nowDate);

        // The current year's holidays are requested when its key is missing; true selects the
        // current year in requestHolidays.
        if (!categoryMap.containsKey(nowDateKey)) {
            categoryManager.requestHolidays(true);
        }

        // From October on, next year's data is requested as well
        if ((nowMonth == 10 || nowMonth == 11 || nowMonth == 12) && !categoryMap.containsKey(nextDateKey)) {
            categoryManager.requestHolidays(false);
        }

        // The server freshness check runs on every call, even when both keys are present, so data
        // that changed on the server is picked up.
        fetchHolidayData();
    }

    private void registerReceivers() {
        // Every action handled by ActionReceiver must be listed here; an action missing from this
        // filter never reaches onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.taltedex.calendarsimple.update.show.list");
        filter.addAction("com.taltedex.calendarsimple.weather.action.weather.update");
        filter.addAction("com.taltedex.calendarsimple.weather.action.delete.sequence");
        filter.addAction("com.taltedex.calendarsimple.xingzuo.data.update");
        filter.addAction("com.taltedex.calendarsimple.xingzuo.update");
        // The system sends CLOSE_SYSTEM_DIALOGS when the home or recent-apps key is pressed;
        // ActionReceiver reads its reason extra to set homeKeyPressed.
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        filter.addAction("com.taltedex.calendarsimple.has.measure");
        filter.addAction("com.taltedex.calendarsimple.action.schedule.update");
        filter.addAction("com.taltedex.calendarsimple.action.birthday.update");
        filter.addAction("com.taltedex.calendarsimple.goto.huangli");
        filter.addAction("com.taltedex.calendarsimple.action.firstday.change");
        filter.addAction("com.taltedex.calendarsimple.action.notify.show.weather");
        filter.addAction("com.taltedex.calendarsimple.action.SETUP_WEEK_NOTIFICATION");
        filter.addAction("com.taltedex.calendarsimple.download.update");
        filter.addAction("com.taltedex.calendarsimple.download.fail");
        filter.addAction("android.intent.action.PACKAGE_REMOVED");
        filter.addAction("com.taltedex.calendarsimple.recover.update");
        filter.addAction("com.taltedex.calendar.action.holiday.update");
        filter.addAction("com.taltedex.calendar.action.get.holiday.data");

        // From API 33 on, the receiver is registered with RECEIVER_NOT_EXPORTED; below, only senders
        // holding the app's signature permission (the app itself and the system) reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter, "com.taltedex.calendarsimple.permission.APP_BROADCAST", null);
        }

        // Package broadcasts carry a package: Uri, and an IntentFilter only matches intents with
        // data when it declares their scheme, so the scheme line is needed.
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);
    }

    private void showUpdateIfDue() {
        UpdatePreferences prefs = new UpdatePreferences(MainTab.this);
        // The update dialog repeats at most times times, at least rate days apart. For example,
        // rate 3 needs 3 * 86400 * 1000 = 259,200,000 ms since the last showing, and count must
        // still be below times.
        int rate = prefs.getUpdateRate();
        int times = prefs.getUpdateTimes();
        String desc = prefs.getUpdateDesc();
        long timestamp = prefs.getAppUpdateTime();
        int count = prefs.getAppUpdateCount();

        if (count < times && System.currentTimeMillis() - timestamp >= rate * 24 * 60 * 60 * 1000L) {
            // Count and time are stored before the dialog is shown, so a dialog closed by any path
            // still counts as one showing.
            count++;
            prefs.setAppUpdateCount(count);
            prefs.setAppUpdateTime(System.currentTimeMillis());
            showUpdateDialog(MainTab.this, desc);
        }
    }

    private void refreshWeatherIfNeeded() {
        // Runs only when at least one city is stored and a network is available; the update itself
        // runs on a new thread.
        if (CityListStore.hasCities(this) && NetworkUtil.isNetworkAvailable(this)) {
            final String location = weatherPrefs.getDefaultWeather();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // With no default city every stored city is updated (passing 0); otherwise
                    // only the default city is updated, stamped with the current time.
                    if (StringUtils.isEmpty(location)) {
                        CityListStore.updateAllCities(MainTab.this, 0);
                    } else {
                        List<String> cities = new ArrayList<>();
                        cities.add(location);
                        CityListStore.updateCities(MainTab.this, cities, System.currentTimeMillis());
                    }
                }
            }).start();
        }
    }

    private void showGuideDialog() {
        // Guide shown on the first launch; tapping the guide image or touching outside the dialog
        // closes it.
        final CustomDialog dialog = new CustomDialog(this, R.style.customAlertDialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View guideLayout = inflater.inflate(R.layout.guide_dialog_layout, null);
        ImageView yinDaoImg = (ImageView) guideLayout.findViewById(R.id.img);

        yinDaoImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(guideLayout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void refreshWeatherOnFocus() {

        // Runs on every focus change, gained or lost. After the home key the sequence is: losing
        // focus skips the refresh because the flag is false, then the block below re-arms it; on
        // regaining focus the refresh and location request run once more.
        if (needWeatherRefresh && NetworkUtil.isNetworkAvailable(this)) {
            needWeatherRefresh = false;

            refreshWeatherIfNeeded();

            // The location result reaches messageHandler, where message 1 stores the city and
            // starts its weather check.
            new LocationHelper(MainTab.this, messageHandler).startLocation(MainTab.this);
        }

        if (homeKeyPressed) {
            needWeatherRefresh = true;
            homeKeyPressed = false;
            if (weatherPrefs != null) {
                // The first-location flag is reset so the next location request is handled as a
                // first one again.
                weatherPrefs.setFirstLocation(true);
            }
        }
    }

    private void fetchHolidayData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Short three-second timeouts bound how long this background thread can block.
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout(3, TimeUnit.SECONDS);
                    builder.writeTimeout(3, TimeUnit.SECONDS);
                    builder.readTimeout(3, TimeUnit.SECONDS);
                    OkHttpClient client = builder.build();

                    // The POST body is the single encoded data field built by buildRequestParams.
                    String params = buildRequestParams(MainTab.this);
                    RequestBody body = RequestBody.create(ApiConfig.mediaType, params);

                    Request.Builder reqBuilder = new Request.Builder();
                    reqBuilder.url(ApiConfig.url());
                    reqBuilder.post(body);
                    Response response = client.newCall(reqBuilder.build()).execute();
                    if (response.isSuccessful()) {
                        // Only a non-empty body from a successful response is parsed; any parse or
                        // date error is caught and printed without sending anything.
                        String strData = response.body().string();
                        if (!StringUtils.isEmpty(strData)) {
                            try {
                                JSONObject jsonObject = new JSONObject(strData);
                                // The server's extra object holds, per year, the date its holiday
                                // data last changed, under keys such as "calendar" plus the year.
                                if (jsonObject.has("extra")) {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                                    CategoryManager categoryManager = new CategoryManager();
                                    Map<String, Category> categoryMap = categoryManager.getCategories();
                                    if (categoryMap == null) {
                                        categoryMap = new HashMap<String, Category>();
                                    }

                                    JSONObject nJsonObject = jsonObject.optJSONObject("extra");

                                    int nowYear = Calendar.getInstance().get(Calendar.YEAR);

                                    // For a current year Y the keys are "calendarY" and
                                    // "calendar(Y+1)", matching the current-year and next-year
                                    // October keys used locally.
                                    String calendarKey = "calendar" + nowYear;
                                    String calendarNextKey = "calendar" + (nowYear + 1);

                                    if (nJsonObject.has(calendarKey)) {

                                        String calendar = nJsonObject.getString(calendarKey);

                                        if (!StringUtils.isEmpty(calendar)) {
                                            // The server date is parsed as yyyy-MM-dd and compared
                                            // with the local category's update time in
                                            // milliseconds.
                                            Date strToDate = sdf.parse(calendar);

                                            Calendar nowCal = Calendar.getInstance();
                                            nowCal.set(nowCal.get(Calendar.YEAR), Calendar.OCTOBER, 1);
                                            Date nowDate = nowCal.getTime();
                                            String nowDateKey = sdf.format(nowDate);

                                            boolean containKey = categoryMap.containsKey(nowDateKey);

                                            // A refresh broadcast goes out when the local entry is
                                            // missing, or when it exists but its update time is 0
                                            // or older than the server date; a key mapped to a
                                            // null category sends nothing.
                                            if (containKey) {

                                                Category category = categoryMap.get(nowDateKey);
                                                if (category != null) {
                                                    long updateTime = category.getUpdateTime();
                                                    if (updateTime == 0 || updateTime < strToDate.getTime()) {
                                                        // Sent as a broadcast from this background thread;
                                                        // ActionReceiver's handler then starts the download,
                                                        // with isNowYear choosing the year.
                                                        Intent intent = new Intent("com.taltedex.calendar.action.get.holiday.data");
                                                        intent.putExtra("isNowYear", true);
                                                        sendBroadcast(intent);
                                                    }
                                                }

                                            } else {
                                                Intent intent = new Intent("com.taltedex.calendar.action.get.holiday.data");
                                                intent.putExtra("isNowYear", true);
                                                sendBroadcast(intent);
                                            }

                                        }

                                    }

                                    // Same freshness check for next year's data, with isNowYear
                                    // set to false.
                                    if (nJsonObject.has(calendarNextKey)) {
                                        String calendar = nJsonObject.getString(calendarNextKey);

                                        if (!StringUtils.isEmpty(calendar)) {
                                            Date strToDate = sdf.parse(calendar);

                                            Calendar nextCal = Calendar.getInstance();
                                            nextCal.add(Calendar.YEAR, 1);
                                            nextCal.set(nextCal.get(Calendar.YEAR), Calendar.OCTOBER, 1);
                                            Date nextDate = nextCal.getTime();
                                            String nextDateKey = sdf.format(nextDate);

                                            boolean containKey = categoryMap.containsKey(nextDateKey);

                                            if (containKey) {

                                                Category category = categoryMap.get(nextDateKey);

                                                if (category != null) {
                                                    long updateTime = category.getUpdateTime();
                                                    if (updateTime == 0 || updateTime < strToDate.getTime()) {
                                                        Intent intent = new Intent("com.taltedex.calendar.action.get.holiday.data");
                                                        intent.putExtra("isNowYear", false);
                                                        sendBroadcast(intent);
                                                    }
                                                }

                                            } else {
                                                Intent intent = new Intent("com.taltedex.calendar.action.get.holiday.data");
                                                intent.putExtra("isNowYear", false);
                                                sendBroadcast(intent);
                                            }
                                        }

                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // The response is closed explicitly here, on the branch where the body is
                        // not read.
                        response.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView; requesting them afterwards
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        StatusBarUtils.setStatusBarColor(MainTab.this, Color.TRANSPARENT);

        setContentView(R.layout.main_tab_layout);

        preferences = new CalendarPreferences(this);
        // The new version is stored before comparing, so the background data refresh runs once per
        // version change, including the first launch after an upgrade.
        int oldVersionCode = preferences.getCurrentVersion();
        int versionCode = StatusBarUtils.getVersionCode(this);
        preferences.setCurrentVersion(versionCode);

        if (oldVersionCode != versionCode) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    StatusBarUtils.refreshAppData(MainTab.this);
                }
            }).start();

        } else {

            new Thread(new Runnable() {
                @Override
                public void run() {
                }
            }).start();
        }

        weatherPrefs = new WeatherPrefs(this);

        LifeInfoPreferences lifeInfoPreferences = new LifeInfoPreferences(this);

        // Constructs a CategoryManager once while the stored holiday data version is below 4, then
        // stores 4 so later launches skip this step.
        if (lifeInfoPreferences.getHolidayVersion() < 4) {
            new CategoryManager();
            lifeInfoPreferences.setHolidayVersion(4);
        }

        // The order matters: the fragment manager is needed by loadFragments, the fragments and
        // contentLayout by selectTab, and the filled fragments array by the receiver registered
        // afterwards.
        fragmentManager = getSupportFragmentManager();

        contentLayout = (FrameLayout) findViewById(R.id.content);

        scheduleHolidayCheck();

        loadFragments();

        // Each tab button logs a stats event and switches to its own index; the indexes match the
        // fragment slots.
        tabViews[0] = findViewById(R.id.goto_one_layuot);
        tabViews[0].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.onEvent(MainTab.this, "点击日历tab", "点击日历tab");
                selectTab(0);
            }
        });

        tabViews[1] = findViewById(R.id.goto_two_layuot);
        tabViews[1].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.onEvent(MainTab.this, "点击黄历tab", "点击黄历tab");
                selectTab(1);
            }
        });

        tabViews[2] = findViewById(R.id.goto_three);
        tabViews[2].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.onEvent(MainTab.this, "点击提醒tab", "点击提醒tab");
                selectTab(2);
            }
        });

        tabViews[3] = findViewById(R.id.goto_four_layout);
        tabViews[3].setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StatService.onEvent(MainTab.this, "点击设置tab", "点击设置tab");
                selectTab(3);
            }
        });

        // A launch carrying notify_week always opens the calendar tab.
        if (getIntent().hasExtra("notify_week")) {
            selectTab(0);
        } else {
            selectTab(currentTab);
        }

        registerReceivers();

        if (preferences == null || preferences.isFirstInCalendar()) {
            preferences.setFirstInCalendar(false);
            showGuideDialog();
        }

        // The update dialog is considered only when the server check reports info; showUpdateIfDue
        // then applies the stored frequency and repeat limits.
        if (NetworkUtil.isNetworkAvailable(this)) {
            UpdateChecker checker = new UpdateChecker(MainTab.this, false,
                    new UpdateChecker.UpdateCallback() {
                        @Override
                        public void onResult(UpdateInfo info) {
                            showUpdateIfDue();
                        }

                        @Override
                        public void onEmpty() {
                        }
                    });
            checker.check();
        }

        // Notifications are scheduled on first use (stored time 0) and again whenever
        // DateUtil.daysBetween reports more than 0 days since the stored time.
        long showNotifyTime = preferences.getShowNotifyTime();
        if (showNotifyTime == 0) {
            NotifyScheduler.scheduleNotify(MainTab.this);
            preferences.setShowNotifyTime(System.currentTimeMillis());
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(showNotifyTime);
            Calendar now = Calendar.getInstance();
            int days = DateUtil.daysBetween(calendar, now);
            if (days > 0) {
                NotifyScheduler.scheduleNotify(MainTab.this);
                preferences.setShowNotifyTime(System.currentTimeMillis());
            }
        }

        // A stored prompt version of 0 means the prompt was never set up. For example, prompt
        // version 10 and app version 12 differ by 2, so a user who has not rated gets the prompt
        // state reset and is marked as not new; version 11 differs by 1 and resets nothing.
        int promptVersionCode = preferences.getVersionCode();
        appVersionCode = StatusBarUtils.getVersionCode(this);
        if (promptVersionCode != 0) {
            if (appVersionCode > promptVersionCode && (appVersionCode - promptVersionCode) > 1) {
                if (!preferences.isComment()) {
                    preferences.setOpenCount(0);
                    preferences.setShowCommentDate(0L);
                    preferences.setNewUser(false);
                }
            }
        }


        // Open-count ladder for users who have not rated: count 0 stores 1 and shows nothing;
        // count 1 posts message 13 after 20 s; count 2 posts it only if the last prompt was at
        // least a day ago by DateUtil.daysBetween; count 3 or more does nothing.
        commentShowCount = preferences.getOpenCount();
        if (commentShowCount < 3 && !preferences.isComment()) {
            long showDate = preferences.getShowCommentDate();
            if (commentShowCount == 0) {
                commentShowCount = commentShowCount + 1;
                preferences.setOpenCount(commentShowCount);
                preferences.setVersionCode(appVersionCode);
            } else if (commentShowCount == 1) {
                messageHandler.sendEmptyMessageDelayed(13, 20 * 1000);
            } else if (commentShowCount == 2 && showDate != 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(showDate);
                Calendar now = Calendar.getInstance();
                int days = DateUtil.daysBetween(calendar, now);
                if (days > 0) {
                    messageHandler.sendEmptyMessageDelayed(13, 20 * 1000);
                }
            }
        }
    }

    /**
     * 广播接收动作信息
     *
     */
    class ActionReceiver extends BroadcastReceiver {

        /**
         * Registered without a Handler, so onReceive runs on the main thread, even for broadcasts
         * sent from fetchHolidayData's background thread.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The casts rely on the slot order set by loadFragments.
            CalendarFragment calendarFragment = (CalendarFragment) fragments[0];
            HuangliFragment huangliFragment = (HuangliFragment) fragments[1];

            if (action.equals("com.taltedex.calendarsimple.update.show.list")) {

                if (calendarFragment.isAdded()) {
                    calendarFragment.expandInfo();
                }

            } else if (action.equals("com.taltedex.calendarsimple.weather.action.weather.update")
                    || action.equals("com.taltedex.calendarsimple.weather.action.delete.sequence")) {

                if (calendarFragment.isAdded()) {
                    calendarFragment.expandInfoPanel();
                }
                WeatherNotifier.updateNotification(MainTab.this);

            } else if (action.equals("com.taltedex.calendarsimple.xingzuo.data.update") || intent.getAction().equals("com.taltedex.calendarsimple.xingzuo.update")) {

                if (calendarFragment.isAdded()) {
                    calendarFragment.expandInfoDetail();
                }

            } else if (action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    // The reason "homekey" or "recentapps" marks that the user left through those
                    // keys; other reasons leave homeKeyPressed unchanged.
                    boolean SYSTEM_HOME_KEY = reason.equals("homekey");
                    boolean SYSTEM_HOME_KEY_LONG = reason.equals("recentapps");
                    if (SYSTEM_HOME_KEY | SYSTEM_HOME_KEY_LONG) {
                        homeKeyPressed = true;
                    }
                }

            } else if (action.equals("com.taltedex.calendarsimple.has.measure")) {

            } else if (action.equals("com.taltedex.calendarsimple.action.schedule.update") || action.equals("com.taltedex.calendarsimple.action.birthday.update")) {

                if (calendarFragment.isAdded()) {
                    // Schedule and birthday changes refresh both the calendar view and the alarm
                    // notification.
                    calendarFragment.refreshSchedule();
                }

                AlarmNotifier.refreshNotification(MainTab.this);

            } else if (action.equals("com.taltedex.calendarsimple.goto.huangli")) {
                selectTab(1);
                // selectTab's transaction is still pending; run it so the fragment takes the date.
                fragmentManager.executePendingTransactions();

                if (huangliFragment.isAdded()) {
                    huangliFragment.handleIntent(intent);
                }

            } else if (action.equals("com.taltedex.calendarsimple.action.firstday.change")) {

                if (calendarFragment.isAdded()) {
                    calendarFragment.updateFirstDayType();
                }

                AlarmNotifier.refreshNotification(MainTab.this);

            } else if (action.equals("com.taltedex.calendarsimple.action.notify.show.weather")) {

                WeatherNotifier.updateNotification(MainTab.this);

            } else if (action.equals("com.taltedex.calendarsimple.action.SETUP_WEEK_NOTIFICATION")) {

                AlarmNotifier.refreshNotification(MainTab.this);

            } else if (action.equals("com.taltedex.calendarsimple.download.update")) {
                // position defaults to 10 and result to 0 when the extras are missing; both go to
                // the settings fragment.
                int curr = intent.getIntExtra("position", 10);
                int result = intent.getIntExtra("result", 0);
                dispatchDownloadProgress(intent.getAction(), curr, result);

            } else if (action.equals("com.taltedex.calendarsimple.download.fail")) {
                int curr = intent.getIntExtra("position", 10);
                dispatchDownloadProgress(intent.getAction(), curr, 0);

            } else if (action.equals("com.taltedex.calendarsimple.recover.update")) {
                // The restart activity is started first, then the process is ended with
                // System.exit, so the app comes back from StartActivity.
                Intent intentRestart = new Intent(MainTab.this, StartActivity.class);
                startActivity(intentRestart);
                System.exit(0);
            } else if (action.equals("com.taltedex.calendar.action.holiday.update")) {
                if (calendarFragment != null && calendarFragment.isAdded()) {
                    calendarFragment.refreshSpecialDays();
                }
            } else if (action.equals("com.taltedex.calendar.action.get.holiday.data")) {
                // isNowYear defaults to true. The holiday categories are requested and the holiday
                // list is fetched for the current year, or for the current year plus 1 when
                // isNowYear is false.
                boolean isNowYear = intent.getBooleanExtra("isNowYear", true);
                CategoryManager categoryManager = new CategoryManager();
                categoryManager.requestHolidays(isNowYear);
                int nowYear = Calendar.getInstance().get(Calendar.YEAR);
                int year = nowYear;
                if (!isNowYear) {
                    year = nowYear + 1;
                }
                HolidayFragment.fetchHolidays(MainTab.this, year, false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both receivers were registered in onCreate and are unregistered here to match.
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
        if (packageReceiver != null) {
            unregisterReceiver(packageReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume under the same page name so the stats service can
        // time the visit.
        StatService.onPageEnd(this, "日历主页面");
    }

    @Override
    public void onBackPressed() {
        // First press: if news is shown, it hides the calendar info panel and leaves the counter
        // at 0; otherwise it arms the counter and shows the exit hint.
        if (backPressCount == 0) {
            NewsPreferences newsPreferences = new NewsPreferences(MainTab.this);
            boolean showNews = newsPreferences.isShowNews();
            if (showNews) {
                CalendarFragment calendarFragment = (CalendarFragment) fragments[0];
                if (calendarFragment.isAdded()) {
                    calendarFragment.hideInfo();
                }
            } else {
                backPressCount = backPressCount + 1;
                Toast.makeText(MainTab.this, "再按一次退出", Toast.LENGTH_SHORT).show();
            }
        } else if (backPressCount == 1) {
            // Second press in a row: resets location and clears push and news preferences, starts
            // the keep-alive, then finishes the activity instead of calling the default back
            // handling.
            if (weatherPrefs != null) {
                weatherPrefs.setFirstLocation(true);
            }
            backPressCount = 0;
            PushPrefs pushPrefs = new PushPrefs(MainTab.this);
            pushPrefs.clear();
            NewsPreferences prefs = new NewsPreferences(MainTab.this);
            prefs.clear();
            KeepAliveManager.startKeepAlive(MainTab.this);
            MainTab.this.finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "日历主页面");
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Called on every focus change; refreshWeatherOnFocus itself decides, from its flags,
        // whether anything runs.
        refreshWeatherOnFocus();
    }

    private void selectTab(int nowIndex) {

        // Clears the selected state of every tab button first, so exactly one ends up selected.
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(false);
        }

        tabViews[nowIndex].setSelected(true);

        if (fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
        }

        // The outgoing fragment's onPause is called directly when it is visible, because hiding it
        // leaves its lifecycle state unchanged.
        if (fragments[currentTab].isVisible()) {
            fragments[currentTab].onPause();
        }

        // A fragment the manager already holds under the tag gets onResume called; otherwise the
        // slot's fragment is added with the tag, which later lets loadFragments find it again.
        Fragment fragment = fragmentManager.findFragmentByTag(getFragmentTag(nowIndex));

        if (fragment != null) {
            fragment.onResume();
        } else {
            fragment = fragments[nowIndex];
            if (!fragment.isAdded()) {
                fragmentTransaction.add(contentLayout.getId(), fragment, getFragmentTag(nowIndex));
            }
        }

        // All fragments are hidden and only the chosen one is shown in the same transaction. The
        // commit runs later, so callers needing the result at once must execute pending
        // transactions.
        for (Fragment item : fragments) {
            fragmentTransaction.hide(item);
        }

        fragmentTransaction.show(fragments[nowIndex]);
        fragmentTransaction.commit();
        fragmentTransaction = null;
        currentTab = nowIndex;
    }

    // Tag under which the fragment of the given tab is kept in the fragment manager
    public String getFragmentTag(long position) {
        // For example, position 2 gives "android:switcher:2".
        return "android:switcher:" + position;
    }

    private void dispatchDownloadProgress(String action, int position, int result) {
        if (fragments != null) {
            // The settings fragment lives in the last slot (index 3); the instanceof check skips
            // the call if that slot holds something else.
            Fragment last = fragments[fragments.length - 1];
            if (last != null && last instanceof SettingFragment) {
                ((SettingFragment) last).onDownloadEvent(action, position, result);
            }
        }
    }

    private void onPackageChanged(String pkg, boolean added) {
        if (fragments != null && fragments.length > 0) {
            // Same last-slot lookup as dispatchDownloadProgress, forwarding which package was
            // installed or removed.
            Fragment last = fragments[fragments.length - 1];
            if (last != null && last instanceof SettingFragment) {
                ((SettingFragment) last).updateAppState(pkg, added);
            }
        }
    }

    class PackageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                // For a Uri such as package:com.example.app the scheme-specific part is the bare
                // package name com.example.app.
                String packageName = intent.getData().getSchemeSpecificPart();
                onPackageChanged(packageName, true);
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                onPackageChanged(packageName, false);
            }
        }
    }

    /**
     * 天气更新
     *
     * @param city
     * @param cityId
     */
    private void refreshWeatherForCity(final Context context, String city, final String cityId) {

        // The city is checked without the flag (false); only a reported change sends broadcasts,
        // and an empty result does nothing.
        CheckCityTask checkCityTask = new CheckCityTask(context, false, new CheckCityTask.CheckCityListener() {
            @Override
            public void onResult(Boolean isChanged) {
                if (isChanged) {

                    // The first send is implicit and reaches this activity's ActionReceiver, which
                    // expands the weather panel and updates the weather notification.
                    Intent intent = new Intent("com.taltedex.calendarsimple.weather.action.weather.update");
                    intent.putExtra("cityid", cityId);
                    context.sendBroadcast(intent);

                    // The same intent is then addressed to the widget receiver by component and
                    // sent again, so the widget gets the update directly.
                    intent.setComponent(new ComponentName(context, "com.taltedex.calendarsimple.receiver.WidgetReceiver"));
                    context.sendBroadcast(intent);

                }
            }

            @Override
            public void onEmpty() {
            }
        });
        checkCityTask.checkCity(city, "", cityId);
    }

    private void showUpdateDialog(final Context context, String info) {
        // Touching outside only closes the dialog; only the update and cancel buttons log stats
        // events.
        final CustomDialog dialog = new CustomDialog(context, R.style.customAlertDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View updateLayout = inflater.inflate(R.layout.update_layout, null);
        dialog.setContentView(updateLayout);
        dialog.setCanceledOnTouchOutside(true);
        TextView dialog_msg = (TextView) updateLayout.findViewById(R.id.dialog_msg);
        dialog_msg.setText(info);
        Button update_bt = (Button) updateLayout.findViewById(R.id.update_bt);
        update_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the download and then closes the dialog.
                StatusBarUtils.downloadUpdate(context);
                StatService.onEvent(context, "版本更新确定", "版本更新确定");
                dialog.dismiss();
            }
        });
        ImageView cancel = (ImageView) updateLayout.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                StatService.onEvent(context, "版本更新取消", "版本更新取消");
            }
        });
        dialog.show();
    }

    /**
     * Builds the plain query first, for example
     * "aidx=13_&source=<channel>&currentversion=25&apiv=100". The whole string is then encoded and
     * sent as the single "data" field.
     */
    protected String buildRequestParams(Context context) {
        // The channel comes from the manifest meta-data key BaiduMobAd_CHANNEL and is sent as
        // source.
        String channel = StatusBarUtils.getMetaData(context, "BaiduMobAd_CHANNEL");
        int versionCode = StatusBarUtils.getVersionCode(context);
        String params = "aidx=13_&source=" + channel + "&currentversion=" + versionCode + "&apiv=100";
        params = "data=" + StatusBarUtils.encodeParams(params);
        return params;
    }
}
