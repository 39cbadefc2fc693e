/*
 * Performs one swipe refresh: it loads another 90-day block of days in the swiped direction and
 * adds it to the shared day list. It then updates the adapter and the empty-state view and scrolls
 * to one of the new days. All state is read through the RefreshDelayRunnable that created it. The
 * load runs synchronously inside run, so the refresh spinner is switched on and off within this
 * single call.
 */
package com.taltedex.calendarsimple.schedule;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.entity.DayItem;
import com.taltedex.calendarsimple.view.swipe2refresh.RefreshDirection;

import java.util.List;

class RefreshUiRunnable implements Runnable {

    final RefreshDelayRunnable delayRunnable;

    RefreshUiRunnable(final RefreshDelayRunnable delayRunnable) {
        this.delayRunnable = delayRunnable;
    }

    @Override
    public void run() {
        delayRunnable.scheduleList.refreshLayout.setRefreshing(true);
        List<DayItem> newItems = null;
        // A top pull loads the past block with loadMoreDayItems(false) and puts it in front so
        // older days come first; a bottom pull loads the future block and appends it.
        if (delayRunnable.direction == RefreshDirection.TOP) {//顶部刷新
            //查询上一个3个月的日程
            newItems = delayRunnable.scheduleList.loadMoreDayItems(false);
            if (newItems != null
                    && newItems.size() > 0) {
                delayRunnable.scheduleList.dayItems.addAll(0, newItems);
            }
        } else {//底部刷新
            //查询下一个3个月的日程
            newItems = delayRunnable.scheduleList.loadMoreDayItems(true);
            if (newItems != null
                    && newItems.size() > 0) {
                delayRunnable.scheduleList.dayItems.addAll(newItems);
            }
        }
        delayRunnable.scheduleList.refreshLayout.setRefreshing(false);
        delayRunnable.scheduleList.scheduleAdapter.notifyDataSetChanged();
        if(delayRunnable.scheduleList.scheduleAdapter.getItemCount() == 0){
            delayRunnable.scheduleList.findViewById(R.id.no_schedule_layout).setVisibility(android.view.View.VISIBLE);
            if(delayRunnable.scheduleList.categoryFilter.equals("全部")){
                delayRunnable.scheduleList.noScheduleText.setText("暂无日程\n快创建日程，养成良好记录习惯\n让时间听你的话~");
            }else{
                delayRunnable.scheduleList.noScheduleText.setText("近期无此类别的日程");
            }
        }else{
            delayRunnable.scheduleList.findViewById(R.id.no_schedule_layout).setVisibility(android.view.View.GONE);
        }

        if(newItems != null && newItems.size() > 0){
            DayItem item = null;
            if (delayRunnable.direction == RefreshDirection.TOP) {
                // A top refresh targets the second-to-last new day: with 5 new days that is index
                // 3, and with a single day it is index 0; a bottom refresh targets the first new
                // day.
                int position = 2;
                if(newItems.size() == 1){
                    position = 1;
                }
                item = newItems.get(newItems.size() - position);
            } else {
                item = newItems.get(0);
            }

            if(item != null){
                delayRunnable.scheduleList.scrollToDate(item.date);
            }
        }
        delayRunnable.scheduleList.updateBackTodayVisibility();
    }

}
