/*
 * Checks the text and the network, posts the feedback from a background thread, and reports back
 * on the main thread through a Handler. Success means the server answered with JSON whose code is
 * 0; a thrown exception, a null response or any other code counts as failure and keeps the screen
 * open so the user can try again.
 */
package com.taltedex.calendarsimple;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taltedex.calendarsimple.util.StatusBarUtils;
import com.taltedex.calendarsimple.weather.utils.HttpUtil;
import com.taltedex.calendarsimple.weather.utils.NetworkUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends what the user writes (and an optional contact) to the app's feedback server.
 */
public class FeedBackActivity extends BaseActivity {

    public static final String FEEDBACK_URL = "http://app-update.example:8080/app/FeedBack?";

    private EditText contentEdit;
    private EditText contactEdit;
    /**
     * Bound to the main looper so the worker thread's result can show toasts and finish the
     * screen.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);

        setupTitleBar("意见反馈");

        contentEdit = (EditText) findViewById(R.id.feedback_content);
        contactEdit = (EditText) findViewById(R.id.feedback_contact);
        TextView send = (TextView) findViewById(R.id.title_right_button);
        send.setText("提交");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Text of only whitespace counts as empty.
        final String content = contentEdit.getText().toString().trim();
        if (content.length() == 0) {
            Toast.makeText(this, "请输入您的意见或建议", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, "请检查网络状态", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both fields are read here on the main thread; the worker only receives the final
        // strings.
        final String contact = contactEdit.getText().toString().trim();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent = false;
                try {
                    // The contact is sent even when it is empty.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("aidx", "13_");
                    params.put("apkname", getPackageName());
                    params.put("currentversion", String.valueOf(StatusBarUtils.getVersionCode(FeedBackActivity.this)));
                    params.put("content", content);
                    params.put("contact", contact);
                    String response = HttpUtil.request(FEEDBACK_URL, params);
                    // A missing code field defaults to -1 and so reads as failure; a body that is
                    // not JSON throws and is caught below.
                    sent = response != null && new JSONObject(response).optInt("code", -1) == 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the posted Runnable can read it.
                final boolean ok = sent;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            Toast.makeText(FeedBackActivity.this, "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
                            // Only a successful send closes the screen.
                            finish();
                        } else {
                            Toast.makeText(FeedBackActivity.this, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }
}
