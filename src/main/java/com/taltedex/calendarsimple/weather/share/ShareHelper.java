package com.taltedex.calendarsimple.weather.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * Shares the weather picture: to WeChat friends and moments through the WeChat open SDK, to Weibo
 * and QQ by handing the picture to their apps.
 */
public class ShareHelper {

    static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void shareToSina(Activity activity, String imagePath) {
        sendTo(activity, "com.sina.weibo", imagePath);
    }

    public static void shareToQq(Activity activity, String imagePath) {
        sendTo(activity, "com.tencent.mobileqq", imagePath);
    }

    public static void shareToWeixin(Activity activity, String imagePath) {
        sendToWeixin(activity, imagePath, SendMessageToWX.Req.WXSceneSession);
    }

    public static void shareToCircle(Activity activity, String imagePath) {
        sendToWeixin(activity, imagePath, SendMessageToWX.Req.WXSceneTimeline);
    }

    private static void sendTo(Activity activity, String packageName, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setPackage(packageName);
        // other apps get the picture through the app's file provider
        Uri picture = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(imagePath));
        intent.putExtra(Intent.EXTRA_STREAM, picture);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // the app takes no pictures
        }
    }

    private static void sendToWeixin(Activity activity, String imagePath, int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, false);
        api.registerApp(WX_APP_ID);
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            return;
        }
        WXImageObject image = new WXImageObject(bitmap);
        WXMediaMessage message = new WXMediaMessage(image);
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 120, Math.max(1, 120 * bitmap.getHeight() / bitmap.getWidth()), true);
        message.setThumbImage(thumb);
        bitmap.recycle();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }
}
