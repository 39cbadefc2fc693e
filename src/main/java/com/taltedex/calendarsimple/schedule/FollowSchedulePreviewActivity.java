package com.taltedex.calendarsimple.schedule;

import com.taltedex.calendarsimple.mvp.schedulepreview.SchedulePreviewActivity;

/**
 * 关注（他人共享）的日程的预览，读入 "id"
 */
public class FollowSchedulePreviewActivity extends SchedulePreviewActivity {
}
