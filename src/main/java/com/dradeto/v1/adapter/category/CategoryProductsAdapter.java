/*
 * Fills each row of a second-level category's product list with the product name, a price-and-term
 * line and a remote image, all taken from one Products item. Rows are recycled: a layout is
 * inflated only when the list supplies no old view. CategoryProductsHolder then caches the row's
 * three child views in the view's tag, so later binds of that row skip the findViewById lookups.
 */
package com.dradeto.v1.adapter.category;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.bean.product.SecondCategoryProductsBean;
import com.dradeto.base.utils.ImageDisplayOpts;
import com.dradeto.v1.adapter.BasicAdapter;
import com.dradeto.v1.view.RatioImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CategoryProductsAdapter extends BasicAdapter<SecondCategoryProductsBean.Products> {

    public CategoryProductsAdapter(List<SecondCategoryProductsBean.Products> list, Context ctx) {
        super(list, ctx);
    }

    @Override
    protected View getAdapterView(int position, View convertView) {
        if(convertView == null){
            // With a null root, layout parameters declared on the layout's top element are not
            // applied at inflate time.
            convertView = mInflater.inflate(R.layout.adapter_category_products, null);
        }

        CategoryProductsHolder holder = CategoryProductsHolder.getHolder(convertView);
        SecondCategoryProductsBean.Products product = mList.get(position);

        holder.tv_category_title.setText(product.getProduct_name());

        // Builds text such as "199元/月 X 12" for price 199 and term 12; both values are joined by
        // string concatenation, so they appear exactly as the getters return them.
        holder.tv_money_term.setText(product.getPrice() + "元/月 X " + product.getTerm());

        // The item's image path is appended to a fixed static-host prefix and loaded
        // asynchronously into this row's image view with the shared normal display options.
        ImageLoader.getInstance().displayImage("http://static.shop.example/" + product.getProduct_img(), holder.iv_category_product, ImageDisplayOpts.normalOpts);

        return convertView;
    }


    /**
     * Holds the three child views of one row and lives in that row's tag for as long as the view
     * is reused.
     */
    static class CategoryProductsHolder{
        private TextView tv_category_title;
        private RatioImageView iv_category_product;
        private TextView tv_money_term;

        public CategoryProductsHolder(View convertView) {
            this.tv_category_title = (TextView) convertView.findViewById(R.id.tv_category_title);
            this.iv_category_product = (RatioImageView) convertView.findViewById(R.id.iv_category_product);
            this.tv_money_term = (TextView) convertView.findViewById(R.id.tv_money_term);
        }

        /**
         * Returns the holder already stored in the tag, or builds and stores one, so view lookups
         * happen once per inflated row; the cast means nothing else may be stored in these rows'
         * tags.
         */
        public static CategoryProductsHolder getHolder(View convertView){
            CategoryProductsHolder holder = (CategoryProductsHolder) convertView.getTag();
            if(holder == null){
                holder = new CategoryProductsHolder(convertView);
                convertView.setTag(holder);
            }

            return holder;
        }

    }
}
