/*
 * Binds a list of Record objects to a RecyclerView of home-screen cards, with one layout per
 * record class: schedule, weather, xingzuo, huangli, holiday and measure cards. getItemViewType
 * and onBindViewHolder test each record with the same instanceof chain, so the first class that
 * matches picks both the inflated layout and the bind method. onCreateViewHolder tags each new
 * view with its type code, so the CardViewHolder constructor looks up only that layout's views.
 * onBindViewHolder then replaces the tag with the adapter position for click handling. The shared
 * calendar, set through setCalendar, is read by the schedule and huangli bindings. The zodiac
 * picker dialog saves the chosen sign to XingZuoPreferences and then broadcasts an update.
 */
package com.taltedex.calendarsimple.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.taltedex.calendarsimple.AllEdit;
import com.taltedex.calendarsimple.HolidayActivity;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.WebViewActivity;
import com.taltedex.calendarsimple.XingZuoActivity;
import com.taltedex.calendarsimple.data.ZodiacFetchTask;
import com.taltedex.calendarsimple.category.CategoryManager;
import com.taltedex.calendarsimple.data.ZodiacRepository;
import com.taltedex.calendarsimple.model.DetailRecord;
import com.taltedex.calendarsimple.model.EventRecord;
import com.taltedex.calendarsimple.model.ExtendedRecord;
import com.taltedex.calendarsimple.model.GroupRecord;
import com.taltedex.calendarsimple.model.Record;
import com.taltedex.calendarsimple.model.SectionRecord;
import com.taltedex.calendarsimple.model.SimpleRecord;
import com.taltedex.calendarsimple.prefs.XingZuoPreferences;
import com.taltedex.calendarsimple.view.CustomDialog;
import com.taltedex.calendarsimple.view.RoundImageView;
import com.taltedex.calendarsimple.view.RoundTextView;
import com.taltedex.calendarsimple.weather.entities.ViewContextHelper;
import com.taltedex.calendarsimple.weather.util.DateUtils;
import com.taltedex.calendarsimple.weather.utils.NetworkUtil;
import com.taltedex.calendarsimple.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.CardViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's own list, not a copy, so the
     * caller's later changes appear after a notify call. Every bind method and getItemCount index
     * into it by adapter position.
     */
    private ArrayList<Record> items = new ArrayList<Record>();
    /**
     * The date the cards describe. It starts as the current time, and setCalendar swaps in a
     * clone. The add-icon handler in bindSchedule reads this field when clicked, not when bound,
     * so a later setCalendar changes the start time of the next new event without a rebind.
     */
    private Calendar calendar;
    /**
     * Receives the adapter position of a tapped card from CardViewHolder.onClick. While it is
     * null, taps on card roots do nothing.
     */
    private OnCardClickListener listener;
    /**
     * Used to start activities, send broadcasts, read resources and run Glide. bindHolidays casts
     * it to Activity for the transition animation, so it must be an Activity there, or the more
     * button throws ClassCastException on click.
     */
    Context context;
    /**
     * Holds the most recently shown zodiac picker. showXingZuoDialog replaces it on each call, and
     * a picker item click dismisses the dialog through this field.
     */
    CustomDialog dialog;

    /**
     * Preference store for the chosen zodiac position, which bindXingZuo reads to pick the card
     * icon. The picker adapter keeps its own instance for writing.
     */
    XingZuoPreferences xingZuoSelector;

    /**
     * Stores the context and the list, and starts the calendar at the current moment. The
     * preferences object is created once here and reused for every xingzuo bind.
     */
    public InfoAdapter(Context context, ArrayList<Record> items) {
        this.context = context;
        this.items = items;
        calendar = Calendar.getInstance();
        xingZuoSelector = new XingZuoPreferences(context);
    }

    /**
     * Set by onBindViewHolder to the wall-clock millis taken just before each schedule card bind,
     * and stored only after bindSchedule returns.
     */
    long lastBindTime = 0;

    /**
     * Binds the type-2 card: either an inner list of the EventRecord's items or the empty-schedule
     * layout, plus an add button. A new ScheduleAdapter and layout manager are built on every
     * bind, so the inner list always reflects the record's current items and the shared calendar
     * as it is at bind time.
     */
    private void bindSchedule(CardViewHolder holder, int position) {
        if (items == null) {
            return;
        }
        Record record = items.get(position);
        if (record != null && (record instanceof EventRecord)) {
            EventRecord eventRecord = (EventRecord) record;
            // Only a non-empty item list shows the inner list. A null or empty list, or a
            // record that is not an EventRecord, shows the no-schedule layout instead.
            if (eventRecord.getItems() != null && eventRecord.getItems().size() > 0) {
                holder.noScheduleLayout.setVisibility(View.GONE);
                holder.scheduleRecyclerView.setVisibility(View.VISIBLE);
                ScheduleAdapter adapter = new ScheduleAdapter(context, calendar, eventRecord.getItems());
                // Vertical scrolling is turned off for the inner list, so vertical drags are left
                // to the outer RecyclerView that holds the cards.
                LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                holder.scheduleRecyclerView.setLayoutManager(layoutManager);
                // The fixed-size flag tells RecyclerView that adapter changes do not alter the
                // inner list's own size, so it can skip requesting a new layout of that view when
                // its contents change.
                holder.scheduleRecyclerView.setHasFixedSize(true);
                holder.scheduleRecyclerView.setAdapter(adapter);
            } else {
                holder.noScheduleLayout.setVisibility(View.VISIBLE);
                holder.scheduleRecyclerView.setVisibility(View.GONE);
            }
        } else {
            holder.noScheduleLayout.setVisibility(View.VISIBLE);
            holder.scheduleRecyclerView.setVisibility(View.GONE);
        }
        // The icon and its click handler are set whether or not events exist, so the add action
        // works both from the list and from the empty layout.
        holder.addScheduleIcon.setBackgroundResource(R.drawable.weather_add_icon);
        holder.addScheduleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is logged once per click, before the editor opens, with the
                // same fixed string as both event id and label.
                StatService.onEvent(context,"添加日程","添加日程");
                Intent intent = new Intent(context, AllEdit.class);
                // The editor receives the selected day as epoch millis under "starttime". For
                // example, a calendar set to some day at 09:30 local passes that exact instant, so
                // the time of day comes along with the date.
                intent.putExtra("starttime", calendar.getTimeInMillis());
                // startActivityForResult must run on an Activity, so the host is resolved from the
                // clicked view rather than from the stored context. The request code 123 is what
                // the host's onActivityResult receives back.
                Activity activity = ViewContextHelper.getActivity(v);
                activity.startActivityForResult(intent, 123);
            }
        });
    }

    /**
     * Binds the type-4 card from an ExtendedRecord: current conditions, the next two days and an
     * AQI badge, or an add-city prompt when there is no weather. items is indexed directly, so it
     * must be non-null here.
     */
    private void bindWeather(CardViewHolder holder, int position) {
        Record record = items.get(position);
        if (record != null && (record instanceof ExtendedRecord)) {
            final ExtendedRecord extendedRecord = (ExtendedRecord) record;
            // A record without weather shows only the add-city prompt, and the detail layout is hidden.
            if (extendedRecord.isWeatherAvailable()) {

                holder.noWeatherText.setVisibility(View.GONE);
                holder.hasWeatherLayout.setVisibility(View.VISIBLE);


                // The location icon is made visible or hidden on each bind, so a recycled holder
                // never keeps the marker from a different city.
                if (extendedRecord.isLocationCity()) {
                    holder.locationIcon.setBackgroundResource(R.drawable.location_icon);
                    holder.locationIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.locationIcon.setVisibility(View.GONE);
                }

                // Each text comes straight from the record with no formatting here, so units and
                // labels must already be part of the strings.
                holder.cityText.setText(extendedRecord.getCityName());
                holder.windText.setText(extendedRecord.getWind());
                holder.humidityText.setText(extendedRecord.getHumidity());
                holder.currTempText.setText(extendedRecord.getTemperature());
                holder.currConditionText.setText(extendedRecord.getCondition());
                holder.highLowTemp.setText(extendedRecord.getTodayRange());
                // setBackgroundResource takes a resource id, so getWeatherIcon, getTomorrowIcon and
                // getDayAfterIcon must hold drawable ids for this card.
                holder.weatherImage.setBackgroundResource(extendedRecord.getWeatherIcon());

                // Tomorrow's block uses the suffix-1 views and the day after uses the suffix-2
                // views. Both are filled from the matching getters on the record.
                holder.dateText1.setText(extendedRecord.getTomorrowLabel());
                holder.conditionText1.setText(extendedRecord.getTomorrowCondition());
                holder.qualityText1.setText(extendedRecord.getTomorrowQuality());
                holder.weatherIcon1.setBackgroundResource(extendedRecord.getTomorrowIcon());
                holder.highLowTemp1.setText(extendedRecord.getTomorrowRange());

                holder.dateText2.setText(extendedRecord.getDayAfterLabel());
                holder.conditionText2.setText(extendedRecord.getDayAfterCondition());
                holder.qualityText2.setText(extendedRecord.getDayAfterQuality());
                holder.highLowTemp2.setText(extendedRecord.getDayAfterRange());
                holder.weatherIcon2.setBackgroundResource(extendedRecord.getDayAfterIcon());

                // air quality index mapped to a level text and badge colour
                if (!StringUtils.isEmpty(extendedRecord.getAqi())) {
                    int aqi = Integer.parseInt(extendedRecord.getAqi());
                    String text = "";
                    String backColor = "";
                    if (aqi <= 50) {
                        text = context.getResources().getString(R.string.excellent_text);
                        backColor = "#40c057";
                    } else if (50 < aqi && aqi <= 100) {
                        text = context.getResources().getString(R.string.good_text);
                        backColor = "#fbd029";
                    } else if (100 < aqi && aqi <= 150) {
                        text = context.getResources().getString(R.string.slightly_polluted);
                        backColor = "#fe8800";
                    } else if (150 < aqi && aqi <= 200) {
                        text = context.getResources().getString(R.string.middle_level_pollution);
                        backColor = "#f33232";
                    } else if (200 < aqi && aqi <= 300) {
                        text = context.getResources().getString(R.string.heavy_pollution);
                        backColor = "#970454";
                    } else if (300 < aqi && aqi <= 500) {
                        text = context.getResources().getString(R.string.severe_contamination);
                        backColor = "#62001e";
                    } else {
                        text = context.getResources().getString(R.string.burst_table);
                        backColor = "#62001e";
                    }
                    // The number and the level text are joined with no separator, so 120 is
                    // followed directly by the level string. The badge colour is parsed from the
                    // chosen band's hex string and passed with 10 as the second argument.
                    holder.qualityText.setText("" + aqi + text);
                    holder.qualityText.setRoundBackground(Color.parseColor(backColor), 10);
                }

            } else {
                holder.hasWeatherLayout.setVisibility(View.GONE);
                holder.noWeatherText.setVisibility(View.VISIBLE);
                holder.noWeatherText.setText("添加城市");
            }
            // The click is set both with and without weather and opens the same record intent.
            holder.weatherLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(extendedRecord.getIntent());
                }
            });
        }
    }

    /**
     * Twelve drawable ids used by the picker dialog, indexed by its adapter position 0–11. The
     * picker's fixed count of 12 relies on this length, and on the XingZuoActivity arrays having
     * at least as many entries.
     */
    int[] xingZuoIcons = new int[]{R.drawable.xz_baiyang, R.drawable.xz_jinniu, R.drawable.xz_shuangzi,
            R.drawable.xz_juxie, R.drawable.xz_shizi, R.drawable.xz_chunv, R.drawable.xz_tiancheng, R.drawable.xz_tianxie,
            R.drawable.xz_sheshou, R.drawable.xz_mojie, R.drawable.xz_shuiping, R.drawable.xz_shuangyu};

    /**
     * Binds the type-5 card from a SimpleRecord: the chosen sign's icon, the text fields, a 0–5
     * star rating and two click targets. The icon comes from XingZuoActivity.zodiacStarIcons, not
     * from xingZuoIcons, and is indexed by the stored preference position.
     */
    private void bindXingZuo(CardViewHolder holder, int position) {
        Record record = items.get(position);
        if (record != null && (record instanceof SimpleRecord)) {
            final SimpleRecord simpleRecord = (SimpleRecord) record;
            if (xingZuoSelector != null) {
                int xingZuoPosition = xingZuoSelector.getPosition();
                // Positions outside 0–11, such as -1, skip the icon call, so the icon view keeps
                // whatever background it had before.
                if (xingZuoPosition >= 0 && xingZuoPosition < 12) {
                    holder.xingZuoIcon.setBackgroundResource(XingZuoActivity.zodiacStarIcons[xingZuoPosition]);
                }
            }
            holder.nameText.setText(simpleRecord.getHeading());
            holder.luckyColorText.setText(simpleRecord.getLuckyColor());
            holder.luckyNumText.setText(simpleRecord.getLuckyNumber());
            holder.matchText.setText(simpleRecord.getMatchingSign());
            holder.overallFortuneText.setText(simpleRecord.getSummary());

            // All five stars are reset to yellow_star_icon2 before the rating is applied. Without
            // this, a recycled holder that showed five filled stars would keep them when rebound
            // to a record with fewer.
            holder.star1.setBackgroundResource(R.drawable.yellow_star_icon2);
            holder.star2.setBackgroundResource(R.drawable.yellow_star_icon2);
            holder.star3.setBackgroundResource(R.drawable.yellow_star_icon2);
            holder.star4.setBackgroundResource(R.drawable.yellow_star_icon2);
            holder.star5.setBackgroundResource(R.drawable.yellow_star_icon2);

            int star = 0;
            // When present, the stars must be an integer string. An empty string counts as 0, and
            // 0 or any value outside 1–5 leaves all five stars in the reset state.
            if (!StringUtils.isEmpty(simpleRecord.getStars())) {
                star = Integer.parseInt(simpleRecord.getStars());
            }
            // The first N stars switch to yellow_star_icon1 and the rest keep yellow_star_icon2.
            // For "3", stars 1–3 change, while stars 4 and 5 keep the reset drawable.
            if (star == 1) {
                holder.star1.setBackgroundResource(R.drawable.yellow_star_icon1);
            } else if (star == 2) {
                holder.star1.setBackgroundResource(R.drawable.yellow_star_icon1);
                holder.star2.setBackgroundResource(R.drawable.yellow_star_icon1);
            } else if (star == 3) {
                holder.star1.setBackgroundResource(R.drawable.yellow_star_icon1);
                holder.star2.setBackgroundResource(R.drawable.yellow_star_icon1);
                holder.star3.setBackgroundResource(R.drawable.yellow_star_icon1);
            } else if (star == 4) {
                holder.star1.setBackgroundResource(R.drawable.yellow_star_icon1);
                holder.star2.setBackgroundResource(R.drawable.yellow_star_icon1);
                holder.star3.setBackgroundResource(R.drawable.yellow_star_icon1);
                holder.star4.setBackgroundResource(R.drawable.yellow_star_icon1);
            } else if (star == 5) {
                holder.star1.setBackgroundResource(R.drawable.yellow_star_icon1);
                holder.star2.setBackgroundResource(R.drawable.yellow_star_icon1);
                holder.star3.setBackgroundResource(R.drawable.yellow_star_icon1);
                holder.star4.setBackgroundResource(R.drawable.yellow_star_icon1);
                holder.star5.setBackgroundResource(R.drawable.yellow_star_icon1);
            }

            // Tapping the card body starts the activity carried by the record's intent. The
            // separate change area opens the picker dialog instead.
            holder.xingZuoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(simpleRecord.getIntent());
                }
            });

            holder.changeXingZuoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showXingZuoDialog(context);
                }
            });
        }
    }

    /**
     * Maps each record class to the layout code used by onCreateViewHolder and the CardViewHolder
     * constructor: GroupRecord 3, DetailRecord 1, ExtendedRecord 4, SectionRecord 14, SimpleRecord
     * 5 and EventRecord 2. A null or unmatched record gets 0, the main_no_layout card, which has
     * no views bound. These numbers must agree with both switches, and the check order must agree
     * with onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        Record record = items.get(position);
        if (record != null) {
            if (record instanceof GroupRecord) {
                return 3;
            } else if (record instanceof DetailRecord) {
                return 1;
            } else if (record instanceof ExtendedRecord) {
                return 4;
            } else if (record instanceof SectionRecord) {
                return 14;
            } else if (record instanceof SimpleRecord) {
                return 5;
            } else if (record instanceof EventRecord) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Binds the type-1 card from a DetailRecord: lunar date, weekday, yi and ji texts, festivals,
     * and a click that sends a broadcast. It range-checks the position and returns early for a
     * negative or too-large index.
     */
    private void bindHuangli(CardViewHolder holder, int position) {
        if (items == null || items.size() <= position || position < 0) {
            return;
        }
        Record record = items.get(position);
        if (record != null && (record instanceof DetailRecord)) {
            final DetailRecord detailRecord = (DetailRecord) record;
            // A new CategoryManager is created on every bind and asked for the category of the
            // shared calendar. A null or empty result becomes an empty string in the ji view.
            CategoryManager categoryManager = new CategoryManager();
            String category = categoryManager.getCategory(context, calendar);
            if (category != null && !category.equals("")) {
                holder.jiText.setText(category);
            } else {
                holder.jiText.setText("");
            }
            holder.huangliLunarText.setText(detailRecord.getLunarDate());
            holder.weekText.setText(detailRecord.getWeekday());
            holder.yiText.setText(detailRecord.getYi());
            holder.jiText.setText(detailRecord.getJi());
            holder.festivalText.setText(detailRecord.getFestivals());
            // The click sends the record's intent as a broadcast rather than starting an activity,
            // so whichever receiver matches that intent handles the tap.
            holder.huangliLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.sendBroadcast(detailRecord.getIntent());
                }
            });
        }
    }

    /**
     * Stores a clone, so changes the caller later makes to its own Calendar do not move the
     * adapter's date. A null argument throws NullPointerException. Nothing is rebound here, so
     * cards already on screen keep their old date until the caller notifies the adapter.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = (Calendar) calendar.clone();
    }

    /**
     * The count is the list size itself, so items must be non-null whenever the RecyclerView asks
     * for it.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inflates the layout for the type code from getItemViewType, using the parent for layout
     * parameters without attaching to it. Only codes 0–5 and 14 have a case, and these are exactly
     * the codes getItemViewType returns.
     */
    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
        case 0:
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_no_layout, parent, false);
            break;
        case 1:
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_huagnli_layout, parent, false);
            break;
        case 2:
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_schedule_layout, parent, false);
            break;
        case 3:
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_holiday_layout, parent, false);
            break;
        case 4:
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_weather_layout, parent, false);
            break;
        case 14:
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_measure_layout, parent, false);
            break;
        case 5:
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.main_xingzuo_layout, parent, false);
            break;
        }
        // The type must be stored as the tag before the holder is built, because the
        // CardViewHolder constructor reads it back as an Integer to decide which views to look up.
        // onBindViewHolder later replaces this tag with the position.
        view.setTag(viewType);
        return new CardViewHolder(view);
    }

    /**
     * Stores the position in the root view's tag for CardViewHolder.onClick, then dispatches to
     * the bind method for the record's class. A null record gets no binding. The chain must test
     * classes in the same order as getItemViewType; otherwise a record matching two classes could
     * get one card's layout and another card's bind method, which would read holder fields that
     * are null.
     */
    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        holder.itemView.setTag(position);
        Record record = items.get(position);
        if (record != null) {
            if (record instanceof GroupRecord) {
                bindHolidays(holder, position);
            } else if (record instanceof DetailRecord) {
                bindHuangli(holder, position);
            } else if (record instanceof ExtendedRecord) {
                bindWeather(holder, position);
            } else if (record instanceof SectionRecord) {
                bindMeasure(holder, position);
            } else if (record instanceof SimpleRecord) {
                bindXingZuo(holder, position);
            } else if (record instanceof EventRecord) {
                long time = System.currentTimeMillis();
                bindSchedule(holder, position);
                lastBindTime = time;
            }
        }
    }

    /**
     * Binds the type-14 card from a SectionRecord, which has three parts shown independently: up
     * to eight linked items under a heading, a secondary item with title and description, and a
     * primary image. Each part appears only when the record is expanded and that part is non-null,
     * so a collapsed record hides all three.
     */
    private void bindMeasure(CardViewHolder holder, int position) {
        if (items == null) {
            return;
        }
        Record record = items.get(position);
        if (record != null && (record instanceof SectionRecord)) {
            SectionRecord sectionRecord = (SectionRecord) record;
            // When items are present, bindNewsCards fills the numbered slots. When the list is
            // null or the record is collapsed, the whole measure layout is hidden rather than
            // cleared.
            if (sectionRecord.isExpanded() && sectionRecord.getItems() != null) {
                holder.measureLayout.setVisibility(View.VISIBLE);
                holder.measureNameText.setText(sectionRecord.getHeading());
                bindNewsCards(holder, sectionRecord.getItems());
            } else {
                holder.measureLayout.setVisibility(View.GONE);
            }

            holder.moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        Toast.makeText(context, context.getResources().getString(R.string.please_check_network_status), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            });

            // Both optional blocks are hidden first and shown only when their data exists, so a
            // recycled holder never keeps a block from an earlier record.
            holder.dreamLayout.setVisibility(View.GONE);
            if (sectionRecord.isExpanded() && sectionRecord.getSecondary() != null) {
                final SectionRecord.Info info = sectionRecord.getSecondary();
                if (info != null) {
                    holder.dreamLayout.setVisibility(View.VISIBLE);
                    // The same title string fills both the name view and the title view of this
                    // block.
                    holder.dreamNameText.setText(info.getTitle());
                    holder.dreamTitleText.setText(info.getTitle());
                    holder.dreamDesText.setText(info.getDescription());
                    // Glide loads the image URL in the background and sets it on the view once it
                    // is ready. The request is tied to the given context's lifecycle.
                    Glide.with(context)
                            .load(info.getImageUrl())
                            .into(holder.dreamIcon);
                    // The info object is captured at bind time, so the button opens
                    // WebViewActivity with that record's link under the "url" extra.
                    holder.showButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("url", info.getLink());
                            context.startActivity(intent);
                        }
                    });
                }
            }

            holder.baziLayout.setVisibility(View.GONE);
            if (sectionRecord.isExpanded() && sectionRecord.getPrimary() != null) {
                final SectionRecord.Info info = sectionRecord.getPrimary();
                holder.baziLayout.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(info.getImageUrl())
                        .into(holder.baziImage);
                // The whole primary block is the click target, and it opens the primary item's
                // link in WebViewActivity the same way.
                holder.baziLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", info.getLink());
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Binds the type-3 card from a GroupRecord, showing up to three entries in fixed rows; entries
     * past the third are not shown. The more button is wired before any record check, so it works
     * even when the entry list is null or empty. In that case the method returns with the three
     * rows left as they were.
     */
    private void bindHolidays(CardViewHolder holder, int position) {

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HolidayActivity.class);
                context.startActivity(intent);
                Activity activity = ((Activity) context);
                activity.overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });

        Record record = items.get(position);
        if (record != null && (record instanceof GroupRecord)) {
            GroupRecord groupRecord = (GroupRecord) record;

            if(groupRecord.getEntries()==null || groupRecord.getEntries().size()==0){
                return;
            }

            // Each row converts the entry's Date to a Calendar, so getDate must not be null, since
            // setTime reads it. The label is the day, then the one-based month. Calendar.MONTH is
            // zero-based, so 1 October gives 9 + 1 = 10 and the text "1/10".
            final GroupRecord.Entry holiday1 = groupRecord.getEntries().get(0);
            if (holiday1 != null) {
                holder.holidayLayout1.setVisibility(View.VISIBLE);
                Calendar c = Calendar.getInstance();
                c.setTime(holiday1.getDate());
                holder.holidayDate1.setText(c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1));
                // The lunar text view is shown only when the entry has a non-empty lunar date.
                // Otherwise it is set to GONE, so rows without one drop that line.
                if (!StringUtils.isEmpty(holiday1.getLunarDate())) {
                    holder.holidayDes1.setText(holiday1.getLunarDate());
                    holder.holidayDes1.setVisibility(View.VISIBLE);
                } else {
                    holder.holidayDes1.setVisibility(View.GONE);
                }

                // The relative text comes from DateUtils.formatDate for the entry's date. The name
                // fills the title view, and the row's click starts the entry's own intent.
                holder.holidayDayAfter1.setText(DateUtils.formatDate(context, c));
                holder.holidayText1.setText(holiday1.getName());

                holder.holidayLayout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(holiday1.getIntent());
                    }
                });
            } else {
                holder.holidayLayout1.setVisibility(View.GONE);
            }

            // The second row is filled only when at least two entries exist. With a single entry,
            // or a null second entry, the row is hidden.
            if (groupRecord.getEntries().size() > 1) {
                final GroupRecord.Entry holiday2 = groupRecord.getEntries().get(1);
                if (holiday2 != null) {
                    holder.holidayLayout2.setVisibility(View.VISIBLE);
                    Calendar c = Calendar.getInstance();
                    c.setTime(holiday2.getDate());
                    holder.holidayDate2.setText(c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1));
                    if (!StringUtils.isEmpty(holiday2.getLunarDate())) {
                        holder.holidayDes2.setText(holiday2.getLunarDate());
                        holder.holidayDes2.setVisibility(View.VISIBLE);
                    } else {
                        holder.holidayDes2.setVisibility(View.GONE);
                    }
                    holder.holidayDayAfter2.setText(DateUtils.formatDate(context, c));
                    holder.holidayText2.setText(holiday2.getName());
                    holder.holidayLayout2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(holiday2.getIntent());
                        }
                    });
                } else {
                    holder.holidayLayout2.setVisibility(View.GONE);
                }
            } else {
                holder.holidayLayout2.setVisibility(View.GONE);
            }

            // The same rule applies to the third row, which needs at least three entries.
            if (groupRecord.getEntries().size() > 2) {
                final GroupRecord.Entry holiday3 = groupRecord.getEntries().get(2);
                if (holiday3 != null) {
                    holder.holidayLayout3.setVisibility(View.VISIBLE);
                    Calendar c = Calendar.getInstance();
                    c.setTime(holiday3.getDate());
                    holder.holidayDate3.setText(c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1));
                    if (!StringUtils.isEmpty(holiday3.getLunarDate())) {
                        holder.holidayDes3.setText(holiday3.getLunarDate());
                        holder.holidayDes3.setVisibility(View.VISIBLE);
                    } else {
                        holder.holidayDes3.setVisibility(View.GONE);
                    }
                    holder.holidayDayAfter3.setText(DateUtils.formatDate(context, c));
                    holder.holidayText3.setText(holiday3.getName());
                    holder.holidayLayout3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(holiday3.getIntent());
                        }
                    });
                } else {
                    holder.holidayLayout3.setVisibility(View.GONE);
                }
            } else {
                holder.holidayLayout3.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills numbered slots 1–8 by list index: entry 0 goes to baziIcon1 and baziTitle1, entry 7
     * goes to baziIcon8 and baziTitle8, and later entries are skipped. Slots beyond the list size
     * are not cleared, so with three entries, slots 4–8 keep whatever they held before. Each entry
     * must be non-null, because its image URL is read straight away.
     */
    private void bindNewsCards(CardViewHolder holder, List<SectionRecord.Info> infoList) {

        for (int i = 0; i < infoList.size(); i++) {
            final SectionRecord.Info info = infoList.get(i);
            // Each branch loads the image with Glide, sets the title, and makes the icon, not the
            // title, open the entry's link in WebViewActivity. The info is captured per iteration,
            // so every icon keeps its own link.
            if (i == 0) {
                Glide.with(context)
                        .load(info.getImageUrl())
                        .into(holder.baziIcon1);
                holder.baziTitle1.setText(info.getTitle());
                holder.baziIcon1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", info.getLink());
                        context.startActivity(intent);
                    }
                });
            } else if (i == 1) {
                Glide.with(context)
                        .load(info.getImageUrl())
                        .into(holder.baziIcon2);
                holder.baziTitle2.setText(info.getTitle());
                holder.baziIcon2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", info.getLink());
                        context.startActivity(intent);
                    }
                });
            } else if (i == 2) {
                Glide.with(context)
                        .load(info.getImageUrl())
                        .into(holder.baziIcon3);
                holder.baziTitle3.setText(info.getTitle());
                holder.baziIcon3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", info.getLink());
                        context.startActivity(intent);
                    }
                });
            } else if (i == 3) {
                Glide.with(context)
                        .load(info.getImageUrl())
                        .into(holder.baziIcon4);
                holder.baziTitle4.setText(info.getTitle());
                holder.baziIcon4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", info.getLink());
                        context.startActivity(intent);
                    }
                });
            } else if (i == 4) {
                Glide.with(context)
                        .load(info.getImageUrl())
                        .into(holder.baziIcon5);
                holder.baziTitle5.setText(info.getTitle());
                holder.baziIcon5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", info.getLink());
                        context.startActivity(intent);
                    }
                });
            } else if (i == 5) {
                Glide.with(context)
                        .load(info.getImageUrl())
                        .into(holder.baziIcon6);
                holder.baziTitle6.setText(info.getTitle());
                holder.baziIcon6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", info.getLink());
                        context.startActivity(intent);
                    }
                });
            } else if (i == 6) {
                Glide.with(context)
                        .load(info.getImageUrl())
                        .into(holder.baziIcon7);
                holder.baziTitle7.setText(info.getTitle());
                holder.baziIcon7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", info.getLink());
                        context.startActivity(intent);
                    }
                });
            } else if (i == 7) {
                Glide.with(context)
                        .load(info.getImageUrl())
                        .into(holder.baziIcon8);
                holder.baziTitle8.setText(info.getTitle());
                holder.baziIcon8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", info.getLink());
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Builds a new dialog on every call and stores it in the dialog field so a picker click can
     * close it. The twelve signs are laid out in a two-column grid of six rows, and a touch
     * outside the dialog cancels it.
     */
    private void showXingZuoDialog(Context context) {
        dialog = new CustomDialog(context, R.style.customAlertDialog);
        // The layout is inflated with no parent because setContentView attaches it to the dialog.
        // The layout must contain the recycler_view id.
        View view = LayoutInflater.from(context).inflate(R.layout.xing_zuo_dialog_layout, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        XingZuoAdapter adapter = new XingZuoAdapter(context);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setAdapter(adapter);
        dialog.show();
    }

    /**
     * Adapter for the picker grid. It shows a fixed twelve rows drawn from the XingZuoActivity
     * arrays and xingZuoIcons. A click saves the choice, makes sure its data is available, and
     * closes the dialog.
     */
    class XingZuoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private LayoutInflater inflater;

        XingZuoPreferences xingZuoSelector;

        public XingZuoAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            xingZuoSelector = new XingZuoPreferences(context);
        }

        /**
         * As in the outer adapter, the view type is set as the tag before the holder is built.
         * onBindViewHolder then replaces it with the position, which the click handler reads back.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.xing_zuo_dialog_item_layout, parent, false);
            view.setTag(viewType);
            return new XingZuoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            XingZuoViewHolder holder = (XingZuoViewHolder) viewHolder;
            holder.itemView.setTag(position);
            // Dates, names and icons are all read by the same position, so the three arrays must
            // line up entry for entry and hold at least 12 items.
            holder.dateText.setText(XingZuoActivity.zodiacDates[position]);
            holder.nameText.setText(XingZuoActivity.zodiacNames[position]);
            holder.iconImage.setBackgroundResource(xingZuoIcons[position]);

            // In the two-column grid, positions 10 and 11 form the last row, so they hide line1
            // while every other row shows it.
            if (position == 10 || position == 11) {
                holder.line1Layout.setVisibility(View.GONE);
            } else {
                holder.line1Layout.setVisibility(View.VISIBLE);
            }

            // Odd positions are the right-hand column. For position 3, (3 + 1) % 2 is 0, so line2
            // is hidden; position 4 gives 1 and keeps line2 visible.
            if ((position + 1) % 2 == 0) {
                holder.line2Layout.setVisibility(View.GONE);
            } else {
                holder.line2Layout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Fixed at 12, matching the dialog grid and the length of xingZuoIcons.
         */
        @Override
        public int getItemCount() {
            return 12;
        }

        /**
         * Row holder for the picker. It registers itself as the row's click listener, so the whole
         * row is the tap target.
         */
        class XingZuoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView dateText;
            TextView nameText;
            ImageView iconImage;
            FrameLayout line1Layout;
            FrameLayout line2Layout;

            public XingZuoViewHolder(View view) {
                super(view);
                int viewType = (Integer) view.getTag();
                dateText = (TextView) view.findViewById(R.id.date);
                nameText = (TextView) view.findViewById(R.id.name);
                iconImage = (ImageView) view.findViewById(R.id.icon);
                line1Layout = (FrameLayout) view.findViewById(R.id.line1);
                line2Layout = (FrameLayout) view.findViewById(R.id.line2);
                view.setOnClickListener(this);
            }

            /**
             * Handles a pick. The position comes from the tag set in onBindViewHolder and is saved
             * to preferences first, so the choice is stored even if the method returns early. If
             * ZodiacRepository has no data for the sign's key and the device is online, it starts
             * a ZodiacFetchTask and broadcasts the update action only if the fetch reports
             * success. If it is offline, it shows a toast and returns without closing the dialog.
             * If data is already present, the update is broadcast at once.
             */
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();
                if (xingZuoSelector != null) {
                    xingZuoSelector.setPosition(position);
                }

                String key = XingZuoActivity.zodiacKeys[position];
                if (ZodiacRepository.getZodiacInfo(context, key, 1) == null) {
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        Toast.makeText(context, context.getResources().getString(R.string.please_check_network_status), Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        // The fetch runs asynchronously, so the dialog is dismissed below before
                        // the fetch finishes. The broadcast arrives later, and a failed or false
                        // result sends nothing.
                        new ZodiacFetchTask(context, true, new ZodiacFetchTask.FetchCallback() {
                            @Override
                            public void onResult(Boolean result) {
                                if (result) {
                                    context.sendBroadcast(new Intent("com.taltedex.calendarsimple.xingzuo.data.update"));
                                }
                            }

                            @Override
                            public void onFailure() {

                            }
                        }).execute(key, 1, "");
                    }
                } else {
                    context.sendBroadcast(new Intent("com.taltedex.calendarsimple.xingzuo.data.update"));
                }
                // The outer adapter's field is used because the dialog was created there. The
                // isShowing check avoids dismissing a dialog that is already closed.
                if (InfoAdapter.this.dialog != null && InfoAdapter.this.dialog.isShowing()) {
                    InfoAdapter.this.dialog.dismiss();
                }
            }
        }
    }

    /**
     * Callback for taps on a card root, given the adapter position stored in the view's tag.
     */
    public interface OnCardClickListener {
        public void onItemClick(int position);
    }

    /**
     * One holder class serves every card type: the constructor looks up only the views of its own
     * layout and leaves all other fields null. A bind method must therefore run only on holders
     * created for its type, which the matching check order in getItemViewType and onBindViewHolder
     * ensures.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout weatherLayout;
        RelativeLayout hasWeatherLayout;
        public TextView noWeatherText;
        public ImageView locationIcon;
        public TextView cityText;
        public TextView windText;
        public TextView humidityText;
        public TextView currTempText;
        public TextView currConditionText;
        public TextView highLowTemp;
        RoundTextView qualityText;
        public ImageView weatherImage;
        public TextView dateText1;
        public TextView conditionText1;
        public TextView qualityText1;
        public TextView highLowTemp1;
        public ImageView weatherIcon1;
        public TextView dateText2;
        public TextView conditionText2;
        public TextView qualityText2;
        public TextView highLowTemp2;
        public ImageView weatherIcon2;

        public LinearLayout huangliLayout;
        public TextView huangliLunarText;
        public TextView weekText;
        public TextView festivalText;
        public TextView yiText;
        public TextView jiText;

        public RelativeLayout holidayLayout1;
        public TextView holidayText1;
        public TextView holidayDate1;
        public TextView holidayDes1;
        public TextView holidayDayAfter1;

        public RelativeLayout holidayLayout2;
        public TextView holidayText2;
        public TextView holidayDate2;
        public TextView holidayDes2;
        public TextView holidayDayAfter2;

        public RelativeLayout holidayLayout3;
        public TextView holidayText3;
        public TextView holidayDate3;
        public TextView holidayDes3;
        public TextView holidayDayAfter3;
        public TextView moreButton;

        RecyclerView scheduleRecyclerView;
        RelativeLayout noScheduleLayout;
        ImageView addScheduleIcon;

        LinearLayout xingZuoLayout;
        public ImageView xingZuoIcon;
        public TextView overallFortuneText;
        public TextView nameText;
        public TextView luckyNumText;
        public TextView luckyColorText;
        public TextView matchText;
        public ImageView star1;
        public ImageView star2;
        public ImageView star3;
        public ImageView star4;
        public ImageView star5;
        public RelativeLayout changeXingZuoLayout;

        RelativeLayout measureLayout;
        TextView measureNameText;

        RelativeLayout moreLayout;

        RelativeLayout dreamLayout;
        TextView dreamNameText;
        TextView dreamTitleText;
        TextView dreamDesText;
        ImageView dreamIcon;
        ImageView showButton;

        RelativeLayout baziLayout;
        RoundImageView baziImage;
        ImageView baziIcon1;
        ImageView baziIcon2;
        ImageView baziIcon3;
        ImageView baziIcon4;
        ImageView baziIcon5;
        ImageView baziIcon6;
        ImageView baziIcon7;
        ImageView baziIcon8;

        TextView baziTitle1;
        TextView baziTitle3;
        TextView baziTitle2;
        TextView baziTitle4;
        TextView baziTitle5;
        TextView baziTitle6;
        TextView baziTitle7;
        TextView baziTitle8;

        public CardViewHolder(View view) {
            super(view);
            // The Integer cast relies on onCreateViewHolder having set the type as the tag just
            // before. Any other kind of tag would throw ClassCastException.
            int viewType = (Integer) view.getTag();
            if (viewType == 3) {
                LinearLayout holidayLayout = (LinearLayout) view.findViewById(R.id.holiday_layout);
                // The three holiday rows use ids with no suffix, suffix 1 and suffix 2, and these
                // map to holder fields ending in 1, 2 and 3.
                holidayLayout1 = (RelativeLayout) view.findViewById(R.id.item_layout);
                holidayText1 = (TextView) view.findViewById(R.id.holiday_text);
                holidayDate1 = (TextView) view.findViewById(R.id.holiday_date);
                holidayDes1 = (TextView) view.findViewById(R.id.des);
                holidayDayAfter1 = (TextView) view.findViewById(R.id.day_after);

                holidayLayout2 = (RelativeLayout) view.findViewById(R.id.item_layout1);
                holidayText2 = (TextView) view.findViewById(R.id.holiday_text1);
                holidayDate2 = (TextView) view.findViewById(R.id.holiday_date1);
                holidayDes2 = (TextView) view.findViewById(R.id.des1);
                holidayDayAfter2 = (TextView) view.findViewById(R.id.day_after1);

                holidayLayout3 = (RelativeLayout) view.findViewById(R.id.item_layout2);
                holidayText3 = (TextView) view.findViewById(R.id.holiday_text2);
                holidayDate3 = (TextView) view.findViewById(R.id.holiday_date2);
                holidayDes3 = (TextView) view.findViewById(R.id.des2);
                holidayDayAfter3 = (TextView) view.findViewById(R.id.day_after2);

                moreButton = (TextView) view.findViewById(R.id.more_button);

            } else if (viewType == 1) {
                huangliLayout = (LinearLayout) view.findViewById(R.id.huangli_layout);
                huangliLunarText = (TextView) view.findViewById(R.id.huangli_lunar_text);
                weekText = (TextView) view.findViewById(R.id.week);
                festivalText = (TextView) view.findViewById(R.id.jieri);
                yiText = (TextView) view.findViewById(R.id.yi_text);
                jiText = (TextView) view.findViewById(R.id.ji_text);
            } else if (viewType == 4) {
                // quality_text must be a RoundTextView, because bindWeather calls
                // setRoundBackground on it.
                weatherLayout = (RelativeLayout) view.findViewById(R.id.weather_layout);
                hasWeatherLayout = (RelativeLayout) view.findViewById(R.id.has_weather_layout);
                noWeatherText = (TextView) view.findViewById(R.id.no_weather);
                locationIcon = (ImageView) view.findViewById(R.id.location_img);
                cityText = (TextView) view.findViewById(R.id.city);
                windText = (TextView) view.findViewById(R.id.wind_text);
                humidityText = (TextView) view.findViewById(R.id.humidity_text);
                currTempText = (TextView) view.findViewById(R.id.curr_temp);
                currConditionText = (TextView) view.findViewById(R.id.curr_condition);
                RelativeLayout qualityLayout = (RelativeLayout) view.findViewById(R.id.quality_layout);
                qualityText = (RoundTextView) view.findViewById(R.id.quality_text);
                highLowTemp = (TextView) view.findViewById(R.id.high_low_temp);
                weatherImage = (ImageView) view.findViewById(R.id.weather_img);

                dateText1 = (TextView) view.findViewById(R.id.date1);
                conditionText1 = (TextView) view.findViewById(R.id.condition1);
                qualityText1 = (TextView) view.findViewById(R.id.quality_text1);
                TextView qualityIcon = (TextView) view.findViewById(R.id.quality_icon1);
                highLowTemp1 = (TextView) view.findViewById(R.id.high_low_temp1);
                weatherIcon1 = (ImageView) view.findViewById(R.id.weather_icon1);

                dateText2 = (TextView) view.findViewById(R.id.date2);
                conditionText2 = (TextView) view.findViewById(R.id.condition2);
                TextView qualityIcon2 = (TextView) view.findViewById(R.id.quality_icon2);
                qualityText2 = (TextView) view.findViewById(R.id.quality_text2);
                highLowTemp2 = (TextView) view.findViewById(R.id.high_low_temp2);
                weatherIcon2 = (ImageView) view.findViewById(R.id.weather_icon2);
            } else if (viewType == 5) {
                // Type-5 views, including the five star images that bindXingZuo resets and then
                // fills on each bind.
                xingZuoLayout = (LinearLayout) view.findViewById(R.id.xingzuo_layout);
                xingZuoIcon = (ImageView) view.findViewById(R.id.xingzuo_icon);
                overallFortuneText = (TextView) view.findViewById(R.id.zongheyunshi);
                nameText = (TextView) view.findViewById(R.id.name);
                TextView dateText = (TextView) view.findViewById(R.id.date);
                luckyNumText = (TextView) view.findViewById(R.id.lucky_num);
                luckyColorText = (TextView) view.findViewById(R.id.lucky_color);
                matchText = (TextView) view.findViewById(R.id.match_xing_zuo);
                star1 = (ImageView) view.findViewById(R.id.star1);
                star2 = (ImageView) view.findViewById(R.id.star2);
                star3 = (ImageView) view.findViewById(R.id.star3);
                star4 = (ImageView) view.findViewById(R.id.star4);
                star5 = (ImageView) view.findViewById(R.id.star5);

                changeXingZuoLayout = (RelativeLayout) view.findViewById(R.id.change_xing_zuo);
            } else if (viewType == 14) {
                // findViewById searches only inside this card's view, so ids such as name, des and
                // icon resolve within this layout and do not clash with the same ids in other card
                // layouts.
                measureLayout = (RelativeLayout) view.findViewById(R.id.measure_layout);
                measureNameText = (TextView) view.findViewById(R.id.name);

                moreLayout = (RelativeLayout) view.findViewById(R.id.more_layout);

                dreamLayout = (RelativeLayout) view.findViewById(R.id.dream_layout);
                dreamNameText = (TextView) view.findViewById(R.id.dream_name);
                dreamTitleText = (TextView) view.findViewById(R.id.dream_title);
                dreamDesText = (TextView) view.findViewById(R.id.des);
                dreamIcon = (ImageView) view.findViewById(R.id.icon);
                showButton = (ImageView) view.findViewById(R.id.show_bt);

                baziLayout = (RelativeLayout) view.findViewById(R.id.bazi_layout);
                baziImage = (RoundImageView) view.findViewById(R.id.image);
                baziIcon1 = (ImageView) view.findViewById(R.id.icon1);
                baziIcon2 = (ImageView) view.findViewById(R.id.icon2);
                baziIcon3 = (ImageView) view.findViewById(R.id.icon3);
                baziIcon4 = (ImageView) view.findViewById(R.id.icon4);
                baziIcon5 = (ImageView) view.findViewById(R.id.icon5);
                baziIcon6 = (ImageView) view.findViewById(R.id.icon6);
                baziIcon7 = (ImageView) view.findViewById(R.id.icon7);
                baziIcon8 = (ImageView) view.findViewById(R.id.icon8);

                // Title ids map one-to-one to the numbered fields, from title1 to baziTitle1
                // through title8 to baziTitle8, matching the icon slots filled by bindNewsCards.
                baziTitle1 = (TextView) view.findViewById(R.id.title1);
                baziTitle3 = (TextView) view.findViewById(R.id.title3);
                baziTitle2 = (TextView) view.findViewById(R.id.title2);
                baziTitle4 = (TextView) view.findViewById(R.id.title4);
                baziTitle5 = (TextView) view.findViewById(R.id.title5);
                baziTitle6 = (TextView) view.findViewById(R.id.title6);
                baziTitle7 = (TextView) view.findViewById(R.id.title7);
                baziTitle8 = (TextView) view.findViewById(R.id.title8);

            } else if(viewType == 2){
                // Schedule views. The inner recycler_view gets a new adapter on each bindSchedule
                // call.
                scheduleRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
                noScheduleLayout = (RelativeLayout) view.findViewById(R.id.no_schedule);
                addScheduleIcon = (ImageView) view.findViewById(R.id.add_schedule);
            }
            // The root view's click goes to onClick below. Inner views that the bind methods give
            // their own listeners handle taps within their own bounds.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The tag read here is the position stored by onBindViewHolder, not the type tag set
            // at creation, because a view is bound before it is shown and can be tapped. The size
            // check skips positions past the end: for example, a tag of 5 is ignored when the list
            // now holds 5 items.
            int position = (Integer) view.getTag();
            if (listener != null && items.size() > position) {
                listener.onItemClick(position);
            }
        }
    }
}
