/*
 * Builds the fortune request from a sign key, a page number, today's date and an optional news id,
 * and runs it off the main thread. When the reply has code 0 and a data object, it passes that
 * object's JSON to ZodiacRepository.save. The three-valued Boolean result carries the outcome to
 * onPostExecute on the main thread: true means stored, false means the server had no data, and
 * null means the request or parsing failed. isReplace goes straight to save, so a first load can
 * clear the sign's older pages.
 */
package com.taltedex.calendarsimple.data;

import android.content.Context;
import android.os.AsyncTask;

import com.taltedex.calendarsimple.weather.utils.HttpUtil;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Fetches a sign's horoscope page from the horoscope server and stores it in ZodiacRepository.
 * execute(key, page, newsId): onResult(true) once the page is stored, onResult(false) when the
 * server has no data for it, onFailure() when the request fails. The URL's server is replaced as
 * network.ApiConfig says.
 */
public class ZodiacFetchTask extends AsyncTask<Object, Void, Boolean> {

    /** The horoscope of a sign and a day, with one page of news: GET key, page, date (yyyy-MM-dd). */
    public static final String FORTUNE_URL = "http://xingzuo-api.example/xingzuo/fortune";

    public interface FetchCallback {
        void onResult(Boolean changed);

        void onFailure();
    }

    private final Context context;

    /**
     * When true, save drops all of the sign's stored pages before it stores this one.
     */
    private final boolean isReplace;

    private final FetchCallback callback;

    public ZodiacFetchTask(Context context, boolean isReplace, FetchCallback callback) {
        // Only the application context is kept, because it outlives any screen while the request
        // runs.
        this.context = context.getApplicationContext();
        this.isReplace = isReplace;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        String key = (String) params[0];
        int page = (Integer) params[1];
        // A third parameter that is missing or null means no news id, and the empty string keeps
        // newsid off the URL.
        String newsId = params.length > 2 && params[2] != null ? params[2].toString() : "";
        try {
            String url = FORTUNE_URL + "?key=" + URLEncoder.encode(key, "UTF-8") + "&page=" + page
                    + "&date=" + ZodiacRepository.today();
            if (newsId.length() > 0) {
                url += "&newsid=" + URLEncoder.encode(newsId, "UTF-8");
            }
            String body = HttpUtil.get(url);
            if (body == null) {
                // A null body is handled like a thrown exception: null reaches onPostExecute, so
                // onFailure runs.
                return null;
            }
            JSONObject reply = new JSONObject(body);
            JSONObject data = reply.optJSONObject("data");
            // A missing code reads as -1, so a reply without a code counts as "no data" (false),
            // not as a failure.
            if (reply.optInt("code", -1) != 0 || data == null) {
                return false;
            }
            ZodiacRepository.save(context, key, page, data.toString(), isReplace);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Boolean changed) {
        if (callback == null) {
            return;
        }
        if (changed == null) {
            callback.onFailure();
        } else {
            callback.onResult(changed);
        }
    }
}
