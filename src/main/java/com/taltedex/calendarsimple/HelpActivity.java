/*
 * Builds two fixed lists of VendorItem entries, four in the brands list and five in the tools
 * list, and shows each list in its own four-column RecyclerView grid through BrandAdapter.
 * onCreate must set the layout before any view lookup, and must run initData before
 * initRecyclerViews, because each adapter is built from a list that only exists once initData has
 * run. The back button closes the screen with a custom exit animation.
 */
package com.taltedex.calendarsimple;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taltedex.calendarsimple.adapter.BrandAdapter;
import com.taltedex.calendarsimple.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends AppCompatActivity {

    /**
     * Filled by initData and bound to the first grid; it stays null until initData runs.
     */
    List<VendorItem> brands;
    RecyclerView brandGrid;
    /**
     * Filled by initData with five entries and bound to the second grid.
     */
    List<VendorItem> tools;
    RecyclerView toolGrid;

    // 初始化品牌和工具数据
    private void initData() {
        // Each entry pairs a drawable, a display title and a key. The keys are the same strings
        // that HelpDetailActivity.loadSteps compares its type against.
        brands = new ArrayList<>();

        VendorItem vivo = new VendorItem();
        vivo.setImageRes(R.drawable.vivo);
        vivo.setTitle("vivo");
        vivo.setKey("vivo");
        brands.add(vivo);

        VendorItem oppo = new VendorItem();
        oppo.setImageRes(R.drawable.oppo);
        oppo.setTitle("oppo");
        oppo.setKey("oppo");
        brands.add(oppo);

        VendorItem xiaomi = new VendorItem();
        xiaomi.setImageRes(R.drawable.xiaomi);
        xiaomi.setTitle("小米");
        xiaomi.setKey("xiaomi");
        brands.add(xiaomi);

        VendorItem huawei = new VendorItem();
        huawei.setImageRes(R.drawable.huawei);
        huawei.setTitle("华为");
        huawei.setKey("huawei");
        brands.add(huawei);

        // These titles contain a line break, so each label renders on two lines.
        // HelpDetailActivity strips line breaks from the title extra it receives.
        tools = new ArrayList<>();

        VendorItem t360 = new VendorItem();
        t360.setImageRes(R.drawable.icon_360);
        t360.setTitle("360\n手机卫士");
        t360.setKey("t360");
        tools.add(t360);

        VendorItem baidu = new VendorItem();
        baidu.setImageRes(R.drawable.baidu);
        baidu.setTitle("百度\n手机卫士");
        baidu.setKey("baidu");
        tools.add(baidu);

        VendorItem lbe = new VendorItem();
        lbe.setImageRes(R.drawable.leb);
        lbe.setTitle("LBE\n安全大师");
        lbe.setKey("lbe");
        tools.add(lbe);

        VendorItem liebao = new VendorItem();
        liebao.setImageRes(R.drawable.liebao);
        liebao.setTitle("猎豹\n清理大师");
        liebao.setKey("liebao");
        tools.add(liebao);

        VendorItem tencent = new VendorItem();
        tencent.setImageRes(R.drawable.tx);
        tencent.setTitle("腾讯\n手机管家");
        tencent.setKey("tencent");
        tools.add(tencent);
    }

    // 返回按钮
    private void initBackButton() {
        final TextView back = (TextView) findViewById(R.id.help_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so that this animation pair replaces the default exit
                // transition.
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });
    }

    /**
     * Requires initData to have run first; otherwise both adapters receive a null list.
     */
    private void initRecyclerViews() {

        // 初始化品牌列表
        BrandAdapter brandAdapter = new BrandAdapter(this, brands);
        brandGrid = (RecyclerView) findViewById(R.id.recycler_view);
        brandGrid.setHasFixedSize(true);
        // Nested scrolling is turned off, so these grids do not dispatch nested scroll events to a
        // parent.
        brandGrid.setNestedScrollingEnabled(false);
        // With four columns, the four brands fill exactly one row, while the five tools wrap into
        // two rows of 4 and 1.
        brandGrid.setLayoutManager(new GridLayoutManager(this, 4));
        brandGrid.setAdapter(brandAdapter);

        // 初始化工具列表
        BrandAdapter toolAdapter = new BrandAdapter(this, tools);
        toolGrid = (RecyclerView) findViewById(R.id.recycler_view1);
        toolGrid.setHasFixedSize(true);
        toolGrid.setNestedScrollingEnabled(false);
        toolGrid.setLayoutManager(new GridLayoutManager(this, 4));
        toolGrid.setAdapter(toolAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 布局文件
        setContentView(R.layout.help_layout);

        // 设置状态栏
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.main_color));

        // 初始化
        initBackButton();
        // Kept ahead of initRecyclerViews because the adapters capture the lists at construction.
        initData();
        initRecyclerViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A plain holder for one grid cell. As a non-static inner class, each instance holds a
     * reference to the enclosing activity, which is why initData can create it with a plain new.
     */
    public class VendorItem {
        int imageRes;
        String title;
        String key;

        public int getImageRes() {
            return imageRes;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public void setImageRes(int imageRes) {
            this.imageRes = imageRes;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
