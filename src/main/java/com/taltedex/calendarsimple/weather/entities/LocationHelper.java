/*
 * Runs a single location request with the AMap client and reports the outcome to the caller's
 * Handler. The first fix the listener receives ends the request. A usable fix goes, on a worker
 * thread, to a remote lookup that maps district, city and province to a city id. The thread then
 * stores the id, display name and coordinates in LocationPrefs and may move the default weather
 * city. It posts what 1 (location result with a Bundle), 2 (failure) or 3 (same city already in
 * the list). The fields hold the last fix and are shared between the listener and that thread.
 */
package com.taltedex.calendarsimple.weather.entities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.taltedex.calendarsimple.weather.prefs.LocationPrefs;
import com.taltedex.calendarsimple.weather.prefs.WeatherPrefs;
import com.taltedex.calendarsimple.weather.utils.HttpUtil;
import com.taltedex.calendarsimple.weather.utils.NetworkUtil;
import com.taltedex.calendarsimple.weather.util.StringUtils;

import org.json.JSONObject;

public class LocationHelper {

	public AMapLocationClient locationClient = null;
	public AMapLocationClientOption locationOption = null;
	public AMapLocationListener listener;

	boolean located;
	String city;
	String province;
	String aoiName;
	String street;
	private float longitude;
	private float latitude;
	String cityName;
	String cityId;

	Handler handler;

	public LocationHelper(Context context, Handler handler) {
		this.handler = handler;
	}

	public void startLocation(final Context context) {
		listener = new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				if (amapLocation != null && amapLocation.getErrorCode() == 0) {
					// No network, or a fix without city or province, ends the request as a failure
					// (what 2) and releases the client.
					if (!NetworkUtil.isNetworkAvailable(context)) {
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
						locationClient.stopLocation();
						locationClient.onDestroy();
						return;
					}

					located = true;

					// Kept local and captured by the worker thread; it is sent raw in the lookup
					// and preferred over city for the display name.
					String district = amapLocation.getDistrict();
					// 城市
					city = amapLocation.getCity();
					// 省
					province = amapLocation.getProvince();
					aoiName = amapLocation.getAoiName();
					// 街道
					street = amapLocation.getStreet();
					longitude = (float) amapLocation.getLongitude();
					latitude = (float) amapLocation.getLatitude();

					if (StringUtils.isEmpty(city) || StringUtils.isEmpty(province)) {
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
						locationClient.stopLocation();
						locationClient.onDestroy();
						return;
					}

					// The lookup runs on its own thread, while the listener goes straight on to
					// stopLocation and onDestroy, so the thread works only from the fields already
					// set.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Strips the suffix characters from province and city before the
								// lookup, so a province ending in 省 is sent without it; every 市 is
								// removed wherever it occurs.
								if (province != null && province.contains("省")) {
									province = province.replace("省", "");
								}
								if (province != null && province.contains("市")) {
									province = province.replace("市", "");
								}
								if (city != null && city.contains("市")) {
									city = city.replace("市", "");
								}
								String url = "https://weather.example/maya_https/weather/getMoJiCityId?";
								url = url + "district" + "=" + district + "&city=" + city
										+ "&province=" + province;
								String json = HttpUtil.get(url);

								if (json != null) {
									JSONObject object = new JSONObject(json);
									if ("OK".equals(object.optString("msg"))) {
										JSONObject content = object.getJSONObject("data");
										// A missing cityId becomes "0", the same value
										// LocationPrefs returns when no location city is stored.
										cityId = content.optString("cityId", "0");
										cityName = content.optString("name", null);

										LocationPrefs locationPrefs = new LocationPrefs(context);
										// Same city as last time: refresh the stored location
										if (locationPrefs.getCityId().equals(cityId)) {
											locationPrefs.setCityId(cityId);
											if (!StringUtils.isEmpty(district)) {
												cityName = district;
											} else {
												cityName = city;
											}

											if (!StringUtils.isEmpty(aoiName)) {
												cityName = cityName + aoiName;
											} else {
												if (!StringUtils.isEmpty(street)) {
													cityName = cityName + street;
												}
											}
											locationPrefs.setCityName(cityName);
											locationPrefs.setLatitude(latitude);
											locationPrefs.setLongitude(longitude);

											if (CityListStore.getWeatherCity(context, cityId) != null) {
												Message msg = Message.obtain();
												Bundle data = new Bundle();
												data.putString("cityid", cityId);
												msg.setData(data);
												msg.what = 3;
												handler.sendMessage(msg);
												return;
											}
										}
										// A stored id other than "0" means an earlier location
										// city existed, so its id is replaced. If the default
										// weather city was that old id, the default follows to the
										// new one: with stored and default "101" and a new id
										// "202", "202" becomes the default.
										if (!locationPrefs.getCityId().equals("0")) {
											String oldLocationCityId = locationPrefs.getCityId();
											locationPrefs.setCityId(cityId);
											WeatherPrefs weatherPrefs = new WeatherPrefs(context);
											String defaultCityId = weatherPrefs.getDefaultWeather();
											if (!StringUtils.isEmpty(defaultCityId)
													&& defaultCityId
															.equals(oldLocationCityId)) {
												weatherPrefs
														.setDefaultWeather(cityId);
											}

											// The display name is district, or city when district
											// is empty, followed by the AOI name, or by the street
											// when there is no AOI name.
											if (!StringUtils.isEmpty(district)) {
												cityName = district;
											} else {
												cityName = city;
											}

											if (!StringUtils.isEmpty(aoiName)) {
												cityName = cityName + aoiName;
											} else {
												if (!StringUtils.isEmpty(street)) {
													cityName = cityName + street;
												}
											}
											locationPrefs.setCityName(cityName);
											locationPrefs.setLatitude(latitude);
											locationPrefs.setLongitude(longitude);

											Message msg = Message.obtain();
											Bundle data = new Bundle();
											data.putString("cityid", cityId);
											data.putString("city", cityName);
											data.putBoolean("isLocation", true);
											data.putBoolean("hasLocation", true);
											data.putString("oldLocalCityId",
													oldLocationCityId);
											msg.setData(data);
											msg.what = 1;
											handler.sendMessage(msg);
										} else {
											locationPrefs.setCityId(cityId);
											if (!StringUtils.isEmpty(aoiName)) {
												cityName = cityName + aoiName;
											} else {
												if (!StringUtils.isEmpty(street)) {
													cityName = cityName + street;
												}
											}
											locationPrefs.setCityName(cityName);
											locationPrefs.setLatitude(latitude);
											locationPrefs.setLongitude(longitude);

											Message msg = Message.obtain();
											Bundle data = new Bundle();
											data.putString("cityid", cityId);
											data.putString("city", cityName);
											data.putBoolean("isLocation", true);
											data.putBoolean("hasLocation", false);
											data.putString("oldLocalCityId", "");
											msg.setData(data);
											msg.what = 1;
											handler.sendMessage(msg);
										}
									}
								} else {
									// A null response body is reported as failure, as is any
									// exception above, including JSON parse errors.
									Message msg = new Message();
									msg.what = 2;
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								Message msg = new Message();
								msg.what = 2;
								handler.sendMessage(msg);
							}
						}
					}).start();
				} else {
					// A null fix or a non-zero error code is reported as failure.
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);

					located = true;
				}
				// Ends the single request after any delivered fix; the early-return branches above
				// do the same themselves.
				locationClient.stopLocation();
				locationClient.onDestroy();
			}
		};

		locationClient = new AMapLocationClient(context);
		locationClient.setLocationListener(listener);
		locationOption = new AMapLocationClientOption();
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// Every delivered fix ends with stopLocation, so this interval is never waited out.
		locationOption.setInterval(1000);
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();
	}
}
