/*
 * Lets the user pick a city for weather in one of three ways: typing a search, tapping a cell in a
 * hot-city grid, or tapping a locate cell that starts a location lookup. On creation a background
 * thread fetches the hot-city JSON, falling back to the built-in hotCitiesJson array, and parses
 * it into the parallel cityNames and cityIds lists. It then posts message 4 to messageHandler,
 * which rebuilds the views on the main thread. Typing switches the screen between the hot-city
 * grid and a filtered search list. Each selection path ends in returnCityResult, which returns the
 * city name, its id and a location flag to the caller and closes the activity.
 */
package com.taltedex.calendarsimple.weather;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.weather.cities.BaseCityAdapter;
import com.taltedex.calendarsimple.weather.cities.CityListAdapter;
import com.taltedex.calendarsimple.weather.cities.CitySearchAdapter;
import com.taltedex.calendarsimple.weather.entities.DatabaseInit;
import com.taltedex.calendarsimple.weather.entities.LocationHelper;
import com.taltedex.calendarsimple.weather.entities.CityListStore;
import com.taltedex.calendarsimple.weather.utils.NetworkUtil;
import com.taltedex.calendarsimple.weather.utils.HttpUtil;
import com.taltedex.calendarsimple.weather.util.StringUtils;
import com.taltedex.calendarsimple.weather.prefs.LocationPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherAddCity extends AppCompatActivity {

    // 是否通过定位选择城市
    boolean isFromLocation;
    private EditText searchEditText;
    private TextView hotCityText;
    private ImageView clearButton;
    private ListView cityListView;
    private GridView hotCityGrid;

    private CityListAdapter hotCityAdapter;
    private CitySearchAdapter searchAdapter;

    // 默认热门城市，网络获取成功后会被覆盖
    private String hotCitiesJson = "[{\"cityid\":\"1000\",\"city\":\"\u4e1c\u839e\"},{\"cityid\":\"104\",\"city\":\"\u5927\u8fde\"},{\"cityid\":\"1045\",\"city\":\"\u5357\u4eac\"},{\"cityid\":\"1061\",\"city\":\"\u65e0\u9521\"},{\"cityid\":\"1084\",\"city\":\"\u5e38\u5dde\"},{\"cityid\":\"1093\",\"city\":\"\u82cf\u5dde\"},{\"cityid\":\"1185\",\"city\":\"\u676d\u5dde\"},{\"cityid\":\"1208\",\"city\":\"\u5b81\u6ce2\"},{\"cityid\":\"1286\",\"city\":\"\u5357\u660c\"},{\"cityid\":\"1399\",\"city\":\"\u6d4e\u5357\"},{\"cityid\":\"1407\",\"city\":\"\u9752\u5c9b\"},{\"cityid\":\"1547\",\"city\":\"\u5408\u80a5\"},{\"cityid\":\"1654\",\"city\":\"\u798f\u5dde\"},{\"cityid\":\"1665\",\"city\":\"\u53a6\u95e8\"},{\"cityid\":\"1742\",\"city\":\"\u77f3\u5bb6\u5e84\"},{\"cityid\":\"182\",\"city\":\"\u957f\u6625\"},{\"cityid\":\"1909\",\"city\":\"\u592a\u539f\"},{\"cityid\":\"2\",\"city\":\"\u5317\u4eac\"},{\"cityid\":\"2182\",\"city\":\"\u897f\u5b89\"},{\"cityid\":\"2331\",\"city\":\"\u5170\u5dde\"},{\"cityid\":\"24\",\"city\":\"\u5929\u6d25\"},{\"cityid\":\"2440\",\"city\":\"\u897f\u5b81\"},{\"cityid\":\"250\",\"city\":\"\u54c8\u5c14\u6ee8\"},{\"cityid\":\"2635\",\"city\":\"\u6210\u90fd\"},{\"cityid\":\"2827\",\"city\":\"\u6606\u660e\"},{\"cityid\":\"284739\",\"city\":\"\u94f6\u5ddd\"},{\"cityid\":\"2982\",\"city\":\"\u8d35\u9633\"},{\"cityid\":\"3084\",\"city\":\"\u62c9\u8428\"},{\"cityid\":\"3173\",\"city\":\"\u9999\u6e2f\"},{\"cityid\":\"3176\",\"city\":\"\u6fb3\u95e8\"},{\"cityid\":\"3179\",\"city\":\"\u53f0\u5317\"},{\"cityid\":\"379\",\"city\":\"\u90d1\u5dde\"},{\"cityid\":\"39\",\"city\":\"\u4e0a\u6d77\"},{\"cityid\":\"52\",\"city\":\"\u91cd\u5e86\"},{\"cityid\":\"537\",\"city\":\"\u6b66\u6c49\"},{\"cityid\":\"650\",\"city\":\"\u957f\u6c99\"},{\"cityid\":\"776\",\"city\":\"\u5357\u5b81\"},{\"cityid\":\"886\",\"city\":\"\u5e7f\u5dde\"},{\"cityid\":\"892\",\"city\":\"\u6df1\u5733\"},{\"cityid\":\"900\",\"city\":\"\u6c55\u5934\"},{\"cityid\":\"917\",\"city\":\"\u4f5b\u5c71\"},{\"cityid\":\"94\",\"city\":\"\u6c88\u9633\"}]";
    /**
     * cityNames and cityIds are parallel lists: index i in both describes the same grid cell.
     * After parseCityJson runs, index 0 is the locate entry. initViews hands both lists to a new
     * CityListAdapter.
     */
    public List<String> cityNames = new ArrayList<>();
    public List<String> cityIds = new ArrayList<>();
    /**
     * Within this class it keeps its initial false value and is only passed to the CityListAdapter
     * constructor.
     */
    boolean hasLocateItem = false;

    /**
     * Handles taps in the search result list. That list only becomes visible after filterCities
     * has set searchAdapter on it.
     */
    AdapterView.OnItemClickListener searchItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int position, long id) {

            if (!NetworkUtil.isNetworkAvailable(WeatherAddCity.this)) {
                Toast.makeText(WeatherAddCity.this, R.string.searching_calendar_apply_failed,
                        Toast.LENGTH_SHORT).show();
            }

            // The cast relies on filterCities being the only place that sets this list's adapter,
            // and it always sets searchAdapter.
            BaseCityAdapter adapter = (CitySearchAdapter) cityListView.getAdapter();
            String name = adapter.getName(position);
            String cityId = adapter.getCityId(position);
            // The row text is split on "  -  " and only the part before the first separator is
            // returned as the city name. For example, "A  -  B" yields "A".
            String[] cityNamesTemp = name.split("  -  ");
            // Passing false marks this as a non-location pick, so returnCityResult applies its
            // full-list check.
            returnCityResult(cityNamesTemp[0], cityId, false);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

            // Sends an analytics event with weight 1 that carries the chosen name.
            StatService.onEvent(WeatherAddCity.this, "WeatherAddCity", "\u641c\u7d22\u57ce\u5e02\uff1a" + cityNamesTemp[0], 1);
        }

    };

    /**
     * Handles taps on the hot-city grid. Index 0 is the locate cell and the remaining indexes are
     * cities from parseCityJson.
     */
    AdapterView.OnItemClickListener hotCityClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int position, long id) {
            CityListAdapter adapter = (CityListAdapter) hotCityGrid.getAdapter();
            if (!NetworkUtil.isNetworkAvailable(WeatherAddCity.this)) {
                Toast.makeText(WeatherAddCity.this, R.string.searching_calendar_apply_failed,
                        Toast.LENGTH_SHORT).show();
            }

            // A tap on the locate cell (index 0) is blocked until fine location permission is
            // granted. The request asks for fine and coarse location with request code 12, and the
            // tap itself is dropped.
            if (position == 0 && ContextCompat.checkSelfPermission(WeatherAddCity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(WeatherAddCity.this, "\u8bf7\u624b\u52a8\u6253\u5f00\u5b58\u50a8\u6743\u9650\uff0c\u907f\u514d\u8be5\u529f\u80fd\u65e0\u6cd5\u6b63\u5e38\u4f7f\u7528", Toast.LENGTH_LONG).show();

                ActivityCompat.requestPermissions(WeatherAddCity.this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 12);
                return;
            }

            // A cell that the adapter reports as selected is ignored, and nothing is returned.
            if (adapter.isSelected(position)) {
                return;
            }
            String cityName = adapter.getCityName(position);
            String cityId = adapter.getCityId(position);
            LocationPrefs msgPrefs = new LocationPrefs(WeatherAddCity.this);
            // The locate cell is recognised by its display text matching R.string.locate, which is
            // the same text parseCityJson stores at index 0.
            if (cityName != null && cityName.equals(getString(R.string.locate))) {
                // 点击“定位”项时开始定位，结果通过 messageHandler 返回
                LocationHelper locationHelper = new LocationHelper(
                        WeatherAddCity.this, messageHandler);
                // The activity stays open at this point. It only finishes later if messageHandler
                // receives code 1 and a city id is stored.
                locationHelper.startLocation(WeatherAddCity.this);
            } else {
                isFromLocation = false;
                // A hot-city pick is returned with the location flag false, so it can be refused
                // when the stored city list is full.
                returnCityResult(cityName, cityId, false);

                StatService.onEvent(WeatherAddCity.this, "WeatherAddCity", "\u70ed\u95e8\u57ce\u5e02\uff1a" + cityName, 1);
            }
        }
    };

    /**
     * This handler is created without a Looper argument, so it binds to the thread that constructs
     * the activity. That is the main thread, which lets loadHotCities and LocationHelper hand
     * results back to the UI.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1: 定位成功 2: 定位失败 3: 添加城市失败 4: 热门城市加载完成
            switch (msg.what) {
                case 1:
                    Toast.makeText(WeatherAddCity.this,
                            getString(R.string.weather_location_ok),
                            Toast.LENGTH_LONG).show();
                    // On success the city is read back from LocationPrefs rather than from the
                    // message. If the stored id is empty, only the toast appears and the activity
                    // stays open.
                    LocationPrefs msgPrefs = new LocationPrefs(
                            WeatherAddCity.this);
                    String cityName = msgPrefs.getCityName();
                    String cityId = msgPrefs.getCityId();
                    if (!StringUtils.isEmpty(cityId)) {
                        isFromLocation = true;
                        // Location picks pass true, which skips the full-list check in
                        // returnCityResult. isFromLocation is also set to true just before this
                        // call.
                        returnCityResult(cityName, cityId, true);
                        StatService.onEvent(WeatherAddCity.this, "WeatherAddCity", "\u70ed\u95e8\u57ce\u5e02\u5b9a\u4f4d\uff1a" + cityName, 1);
                    }

                    break;
                case 2:
                    Toast.makeText(WeatherAddCity.this,
                            getString(R.string.weather_location_error),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(WeatherAddCity.this,
                            getString(R.string.weather_cityadd_error_1),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    // Code 4 is always posted by loadHotCities. cityIds stays empty when the JSON
                    // text is empty or cannot be parsed as an array. In that case the views built
                    // in onCreate are left as they are.
                    if (cityIds.size() == 0) {
                        Toast.makeText(WeatherAddCity.this, getString(R.string.please_check_network_status), Toast.LENGTH_LONG).show();
                    } else {
                        // Rebuilds the views so the grid uses the freshly parsed lists. This
                        // includes a new adapter and the location-city label.
                        initViews();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature request must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.weather_manager_add_city);


        Intent intent = getIntent();
        if (intent.hasExtra("is_first_in")) {
            intent.getBooleanExtra("is_first_in", false);
        }

        DatabaseInit.ensureDatabase(this);
        // Only starts the background thread. initViews below therefore runs at once with whatever
        // the lists hold at that moment, and runs again when message 4 arrives.
        loadHotCities();
        LocationPrefs msgPrefs = new LocationPrefs(WeatherAddCity.this);

        initViews();

        initBackButton();
        super.onCreate(savedInstanceState);
    }

    /**
     * Called from onCreate and again from messageHandler. Each call looks up the views and builds
     * new search and grid adapters from the current cityNames and cityIds.
     */
    private void initViews() {
        searchEditText = (EditText) findViewById(R.id.query_edittext);
        searchEditText.addTextChangedListener(searchTextWatcher);
        searchEditText.setTextColor(Color.WHITE);
        hotCityText = (TextView) findViewById(R.id.hot_city_text);

        clearButton = (ImageView) findViewById(R.id.deleted);
        // The clear button starts hidden. filterCities shows it whenever the text is non-empty and
        // hides it again when the text is empty.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });
        String editTextStr = searchEditText.getText().toString();
        if (editTextStr == null || searchEditText.getText().toString().equals("")) {
            clearButton.setVisibility(View.GONE);
        }

        searchAdapter = new CitySearchAdapter(this);
        cityListView = (ListView) findViewById(R.id.city_list);

        cityListView.setOnItemClickListener(searchItemClickListener);
        cityListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    // Only touch scrolling hides the keyboard. Fling and idle states do nothing.
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        // 滑动列表时收起软键盘
                        hideKeyboard(WeatherAddCity.this, searchEditText);
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        // Built from the field lists as they are now. Before the hot-city load finishes, these
        // lists are empty.
        hotCityAdapter = new CityListAdapter(this, cityNames, cityIds, hasLocateItem);
        hotCityGrid = (GridView) findViewById(R.id.gridview);
        hotCityGrid.setAdapter(hotCityAdapter);
        hotCityGrid.setOnItemClickListener(hotCityClickListener);

        TextView locationCity = (TextView) findViewById(R.id.location_city);
        String cityName = "";

        LocationPrefs msgPrefs = new LocationPrefs(WeatherAddCity.this);
        // Shows the stored location city after the label. If none is stored, only the label
        // followed by two spaces appears.
        if (!StringUtils.isEmpty(msgPrefs.getCityName())) {
            cityName = msgPrefs.getCityName();
        }
        locationCity.setText(getString(R.string.current_city_text) + "  " + cityName);
    }

    /**
     * The left title button simply finishes the activity without setting a result.
     */
    private void initBackButton() {
        TextView backButton = (TextView) findViewById(R.id.title_left_button);
        backButton.setBackgroundResource(R.drawable.back_bt);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 搜索框输入监听
     */
    TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit refilters using the whole current text, not just the changed range.
            filterCities(s.toString());
        }

    };

    /**
     * Empty text restores the hot-city grid and hides the search list. Any other text filters
     * searchAdapter and shows the list in place of the grid.
     */
    private void filterCities(String strSearch) {
        if (strSearch.length() == 0) {
            // 输入为空时显示热门城市
            hotCityText.setText(getString(R.string.hot_cities));
            clearButton.setVisibility(View.GONE);
            hotCityGrid.setAdapter(hotCityAdapter);
            cityListView.setVisibility(View.GONE);
            hotCityGrid.setVisibility(View.VISIBLE);
        } else {
            // 显示搜索结果
            hotCityText.setText("");
            clearButton.setVisibility(View.VISIBLE);
            searchAdapter.filter(strSearch);
            cityListView.setAdapter(searchAdapter);

            cityListView.setVisibility(View.VISIBLE);
            hotCityGrid.setVisibility(View.GONE);

            File file = new File(getApplicationContext().getDatabasePath(
                    "weathercity_tmp").getPath());
            // When the weathercity_tmp database file is missing and there is no network, only a
            // warning toast is added. The filtered list is shown either way.
            if (!file.isFile()) {
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    Toast.makeText(WeatherAddCity.this,
                            R.string.please_check_network_status,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Runs the network fetch and the parse on a new thread, so neither blocks the UI.
     */
    public void loadHotCities() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (NetworkUtil.isNetworkAvailable(WeatherAddCity.this)) {
                        String cityUrl = "https://weather.example/api/HotCities";
                        // A successful response replaces the default list for the life of this
                        // activity. A failed request keeps the default, which is parsed below.
                        String reply = HttpUtil.get(cityUrl);
                        if (reply != null) {
                            hotCitiesJson = reply;
                        }
                    }
                    // Parses either the network reply or the default array. Any exception from the
                    // fetch or the parse is caught so that message 4 is still sent.
                    parseCityJson(hotCitiesJson);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The message is sent outside the try block, so messageHandler always gets code 4
                // once the thread ends, whether or not loading succeeded.
                Message message = new Message();
                message.what = 4;
                messageHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Rebuilds the lists with the locate entry first, followed by one entry per array element in
     * order. For example, a two-element array gives lists of size 3: locate, then the two cities.
     * An element without "city" or "cityid" makes getString throw, and the lists keep the entries
     * added so far. Text that StringUtils.isEmpty reports as empty leaves cityIds unchanged and
     * cityNames as a new empty list.
     */
    public void parseCityJson(String cityJson) throws Exception {
        cityNames = new ArrayList<>();
        if (!StringUtils.isEmpty(cityJson)) {
            JSONArray arrays = new JSONArray(cityJson);
            cityIds.clear();
            cityNames.clear();
            // 第一项为“定位”
            cityNames.add(getString(R.string.locate));
            cityIds.add(getString(R.string.locate));
            // The array length is read once, because the array is not modified inside the loop.
            for (int i = 0, size = arrays.length(); i < size; i++) {
                JSONObject o = arrays.getJSONObject(i);
                String city = o.getString("city");
                String cityId = o.getString("cityid");
                cityNames.add(city);
                cityIds.add(cityId);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end and page start in onResume use the same page name, so the analytics visits pair
        // up.
        StatService.onPageEnd(this, "\u6dfb\u52a0\u9875");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "\u6dfb\u52a0\u9875");
    }

    /**
     * Returns silently when context or view is null, so callers need no null checks.
     */
    public static void hideKeyboard(Context context, View view) {

        if (context == null || view == null) {
            return;
        }
        // API levels below CUPCAKE (3) skip hiding the keyboard.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.CUPCAKE) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Non-location picks are refused with a toast when CityListStore reports the list full, and
     * the activity stays open. Location picks always return.
     */
    private void returnCityResult(String name, String id, Boolean isLocate) {
        if (!isLocate && CityListStore.isCityListFull(WeatherAddCity.this)) {
            Toast.makeText(WeatherAddCity.this, R.string.weather_cityadd_error_2, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("province", "");
            intent.putExtra("city", name);
            intent.putExtra("cityid", id);
            intent.putExtra("isLocation", isLocate);
            // The caller receives result code 2 with an empty "province", plus "city", "cityid"
            // and the boolean "isLocation" extras.
            WeatherAddCity.this.setResult(2, intent);
            WeatherAddCity.this.finish();
        }
    }

}
