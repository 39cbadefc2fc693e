/*
 * Turns the JSON body of the update check into a plain holder whose public fields callers read
 * directly, and parse is the only place here that fills them.
 */
package com.taltedex.calendarsimple.network;

import org.json.JSONObject;

/**
 * The update server's answer to /app/AppUpdate: whether a newer version exists, its version name,
 * the text the update dialog shows, the APK address, and how often (every updateRate days, at most
 * updateTimes times) the start screen may offer it.
 */
public class UpdateInfo {

    public boolean update;
    public String version = "";
    public String desc = "";
    public String apkUrl = "";
    public int updateRate;
    public int updateTimes;

    public static UpdateInfo parse(String json) throws org.json.JSONException {
        JSONObject data = new JSONObject(json);
        UpdateInfo info = new UpdateInfo();
        // Missing keys do not fail: optInt gives 0, so an absent "isUpdate" means no update, and
        // optString gives an empty string; only text that is not a JSON object throws.
        info.update = data.optInt("isUpdate") == 1;
        info.version = data.optString("version");
        info.desc = data.optString("updatedesc");
        info.apkUrl = data.optString("apkUrl");
        info.updateRate = data.optInt("updaterate");
        info.updateTimes = data.optInt("updatetimes");
        return info;
    }
}
