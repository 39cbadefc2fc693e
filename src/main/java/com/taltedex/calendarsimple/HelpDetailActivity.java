/*
 * Shows step-by-step instructions for one key received through the type extra, with an optional
 * page title from the title extra. loadSteps picks the matching pair of static text and image
 * arrays and turns them into HelpStep lists. The steps list feeds the first RecyclerView;
 * whitelistSteps feeds the second and is non-empty only for two keys. updateDescriptions then
 * shows or hides the two section headings to match. onCreate must read the extras, then call
 * initViews, then loadSteps, then setupRecyclerViews, because each step reads what the one before
 * it produced.
 */
package com.taltedex.calendarsimple;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taltedex.calendarsimple.adapter.StepAdapter;
import com.taltedex.calendarsimple.util.StatusBarUtils;
import com.taltedex.calendarsimple.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HelpDetailActivity extends AppCompatActivity {

    /**
     * Text and image arrays with the same prefix are paired by index. Each loop reads image[i] for
     * every text index i, so an image array must be at least as long as its text array; every pair
     * here has equal lengths, for example 3 and 3. In several arrays the first text holds a path
     * summary, a blank line and then step 1, so that summary shows inside the first list item.
     */
    private static String[] vivoSteps = {
            "设置-更多设置-权限管理-应用列表\n\n1.首先打开手机的设置，找到\"更多设置\"",
            "2.点击\"更多设置\"进入后点击\"权限管理\"",
            "3.应用列表中找到玛雅日历，找到自启动选项，并选择开启。",
    };

    private static int[] vivoStepImages = {
            R.drawable.vivo_setting,
            R.drawable.vivo_quanxian,
            R.drawable.vivo_ziqidong
    };

    /**
     * Fed into whitelistSteps, not steps, so these items appear in the second list under the
     * second heading.
     */
    private static String[] vivoLockSteps = {
            "1.手机桌面单击左菜单键，弹出卡片式后台",
            "2.下滑 \"玛雅日历 \"应用视图，即可锁定后台程序，操作成功后视图右上角会出现锁的图案。",
    };

    private static int[] vivoLockImages = {
            R.drawable.vivo_background,
            R.drawable.vivo_background_lock,
    };


    private static String[] oppoSteps = {
            "手机管家-权限隐私-自启动管理-找到\"玛雅日历\"选择开启\n\n1.启动手机管家，点击权限隐私",
            "2.点击自启动管理，进入后台列表中找到\"玛雅日历\"，选择开启"
    };

    private static int[] oppoStepImages = {
            R.drawable.oppo_quanxian,
            R.drawable.oppo_ziqidong,
    };

    private static String[] xiaomiSteps = {
            "安全中心-授权管理-自启动管理-找到\"玛雅日历\"选择开启\n\n1.启动手机自带的安全中心，点击权限隐私",
            "2.进入后选择\"自启动管理\"",
            "3.列表中，找到\"玛雅日历\"，选择开启"
    };

    private static int[] xiaomiStepImages = {
            R.drawable.xiaomi_quanxian,
            R.drawable.xiaomi_ziqidong,
            R.drawable.xiaomi_list
    };

    private static String[] huaweiSteps = {
            "手机管家-自启动管理-列表中找到\"玛雅日历\"选择开启\n\n1.启动手机管家，点击自启管理",
            "2.进入后列表中找到\"玛雅日历\"，选择开启"
    };

    private static int[] huaweiStepImages = {
            R.drawable.huawei_ziqi,
            R.drawable.huawei_list
    };

    /**
     * The second of the two groups that fill whitelistSteps; all other keys leave it empty.
     */
    private static String[] huaweiWhitelistSteps = {
            "手机管家-清理加速-右上角设置-内存加速白名单，找到\"玛雅日历\"选择开启\n\n1.启动手机管家，点击清理加速",
            "2.点击右上角的设置按钮，进入设置页面",
            "3.找到内存加速白名单，点击内存加速白名单",
            "4.进入后在列表中找到\"玛雅日历\"，选择开启",
    };

    private static int[] huaweiWhitelistImages = {
            R.drawable.huawei_qinli,
            R.drawable.huawei_setting,
            R.drawable.huawei_baimingdan,
            R.drawable.huawei_bg_list
    };

    /**
     * This and the remaining tool arrays fill only the main list, so for these keys both headings
     * are hidden.
     */
    private static String[] t360Steps = {
            "1.启动360手机卫士，找到\"清理加速\"点击进入",
            "2.扫描完后，点击右上角设置按钮",
            "3.在清理加速设置页面，点击内存加速忽略名单",
            "4.点击添加内存忽略名单，添加玛雅日历即可",
    };

    private static int[] t360StepImages = {
            R.drawable.qingli_360,
            R.drawable.setting_360,
            R.drawable.baimingdan_360,
            R.drawable.neicun_360
    };

    private static String[] baiduSteps = {
            "1.启动百度手机卫士，点击手机加速",
            "2.点击右上角的设置选项",
            "3.选择白名单选项",
            "4.进入白名单后，将玛雅日历加入白名单",
    };

    private static int[] baiduStepImages = {
            R.drawable.baidu_jiasu,
            R.drawable.baidu_menu,
            R.drawable.baidu_baimingdan,
            R.drawable.baidu_move
    };

    private static String[] lbeSteps = {
            "1.启动LBE安全大师，在首页找到手机加速",
            "2.点击进入手机加速，选择智能加速",
            "3.进入智能加速页面，选择白名单任务",
            "4.将玛雅日历添加进白名单",
    };

    private static int[] lbeStepImages = {
            R.drawable.lbe_jiasu,
            R.drawable.lbe_zineng,
            R.drawable.lbe_baimingdan,
            R.drawable.lbe_mingdan
    };

    private static String[] liebaoSteps = {
            "1.启动猎豹清理大师，点击手机加速",
            "2.进入手机加速页面，点击设置按钮，选择进程白名单",
            "3.白名单页面，点击右上角+，将玛雅日历加入进程白名单",
    };

    private static int[] liebaoStepImages = {
            R.drawable.liebao_jiasu,
            R.drawable.liebao_baimingdan,
            R.drawable.liebao_mingdan
    };

    private static String[] tencentSteps = {
            "1.启动腾讯手机管家，点击右上角头像",
            "2.进入页面后，点击右上角设置按钮",
            "3.进入设置页面，选择清理加速保护名单",
            "4.选择加速保护名单，将玛雅日历添加进保护名单即可",
    };

    private static int[] tencentStepImages = {
            R.drawable.tx_denglu,
            R.drawable.tx_setting,
            R.drawable.tx_qingli,
            R.drawable.tx_jiasu
    };

    /**
     * Looked up in setupRecyclerViews rather than initViews, so they are null until that method
     * reaches its last lines.
     */
    TextView desText;
    TextView desText1;

    RecyclerView mainList;

    RecyclerView whitelistList;

    /**
     * Recreated by every loadSteps call and handed straight to a StepAdapter.
     */
    List<HelpStep> steps;

    List<HelpStep> whitelistSteps;

    LinearLayoutManager layoutManager;

    /**
     * Read from the type extra. It must be non-null, since loadSteps and updateDescriptions call
     * equals on it.
     */
    String brandType;
    String pageTitle;

    /**
     * Must run after loadSteps and after desText and desText1 are found. Trace for "oppo": the
     * first heading is set, whitelistSteps is empty, so desText1 is GONE. For "huawei" both
     * headings are shown. For "baidu" both are hidden.
     */
    private void updateDescriptions() {
        if (brandType.equals("vivo") || brandType.equals("oppo") || brandType.equals("xiaomi") || brandType.equals("huawei")) {
            desText.setText("一.设置应用自启动");
            // loadSteps always assigns a list, so in practice only emptiness decides here.
            if (this.whitelistSteps == null || this.whitelistSteps.size() == 0) {
                this.desText1.setVisibility(View.GONE);
            } else {
                this.desText1.setVisibility(View.VISIBLE);
                this.desText1.setText("二.设置清理加速白名单");
            }
        } else {
            this.desText.setVisibility(View.GONE);
            this.desText1.setVisibility(View.GONE);
        }
    }

    /**
     * Builds fresh lists on each call by exact string comparison against brandType. Any value that
     * no earlier branch matches, not only "tencent", falls through to the final branch and gets
     * that step set.
     */
    private void loadSteps() {

        steps = new ArrayList<>();
        whitelistSteps = new ArrayList<>();

        // vivo
        if (brandType.equals("vivo")) {
            for (int i = 0; i < vivoSteps.length; i++) {
                HelpStep helpStep = new HelpStep();
                helpStep.setImageRes(vivoStepImages[i]);
                helpStep.setText(vivoSteps[i]);
                steps.add(helpStep);
            }

            for (int i = 0; i < vivoLockSteps.length; i++) {
                HelpStep helpStep = new HelpStep();
                helpStep.setImageRes(vivoLockImages[i]);
                helpStep.setText(vivoLockSteps[i]);
                whitelistSteps.add(helpStep);
            }
        }
        //oppo
        else if (brandType.equals("oppo")) {
            for (int i = 0; i < oppoSteps.length; i++) {
                HelpStep helpStep = new HelpStep();
                helpStep.setImageRes(oppoStepImages[i]);
                helpStep.setText(oppoSteps[i]);
                steps.add(helpStep);
            }
        }
        // 小米
        else if (brandType.equals("xiaomi")) {
            for (int i = 0; i < xiaomiSteps.length; i++) {
                HelpStep helpStep = new HelpStep();
                helpStep.setImageRes(xiaomiStepImages[i]);
                helpStep.setText(xiaomiSteps[i]);
                steps.add(helpStep);
            }
        }
        // 华为
        else if (brandType.equals("huawei")) {
            for (int i = 0; i < huaweiSteps.length; i++) {
                HelpStep helpStep = new HelpStep();
                helpStep.setImageRes(huaweiStepImages[i]);
                helpStep.setText(huaweiSteps[i]);
                steps.add(helpStep);
            }
            for (int i = 0; i < huaweiWhitelistSteps.length; i++) {
                HelpStep helpStep = new HelpStep();
                helpStep.setImageRes(huaweiWhitelistImages[i]);
                helpStep.setText(huaweiWhitelistSteps[i]);
                whitelistSteps.add(helpStep);
            }
        }
        // 360
        else if (brandType.equals("t360")) {
            for (int i = 0; i < t360Steps.length; i++) {
                HelpStep helpStep = new HelpStep();
                helpStep.setImageRes(t360StepImages[i]);
                helpStep.setText(t360Steps[i]);
                steps.add(helpStep);
            }
        }
        // baidu
        else if (brandType.equals("baidu")) {
            for (int i = 0; i < baiduSteps.length; i++) {
                HelpStep helpStep = new HelpStep();
                helpStep.setImageRes(baiduStepImages[i]);
                helpStep.setText(baiduSteps[i]);
                steps.add(helpStep);
            }
        }
        // lbe
        else if (brandType.equals("lbe")) {
            for (int i = 0; i < lbeSteps.length; i++) {
                HelpStep helpStep = new HelpStep();
                helpStep.setImageRes(lbeStepImages[i]);
                helpStep.setText(lbeSteps[i]);
                steps.add(helpStep);
            }
        }
        // liebao
        else if (brandType.equals("liebao")) {
            for (int i = 0; i < liebaoSteps.length; i++) {
                HelpStep helpStep = new HelpStep();
                helpStep.setImageRes(liebaoStepImages[i]);
                helpStep.setText(liebaoSteps[i]);
                steps.add(helpStep);
            }
        }
        // tencent
        else {
            for (int i = 0; i < tencentSteps.length; i++) {
                HelpStep helpStep = new HelpStep();
                helpStep.setImageRes(tencentStepImages[i]);
                helpStep.setText(tencentSteps[i]);
                steps.add(helpStep);
            }
        }

    }

    /**
     * Reads pageTitle, so onCreate must fetch the extras before calling this.
     */
    private void initViews() {

        final TextView back = (TextView) findViewById(R.id.help_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });

        final TextView titleTxt = (TextView) findViewById(R.id.title);
        if (!StringUtils.isEmpty(pageTitle)) {
            // Line breaks are removed so a two-line grid label fits one title line; for example
            // "A\nB" becomes "AB". When StringUtils.isEmpty reports the title as empty, the
            // layout's own text stays.
            titleTxt.setText(pageTitle.replace("\n", ""));
        }
    }

    /**
     * Needs loadSteps to have run, since both adapters are built from the lists it fills.
     */
    private void setupRecyclerViews() {
        // 主列表
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        // Auto-measure lets the list size itself to its items, which matters when its height wraps
        // its content.
        layoutManager.setAutoMeasureEnabled(true);
        StepAdapter adapter = new StepAdapter(this, steps);
        mainList = (RecyclerView) findViewById(R.id.recycler_view);
        mainList.setHasFixedSize(true);
        mainList.setNestedScrollingEnabled(false);
        mainList.setLayoutManager(layoutManager);
        mainList.setAdapter(adapter);

        // 清理加速白名单列表
        whitelistList = (RecyclerView) findViewById(R.id.recycler_view1);
        whitelistList.setHasFixedSize(true);
        whitelistList.setNestedScrollingEnabled(false);
        whitelistList.setLayoutManager(new LinearLayoutManager(this));
        // When the list is empty, no adapter is attached and the view is GONE, so only the main
        // list takes space.
        if (this.whitelistSteps != null && this.whitelistSteps.size() > 0) {
            whitelistList.setVisibility(View.VISIBLE);
            StepAdapter whitelistAdapter = new StepAdapter(this, this.whitelistSteps);
            whitelistList.setAdapter(whitelistAdapter);
        } else {
            whitelistList.setVisibility(View.GONE);
        }

        // Found here, just before updateDescriptions, which is the first code to use them.
        desText = (TextView) findViewById(R.id.des);
        desText1 = (TextView) findViewById(R.id.des1);

        // 更新说明文字
        updateDescriptions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 布局文件
        setContentView(R.layout.help_detail_layout);

        // 设置状态栏
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.main_color));

        // 获取品牌类型
        brandType = this.getIntent().getStringExtra("type");

        pageTitle = this.getIntent().getStringExtra("title");
        // 初始化
        initViews();
        // loadSteps must precede setupRecyclerViews; otherwise the adapters would get null lists
        // and the heading logic would see no second list.
        loadSteps();
        setupRecyclerViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * One instruction item: a drawable and its text. StepAdapter receives lists of these.
     */
    public class HelpStep {
        int imageRes;
        String text;

        public int getImageRes() {
            return imageRes;
        }

        public String getText() {
            return text;
        }

        public void setImageRes(int imageRes) {
            this.imageRes = imageRes;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
