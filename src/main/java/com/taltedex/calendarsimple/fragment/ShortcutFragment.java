/*
 * Builds a shortcut screen whose rows open the schedule, birthday, memorial and holiday screens,
 * plus a card for the next festival. bindViews moves forward one day at a time from today until
 * CategoryManager names a festival. It then picks a drawable for that name and shows the name with
 * its month and day. The day it stops on stays in the calendar field, which onClick later turns
 * into a LunarDate for the festival detail screen. onClick sends each registered view id to an
 * activity and logs a StatService event for most of them; every case then uses the same transition
 * animation.
 */
package com.taltedex.calendarsimple.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.taltedex.calendarsimple.AllEdit;
import com.taltedex.calendarsimple.HolidayActivity;
import com.taltedex.calendarsimple.HolidayDetailActivity;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.birthday.activity.BirthdayActivity;
import com.taltedex.calendarsimple.category.CategoryManager;
import com.taltedex.calendarsimple.schedule.ScheduleList;
import com.taltedex.calendarsimple.weather.entities.ChineseNumbers;
import com.taltedex.calendarsimple.weather.entities.LunarDate;
import com.taltedex.calendarsimple.weather.util.StringUtils;
import com.taltedex.calendarsimple.weather.view.BaseViewFragment;

import java.util.Calendar;

/**
 * Acts as the click listener for every view registered at the end of bindViews, so one onClick
 * handles them all.
 */
public class ShortcutFragment extends BaseViewFragment implements View.OnClickListener {

    /**
     * Kept after the first inflation so the same layout and bindings are reused instead of
     * inflating again.
     */
    View rootView;
    RelativeLayout allScheduleLayout;
    TextView addScheduleView;

    RelativeLayout scheduleLayout;
    RelativeLayout birthdayLayout;
    RelativeLayout solarTermLayout;
    RelativeLayout holidayLayout;
    RelativeLayout memorialLayout;

    TextView holidayNameView;
    TextView holidayDateView;
    ImageView holidayImageView;
    /**
     * Name found by bindViews, possibly replaced there with a display name. It is shown on the
     * card and sent to the detail screen, and it stays empty when no festival is found.
     */
    String festivalName = "";

    /**
     * Starts at the current time and is moved forward in bindViews. Afterwards it holds the
     * festival's day, not today.
     */
    Calendar calendar;


    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so the cached layout is detached from its previous
        // container. bindViews runs only on the first inflation, so the festival search is not
        // repeated.
        if (null != rootView) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.alarm_frament_layout, container, false);
        bindViews();
        return rootView;
    }

    private void bindViews() {
        // Every later use of this field, in the date text and in the hol_img click, depends on
        // where the loop below leaves it.
        calendar = Calendar.getInstance();

        /**
         * 得到下一个节日的名称和日期
         */
        for (int i = 0; i < 300; i++) {
            // Checks today through today plus 299, one day per pass, and stops at the first day
            // with a non-empty name. When all 300 days come back empty, festivalName stays empty
            // and calendar ends 300 days ahead, so the card shows the fallback image with that
            // later date.
            CategoryManager manager = new CategoryManager();
            String name = manager.getFestivalName(getContext(), calendar);
            if (StringUtils.isEmpty(name)) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            } else {
                festivalName = name;
                break;
            }
        }

        allScheduleLayout = (RelativeLayout) rootView.findViewById(R.id.all_schedule_birthday_layout);
        addScheduleView = (TextView) rootView.findViewById(R.id.add_schedule);

        scheduleLayout = (RelativeLayout) rootView.findViewById(R.id.schedule_layout);
        birthdayLayout = (RelativeLayout) rootView.findViewById(R.id.birthday_layout);
        solarTermLayout = (RelativeLayout) rootView.findViewById(R.id.holiday_solarterm_layout);
        holidayLayout = (RelativeLayout) rootView.findViewById(R.id.holiday_layout);
        memorialLayout = (RelativeLayout) rootView.findViewById(R.id.memorial_layout);

        holidayNameView = (TextView) rootView.findViewById(R.id.hol_name);
        holidayDateView = (TextView) rootView.findViewById(R.id.hol_date);
        holidayImageView = (ImageView) rootView.findViewById(R.id.hol_img);

        // Each known name gets its own card drawable. A name outside this chain, or an empty one,
        // falls back to share_item_img5.
        if (!StringUtils.isEmpty(festivalName)) {
            if (festivalName.equals("建军节")) {
                holidayImageView.setBackgroundResource(R.drawable.jiangjunjie);
            } else if (festivalName.equals("七夕")) {
                holidayImageView.setBackgroundResource(R.drawable.qixi_img);
            } else if (festivalName.equals("中元节")) {
                holidayImageView.setBackgroundResource(R.drawable.zhongyuan_img);
            } else if (festivalName.equals("中秋节")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_zhonqiujie);
            } else if (festivalName.equals("国庆节")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_guoqing);
            } else if (festivalName.equals("教师节")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_jiaoshijie);
            } else if (festivalName.equals("腊八节")) {
                holidayImageView.setBackgroundResource(R.drawable.laba_img);
            } else if (festivalName.equals("平安夜")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_pinganye_img);
            } else if (festivalName.equals("重阳节")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_chongyang_img);
            } else if (festivalName.equals("圣诞节")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_shengdan_img);
            } else if (festivalName.equals("光棍节")) {
                // This branch also rewrites festivalName, so the card text and the name sent to
                // HolidayDetailActivity use the new string, not the one CategoryManager returned.
                festivalName = "双十一购物节";
                holidayImageView.setBackgroundResource(R.drawable.holi_shopping_img);
            } else if (festivalName.equals("感恩节")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_ganen_img);
            } else if (festivalName.equals("南方小年")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_south_year_img);
            } else if (festivalName.equals("北方小年")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_north_year);
            } else if (festivalName.equals("元旦")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_yuandan);
            } else if (festivalName.equals("尾牙")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_weiya);
            } else if (festivalName.equals("除夕")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_new_year);
            } else if (festivalName.equals("情人节")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_qingrenjie);
            } else if (festivalName.equals("春节")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_chunjie);
            } else if (festivalName.equals("建党节")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_jiandangjie);
            } else if (festivalName.equals("元宵节")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_yuanxiao);
            } else if (festivalName.equals("儿童节")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_ertong);
            } else if (festivalName.equals("父亲节")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_fuqin);
            } else if (festivalName.equals("母亲节")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_muqin);
            } else if (festivalName.equals("妇女节")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_funv);
            } else if (festivalName.equals("端午节")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_duanwu);
            } else if (festivalName.equals("劳动节")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_laodong);
            } else if (festivalName.equals("龙抬头")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_longtaitou);
            } else if (festivalName.equals("青年节")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_qingnian);
            } else if (festivalName.equals("清明节")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_qignming);
            } else if (festivalName.equals("愚人节")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_yuren);
            } else if (festivalName.equals("植树节")) {
                holidayImageView.setBackgroundResource(R.drawable.holi_zhishu);
            } else {
                holidayImageView.setBackgroundResource(R.drawable.share_item_img5);
            }
        } else {
            holidayImageView.setBackgroundResource(R.drawable.share_item_img5);
        }

        // Shows the name found above, possibly empty. The date text adds 1 to the zero-based
        // Calendar.MONTH: month index 9 on day 1 is passed to ChineseNumbers.format as 10 and 1,
        // then wrapped in parentheses with 月 and 日.
        holidayNameView.setText(festivalName);
        holidayDateView.setText("(" + ChineseNumbers.format(calendar.get(Calendar.MONTH) + 1) + "月"
                + ChineseNumbers.format(calendar.get(Calendar.DAY_OF_MONTH)) + "日" + ")");


        // Listeners are attached only after the card text is set. The festival image and
        // holidayLayout both get listeners but lead to different screens.
        allScheduleLayout.setOnClickListener(this);
        addScheduleView.setOnClickListener(this);

        scheduleLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        solarTermLayout.setOnClickListener(this);
        holidayLayout.setOnClickListener(this);
        holidayImageView.setOnClickListener(this);
        memorialLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Ids not listed below fall through the switch and do nothing.
        switch (view.getId()) {

            case R.id.add_schedule: {
                Intent intent = new Intent(getContext(), AllEdit.class);
                // A fresh Calendar is used here, so the new entry starts at the current time and
                // not at the festival day held in the field.
                Calendar calendar = Calendar.getInstance();
                intent.putExtra("starttime", calendar.getTimeInMillis());
                startActivity(intent);
                // Called right after startActivity so the switch plays out_anim and enter_anim;
                // every case below repeats this call and needs the fragment to be attached.
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            }

            case R.id.all_schedule_birthday_layout: {
                StatService.onEvent(getContext(), "点击全部列表", "点击全部列表");
                Intent intent = new Intent(getContext(), ScheduleList.class);
                // This birthdayList extra is the only thing that sets this case apart from the
                // schedule_layout case, which opens the same ScheduleList screen.
                intent.putExtra("birthdayList", true);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            }

            case R.id.schedule_layout: {
                StatService.onEvent(getContext(), "点击日程列表", "点击日程列表");
                Intent intent = new Intent(getContext(), ScheduleList.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            }

            case R.id.birthday_layout: {
                StatService.onEvent(getContext(), "点击生日列表", "点击生日列表");
                Intent intent = new Intent(getContext(), BirthdayActivity.class);
                // BirthdayActivity serves two rows: isBirthday is true here and false for
                // memorial_layout, which is the only difference between them.
                intent.putExtra("isBirthday", true);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            }

            case R.id.memorial_layout: {
                StatService.onEvent(getContext(), "点击纪念日列表", "点击纪念日列表");
                Intent intent = new Intent(getContext(), BirthdayActivity.class);
                intent.putExtra("isBirthday", false);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            }

            case R.id.holiday_solarterm_layout: {
                StatService.onEvent(getContext(), "点击节日节气列表", "点击节日节气列表");
                // Both holiday rows open HolidayActivity; only holiday_layout adds the
                // public_holidays extra.
                Intent intent = new Intent(getContext(), HolidayActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            }

            case R.id.holiday_layout: {
                StatService.onEvent(getContext(), "点击法定节假日", "点击法定节假日");
                Intent intent = new Intent(getContext(), HolidayActivity.class);
                intent.putExtra("public_holidays", true);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            }

            case R.id.hol_img: {
                StatService.onEvent(getContext(), "点击节日", "点击节日");
                Intent intent = new Intent(getContext(), HolidayDetailActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is added on this route only.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("name", festivalName);
                intent.putExtra("is_from_mian", true);
                // Uses the calendar field moved by bindViews, so the lunar date string is the
                // festival's day, or today plus 300 days when no festival was found.
                String date = new LunarDate(calendar).toDateString();
                intent.putExtra("date", date);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            }
        }
    }
}
