/*
 * Looks up provinces, cities and districts in a prebuilt read-only database stored in the app's
 * files directory. A single instance opens the file once and keeps the handle in a static field.
 * The list queries turn (id, name) rows into Area objects, while the code and name lookups map
 * between names and codes and return an empty string when no row matches. The levels are linked by
 * id: a provinceid selects cities and a cityid selects districts, so callers walk them in that
 * order.
 */
package com.dradeto.v1.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradeto.base.bean.Area;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddressDao {
    private static AddressDao mInstance = null;
    private static SQLiteDatabase mDb;

    private AddressDao(Context ctx) {
        // The file must already exist; opening it read-only without a create flag fails if it is
        // absent.
        File file = new File(ctx.getFilesDir(),
                "china_city.db");
        // 路径/data/data/你的应用的包名/files/china_city.db
        mDb = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Only the first Context passed is used to build the instance; later contexts are ignored.
     */
    public static AddressDao getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (AddressDao.class) {
                if (mInstance == null)
                    mInstance = new AddressDao(ctx);
                return mInstance;
            }
        }
        return mInstance;
    }


    public List<Area> getProvinces() {
        List<Area> list = new ArrayList<>();

        Cursor cursor = mDb.rawQuery(
                "select provinceid,province from provinces", null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                encapsulateBean(list, cursor);
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Reads column 0 as the integer id and column 1 as the name, so every query that feeds this
     * method must select the id first and the name second.
     */
    private void encapsulateBean(List<Area> list, Cursor cursor) {
        int id = cursor.getInt(0);
        String name = cursor.getString(1);
        Area area = new Area(id, name);
        list.add(area);
    }

    /**
     * Returns the cities whose provinceid equals proId, or an empty list when none match; the id
     * is bound as a string argument.
     */
    public List<Area> getCitiesByProId(int proId) {
        List<Area> list = new ArrayList<>();

        Cursor cursor = mDb.rawQuery(
                "select cityid,city from cities where provinceid =?",
                new String[]{String.valueOf(proId)});
        if (null != cursor) {
            while (cursor.moveToNext()) {
                encapsulateBean(list, cursor);
            }
            cursor.close();
        }

        return list;
    }

    /**
     * The same lookup one level down, from a city id to its districts, returned as an ArrayList.
     */
    public ArrayList<Area> getDistrictsByCityId(int cityId) {
        ArrayList<Area> list = new ArrayList<>();

        Cursor cursor = mDb.rawQuery("select areaid, area from areas where cityid=?", new String[]{String.valueOf(cityId)});
        if (null != cursor) {
            while (cursor.moveToNext()) {
                encapsulateBean(list, cursor);
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Finds the code of the province with exactly this name. Only the first matching row is read,
     * and "" comes back when nothing matches, so callers must treat an empty result as not found.
     */
    public String getProCode(String provinceName) {
        String provinceCode = "";
        Cursor cursor = mDb.rawQuery("select provinceid from provinces where province=?", new String[]{provinceName});
        if (cursor.moveToFirst()) {
            provinceCode = cursor.getString(0);
        }
        cursor.close();
        return provinceCode;
    }

    /**
     * Takes the province code as well as the city name because a city name is matched only within
     * one province. The result of getProCode feeds this call, and this call's result feeds
     * getDistrictCode.
     */
    public String getCityCode(String provinceCode, String cityName) {
        String cityCode = "";
        Cursor cursor = mDb.rawQuery("select cityid from cities where provinceid=? and city=?", new String[]{provinceCode, cityName});
        if (cursor.moveToFirst()) {
            cityCode = cursor.getString(0);
        }
        cursor.close();
        return cityCode;
    }

    public String getDistrictCode(String cityCode, String districtName) {
        String districtCode = "";
        Cursor cursor = mDb.rawQuery("select areaid from areas where cityid=? and area=?", new String[]{cityCode, districtName});
        if (cursor.moveToFirst()) {
            districtCode = cursor.getString(0);
        }
        cursor.close();
        return districtCode;
    }

    /**
     * Reverse lookup of a province's name from its code. getCityName and getDistrictName below do
     * the same for the other two levels, and each returns "" for an unknown code.
     */
    public String getProName(String provinceCode) {
        String provinceName = "";
        Cursor cursor = mDb.rawQuery("select province from provinces where provinceid=?", new String[]{provinceCode});
        if (cursor.moveToFirst()) {
            provinceName = cursor.getString(0);
        }
        cursor.close();
        return provinceName;
    }

    public String getCityName(String cityCode) {
        String cityName = "";
        Cursor cursor = mDb.rawQuery("select city from cities where cityid=?", new String[]{cityCode});
        if (cursor.moveToFirst()) {
            cityName = cursor.getString(0);
        }
        cursor.close();
        return cityName;
    }

    public String getDistrictName(String districtCode) {
        String districtName = "";
        Cursor cursor = mDb.rawQuery("select area from areas where areaid=?", new String[]{districtCode});
        if (cursor.moveToFirst()) {
            districtName = cursor.getString(0);
        }
        cursor.close();
        return districtName;
    }

}
