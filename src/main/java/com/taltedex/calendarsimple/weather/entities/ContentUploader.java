/*
 * Sends a piece of content and a uuid to a remote save-and-push endpoint as a POST, on a
 * background thread via an AsyncTask. It does nothing at all when no network is available.
 */
package com.taltedex.calendarsimple.weather.entities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.taltedex.calendarsimple.weather.utils.HttpUtil;
import com.taltedex.calendarsimple.weather.utils.NetworkUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 内容上传
 */
public class ContentUploader {

	@SuppressLint("StaticFieldLeak")
	public static void uploadContent(Context context, final String content, final String uuid) {
		if (!NetworkUtil.isNetworkAvailable(context)) {
			return;
		}
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {

				try {
					// Waits 300 ms before posting; an interruption is only logged and the post
					// still goes ahead.
					Thread.sleep(300L);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}

				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("content", content);
					map.put("uuid", uuid);
					return HttpUtil.post("http://weather.example:8091/maya/weather/saveAndPush?", map);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// URL and I/O failures are logged and yield an empty result, which onPostExecute
				// ignores.
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

			}
		}.execute();
	}
}
