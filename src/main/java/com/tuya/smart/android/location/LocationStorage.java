/*
 * Keeps the last city and the last location in the private SharedPreferences file TY_LOCATION
 * through one shared instance. City data is written as four separate string keys, coordinates
 * included as text. A location is stored whole as a fastjson JSON string under its own key. The
 * two groups are read and written independently, and reads fall back to defaults: null strings and
 * 0 for the city, an empty LocationBean for the location.
 */
package com.tuya.smart.android.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.android.location.bean.LocationBean;

public class LocationStorage {
    private static final String TY_LOCATION = "TY_LOCATION";

    private static final String LOCATION_CITY_ID = "LOCATION_CITY_ID";
    private static final String LOCATION_CITY_NAME = "LOCATION_CITY_NAME";
    private static final String LOCATION_POSX = "LOCATION_POSX";
    private static final String LOCATION_POSY = "LOCATION_POSY";
    //add location info
    private static final String LOCATION_INFO = "LOCATION_INFO";

    private SharedPreferences mCityPref;

    /**
     * Built on the first getInstance call with that call's context; contexts passed later are
     * ignored.
     */
    private static LocationStorage sCityStorage;

    private LocationStorage(Context context) {
        mCityPref = context.getSharedPreferences(TY_LOCATION, Context.MODE_PRIVATE);
    }

    public static synchronized LocationStorage getInstance(Context context) {
        if (sCityStorage == null) {
            sCityStorage = new LocationStorage(context);
        }
        return sCityStorage;
    }

    /**
     * 保持城市ID、名字、坐标信息
     *
     * @param cityInfo 地址信息
     */
    public synchronized void setCity(CityInfo cityInfo) {
        // A null cityInfo leaves stored values as they are. Each setter commits on its own, so one
        // call makes four synchronous writes.
        if (cityInfo != null) {
            setCityId(cityInfo.cityId);
            setCityName(cityInfo.cityName);
            setPosx(cityInfo.posx);
            setPosy(cityInfo.posy);
        }
    }

    /**
     * 获取地址信息
     *
     * @return 地址信息
     */
    public synchronized CityInfo getCity() {
        // When nothing was saved, the id and name come back null and the position 0.
        return new CityInfo(getCityId(), getCityName(), getPosx(), getPosy());
    }
    /**
     * 保存定位信息
     *
     * @param location 定位信息
     */

    public void setLocation(LocationBean location) {
        final SharedPreferences.Editor editor = mCityPref.edit();
        editor.putString(LOCATION_INFO, JSON.toJSONString(location));
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public LocationBean getLocation(){
        LocationBean loc = new LocationBean();
        try {
            // An empty string means nothing was stored. A value fastjson cannot parse is swallowed
            // by the catch, and the empty bean made above is returned.
            final String locationStr = mCityPref.getString(LOCATION_INFO, "");
            if(!TextUtils.isEmpty(locationStr)){
                loc = JSON.parseObject(locationStr, LocationBean.class);
            }
        } catch (Exception e) {

        }

        return loc;
    }

    private void setCityId(String cityId) {
        SharedPreferences.Editor editor = mCityPref.edit();
        editor.putString(LOCATION_CITY_ID, cityId);
        editor.commit();
    }

    private void setCityName(String cityName) {
        SharedPreferences.Editor editor = mCityPref.edit();
        editor.putString(LOCATION_CITY_NAME, cityName);
        editor.commit();
    }

    private void setPosx(double posx) {
        SharedPreferences.Editor editor = mCityPref.edit();
        // Doubles are kept as text, e.g. 120.15 becomes "120.15", and createDouble parses them
        // back.
        editor.putString(LOCATION_POSX, String.valueOf(posx));
        editor.commit();
    }

    private void setPosy(double posy) {
        SharedPreferences.Editor editor = mCityPref.edit();
        editor.putString(LOCATION_POSY, String.valueOf(posy));
        editor.commit();
    }

    private String getCityId() {
        return mCityPref.getString(LOCATION_CITY_ID, null);
    }

    private String getCityName() {
        return mCityPref.getString(LOCATION_CITY_NAME, null);
    }

    private double getPosx() {
        String posx = mCityPref.getString(LOCATION_POSX, "");
        return createDouble(posx);
    }

    private double getPosy() {
        String posy = mCityPref.getString(LOCATION_POSY, "");
        return createDouble(posy);
    }

    private Double createDouble(String str) {
        // A missing value gives 0, e.g. before setCity has ever run; the Double is unboxed by
        // getPosx and getPosy.
        return TextUtils.isEmpty(str) ? 0d : Double.valueOf(str);
    }

    /**
     * Holder for the four city values passed into setCity and returned by getCity.
     */
    public static class CityInfo {
        public String cityId;
        public String cityName;
        public double posx;
        public double posy;

        public CityInfo(String id, String name, double px, double py) {
            cityId = id;
            cityName = name;
            posx = px;
            posy = py;
        }
    }
}
