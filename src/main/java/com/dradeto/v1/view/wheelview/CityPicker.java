/*
 * Dialog for choosing a province, city and county, built in code as a cancel/confirm bar above
 * three NumberPicker wheels. Each wheel's value is an index into the matching list field, so a
 * list and its wheel's range must be replaced together through setValues. Lists cascade downward:
 * loading provinces loads cities, which loads counties, whether the trigger is the constructor, a
 * wheel change or setSelectedCity. Confirm reads the names at the current indexes and passes them
 * to the listener.
 */
package com.dradeto.v1.view.wheelview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dradeto.base.bean.Area;
import com.dradeto.v1.db.dao.AddressDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市区选择器：从屏幕底部弹出，三个滚轮依次是省、市、区县（数据来自 AddressDao）。
 * 换省时市和区县回到第一项，换市时区县回到第一项；点"确定"把三个名称交给 OnCityPickListener.
 */
public class CityPicker extends Dialog {

    /**
     * 选定地区的回调；某市没有区县时 county 为 "".
     */
    public interface OnCityPickListener {
        void onCityPicked(String province, String city, String county);
    }

    /**
     * Address lookup for all three levels: provinces, cities by province id, and counties by city
     * id.
     */
    private final AddressDao mDao;
    private final NumberPicker mProvincePicker, mCityPicker, mCountyPicker;
    private List<Area> mProvinces = new ArrayList<>();
    private List<Area> mCities = new ArrayList<>();
    private List<Area> mCounties = new ArrayList<>();
    private OnCityPickListener mListener;

    public CityPicker(Context context) {
        super(context);
        mDao = AddressDao.getInstance(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        // 顶部：取消 / 确定
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.parseColor("#f2f2f2"));
        TextView tvCancel = createButton(context, "取消", Color.parseColor("#666666"));
        TextView tvConfirm = createButton(context, "确定", Color.parseColor("#fe7086"));
        View space = new View(context);
        bar.addView(tvCancel);
        // The weighted spacer takes the free width, which pushes cancel to the left edge and
        // confirm to the right.
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(tvConfirm);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // 三个滚轮
        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        mProvincePicker = createWheel(context, wheels);
        mCityPicker = createWheel(context, wheels);
        mCountyPicker = createWheel(context, wheels);
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        mProvincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                loadCities();
            }
        });
        mCityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                loadCounties();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, and an empty level is reported as
                // "".
                dismiss();
                if (mListener != null) {
                    mListener.onCityPicked(nameAt(mProvinces, mProvincePicker),
                            nameAt(mCities, mCityPicker), nameAt(mCounties, mCountyPicker));
                }
            }
        });

        // Loading happens in the constructor, so before the dialog is shown the wheels already
        // hold the first province, its first city and that city's first county.
        mProvinces = mDao.getProvinces();
        setValues(mProvincePicker, mProvinces, 0);
        loadCities();
    }

    public void setOnCityPickListener(OnCityPickListener listener) {
        this.mListener = listener;
    }

    /**
     * 滚到给定名称的省、市、区县；找不到的一级停在第一项.
     */
    public void setSelectedCity(String province, String city, String county) {
        // Setting a value in code does not fire the wheels' change listeners, so this method
        // reloads cities and counties itself, each from the level just selected above it. An
        // unknown name falls back to the first item: for example, a city not in the chosen
        // province selects that province's first city.
        setValues(mProvincePicker, mProvinces, indexOf(mProvinces, province));
        mCities = citiesOfSelectedProvince();
        setValues(mCityPicker, mCities, indexOf(mCities, city));
        mCounties = countiesOfSelectedCity();
        setValues(mCountyPicker, mCounties, indexOf(mCounties, county));
    }

    /**
     * 铺满屏幕宽度，贴着底部显示.
     */
    public void showAtBottom() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        show();
    }

    /** 当前省的市，选第一个市 */
    private void loadCities() {
        mCities = citiesOfSelectedProvince();
        setValues(mCityPicker, mCities, 0);
        // A province change therefore also resets the county wheel, since counties depend on the
        // city just selected.
        loadCounties();
    }

    /** 当前市的区县，选第一个 */
    private void loadCounties() {
        mCounties = countiesOfSelectedCity();
        setValues(mCountyPicker, mCounties, 0);
    }

    private List<Area> citiesOfSelectedProvince() {
        // With no provinces there is no index to read, so an empty list is returned and the city
        // wheel shows one blank item.
        if (mProvinces.isEmpty()) {
            return new ArrayList<>();
        }
        return mDao.getCitiesByProId(mProvinces.get(mProvincePicker.getValue()).getId());
    }

    private List<Area> countiesOfSelectedCity() {
        if (mCities.isEmpty()) {
            return new ArrayList<>();
        }
        return mDao.getDistrictsByCityId(mCities.get(mCityPicker.getValue()).getId());
    }

    /**
     * 换一组显示值；空列表显示一个空白项.
     */
    private static void setValues(NumberPicker picker, List<Area> areas, int index) {
        String[] names;
        if (areas.isEmpty()) {
            names = new String[]{""};
        } else {
            names = new String[areas.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = areas.get(i).getName();
            }
        }
        // 先清掉旧的显示值，否则新范围比旧数组长时会越界
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        // An empty list still yields one blank entry, so the range is 0 to 0 and max never drops
        // below min.
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        // The index is clamped into range: with three names, 5 becomes 2 and -1 becomes 0.
        picker.setValue(Math.max(0, Math.min(index, names.length - 1)));
    }

    private static int indexOf(List<Area> areas, String name) {
        for (int i = 0; i < areas.size(); i++) {
            if (areas.get(i).getName().equals(name)) {
                return i;
            }
        }
        return 0;
    }

    private static String nameAt(List<Area> areas, NumberPicker picker) {
        // An empty list means the wheel shows only the blank entry, so "" is returned instead of
        // reading index 0.
        return areas.isEmpty() ? "" : areas.get(picker.getValue()).getName();
    }

    private static TextView createButton(Context context, String text, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = dp(context, 12);
        // Padding is 12dp at top and bottom and 24dp at the sides, converted to pixels by dp.
        tv.setPadding(padding * 2, padding, padding * 2, padding);
        return tv;
    }

    private static NumberPicker createWheel(Context context, LinearLayout parent) {
        NumberPicker picker = new NumberPicker(context);
        // Blocking descendant focus keeps the wheel's inner text field from taking focus and
        // opening the keyboard. Wrapping is off, so the wheel does not wrap from the last item
        // back to the first.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        parent.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    private static int dp(Context context, int dp) {
        // Converts dp to pixels with the screen density; at density 2.0, 12dp becomes 24 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
