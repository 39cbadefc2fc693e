/*
 * Shows the detail of one living index named by intent extras. When the name equals the limit_text
 * resource, the detail is parsed as a JSON list of DailyIndex entries and filtered by date into a
 * three-column grid. In that case the status becomes a label through getLimitName. For any other
 * name, the detail and status are shown as plain text. A keyword in the name chooses the header
 * icon. StatService logs the opening and the page time.
 */
package com.taltedex.calendarsimple.weather;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.adapter.IndexAdapter;
import com.taltedex.calendarsimple.util.DateUtil;
import com.taltedex.calendarsimple.weather.entities.WeatherCity2;
import com.taltedex.calendarsimple.weather.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LivingIndexDialog extends Activity {
    /**
     * Used only while parsing dates in onCreate. It expects dates shaped like yyyy-MM-dd.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Holds the entries that survive the date filter. The local list parsed in onCreate shadows
     * this field.
     */
    List<WeatherCity2.DailyIndex> indexList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.living_index_dialog_layout);

        int pos = getIntent().getIntExtra("pos", 0);
        String detail = getIntent().getStringExtra("detail");
        String status = getIntent().getStringExtra("status");
        String name = getIntent().getStringExtra("name");

        TextView statusText = (TextView) findViewById(R.id.status);
        TextView nameText = (TextView) findViewById(R.id.name);
        TextView desText = (TextView) findViewById(R.id.des);
        ImageView iconImage = (ImageView) findViewById(R.id.icon);
        ImageView dismissImage = (ImageView) findViewById(R.id.cancle);
        dismissImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LivingIndexDialog.this.finish();
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });
        nameText.setText(name);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setHasFixedSize(true);

        // 限行
        if (!StringUtils.isEmpty(name) && name.equals(this.getResources().getString(R.string.limit_text))) {
            // Reached only when the name equals the limit_text string exactly. In this branch the
            // grid replaces the description text.
            recyclerView.setVisibility(View.VISIBLE);
            desText.setVisibility(View.GONE);

            String tempStatus = status;
            // Letter codes (S, D, U, W, F, H, DT, DTA) pass through to getLimitName. A status of
            // plate digits keeps its first two, split by two spaces: "16" becomes "1  6".
            if (!StringUtils.isEmpty(status) && Character.isDigit(status.charAt(0)) && status.length() > 1) {
                tempStatus = status.charAt(0) + "  " + status.charAt(1);
            }


            Gson gson = new Gson();
            // Gson returns null for a null or empty detail string, and the size check below then
            // skips the whole list.
            List<WeatherCity2.DailyIndex> indexList = gson.fromJson(detail, new TypeToken<List<WeatherCity2.DailyIndex>>() {
            }.getType());

            if (indexList != null && indexList.size() > 0) {
                // Cleared so the field holds only entries from this parse.
                this.indexList.clear();

                for (int i = 0; i < indexList.size(); i++) {
                    WeatherCity2.DailyIndex dailyIndex = indexList.get(i);

                    Date date = null;
                    try {
                        date = dateFormat.parse(dailyIndex.getDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);

                    // Only entries whose DateUtil.daysBetween value from the current time is
                    // positive are kept. When none pass, no adapter is set and the grid stays
                    // empty.
                    int diff = DateUtil.daysBetween(Calendar.getInstance(), calendar);
                    if (diff > 0) {
                        this.indexList.add(dailyIndex);
                    }
                }
                if (this.indexList != null && this.indexList.size() > 0) {
                    recyclerView.setAdapter(new IndexAdapter(this, this.indexList));
                }
            }


            // A digit status such as "1  6" matches no case in getLimitName, so it is shown
            // exactly as formatted above.
            statusText.setText(getLimitName(this, tempStatus));

        } else {
            recyclerView.setVisibility(View.GONE);
            desText.setVisibility(View.VISIBLE);
            desText.setText(detail);
            statusText.setText(status);
        }

        ImageView dialogIcon = (ImageView) findViewById(R.id.dialog_icon);
        if (!StringUtils.isEmpty(name)) {

            // The first keyword found wins, so the order of these checks matters. A name with none
            // of them gets the pollution icon. An empty or null name leaves the layout's own
            // image.
            if (name.contains("化妆")) {
                dialogIcon.setImageResource(R.drawable.huazhuang);
            } else if (name.contains("洗车")) {
                dialogIcon.setImageResource(R.drawable.dialog_xiche);
            } else if (name.contains("感冒")) {
                dialogIcon.setImageResource(R.drawable.dialog_ganmao);
            } else if (name.contains("穿衣")) {
                dialogIcon.setImageResource(R.drawable.dialog_yifu);
            } else if (name.contains("紫外线")) {
                dialogIcon.setImageResource(R.drawable.dialog_ziwaixian);
            } else if (name.contains("运动")) {
                dialogIcon.setImageResource(R.drawable.dialog_yundong);
            } else if (name.contains("钓鱼")) {
                dialogIcon.setImageResource(R.drawable.fish_icon);
            } else if (name.contains("限行")) {
                dialogIcon.setImageResource(R.drawable.dialog_xianxin);
            } else if (name.contains("交通")) {
                dialogIcon.setImageResource(R.drawable.jiaotong);
            } else if (name.contains("旅游")) {
                dialogIcon.setImageResource(R.drawable.luxing);
            } else {
                dialogIcon.setImageResource(R.drawable.dialog_pollution);
            }

        }

        // Concatenating with an empty string turns a null name into the text "null", so the event
        // label is never null.
        StatService.onEvent(this, "LivingIndexDialog", name + "", 1);


    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "生活指数Dialog");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "生活指数Dialog");
    }

    /**
     * Maps a restriction code to a string resource. W, F and H share U's string. An empty or null
     * input comes back as it is, and any code not listed is returned unchanged.
     */
    public static String getLimitName(Context context, String limit) {

        if (StringUtils.isEmpty(limit)) {
            return limit;
        }

        switch (limit) {
            case "S":
                limit = context.getResources().getString(R.string.limit_s);
                break;
            case "D":
                limit = context.getResources().getString(R.string.limit_d);
                break;
            case "U":
                limit = context.getResources().getString(R.string.limit_u);
                break;
            case "W":
                limit = context.getResources().getString(R.string.limit_u);
                break;
            case "F":
                limit = context.getResources().getString(R.string.limit_u);
                break;
            case "H":
                limit = context.getResources().getString(R.string.limit_u);
                break;
            case "DT":
                limit = context.getResources().getString(R.string.limit_dt);
                break;
            case "DTA":
                limit = context.getResources().getString(R.string.limit_dta);
                break;
        }
        return limit;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
