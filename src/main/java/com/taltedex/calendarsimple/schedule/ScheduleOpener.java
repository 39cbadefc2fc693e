/*
 * Finds a stored schedule event and opens the screen that shows it. openSchedule looks the event
 * up by id, then by exact title, and otherwise falls back to openScheduleByText.
 * openScheduleByText also tries a keyword match. With no match at all it shows a network toast or
 * posts a progress dialog's dismissal. openScheduleEntity sends a found event by its access type
 * either to FollowSchedulePreviewActivity or, through openPreview, to SchedulePreviewActivity.
 * Each lookup builds its own ScheduleDao from the given context, and launches from a non-Activity
 * context add FLAG_ACTIVITY_NEW_TASK.
 */
package com.taltedex.calendarsimple.schedule;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.taltedex.calendarsimple.MainTab;
import com.taltedex.calendarsimple.schedule2.ScheduleDao;
import com.taltedex.calendarsimple.event.Event;
import com.taltedex.calendarsimple.fragment.CalendarFragment;
import com.taltedex.calendarsimple.mvp.schedulepreview.SchedulePreviewActivity;
import com.taltedex.calendarsimple.util.StatusBarUtils;
import com.taltedex.calendarsimple.weather.utils.NetworkUtil;
import com.taltedex.calendarsimple.weather.util.StringUtils;

/**
 * Utility class for direct open a schedule based on different parameters.
 */
public class ScheduleOpener {

    /**
     * The title lookup runs only when the id misses and the title is not empty. startTime and
     * dialogTime reach the preview only on this path, because the text fallback opens with
     * Long.MIN_VALUE for both. With no id match and an empty title the call does nothing.
     */
    static public void openSchedule(Context context, long scheduleId, String title , long startTime ,long dialogTime) {
        ScheduleDao dao = new ScheduleDao(context);
        Event entity = dao.getEventById(scheduleId);

        if (entity == null && !StringUtils.isEmpty(title)) {
            entity = dao.getEventByTitle(title);
        }

        if (entity != null) {
            openScheduleEntity(context, entity, startTime, dialogTime);
        } else {
            if (!StringUtils.isEmpty(title)) {
                openScheduleByText(context, title);
            }
        }

    }

    static private void openScheduleByText(Context context, String text) {
        ScheduleDao dao = new ScheduleDao(context);

        Event entity = findScheduleByText(dao, text);

        if (entity != null) {
            openScheduleEntity(context, entity, Long.MIN_VALUE, Long.MIN_VALUE);
        } else {
            // The toast appears only when the network is unavailable and the app is in the
            // foreground. Every other case goes to the dialog branch, which does something only
            // for an Activity context.
            if (!NetworkUtil.isNetworkAvailable(context) && StatusBarUtils.isAppForeground(context)) {
                Toast.makeText(context, "网络异常，日程同步失败", Toast.LENGTH_SHORT).show();
            } else {
                final boolean isActivity = context instanceof Activity;
                if (isActivity) {
                    final ProgressDialog dlg = new ProgressDialog(context);
                    dlg.setMessage("读取中...");
                    dlg.setCanceledOnTouchOutside(false);
                    //当前程序在后台时不显示对话框。
                    if (StatusBarUtils.isAppForeground(context)) {
                        // The no-argument Handler uses the calling thread's looper, so the
                        // dismissal runs when that message is processed after the current work.
                        dlg.show();
                        // 读取结束（没有找到该日程）时关闭
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                dlg.dismiss();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * An exact title match wins over a keyword match. Returns null when neither DAO query finds an
     * event.
     */
    static private Event findScheduleByText(ScheduleDao dao, String text) {
        Event entity = dao.getEventByTitle(text);
        if (entity != null) {
            return entity;
        }
        entity = dao.getEventByKeyword(text);
        if (entity != null) {
            return entity;
        }
        return null;
    }

    static private void openScheduleEntity(final Context context, final Event entity, final long start, final long dialogTime) {
        final int type = entity.getAccessType();
        switch (type) {
            case 96:
                // Type 96 with both non-empty extra text and a positive extra time opens nothing.
                // Otherwise it falls through to the same launch as types 91, 92 and 95.
                if (!StringUtils.isEmpty(entity.getExtraText()) && entity.getExtraTime() > 0) {
                    return;
                }
                // 否则按关注日程打开
            case 91:
            case 92:
            case 95:
                Intent intent = new Intent(context, FollowSchedulePreviewActivity.class);
                intent.putExtra("id", entity.getId());
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return;

            // Every other access type opens the normal preview, carrying the repeat start and
            // click times.
            default:
                openPreview(context, entity.getId(), start, dialogTime);
        }
    }

    static private void openPreview(Context context, long entityId, long start, long dialogTime) {

        Intent intent = new Intent(context, SchedulePreviewActivity.class);
        intent.putExtra("id", entityId);
        intent.putExtra("REPEAT_START_TIME", start);
        intent.putExtra("EXTRA_CLICK_TIME", dialogTime);
        //在MainTab中，通过对应的Fragment启动以便接收结果
        if (context instanceof MainTab
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // In MainTab the preview is started once for each CalendarFragment in the support
            // fragment list, with request code 123, so the result goes back to that fragment. If
            // none is present, nothing is started.
            for (Fragment fragment : ((FragmentActivity) context).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof CalendarFragment) {
                    ((MainTab) context).startActivityFromFragment(fragment, intent, 123);
                }
            }
            //其他情况，使用 startActivity方法
        } else {
            // Starting an activity from a non-Activity context requires a new task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

    }

}
