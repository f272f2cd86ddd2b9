/*
 * Renders the first-level category list and highlights one row. The only state is
 * selectedPosition, which starts at the first row. Each bind compares it with the row's position
 * and applies either the highlighted style or the plain style. The setter does not refresh any
 * views, so a new highlight appears only after the list rebinds its rows.
 */
package com.dradeto.v1.adapter.category;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;

import com.dradeto.R;
import com.dradeto.base.bean.product.CategoryBean;
import com.dradeto.base.utils.CommonUtils;
import com.dradeto.v1.adapter.BasicAdapter;

import java.util.List;

public class FirstCategoryAdapter extends BasicAdapter<CategoryBean> {

    public FirstCategoryAdapter(List<CategoryBean> list, Context ctx) {
        super(list, ctx);
    }

    /**
     * Zero-based index of the highlighted row; a value outside the list's range leaves every row
     * plain.
     */
    int selectedPosition = 0;

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    protected View getAdapterView(int position, View convertView) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_first_category, null);
        }
        FirstCategoryHolder holder = FirstCategoryHolder.getHolder(convertView);

        // Both branches set text color, text size, background and gravity, so a recycled view
        // never keeps the previous row's style. For example, a view bound at position 0 with
        // selectedPosition 0 gets the accent color at 18sp on white; the same view rebound at
        // position 3 gets grey at 16sp on the category background.
        if (selectedPosition == position) {
            holder.tv_first_category.setTextColor(Color.parseColor("#fe7086"));
            holder.tv_first_category.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            convertView.setBackgroundColor(CommonUtils.getColor(R.color.white));
            holder.tv_first_category.setGravity(Gravity.CENTER);
        } else {
            holder.tv_first_category.setTextColor(Color.parseColor("#666666"));
            holder.tv_first_category.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            convertView.setBackgroundColor(CommonUtils.getColor(R.color.product_category_bg));
            holder.tv_first_category.setGravity(Gravity.CENTER);
        }

        // The name is set after the style, for every row, whether it is selected or not.
        holder.tv_first_category.setText(mList.get(position).getCategory_name());

        return convertView;
    }

    static class FirstCategoryHolder {

        private CheckedTextView tv_first_category;

        public FirstCategoryHolder(View convertView) {
            tv_first_category = (CheckedTextView) convertView.findViewById(R.id.tv_first_category);
        }

        /**
         * Reuses the holder in the view's tag, or creates and tags one, so the CheckedTextView is
         * looked up only once per inflated row.
         */
        public static FirstCategoryHolder getHolder(View convertView) {
            FirstCategoryHolder holder = (FirstCategoryHolder) convertView.getTag();
            if (holder == null) {
                holder = new FirstCategoryHolder(convertView);
                convertView.setTag(holder);
            }
            return holder;
        }
    }
}
