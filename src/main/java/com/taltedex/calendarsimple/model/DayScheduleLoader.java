/*
 * Builds the records for each home card for one given day. Every loader takes the context and a
 * calendar for that day and returns a new list, usually holding a single record tagged with its
 * category type. The loaders share no state: each reads its own source, which is the schedule DAO,
 * the birthday scheduler, the almanac loader, the festival provider, the saved weather cities or
 * the stored horoscope. The private helpers at the bottom are shared and handle day bounds, digit
 * checks, ranges and icons. loadSchedules calls loadEvents, so birthdays and memorials land in the
 * same card as schedules. Only loadXingzuo may start background work.
 */
package com.taltedex.calendarsimple.model;

import android.content.Context;
import android.content.Intent;

import com.taltedex.calendarsimple.HolidayDetailActivity;
import com.taltedex.calendarsimple.XingZuoActivity;
import com.taltedex.calendarsimple.birthday.alarm.BirthdayAlarmScheduler;
import com.taltedex.calendarsimple.data.ZodiacFetchTask;
import com.taltedex.calendarsimple.data.ZodiacInfo;
import com.taltedex.calendarsimple.data.ZodiacRepository;
import com.taltedex.calendarsimple.date.WeekdayUtil;
import com.taltedex.calendarsimple.event.Event;
import com.taltedex.calendarsimple.festival.FestivalProvider;
import com.taltedex.calendarsimple.huangli.data.DayInfo;
import com.taltedex.calendarsimple.huangli.data.DayInfoLoader;
import com.taltedex.calendarsimple.huangli.data.DayStringProvider;
import com.taltedex.calendarsimple.huangli.data.YiJiFormatter;
import com.taltedex.calendarsimple.prefs.XingZuoPreferences;
import com.taltedex.calendarsimple.reminder.model.Birthday;
import com.taltedex.calendarsimple.schedule.expand.RepeatExpander;
import com.taltedex.calendarsimple.schedule2.ScheduleDao;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.entities.CurrentWeather;
import com.taltedex.calendarsimple.weather.entities.DailyForecast;
import com.taltedex.calendarsimple.weather.entities.LunarDate;
import com.taltedex.calendarsimple.weather.entities.WeatherCity2;
import com.taltedex.calendarsimple.weather.entities.WeatherIcons;
import com.taltedex.calendarsimple.weather.prefs.WeatherPrefs;
import com.taltedex.calendarsimple.weather.utils.NetworkUtil;
import com.taltedex.calendarsimple.weather.utils.TemperatureFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The records of the home cards and of the schedule list for one day. Each record carries the
 * type of its category (0 alarms, 1 huangli, 2 events, 3 festivals, 4 weather, 5 horoscope), by
 * which InfoContainer keeps the cards it does not reload.
 */
public class DayScheduleLoader {

    /** Action that shows the huangli tab; the intent's "date" is the day in ms. */
    public static final String ACTION_GOTO_HUANGLI = "com.taltedex.calendarsimple.goto.huangli";

    /** The festival rows of the festival card. */
    private static final int JIERI_COUNT = 3;

    /**
     * The cards have no alarm card, so there is no record for this category.
     */
    public static List<Record> loadAlarms(Context context, Calendar calendar) {
        // Returns an empty list, never null, so callers can iterate over it without a null check.
        return new ArrayList<Record>();
    }

    /**
     * The almanac summary of the day: lunar date, weekday, festival, 宜 and 忌; its intent shows the
     * huangli tab for the day.
     */
    public static List<Record> loadHuangli(Context context, Calendar calendar) {
        List<Record> records = new ArrayList<Record>();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added; the three parts feed the packed date key
        // below.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DetailRecord record = new DetailRecord();
        record.setType(1);
        record.setLunarDate("农历" + new LunarDate(calendar).getLunarMonthDay());
        record.setWeekday(WeekdayUtil.getWeekdayName(context, calendar.get(Calendar.DAY_OF_WEEK)));
        record.setFestivals(new DayStringProvider().getDayString(calendar));
        // The almanac is looked up by the date packed as year*10000 + month*100 + day; for
        // example, month 3 and day 5 add 305 to year*10000. A null result leaves 宜 and 忌 unset,
        // but the lunar date, weekday and festivals still show.
        DayInfo info = new DayInfoLoader().load(year * 10000 + month * 100 + day, context);
        if (info != null) {
            record.setYi(info.getYi());
            // The 忌 text is formatted from both the 宜 and 忌 values, while 宜 is stored as the
            // loader returned it.
            record.setJi(YiJiFormatter.formatJi(info.getYi(), info.getJi()));
        }
        Intent intent = new Intent(ACTION_GOTO_HUANGLI);
        // Setting the package limits which components can resolve this action to this app's own
        // package.
        intent.setPackage(context.getPackageName());
        intent.putExtra("date", calendar.getTimeInMillis());
        record.setIntent(intent);
        records.add(record);
        return records;
    }

    /**
     * The schedule card: one record whose items are the day's schedules, birthdays and
     * memorials (an empty list when the day has none).
     */
    public static List<Record> loadSchedules(Context context, Calendar calendar) {
        List<Record> items = new ArrayList<Record>();
        Date start = dayStart(calendar).getTime();
        // dayStart is called twice because Calendar.add changes the calendar in place. The end is
        // the last millisecond before the next midnight, so anything starting exactly at the next
        // midnight falls outside the day.
        Calendar endCal = dayStart(calendar);
        endCal.add(Calendar.DAY_OF_MONTH, 1);
        endCal.add(Calendar.MILLISECOND, -1);
        Date end = endCal.getTime();
        for (Event event : new ScheduleDao(context).getEventsBetween(start, end)) {
            List<Date> occurrences = RepeatExpander.occurrences(event, start, end);
            // The DAO returns events for the range, but an event is kept only when RepeatExpander
            // yields at least one occurrence inside the day. The first occurrence becomes the
            // record's start time.
            if (occurrences.isEmpty()) {
                continue;
            }
            EventRecord record = new EventRecord();
            record.setType(2);
            record.setId(event.getId());
            record.subject = event.getTitle();
            record.setTitle(event.getTitle());
            record.setNote(event.getDescription());
            record.setLocation(event.getLocation());
            record.setAllDay(event.isAllDayEvent());
            long duration = event.getReminderSeconds() * 1000L;
            record.setStartTime(occurrences.get(0).getTime());
            record.setEndTime(occurrences.get(0).getTime() + duration);
            items.add(record);
        }
        // Birthdays and memorials are appended after all schedules, whatever their times.
        items.addAll(loadEvents(context, calendar));

        // The card record carries only type 2 and the item list. With no items it is still
        // returned, holding an empty list.
        EventRecord card = new EventRecord();
        card.setType(2);
        card.setItems(items);
        List<Record> records = new ArrayList<Record>();
        records.add(card);
        return records;
    }

    /**
     * The day's birthdays and memorials, one record each, flagged as a memorial or not.
     */
    public static List<Record> loadEvents(Context context, Calendar calendar) {
        List<Record> records = new ArrayList<Record>();
        List<Birthday> birthdays = BirthdayAlarmScheduler.getInstance(context).getBirthdaysOn(calendar);
        // A null answer from the scheduler is treated the same as no birthdays.
        if (birthdays == null) {
            return records;
        }
        for (Birthday birthday : birthdays) {
            ReminderRecord record = new ReminderRecord();
            record.setType(2);
            record.setId(birthday.getId());
            record.setName(birthday.getName());
            // Only the int flag value 1 counts as a memorial; any other value is a birthday. This
            // chooses the 纪念日 or 生日 suffix of the title.
            boolean memorial = birthday.getIsMemorial() == 1;
            record.setMemorial(memorial);
            record.setTitle(birthday.getName() + (memorial ? "纪念日" : "生日"));
            // Every record gets the midnight of the shown day, not the birthday's original date.
            record.setDayStart(dayStart(calendar).getTimeInMillis());
            records.add(record);
        }
        return records;
    }

    /**
     * The festival card: the next festivals from the day on, each opening its detail.
     */
    public static List<Record> loadJieri(Context context, Calendar calendar) {
        List<GroupRecord.Entry> entries = new ArrayList<GroupRecord.Entry>();
        Calendar day = dayStart(calendar);
        // Steps forward one day at a time from the given day's midnight, with that day itself
        // included. The loop stops after three festivals or after 400 days, so it always ends even
        // when fewer than three festivals lie ahead.
        for (int i = 0; i < 400 && entries.size() < JIERI_COUNT; i++) {
            String name = FestivalProvider.getAnyFestival(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                    day.get(Calendar.DAY_OF_MONTH));
            // A day counts only when the provider returns a non-empty name; calling length() on a
            // null name would throw here.
            if (name.length() > 0) {
                LunarDate lunarDate = new LunarDate(day);
                GroupRecord.Entry entry = new GroupRecord.Entry();
                // Calendar.getTime returns a new Date, so the day.add at the bottom of the loop
                // does not move dates already stored in entries.
                entry.setDate(day.getTime());
                entry.setName(name);
                entry.setLunarDate("农历" + lunarDate.getLunarMonthDay());
                Intent intent = new Intent(context, HolidayDetailActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("is_from_mian", true);
                // The detail screen receives the date in LunarDate's string form, not in
                // milliseconds.
                intent.putExtra("date", lunarDate.toDateString());
                entry.setIntent(intent);
                entries.add(entry);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        GroupRecord record = new GroupRecord();
        record.setType(3);
        record.setEntries(entries);
        List<Record> records = new ArrayList<Record>();
        records.add(record);
        return records;
    }

    /**
     * The weather card of the default city (the weather setting's default, else the first city):
     * now, today's range, wind and humidity, and the next two days; with no weather available when
     * there is no city with weather. Its intent opens the weather screen (with no city, the city picker).
     */
    public static List<Record> loadWeather(Context context, Calendar calendar) {
        ExtendedRecord record = new ExtendedRecord();
        record.setType(4);
        // The weather screen is addressed by a class-name string, so a renamed activity would not
        // be caught when compiling.
        Intent intent = new Intent().setClassName(context, "com.taltedex.calendarsimple.weather.WeatherActivity");
        String cityId = new WeatherPrefs(context).getDefaultWeather();
        // The stored default id is tried first. If it matches no city, the first saved city is
        // used, and with no saved cities city stays null.
        WeatherCity2 city = CityListStore.getWeatherCity(context, cityId);
        if (city == null) {
            List<WeatherCity2> cities = CityListStore.getCities(context);
            city = cities.isEmpty() ? null : cities.get(0);
        }
        // Both a city and its current weather are required. Otherwise weatherAvailable keeps its
        // default and only the intent with an empty cityid is set.
        if (city != null && city.getCurrentWeather() != null) {
            CurrentWeather now = city.getCurrentWeather();
            record.setWeatherAvailable(true);
            record.setLocationCity(city.isLocationCity());
            record.setCityName(city.getCityName());
            record.setTemperature(now.getTemperature() + "°");
            record.setCondition(now.getCondition());
            record.setWeatherIcon(weatherIcon(now.getWeatherCode()));
            // Values that are not digits only, such as null, empty, signed or decimal text, are
            // dropped, so the card shows no AQI.
            if (isNumber(now.getAqi())) {
                record.setAqi(now.getAqi());
            }
            List<DailyForecast> forecasts = city.getForecasts();
            int today = todayIndex(forecasts, calendar);
            // todayIndex returns -1 only when there are no forecasts. In that case the range,
            // wind, humidity and following days all stay unset.
            if (today >= 0) {
                DailyForecast day = forecasts.get(today);
                record.setTodayRange(range(day));
                record.setWind(day.getDayWindDirection() + " " + day.getDayWindPower());
                // A numeric humidity of 65 becomes 湿度65%; a non-numeric value gives an empty
                // string.
                record.setHumidity(isNumber(now.getHumidity()) ? "湿度" + now.getHumidity() + "%" : "");
                // Each following day is filled only if the list reaches that far past today's
                // index. For example, with today at index 0, three forecasts fill both days, while
                // two fill only tomorrow.
                if (forecasts.size() > today + 1) {
                    DailyForecast next = forecasts.get(today + 1);
                    record.setTomorrowLabel("明天");
                    record.setTomorrowCondition(next.getDayCondition());
                    record.setTomorrowQuality(quality(context, next.getAqi()));
                    record.setTomorrowIcon(weatherIcon(next.getDayCode()));
                    record.setTomorrowRange(range(next));
                }
                if (forecasts.size() > today + 2) {
                    DailyForecast next = forecasts.get(today + 2);
                    record.setDayAfterLabel("后天");
                    record.setDayAfterCondition(next.getDayCondition());
                    record.setDayAfterQuality(quality(context, next.getAqi()));
                    record.setDayAfterIcon(weatherIcon(next.getDayCode()));
                    record.setDayAfterRange(range(next));
                }
            }
            intent.putExtra("city", city.getCityName());
            intent.putExtra("cityid", city.getCityId());
        } else {
            // An empty cityid is what the weather screen receives when there is no city, which per
            // the class comment opens the city picker.
            intent.putExtra("cityid", "");
        }
        record.setIntent(intent);
        List<Record> records = new ArrayList<Record>();
        records.add(record);
        return records;
    }

    /**
     * The horoscope card of the chosen sign (the first while none is chosen): today's stars,
     * lucky colour and number, matching sign and summary from the stored data; with none stored
     * for today it is fetched when online and announced by the data update broadcast, which
     * reloads the card. Its intent opens the horoscope screen.
     */
    public static List<Record> loadXingzuo(final Context context, Calendar calendar) {
        // A negative stored position is raised to 0, the first sign. The position must stay below
        // the length of the zodiacNames and zodiacKeys arrays.
        int position = Math.max(new XingZuoPreferences(context).getPosition(), 0);
        SimpleRecord record = new SimpleRecord();
        record.setType(5);
        record.setHeading(XingZuoActivity.zodiacNames[position]);
        ZodiacInfo info = ZodiacRepository.getZodiacInfo(context, XingZuoActivity.zodiacKeys[position], 1);
        // Stored data with no entry for today leaves the text fields empty and starts no fetch.
        // Only missing data, where info is null, starts one, and only when the network is
        // available.
        if (info != null && info.getToday() != null) {
            ZodiacInfo.ZodiacEntry today = info.getToday();
            record.setLuckyColor(today.getLuckyColor());
            record.setLuckyNumber(today.getLuckyNumber());
            record.setMatchingSign(today.getMatchZodiac());
            record.setSummary(today.getOverallDesc());
            record.setStars(isNumber(today.getOverallStar()) ? today.getOverallStar() : "");
        } else if (info == null && NetworkUtil.isNetworkAvailable(context)) {
            // The record returned now is not filled by this fetch. New data reaches the card only
            // through the update broadcast, which is sent when onResult reports a change; a
            // failure sends nothing.
            new ZodiacFetchTask(context, true, new ZodiacFetchTask.FetchCallback() {
                @Override
                public void onResult(Boolean changed) {
                    if (changed) {
                        context.sendBroadcast(new Intent("com.taltedex.calendarsimple.xingzuo.data.update"));
                    }
                }

                @Override
                public void onFailure() {
                }
            }).execute(XingZuoActivity.zodiacKeys[position], 1, "");
        }
        record.setIntent(new Intent(context, XingZuoActivity.class));
        List<Record> records = new ArrayList<Record>();
        records.add(record);
        return records;
    }

    /**
     * Returns the index of the forecast whose date equals the day formatted as yyyy-MM-dd. It
     * returns -1 only for a null or empty list. When no date matches it falls back to 0, so the
     * first forecast is shown as today.
     */
    private static int todayIndex(List<DailyForecast> forecasts, Calendar calendar) {
        if (forecasts == null || forecasts.isEmpty()) {
            return -1;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
        for (int i = 0; i < forecasts.size(); i++) {
            if (today.equals(forecasts.get(i).getDate())) {
                return i;
            }
        }
        return 0;
    }

    private static String range(DailyForecast day) {
        // For example, a low of 3 and a high of 12 give 3~12°.
        return day.getLowTemp() + "~" + day.getHighTemp() + "°";
    }

    private static String quality(Context context, String aqi) {
        // A non-numeric AQI gives an empty label instead of a level text.
        return isNumber(aqi) ? TemperatureFormatter.getLevelText(context, Integer.parseInt(aqi)) : "";
    }

    private static int weatherIcon(String code) {
        // A non-numeric code is passed as -1, which leaves the choice of icon for an unknown code
        // to WeatherIcons.
        return WeatherIcons.getIconResource(isNumber(code) ? Integer.parseInt(code) : -1);
    }

    private static boolean isNumber(String text) {
        // Accepts one or more digits and nothing else: no sign, decimal point or spaces, and empty
        // text fails.
        return text != null && text.matches("\\d+");
    }

    private static Calendar dayStart(Calendar calendar) {
        // Clones the calendar so the caller's calendar is unchanged. The time fields are zeroed to
        // midnight in the calendar's own time zone.
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }
}
