/*
 * Shows a share sheet of four targets, each a button whose tag (0 to 3) is the index used by
 * checkAppInstalled and shareTo. A click needs the network and the target app. If the starting
 * Intent carried no image path, it shows a progress dialog and broadcasts a screenshot request;
 * ShareImageReceiver then decodes the returned file and calls shareTo with the stored
 * selectedIndex. shareTo passes the path to ShareHelper, logs a statistics event and finishes. A
 * touch outside the global view also closes the activity.
 */
package com.taltedex.calendarsimple.weather.share;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.taltedex.calendarsimple.R;
import com.taltedex.calendarsimple.weather.utils.ImageUtils;
import com.taltedex.calendarsimple.weather.utils.NetworkUtil;
import com.taltedex.calendarsimple.weather.util.StringUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class ShareActivity extends AppCompatActivity {

    private LinearLayout sinaButton;

    private LinearLayout qqButton;

    private LinearLayout weixinButton;

    private LinearLayout weixinCircleButton;

    private IWXAPI wxApi;

    /**
     * This is never assigned in the code shown, so when the Intent lacks an isEvent extra, the
     * fallback in onCreate leaves isEvent false.
     */
    private String eventTitle = null;

    /**
     * When true, initShareButtons hides the buttons tagged 0 and 3, leaving the two others.
     */
    private boolean isEvent = false;

    private String content;

    private String imagePath;

    private Bitmap shareBitmap;

    /**
     * This is read only by ShareImageReceiver. While false, the screenshot is decoded at half
     * width and half height.
     */
    private boolean fullSize = false;

    // 分享时的消息处理
    private ShareImageReceiver shareImageReceiver = new ShareImageReceiver();

    private Dialog progressDialog;

    private Rect globalRect = null;

    /**
     * This carries the clicked target across the screenshot round trip. It is -1 until a click,
     * and shareTo ignores -1 through its default branch.
     */
    private int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Zero animation ids turn off the enter transition; onPause does the same for the exit.
        overridePendingTransition(0, 0);

        Intent intent = getIntent();

        ImageUtils.init();

        setContentView(R.layout.share_layout);

        if (intent.hasExtra("image")) {
            imagePath = intent.getStringExtra("image");
        }
        if (intent.hasExtra("isEvent")) {
            isEvent = intent.getBooleanExtra("isEvent", false);
        } else {
            isEvent = eventTitle != null;
        }
        intent.getStringExtra("title");
        if (intent.hasExtra("content")) {
            content = intent.getStringExtra("content");
        }

        // 创建微信对象
        wxApi = WXAPIFactory.createWXAPI(this, ShareHelper.WX_APP_ID);

        initShareButtons();

        // 注册消息接收器，用于接收分享截图的结果。Only senders holding the app's signature
        // permission reach it, so another app cannot hand it a file path.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.taltedex.calendarsimple.success.get.share.img");
        registerReceiver(shareImageReceiver, intentFilter, "com.taltedex.calendarsimple.permission.APP_BROADCAST", null);
    }

    @Override
    protected void onDestroy() {
        // This frees the decoded screenshot, if any. The null check covers shares that never
        // needed a decode.
        if (shareBitmap != null) {
            if (!shareBitmap.isRecycled()) {
                shareBitmap.recycle();
            }
            shareBitmap = null;
        }
        if (shareImageReceiver != null) {
            // This matches the registration in onCreate. The field is set at construction and
            // never nulled, so the check always passes.
            unregisterReceiver(shareImageReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        overridePendingTransition(0, 0);

        // Page-end tracking pairs with the page-start call in onResume under the same page name.
        StatService.onPageEnd(this, "分享页面");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "分享页面");
    }

    private void initShareButtons() {

        // 新浪
        sinaButton = (LinearLayout) findViewById(R.id.sina_weibo);

        qqButton = (LinearLayout) findViewById(R.id.qq);

        if (isEvent) {
            // 隐藏两个按鈕
            ((LinearLayout) sinaButton.getParent()).setWeightSum(0.5f);
            sinaButton.setVisibility(View.GONE);
            qqButton.setVisibility(View.GONE);
        }

        weixinButton = (LinearLayout) findViewById(R.id.weixin);

        weixinCircleButton = (LinearLayout) findViewById(R.id.weixin_circle);

        ImageView sinaImageView = (ImageView) sinaButton.findViewById(R.id.img);
        sinaImageView.setImageResource(R.drawable.share_sina);
        sinaImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        TextView sinaTxtView = (TextView) sinaButton.findViewById(R.id.txt);
        sinaTxtView.setText(R.string.share_to_sina);
        // The tags are the share indices: 0 and 3 for the buttons hidden in event mode, 1 and 2
        // for the others. checkAppInstalled and shareTo switch on the same numbers.
        sinaButton.setTag(0);
        sinaButton.setOnClickListener(shareClickListener);

        ImageView qqImageView = (ImageView) qqButton.findViewById(R.id.img);
        qqImageView.setImageResource(R.drawable.share_qq);
        qqImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        TextView qqTxtView = (TextView) qqButton.findViewById(R.id.txt);
        qqTxtView.setText(R.string.share_to_qq);
        qqButton.setTag(3);
        qqButton.setOnClickListener(shareClickListener);

        ImageView weixinImageView = (ImageView) weixinButton.findViewById(R.id.img);
        weixinImageView.setImageResource(R.drawable.share_wx);
        weixinImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        TextView weixinTxtView = (TextView) weixinButton.findViewById(R.id.txt);
        weixinTxtView.setText(R.string.share_to_weixin);
        weixinButton.setTag(1);
        weixinButton.setOnClickListener(shareClickListener);

        ImageView weixinCircleImageView = (ImageView) weixinCircleButton.findViewById(R.id.img);
        weixinCircleImageView.setImageResource(R.drawable.share_wx_circle);
        weixinCircleImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        TextView weixinCircleTxtView = (TextView) weixinCircleButton.findViewById(R.id.txt);
        weixinCircleTxtView.setText(R.string.share_to_circle);
        weixinCircleButton.setTag(2);
        weixinCircleButton.setOnClickListener(shareClickListener);
    }

    private boolean isWeixinInstalled() {
        // This shows its own toast, so callers only need the boolean it returns.
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(this, R.string.not_installed_wx, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 分享到第三方时的按钮单击事件处理
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!NetworkUtil.isNetworkAvailable(ShareActivity.this)) {
                Toast.makeText(ShareActivity.this, R.string.please_check_network_status, Toast.LENGTH_LONG).show();
                return;
            }

            // The cast to Integer relies on initShareButtons having given every button an int tag.
            // An offline click has already returned above, so it leaves selectedIndex unchanged.
            selectedIndex = (Integer) v.getTag();
            if (!checkAppInstalled(selectedIndex)) return;

            // 先请求分享截图，在分享截图的Reciever中进行分享方法的调用。
            if (StringUtils.isEmpty(imagePath)) {
                // A new dialog is built for each click that needs a screenshot, and the receiver
                // cancels whichever one was stored last.
                progressDialog = new Dialog(ShareActivity.this, R.style.progress_dialog);
                progressDialog.setContentView(R.layout.progress_layout);
                progressDialog.setCanceledOnTouchOutside(false);
                if (progressDialog.getWindow() != null) {
                    progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                }
                TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
                msg.setText("准备分享内容");
                progressDialog.show();
                // Nothing waits here. The reply arrives as the success action in
                // ShareImageReceiver, which then calls shareTo.
                sendBroadcast(new Intent("com.taltedex.calendarsimple.get.share.img"));
            } else {
                shareTo(selectedIndex);
            }
        }
    };


    /**
     * 执行分享操作
     */
    @SuppressWarnings("deprecation")
    private void shareTo(int index) {

        // A null content, meaning the Intent had no content extra, blocks every target and shows
        // the network toast. Nothing shown here reads content otherwise.
        if (content == null) {
            Toast.makeText(this, R.string.please_check_network_status, Toast.LENGTH_LONG).show();
            return;
        }

        // Each target case shares, logs one event and closes the activity. Case 4 only closes it,
        // and any other index, such as -1, does nothing.
        switch (index) {
            case 0:
                ShareHelper.shareToSina(ShareActivity.this, imagePath);

                StatService.onEvent(this, "ShareActivity", "新浪微博分享", 1);

                finish();
                break;
            case 1:
                ShareHelper.shareToWeixin(ShareActivity.this, imagePath);

                StatService.onEvent(this, "ShareActivity", "微信好友分享", 1);

                finish();
                break;
            case 2:
                ShareHelper.shareToCircle(ShareActivity.this, imagePath);

                StatService.onEvent(this, "ShareActivity", "朋友圈分享", 1);

                finish();
                break;
            case 3:
                ShareHelper.shareToQq(ShareActivity.this, imagePath);

                StatService.onEvent(this, "ShareActivity", "QQ分享", 1);

                finish();
                break;
            case 4:
                finish();
                break;
            default:
                break;
        }
    }

    class ShareImageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The dialog is cancelled for any received action, before the action itself is
            // checked.
            if (progressDialog != null) progressDialog.cancel();
            if (action.equals("com.taltedex.calendarsimple.success.get.share.img")) {
                imagePath = intent.getStringExtra("image");

                // An empty path closes the dialog but shares nothing, and the activity stays open.
                if (!StringUtils.isEmpty(imagePath)) {

                    if (!fullSize) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // An inSampleSize of 2 keeps every second pixel in each direction. For
                        // example, a 1080×1920 screenshot decodes to 540×960, a quarter of the
                        // memory.
                        options.inSampleSize = 2;
                        shareBitmap = BitmapFactory.decodeFile(imagePath, options);
                    } else {
                        shareBitmap = BitmapFactory.decodeFile(imagePath);
                    }

                    // If the file cannot be decoded, the app icon is decoded and saved through
                    // ImageUtils instead. Its returned path replaces imagePath, so the share still
                    // has a file.
                    if (shareBitmap == null) {
                        shareBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.main_icon);
                        imagePath = ImageUtils.saveBitmap(ShareActivity.this, shareBitmap);
                    }

                    // The index stored at click time is used here because the broadcast does not
                    // say which target was chosen.
                    shareTo(selectedIndex);
                }
            }
        }
    }

    /**
     * 检测分享的应用是否安装
     */
    private boolean checkAppInstalled(int shareIndex) {

        // This defaults to true, so an index without a case counts as installed.
        boolean checkInstalled = true;

        switch (shareIndex) {
            case 0:
                if (!ShareHelper.isAppInstalled(this, "com.sina.weibo")) {
                    checkInstalled = false;
                    Toast.makeText(this, "新浪微博没有安装！", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
            // Targets 1 and 2 both depend on the same app, which is checked through wxApi.
            case 2:
                checkInstalled = isWeixinInstalled();
                break;
            case 3:
                if (!ShareHelper.isAppInstalled(this, "com.tencent.mobileqq")) {
                    checkInstalled = false;
                    Toast.makeText(this, "您需要安装QQ客户端！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

        return checkInstalled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // The rect is created once and reused, so later touches do not allocate a new one.
            if (globalRect == null) {
                globalRect = new Rect();
            }

            findViewById(R.id.global).getGlobalVisibleRect(globalRect);

            // A down touch outside the visible bounds of the global view closes the activity and
            // consumes the event. Other touches go to the default handling.
            if (!globalRect.contains((int) event.getX(), (int) event.getY())) {
                finish();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
