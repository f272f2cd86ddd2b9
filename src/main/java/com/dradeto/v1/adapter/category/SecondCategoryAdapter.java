/*
 * Binds second-level categories into rows that show a title and an image fetched from a remote
 * path. It follows the same reuse pattern as the other category adapters. It inflates a layout
 * only when no old view is given, then gets or creates a holder cached in the row's tag before
 * setting the item's data.
 */
package com.dradeto.v1.adapter.category;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.bean.product.CategoryBean;
import com.dradeto.base.utils.ImageDisplayOpts;
import com.dradeto.v1.adapter.BasicAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SecondCategoryAdapter extends BasicAdapter<CategoryBean> {

    public SecondCategoryAdapter(List<CategoryBean> list, Context ctx) {
        super(list, ctx);
    }

    @Override
    protected View getAdapterView(int position, View convertView) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_secondary_category, null);
        }

        SecondCategoryHolder holder = SecondCategoryHolder.getHolder(convertView);
        CategoryBean categoryBean = mList.get(position);
        holder.tv_category_title.setText(categoryBean.getCategory_name());
        // The category's image path is appended to a fixed static-host prefix and loaded
        // asynchronously with the shared normal display options, so the image may appear after the
        // row is returned.
        ImageLoader.getInstance().displayImage("http://static.shop.example/" + categoryBean.getCategory_image(), holder.iv_category_product, ImageDisplayOpts.normalOpts);
        return convertView;
    }

    /**
     * Caches the title and image views of one row; unlike the product holder, this one casts the
     * image to a plain ImageView.
     */
    static class SecondCategoryHolder {
        private TextView tv_category_title;
        private ImageView iv_category_product;

        public SecondCategoryHolder(View convertView) {
            this.tv_category_title = (TextView) convertView.findViewById(R.id.tv_category_title);
            this.iv_category_product = (ImageView) convertView.findViewById(R.id.iv_category_product);
        }

        /**
         * Returns the tagged holder, or creates and tags one; the cast assumes no other object is
         * stored in these rows' tags.
         */
        public static SecondCategoryHolder getHolder(View convertView) {
            SecondCategoryHolder holder = (SecondCategoryHolder) convertView.getTag();
            if (holder == null) {
                holder = new SecondCategoryHolder(convertView);
                convertView.setTag(holder);
            }

            return holder;
        }
    }
}
