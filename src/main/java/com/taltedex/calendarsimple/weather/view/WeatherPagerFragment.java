/*
 * Shows a swipeable pager of per-city weather pages with a row of dot indicators, a title holding
 * the selected city's name and a location marker, a date line and a share button. onCreateView
 * picks the city to show first, in this order: the launching intent's "cityid", then the saved
 * default weather city, then the located city id. reloadCities then builds the cities and pages
 * lists, one WeatherFragment per city at the same index, and resolves currentIndex, which indexes
 * both lists. Page swipes update currentIndex, currentPage, the dots and the title, while
 * reloadWithCity, addCity and selectPage change the selection from outside. Sharing first checks
 * storage permissions and then opens ShareActivity; ShareImageTask separately renders the current
 * page to a saved image and broadcasts its path.
 */
package com.taltedex.calendarsimple.weather.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.weather.WeatherAddCity;
import com.taltedex.calendarsimple.weather.cities.PageAdapter;
import com.taltedex.calendarsimple.weather.prefs.LocationPrefs;
import com.taltedex.calendarsimple.weather.prefs.WeatherPrefs;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.entities.CurrentWeather;
import com.taltedex.calendarsimple.weather.entities.LunarDate;
import com.taltedex.calendarsimple.weather.entities.ViewContextHelper;
import com.taltedex.calendarsimple.weather.entities.WeatherCity2;
import com.taltedex.calendarsimple.weather.util.DateUtils;
import com.taltedex.calendarsimple.weather.utils.ImageUtils;
import com.taltedex.calendarsimple.weather.util.StringUtils;
import com.taltedex.calendarsimple.weather.share.ShareActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 天气fragment
 */
public class WeatherPagerFragment extends Fragment implements View.OnClickListener {

    /**
     * One WeatherFragment per entry of cities, at the same index; this list is given to
     * PageAdapter in onCreateView and again through setPages in reloadWithCity.
     */
    private List<Fragment> pages = new ArrayList<Fragment>();
    private RelativeLayout cityLayout;
    private ViewPager viewPager;
    private LinearLayout pointContainer;

    /**
     * One dot per page, rebuilt by refreshPointIndicators; the page-change listener reads its
     * length, so it has to be built before the first swipe.
     */
    private ImageView[] pointViews;
    private ImageView pointView;
    /**
     * Index of the selected page in both pages and cities; reloadCities resets it to 0 when it
     * falls outside the city list.
     */
    int currentIndex = 0;
    PageAdapter pagerAdapter;
    TextView cityName;
    TextView updateTimeText;
    ImageView locationIcon;
    /**
     * Id of the city to preselect; reloadCities compares it with each city's id to choose
     * currentIndex.
     */
    String cityId;
    LocationPrefs cityLocator;
    /**
     * Last page created or selected; after reloadCities it holds the page of the last city in the
     * list until a swipe replaces it.
     */
    WeatherFragment currentPage;

    /**
     * On MSG_CITY_LOADED, refills cities from CityListStore; pages is left as it is.
     */
    Handler cityHandler = new Handler() {
        public void handleMessage(Message message) {
            if (message.what == WeatherFragment.MSG_CITY_LOADED) {
                Bundle args = message.getData();
                String cityId = args.getString("cityid");
                if (cities == null) {
                    cities = new ArrayList<WeatherCity2>();
                }
                // Cleared before addAll so the stored list replaces the old entries instead of
                // being appended to them.
                cities.clear();
                cities.addAll(CityListStore.getCities(getActivity()));
            }
        }
    };

    //分享的图片的地址
    String shareImagePath = "";

    //开启渲染图片的异步线程
    public void startShareImageTask() {
        // Must be called on the main thread; onPreExecute runs there first and captures the
        // application context, then doInBackground runs on a worker thread.
        new ShareImageTask().execute();
    }

    /**
     * 异步线程分享图片
     */
    public class ShareImageTask extends AsyncTask<String, Void, Boolean> {

        // The result still goes out after the user has left the weather screen.
        Context appContext;

        @Override
        protected void onPreExecute() {
            // Captured while the fragment is still attached; onPostExecute sends its broadcast
            // through this context, not through the activity.
            appContext = getActivity().getApplicationContext();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // If currentIndex is past the page list, e.g. index 3 with 2 pages, nothing is
            // captured and shareImagePath keeps its previous value.
            if (pages != null && pages.size() > currentIndex) {
                Fragment fragment = pages.get(currentIndex);
                if (fragment != null && fragment instanceof WeatherFragment) {
                    // Stays empty when cities has no entry at currentIndex, and is passed as is to
                    // captureShareImage.
                    String cityName = "";
                    if (cities != null && cities.size() > currentIndex) {
                        WeatherCity2 city = cities.get(currentIndex);
                        if (city != null) {
                            cityName = city.getCityName();
                        }
                    }
                    Bitmap bitmap = ((WeatherFragment) fragment).captureShareImage(getActivity(), cityName);
                    // Falls back to the app icon so an image file is still saved when the page
                    // cannot render one.
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(
                                getResources(), R.mipmap.main_icon);

                    }
                    // Kept in a field because onPostExecute reads it on the main thread after this
                    // method returns.
                    shareImagePath = ImageUtils
                            .saveBitmap(getActivity(), bitmap);
                    // The pixels are freed once the bitmap is written, since nothing reads the
                    // bitmap after saving.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            // The Boolean result reaches onPostExecute only through super; no other code there
            // reads it.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (pages != null && pages.size() > currentIndex) {
                Fragment fragment = pages.get(currentIndex);
                if (fragment != null && fragment instanceof WeatherFragment) {
                    if (cities != null && cities.size() > currentIndex) {
                        WeatherCity2 city = cities.get(currentIndex);
                        // A null city ends the method here, so no share-image broadcast is sent in
                        // that case.
                        if (city == null) {
                            return;
                        }

                        // Tells the current page's own handler that its city has loaded, passing
                        // the id under the same "cityid" key used elsewhere in this file.
                        Message msg = Message.obtain();
                        Bundle data = new Bundle();
                        data.putString("cityid", city.getCityId());
                        msg.setData(data);
                        msg.what = WeatherFragment.MSG_CITY_LOADED;
                        ((WeatherFragment) fragment).cityHandler.sendMessage(msg);

                    }
                }
            }
            // Broadcast with the saved path under "image"; when no capture happened, the path is
            // the previous value or the empty initial string.
            Intent intent = new Intent("com.taltedex.calendarsimple.success.get.share.img");
            intent.putExtra("image", shareImagePath);
            appContext.sendBroadcast(intent);


        }
    }

    /**
     * 更新城市的名称
     */
    private void updateCityTitle(int index) {
        // An index past the list or a null city only hides the location icon and leaves the title
        // text unchanged.
        if (cities != null && cities.size() > index) {
            WeatherCity2 city = cities.get(index);
            if (city != null) {
                String cityString = "";
                if (city.isLocationCity()) {
                    // LocationPrefs is created on demand when the field has not been set yet.
                    if (cityLocator == null) {
                        cityLocator = new LocationPrefs(getActivity());
                    }
                    cityString = cityLocator.getCityName();

                } else {
                    cityString = city.getCityName();
                }
                cityName.setText(cityString);
                // Names longer than 10 characters get size 13, shorter ones size 18; an
                // 11-character name gets 13, a 10-character name gets 18.
                if (cityString.length() > 10) {
                    cityName.setTextSize(13);
                } else {
                    cityName.setTextSize(18);
                }
                // The icon is shown only when this city's id equals the located city id stored in
                // LocationPrefs.
                String id = new LocationPrefs(getActivity()).getCityId();
                if (id.equals(city.getCityId())){
                    locationIcon.setVisibility(View.VISIBLE);
                }else {
                    locationIcon.setVisibility(View.GONE);
                }

            } else {
                locationIcon.setVisibility(View.GONE);
            }
        } else {
            locationIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 选择某个页面
     **/
    public void selectPage(int index) {
        // Moves without animation; if the page actually changes, onPageSelected then updates the
        // dots and the title.
        currentIndex = index;
        viewPager.setCurrentItem(currentIndex, false);
    }

    /**
     * 重新加载城市列表
     **/
    public void reloadCities() {
        if (pages==null){
            pages = new ArrayList<>();
        }
        // Both lists are emptied and refilled together, one page per city in the order the store
        // returns them.
        pages.clear();
        if (cities==null){
            cities = new ArrayList<>();
        }
        cities.clear();
        cities.addAll(CityListStore.getCities(getActivity()));
        if (cities != null && cities.size() > 0) {
            for (int i = 0; i < cities.size(); i++) {
                WeatherCity2 city = cities.get(i);
                // Each new page overwrites currentPage, so the field ends on the last city's page.
                currentPage = new WeatherFragment(getActivity(), city);
                pages.add(currentPage);
                //根据id调整页面的默认选择位置
                if (!StringUtils.isEmpty(cityId) && city != null
                        && !StringUtils.isEmpty(city.getCityId()) && city.getCityId().equals(cityId)) {
                    currentIndex = i;
                }

            }

        }
        //位置无效时选择第一页
        if (currentIndex >= cities.size() || currentIndex < 0) {
            currentIndex = 0;
        }

        WeatherPrefs preferences = new WeatherPrefs(
                getActivity());
        // Writes the ids of all non-location cities, each followed by a comma: ids A and B give
        // "A,B,", and no such cities give an empty string.
        if (cities != null && preferences.shouldSaveCityList()) {
            String cityLists = "";
            for (int j = 0; j < cities.size(); j++) {
                if (cities.get(j) != null
                        && !cities.get(j).isLocationCity()) {
                    cityLists += cities.get(j).getCityId() + ",";
                }
            }
            preferences.setAllCityIdExceptLocation(cityLists);
        }
    }

    //分享天气
    public void shareWeather() {

        // Sharing requires weather data for the current city; otherwise a toast asks for an update
        // and no activity starts.
        Intent intent = new Intent();
        WeatherCity2 city = null;
        if (cities != null && cities.size() > currentIndex) {
            city = cities.get(currentIndex);
            if (city == null || city.getWeather() == null) {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.update_weather_data), Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.update_weather_data), Toast.LENGTH_SHORT).show();
            return;
        }

        // The city id is the only extra that depends on the city; the rest are fixed values.
        intent.putExtra("city_id",city.getCityId());
        intent.putExtra("content", "天气");
        intent.putExtra("title", "天气");
        intent.putExtra("weibo_content", "");
        intent.putExtra("thumbnail", true);
        intent.putExtra("qq_only_share_pic", true);
        // 启动分享界面
        intent.setClass(getActivity(), ShareActivity.class);
        startActivity(intent);


    }

    //刷新当前页面
    public void refreshCurrentPage() {
        // Resets the views of whichever page currentPage holds at the time of the call.
        if (currentPage != null) {
            currentPage.resetWeatherViews();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the city area opens WeatherAddCity with request code 3, started from the
        // activity that ViewContextHelper returns for the view, so the result goes to that
        // activity's onActivityResult.
        int id = v.getId();
        if (id == R.id.city_layout) {
            Intent intent = new Intent(getActivity(),
                    WeatherAddCity.class);
            ViewContextHelper.getActivity(v)
                    .startActivityForResult(intent,
                            3);
            // Called right after starting the activity so the given animations replace the default
            // transition.
            ViewContextHelper
                    .getActivity(v)
                    .overridePendingTransition(R.anim.out_anim,
                            R.anim.enter_anim);

        }

    }
    /**
     * Rebuilds one 10×10 pixel dot per page with 5-pixel side margins, and marks the dot at
     * currentIndex as selected.
     */
    private void refreshPointIndicators(Context context) {

        if (pointContainer != null) {
            pointContainer.removeAllViews();
        }
        // The array is sized to pages even when pointContainer is null, so the page listener still
        // finds one entry per page.
        pointViews = new ImageView[pages.size()];
        for (int i = 0; i < pages.size(); i++) {
            pointView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    10, 10);
            params.setMargins(5, 0, 5, 0);
            pointView.setLayoutParams(params);
            pointViews[i] = pointView;
            if (i == currentIndex) {
                pointViews[i]
                        .setBackgroundResource(R.drawable.point_selected);

            } else {
                pointViews[i].setBackgroundResource(R.drawable.point);

            }
            if (pointContainer != null) {
                pointContainer.addView(pointViews[i]);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Builds the header, chooses the starting city, fills the pager and dots, and wires the
        // share button.
        View view = inflater.inflate(R.layout.weather_viewpage_layout, container, false);
        TextView dateView = (TextView) view.findViewById(R.id.date);
        //初始化日期
        LunarDate lunarDate = new LunarDate(Calendar.getInstance());
        // The date line joins the date, the weekday, the lunar label and the lunar month-day.
        dateView.setText(DateUtils.getDateText() + " " + DateUtils.getWeekText() +
                "   " + getActivity().getResources().getString(R.string.lunar_text) + lunarDate.getLunarMonthDay());

        // 获取ViewPager画布
        viewPager = (ViewPager) view.findViewById(R.id.basePager);
        // 获取页指示器容器
        pointContainer = (LinearLayout) view.findViewById(R.id.viewGroup);
        cityLayout = (RelativeLayout) view.findViewById(R.id.city_layout);
        cityLayout.setOnClickListener(this);

        // Only a non-empty "cityid" extra counts; otherwise the saved default city is tried and
        // then the located id.
        if (getActivity().getIntent().hasExtra("cityid") && !StringUtils.isEmpty(getActivity().getIntent().getStringExtra("cityid"))) {
            this.cityId = getActivity().getIntent().getStringExtra("cityid");
        }
        this.cityLocator = new LocationPrefs(getActivity());
        if (StringUtils.isEmpty(cityId)) {
            WeatherPrefs prefs = new WeatherPrefs(getActivity());
            String lastWeatherId = prefs.getDefaultWeather();
            if (!StringUtils.isEmpty(lastWeatherId)) {
                cityId = lastWeatherId;
            } else {
                if (cityLocator != null) {
                    String id = cityLocator.getCityId();
                    // A located id of "0" is skipped just like an empty one.
                    if (!StringUtils.isEmpty(id) && !id.equals("0")) {
                        cityId = id;
                    }
                }
            }
        }
        // Must run before the adapter is built so that pages and currentIndex are ready for it.
        reloadCities();
        pagerAdapter = new PageAdapter(getChildFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);
        //切换到当前选中页
        viewPager.setCurrentItem(currentIndex, false);
        // The listener is added after the first setCurrentItem, so no onPageSelected call comes
        // for the starting page; the title is filled directly below.
        viewPager.addOnPageChangeListener(new PageChangeListener());
        cityName = (TextView) view.findViewById(R.id.city_name);
        locationIcon = (ImageView) view.findViewById(R.id.location_icon);
        // The first title uses isLocationCity to choose the icon, while updateCityTitle compares
        // the city id with LocationPrefs.
        if (cities != null && cities.size() > currentIndex && cities.get(currentIndex) != null) {
            WeatherCity2 city = cities.get(currentIndex);
            if (city != null) {
                String cityString = "";
                if (city.isLocationCity()) {
                    if (cityLocator == null) {
                        cityLocator = new LocationPrefs(getActivity());
                    }
                    cityString = cityLocator.getCityName();

                } else {
                    cityString = city.getCityName();
                }
                cityName.setText(cityString);
                if (cityString.length() > 10) {
                    cityName.setTextSize(13);
                } else {
                    cityName.setTextSize(18);
                }
                CurrentWeather weather = city.getWeather();
                if (weather != null) {
                    // Parsed from the weather's update-time string; updateTime stays 0 when the
                    // city has no weather.
                    updateTime = Long.parseLong(weather.getUpdateTime());
                }


                if (city.isLocationCity()) {
                    locationIcon.setVisibility(View.VISIBLE);
                } else {
                    locationIcon.setVisibility(View.GONE);
                }

            } else {
                locationIcon.setVisibility(View.GONE);
            }
        } else {
            locationIcon.setVisibility(View.GONE);
        }
        updateTimeText = (TextView) view.findViewById(R.id.text);
        // The field is hidden here even though its text is still filled below.
        updateTimeText.setVisibility(View.GONE);
        // 0 means no update time is known, so the text is left empty.
        if (updateTime == 0) {
            updateTimeText.setText("");
        } else {
            updateTimeText.setText(DateUtils.formatTime(updateTime));
        }
        refreshPointIndicators(getActivity());
        RelativeLayout shareLayout = (RelativeLayout) view.findViewById(R.id.share_bt);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If either storage permission is missing, both are requested with request code
                // 100 and this tap does not share.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},100);
                } else {
                    shareWeather();
                }
            }
        });
        return view;
    }

    /**
     * Set from the starting city's weather in onCreateView; 0 means no time is known.
     */
    long updateTime = 0;

    /**
     * 页面左右滑动，刷新选中指示器
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Acts only while the last page is scrolling; with 3 dots that is position 2, which is
            // marked selected and the others cleared.
            int ivLength = pointViews.length;
            if (ivLength - 1 == position) {
                for (int i = 0; i < ivLength; i++) {
                    pointViews[position]
                            .setBackgroundResource(R.drawable.point_selected);
                    if (position != i) {
                        pointViews[i].setBackgroundResource(R.drawable.point);
                    }
                }
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // The index is saved before the dots and title are updated, because updateCityTitle
            // reads cities at this index.
            currentIndex = position;
            int ivLength = pointViews.length;
            //滑动到新页
            currentPage = (WeatherFragment) pages.get(position);
            // Skips the dot update when there are fewer dots than the selected position needs.
            if (ivLength > position) {
                for (int i = 0; i < ivLength; i++) {
                    pointViews[position]
                            .setBackgroundResource(R.drawable.point_selected);
                    if (position != i) {
                        pointViews[i].setBackgroundResource(R.drawable.point);
                    }
                }
            }
            updateCityTitle(currentIndex);
        }
    }

    //根据当前选中的城市刷新所有数据并且现实对应的城市
    public void reloadWithCity(Context context, String cityid) {
        // An empty id falls back to the located city id; if that is also empty or "0", cityId
        // keeps its old value.
        if (StringUtils.isEmpty(cityid)) {
            LocationPrefs locationPrefs = new LocationPrefs(context);
            String id = locationPrefs
                    .getCityId();
            if (!StringUtils.isEmpty(id)
                    && !id.equals("0")) {
                cityId = id;
            }

        } else {
            cityId = cityid;
        }

        reloadCities();
        if (pagerAdapter != null) {
            // Hands the rebuilt list to the adapter so it shows the new pages.
            pagerAdapter.setPages(pages);
        }
        // Clamps the index to the last city, e.g. index 4 with 3 cities becomes 2.
        if (currentIndex >= cities.size() && cities.size() > 0) {
            currentIndex = cities.size() - 1;
        }

        refreshPointIndicators(context);

        updateCityTitle(currentIndex);
        // Without the false flag this move may animate, unlike selectPage.
        viewPager.setCurrentItem(currentIndex);
    }

    //添加一个城市
    public void addCity(WeatherCity2 city, boolean showCurrentPage) {
        if (pages==null){
            pages = new ArrayList<>();
        }
        // A city already added turns the pager to its page; a new one is appended as the last page.
        for (int i = 0; i < cities.size(); i++) {
            if (city.getCityId().equals(cities.get(i).getCityId())) {
                selectPage(i);
                return;
            }
        }
        // The new city and its page are appended to both lists, so they share the same last index.
        cities.add(city);
        currentPage = new WeatherFragment(getActivity(), city);
        pages.add(currentPage);
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        // With only one city, currentIndex is left unchanged rather than set to 0.
        if (cities.size() > 1) {
            currentIndex = cities.size() - 1;
        }

        if (viewPager != null && currentIndex < cities.size()) {
            viewPager.setCurrentItem(currentIndex,
                    false);
        }

        updateCityTitle(currentIndex);
        refreshPointIndicators(getActivity());
    }

    Handler handler = new Handler();
    List<WeatherCity2> cities = new ArrayList<WeatherCity2>();

    /**
     * Rebuilds pages from cities, notifies the adapter after clearing and again after refilling,
     * then returns to currentIndex; any exception is caught and dropped.
     */
    Runnable showRun = new Runnable() {
        @Override
        public void run() {
            try {
                if (cities != null && cities.size() > 0) {
                    // The adapter is told about the empty list before the refill, so the old pages
                    // are dropped first.
                    pages.clear();
                    pagerAdapter.notifyDataSetChanged();
                    for (int i = 0; i < cities.size(); i++) {
                        WeatherFragment page = new WeatherFragment(getActivity(), cities.get(i));
                        pages.add(page);
                    }
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(currentIndex, false);

                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * The system recreates fragments through the no-argument constructor, so nothing passed here
     * is restored; the annotation silences lint's ValidFragment check.
     */
    @SuppressLint("ValidFragment")
    public WeatherPagerFragment(WeatherCity2 city) {
    }

    //默认初始化
    public WeatherPagerFragment() {
    }
}
