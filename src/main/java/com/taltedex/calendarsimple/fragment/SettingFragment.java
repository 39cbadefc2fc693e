/*
 * Builds the settings screen by inflating one layout and wiring each row to a stored preference, a
 * broadcast or another activity. initViews runs the row initializers in a fixed order, and
 * initMoreItems must run first because it creates settingsStore, which the weather switch later
 * writes to. Toggle rows save their new state and then broadcast an action so other components can
 * refresh. The update check runs on a worker thread and reports back through result codes posted
 * to updateHandler. The hosting code pushes download progress and install changes into the
 * recommended-app grid through the public methods at the end of the class.
 */
package com.taltedex.calendarsimple.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.taltedex.calendarsimple.BackupsActivity;
import com.taltedex.calendarsimple.CalShowSetting;
import com.taltedex.calendarsimple.FeedBackActivity;
import com.taltedex.calendarsimple.HelpActivity;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.ScheduleAlertSetup;
import com.taltedex.calendarsimple.SetupAlarmRingsActivity;
import com.taltedex.calendarsimple.StartActivity;
import com.taltedex.calendarsimple.adapter.RecommendAppAdapter;
import com.taltedex.calendarsimple.format.ChineseFormatter;
import com.taltedex.calendarsimple.model.AppInfo;
import com.taltedex.calendarsimple.network.UpdateChecker;
import com.taltedex.calendarsimple.network.UpdateInfo;
import com.taltedex.calendarsimple.preferences.sphelper.SpHelper;
import com.taltedex.calendarsimple.prefs.AlarmPreferences;
import com.taltedex.calendarsimple.prefs.LifeInfoPreferences;
import com.taltedex.calendarsimple.prefs.NotifyPreferences;
import com.taltedex.calendarsimple.services.DownLoadManagerService;
import com.taltedex.calendarsimple.util.StatusBarUtils;
import com.taltedex.calendarsimple.view.CommonDialog;
import com.taltedex.calendarsimple.weather.utils.DensityUtils;
import com.taltedex.calendarsimple.weather.utils.HttpUtil;
import com.taltedex.calendarsimple.weather.utils.NetworkUtil;
import com.taltedex.calendarsimple.weather.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SettingFragment extends Fragment {

    /**
     * Stays null until setUserVisibleHint starts the download service, and is later used to stop
     * that service.
     */
    private Intent downloadIntent;
    View rootView;
    RecommendAppAdapter adapter;
    /**
     * Holds the in-memory copy of the stored switch state and is flipped by the click listener
     * before it is written back.
     */
    boolean weekNotifyEnabled = true;
    boolean weatherEnabled = true;
    private LinearLayout weekSwitcher;
    private TextView leftText;
    private TextView rightText;
    private LifeInfoPreferences settingsStore;
    private ImageView weatherSwitch;
    private TextView alarmTimeText;
    RecyclerView recyclerView;
    /**
     * The adapter is given this same list object, so sorting it in place in updateAppState
     * reorders the grid directly.
     */
    List<AppInfo> appList = new ArrayList<AppInfo>();
    private LinearLayout recommAppLayout;
    /**
     * Set to true only when appList already has entries while initMoreItems runs, and it is the
     * gate for starting the download service.
     */
    boolean downloadEnabled = false;

    /**
     * Reads the first-weekday flag and defaults to 0 when it is unset; updateWeekFirstDayView
     * treats 0 as Monday and any other value as Sunday.
     */
    private int getFirstDay() {
        SharedPreferences preferences = getContext().getSharedPreferences("first_day", Context.MODE_PRIVATE);
        return preferences.getInt("first_day", 0);
    }

    // 初始化更多
    private void initMoreItems() {
        // Created here, and initWeatherSwitch's click listener depends on it, so this method has
        // to run before initWeatherSwitch.
        settingsStore = new LifeInfoPreferences(getContext());

        LinearLayout alarmLayout = (LinearLayout) rootView.findViewById(R.id.alarm_layout);

        View alarmTopIconView = alarmLayout.findViewById(R.id.more_item_top_icon);
        alarmTopIconView.setVisibility(View.GONE);
        TextView alarmTopTextView = (TextView) alarmLayout.findViewById(R.id.more_item_top_text);
        alarmTopTextView.setText("全天提醒时间");

        View alarmBottomIconView = alarmLayout.findViewById(R.id.more_item_bottom_icon);
        alarmBottomIconView.setVisibility(View.GONE);
        TextView alarmBottomTextView = (TextView) alarmLayout.findViewById(R.id.more_item_bottom_text);
        alarmBottomTextView.setText("提醒铃声");

        alarmTimeText = (TextView) alarmLayout.findViewById(R.id.more_item_right_first_text);
        alarmTimeText.setVisibility(View.VISIBLE);
        // The stored default is a count of seconds since midnight, so for example 30600 gives hour
        // 30600/3600 = 8 and minute (30600%3600)/60 = 30.
        int alarmTime = new AlarmPreferences(getContext()).getDefaultTime();
        alarmTimeText.setText(ChineseFormatter.twoDigits(alarmTime / 3600)
                + ":"
                + ChineseFormatter.twoDigits((alarmTime % 3600) / 60));

        View topLayout = alarmLayout.findViewById(
                R.id.top_layout);
        topLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ScheduleAlertSetup.class);
                // Launched from the activity, so the result goes to the activity's
                // onActivityResult with request code 2 and not to this fragment; the text can then
                // be refreshed through setAlarmTimeText.
                getActivity().startActivityForResult(intent, 2);

                StatService.onEvent(getContext(), "全天日程提醒时间点", "全天日程提醒时间点");
            }
        });
        View bottomLayout = alarmLayout.findViewById(
                R.id.bottom_layout);
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StatService.onEvent(getContext(), "设置提醒铃声", "设置提醒铃声");

                // Choosing a ring needs mounted external storage, so when it is absent only an
                // informational dialog is shown and the ring screen is never opened.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                    CommonDialog.AlertDialogBuilder builder = new CommonDialog.AlertDialogBuilder(getContext());
                    builder.setMessage(R.string.qingcharusdkawanchengtixingshezhicaozuo);
                    builder.setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                // The OK button has an empty handler, so pressing it just closes
                                // the dialog.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    builder.create().show();
                    return;
                }
                Intent intent = new Intent(getActivity(),
                        SetupAlarmRingsActivity.class);
                startActivity(intent);
            }
        });

        View thirdLineView = alarmLayout.findViewById(R.id.line_third);
        thirdLineView.setVisibility(View.VISIBLE);

        View thirdIconView = alarmLayout.findViewById(R.id.third_item_icon);
        thirdIconView.setVisibility(View.GONE);
        TextView thirdTextView = (TextView) rootView.findViewById(R.id.third_item_text);
        Resources res = getContext().getResources();
        thirdTextView.setText(res.getString(R.string.help_text));
        RelativeLayout helpLayout = (RelativeLayout) rootView.findViewById(R.id.third_layout);
        // The help row is hidden here, so its click listener only takes effect if the row is made
        // visible later.
        helpLayout.setVisibility(View.GONE);
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HelpActivity.class);
                startActivity(intent);

                StatService.onEvent(getContext(), "帮助须知", "帮助须知");

            }
        });

        View fourLineView = alarmLayout.findViewById(R.id.line_four);
        fourLineView.setVisibility(View.VISIBLE);

        View fourIconView = alarmLayout.findViewById(R.id.four_item_icon);
        fourIconView.setVisibility(View.GONE);
        TextView fourTextView = (TextView) rootView.findViewById(R.id.four_item_text);
        fourTextView.setText("生理期消息推送");

        RelativeLayout updateLayout = (RelativeLayout) rootView.findViewById(R.id.check_update_layout);
        updateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getContext(), "检查更新", "检查更新");
                checkUpdate();
            }
        });

        recommAppLayout = (LinearLayout) rootView.findViewById(R.id.recomm_app_layout);
        adapter = new RecommendAppAdapter(getActivity(), appList);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Five columns per row, so for example ten recommended apps fill two rows.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 5);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Runs once during view setup, so any entries added to appList after this point do not
        // re-show the section or set downloadEnabled.
        if (appList != null && appList.size() > 0) {
            downloadEnabled = true;
            recommAppLayout.setVisibility(View.VISIBLE);
        } else {
            recommAppLayout.setVisibility(View.GONE);
        }

    }

    // 初始化备份
    private void initBackupItem() {
        RelativeLayout backUpLayout = (RelativeLayout) rootView.findViewById(R.id.backups_layout);
        backUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), BackupsActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    // 初始化“好评”
    private void initCommentItem() {
        RelativeLayout commentLayout = (RelativeLayout) rootView.findViewById(R.id.comment_layout);
        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getContext(), "设置市场好评", "设置市场好评");
                StatusBarUtils.goToMarket(getContext());
            }
        });
    }

    // 初始化意见反馈
    private void initFeedbackItem() {

        RelativeLayout feedbackLayout = (RelativeLayout) rootView.findViewById(R.id.feedback_layout);
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getContext(), "意见反馈", "意见反馈");

                Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initWeekFirstDay() {
        RelativeLayout firstDayLayout = (RelativeLayout) rootView
                .findViewById(R.id.week_first_day_layout);

        TextView leftText = (TextView) firstDayLayout.findViewById(R.id.label);
        leftText.setText(R.string.calendar_week_first_day);

        weekSwitcher = (LinearLayout) firstDayLayout.findViewById(R.id.switcher);
        this.leftText = (TextView) weekSwitcher.findViewById(R.id.text_left);
        this.rightText = (TextView) weekSwitcher.findViewById(R.id.text_right);
        this.leftText.setVisibility(View.GONE);
        this.rightText.setVisibility(View.GONE);
        updateWeekFirstDayView();
        weekSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between 0 and 1, so 0 becomes 1 and 1 becomes 0. The value is saved before
                // the view is refreshed so that updateWeekFirstDayView reads the new value, and
                // the broadcast goes out last.
                final int firstDay = 1 - getFirstDay();
                saveFirstDay(firstDay);
                updateWeekFirstDayView();
                getContext().sendBroadcast(new Intent("com.taltedex.calendarsimple.action.firstday.change"));
            }
        });

    }

    // 通知栏视图显示开关
    private void initWeekNotify() {
        // SpHelper is initialized with a context before any of its get or put calls.
        SpHelper.init(getContext());

        // Defaults to true when the key has never been written.
        weekNotifyEnabled = SpHelper.getBoolean("notify_week_calendar", true);

        ImageView weekSwitch = (ImageView) rootView.findViewById(R.id.week_switch);
        if (weekNotifyEnabled) {
            weekSwitch.setBackgroundResource(R.drawable.switch_reb_icon);
        } else {
            weekSwitch.setBackgroundResource(R.drawable.switch_close_icon);
        }

        weekSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the field rather than re-reading storage, so the field and the stored
                // value must stay in step.
                weekNotifyEnabled = !weekNotifyEnabled;

                SpHelper.put("notify_week_calendar", weekNotifyEnabled);

                if (weekNotifyEnabled) {
                    weekSwitch.setBackgroundResource(R.drawable.switch_reb_icon);

                    StatService.onEvent(getContext(), "通知栏视图显示-开", "通知栏视图显示-开");


                } else {
                    weekSwitch.setBackgroundResource(R.drawable.switch_close_icon);

                    StatService.onEvent(getContext(), "通知栏视图显示-关", "通知栏视图显示-关");


                }

                // Sent after the new value has been written, so receivers read the updated
                // preference.
                getActivity().sendBroadcast(new Intent("com.taltedex.calendarsimple.action.SETUP_WEEK_NOTIFICATION"));

            }
        });

    }

    private void initRecoverItem() {
        RelativeLayout recoverLayout = (RelativeLayout) rootView.findViewById(R.id.recover_layout);
        recoverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CommonDialog.AlertDialogBuilder builder = new CommonDialog.AlertDialogBuilder(getContext());
                builder.setTitle("");
                builder.setMessage("恢复数据将覆盖现有数据，请确认在恢复数据之前数据都已经备份好了！");
                builder.setPositiveButton("恢复", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        StatService.onEvent(getContext(), "恢复数据", "恢复数据");


                        // The same external-storage path is used for both backup files, and a
                        // backup file that does not exist is skipped, leaving that database
                        // untouched.
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                        boolean failed = false;
                        File from = new File(path + "/doudouBackups/ddnDatabase.db");
                        File to = getContext().getDatabasePath("ddnDatabase");
                        // The backup is first copied into a side file next to the live database,
                        // so a failed copy never damages the live file.
                        File toCopy = new File(to.getPath() + ".restore");
                        if (from.exists()) {
                            try (FileInputStream inputStream = new FileInputStream(from);
                                 FileOutputStream outputStream = new FileOutputStream(toCopy)) {
                                FileChannel channelTo = outputStream.getChannel();
                                FileChannel channelFrom = inputStream.getChannel();
                                // Copies the whole backup file in one transferTo call, from
                                // position 0 to the file's length.
                                channelFrom.transferTo(0, from.length(), channelTo);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                failed = true;
                            } catch (IOException e) {
                                e.printStackTrace();
                                failed = true;
                            }
                        }

                        File fromBirth = new File(path + "/doudouBackups/birthdaydb.db");
                        File toBirth = getContext().getDatabasePath("birthdaydb");
                        File toBirthCopy = new File(toBirth.getPath() + ".restore");
                        if (fromBirth.exists()) {
                            try (FileInputStream inputStream = new FileInputStream(fromBirth);
                                 FileOutputStream outputStream = new FileOutputStream(toBirthCopy)) {
                                FileChannel channelTo = outputStream.getChannel();
                                FileChannel channelFrom = inputStream.getChannel();
                                channelFrom.transferTo(0, fromBirth.length(), channelTo);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                failed = true;
                            } catch (IOException e) {
                                e.printStackTrace();
                                failed = true;
                            }
                        }

                        // If either copy failed, both side files are deleted and no live database
                        // is changed, so the restore is all or nothing across the two files.
                        if (failed) {
                            toCopy.delete();
                            toBirthCopy.delete();
                            Toast.makeText(getContext(), "恢复失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Both backups are read: only now the live databases are replaced.
                        if (from.exists()) {
                            if (to.exists()) {
                                to.delete();
                            }
                            // The live file is deleted before the rename so the side file can take
                            // its name.
                            toCopy.renameTo(to);
                        }
                        if (fromBirth.exists()) {
                            if (toBirth.exists()) {
                                toBirth.delete();
                            }
                            toBirthCopy.renameTo(toBirth);
                        }

                        CommonDialog.AlertDialogBuilder builder1 = new CommonDialog.AlertDialogBuilder(getContext());
                        builder1.setTitle("恢复完成");
                        builder1.setMessage("恢复完成后需退出应用重新启动应用。");
                        builder1.setPositiveButton("重启", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Starts the entry activity in a new task and then kills this
                                // process, so the app comes back up fresh and reopens the restored
                                // database files.
                                Intent intent = new Intent(getContext(), StartActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity().startActivity(intent);
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                        builder1.create().show();


                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                });
                builder.create().show();


            }
        });
    }

    /**
     * The order matters because initMoreItems creates settingsStore, which initWeatherSwitch's
     * click listener uses.
     */
    private void initViews() {
        initMoreItems();
        initWeekFirstDay();
        initWeekNotify();
        initWeatherSwitch(); // 天气开关
        initCommentItem();
        initVersionText();
        initFeedbackItem();
        initBackupItem();
        initRecoverItem();
        initShowItem();
    }

    private void initShowItem() {
        RelativeLayout showLayout = (RelativeLayout) rootView.findViewById(R.id.show_layout);
        showLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),CalShowSetting.class);
                getActivity().startActivity(intent);
            }
        });
    }

    private void initVersionText() {
        TextView versionText = (TextView) rootView.findViewById(R.id.version_text);
        // The version name is wrapped in String.valueOf, so a null result shows as the text "null"
        // instead of throwing.
        versionText.setText(String.valueOf(StatusBarUtils.getVersionName(getActivity())));
    }

    /**
     * Sends a statistics event on every call, including the first display from initWeekFirstDay,
     * and not only when the user changes the setting.
     */
    private void updateWeekFirstDayView() {
        if (getFirstDay() == 0) {
            weekSwitcher.setBackgroundResource(R.drawable.week_of_mon);
            StatService.onEvent(getContext(), "修改周首日-周一", "修改周首日-周一");
        } else {
            weekSwitcher.setBackgroundResource(R.drawable.week_of_sun);
            StatService.onEvent(getContext(), "修改周首日-周日", "修改周首日-周日");
        }

    }

    // 天气开关
    private void initWeatherSwitch() {

        RelativeLayout weatherLayout = (RelativeLayout) rootView.findViewById(R.id.weather_layout);
        // When the separate weather package is installed, the row is hidden and no switch or
        // listener is set up, so weatherSwitch stays null.
        if(DensityUtils.isAppInstalled(getActivity(), "com.taltedex.weather")){
            weatherLayout.setVisibility(View.GONE);
            return;
        }
        weatherLayout.setVisibility(View.VISIBLE);

        final NotifyPreferences notifyPrefs = new NotifyPreferences(getContext());
        weatherSwitch = (ImageView) rootView.findViewById(R.id.weather_switch);

        weatherEnabled = notifyPrefs.isNotifyWeather();

        if (weatherEnabled) {
            weatherSwitch.setBackgroundResource(R.drawable.switch_reb_icon);
        } else {
            weatherSwitch.setBackgroundResource(R.drawable.switch_close_icon);
        }

        weatherSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is written to both settingsStore under "WEATHER" and notifyPrefs
                // before the broadcast, so both stores agree when receivers react.
                weatherEnabled = !weatherEnabled;
                if (!weatherEnabled) {
                    weatherSwitch.setBackgroundResource(R.drawable.switch_close_icon);
                    settingsStore.setFlag("WEATHER", false);

                    StatService.onEvent(getContext(), "显示天气-关", "显示天气-关");

                } else {
                    weatherSwitch.setBackgroundResource(R.drawable.switch_reb_icon);
                    settingsStore.setFlag("WEATHER", true);

                    StatService.onEvent(getContext(), "显示天气-开", "显示天气-开");

                }
                notifyPrefs.setNotifyWeather(weatherEnabled);
                getActivity().sendBroadcast(new Intent(
                        "com.taltedex.calendarsimple.action.notify.show.weather"));

            }
        });

    }

    // 55: 有新版本  50: 已是最新  45: 检查失败
    private Handler updateHandler = new Handler(new Handler.Callback() {

        // The handler uses the looper of the thread that constructs the fragment, and the worker
        // thread in checkUpdate posts only the codes listed above to it.
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // A reply can arrive after the fragment is detached, when getContext returns null,
                // and in that case the message is dropped.
                if (getContext() == null) {
                    return true;
                }

                switch (msg.what) {
                    case 55:
                        StatusBarUtils.showUpdateDialog(getActivity());
                        break;

                    case 45:
                        Toast.makeText(getContext(), getContext().getResources().
                                        getString(R.string.update_failed),
                                Toast.LENGTH_SHORT).show();
                        break;

                    case 50:
                        Toast.makeText(getContext(), getContext().getResources().
                                        getString(R.string.no_update),
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;

        }
    });

    /**
     * Stops the download service if it was started, so it does not keep running after the fragment
     * is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (downloadIntent != null) {
            getContext().stopService(downloadIntent);
        }
    }

    // 检查更新
    protected void checkUpdate() {

        // Without a network the check stops here with a toast, and no thread is started.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), "请检查网络状态",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("aidx", "13_");
                    params.put("apkname", getContext().getPackageName());
                    params.put("currentversion", String.valueOf(StatusBarUtils.getVersionCode(getActivity())));

                    String url = "http://app-update.example:8080/app/AppUpdate?";
                    String response = HttpUtil.request(url, params);
                    // A null or empty response sends no message at all, so the user sees no
                    // feedback in that case.
                    if (response != null && !response.equals("")) {

                        JSONObject data = new JSONObject(response);
                        // optInt returns 0 when the key is missing, which is then reported with
                        // code 50 as "no update".
                        int update = data.optInt("isUpdate");

                        if (update == 1) {
                            // The parsed update info is stored before code 55 is posted, so the
                            // update dialog can read it when it is shown.
                            UpdateChecker.store(getContext(), UpdateInfo.parse(response));
                            updateHandler.sendEmptyMessage(55);
                        } else {
                            updateHandler.sendEmptyMessage(50);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a JSON parse error or a null context after detach, is
                    // reported with code 45.
                    updateHandler.sendEmptyMessage(45);
                    e.printStackTrace();
                }
            }
        }).start();

    }

    private void saveFirstDay(int day) {
        SharedPreferences preferences = getContext().getSharedPreferences("first_day", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("first_day", day);
        // commit writes synchronously, so the value is on disk before the caller goes on to
        // refresh the view.
        editor.commit();
    }

    /**
     * Does nothing before the views exist or when the text is null or empty, so the current time
     * display stays as it is.
     */
    public void setAlarmTimeText(String text) {
        if(alarmTimeText != null && !StringUtils.isEmpty(text)){
            alarmTimeText.setText(text);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is cached across view re-creation: on later calls it is removed from
        // its old parent so it can be returned again, and initViews runs only once.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.setting_frament_layout, container, false);
            initViews();
        }

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The service starts only when the page is visible, the recommended list was non-empty,
        // and no intent exists yet; any other call stops the service if one was started.
        if (isVisibleToUser && downloadEnabled) {
            //开启服务
            if (downloadIntent == null) {
                downloadIntent = new Intent(getContext(), DownLoadManagerService.class);
                // From API 26 on, a service started while the app may be in the background must be
                // started as a foreground service.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getContext().startForegroundService(downloadIntent);
                } else {
                    getContext().startService(downloadIntent);
                }
            }
        } else {
            if (downloadIntent != null) {
                getContext().stopService(downloadIntent);
            }
        }

    }

    public void onDownloadEvent(String action, int index, int progress) {
        if ("com.taltedex.calendarsimple.download.update".equals(action)) {
            if (adapter != null) {
                // Progress arrives as a percentage and is passed as a fraction, so for example 45
                // becomes 0.45.
                setItemProgress(index, (float) progress / 100);
            }
        } else if ("com.taltedex.calendarsimple.download.fail".equals(action)) {
            if (adapter != null) {
                // On failure or completion the item is rebound from adapter data rather than
                // patched directly.
                adapter.notifyItemChanged(index);
            }
            Toast.makeText(getContext(),
                    getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
        } else if ("com.taltedex.calendarsimple.download.complete".equals(action)) {
            if (adapter != null) {
                adapter.notifyItemChanged(index);
            }
        }
    }

    private void setItemProgress(int index, float progress) {
        // Returns null when the item at index is scrolled off screen, and then the progress update
        // is skipped; the row picks up its state when it is bound again.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
        if (holder != null && holder instanceof RecommendAppAdapter.AppViewHolder) {
            RecommendAppAdapter.AppViewHolder viewHolder = (RecommendAppAdapter.AppViewHolder) holder;
            viewHolder.progressView.setVisibility(View.VISIBLE);
            viewHolder.progressView.setProgress(progress);
        }

    }

    public void updateAppState(String packageName, boolean installed) {
        if(appList == null){
            return;
        }
        for(int i = 0; i < appList.size(); i++){
            AppInfo appInfo = appList.get(i);
            // Only the first entry with a matching package is updated. The list is still re-sorted
            // and refreshed even when nothing matches.
            if(appInfo.packageName.equals(packageName)){
                appInfo.installed = installed;
                break;
            }
        }
        // Uses AppInfo's natural ordering, and a change in installed state can move items, so the
        // whole data set is refreshed instead of a single item.
        Collections.sort(appList);
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
}
