/*
 * Adapts a list of GoodsGroup items for the home page, one row per group with its image and title.
 * Rows are reused through convertView. Each row's child views are looked up once and cached in a
 * GoodsGroupHolder stored as the view's tag.
 */
package com.dradeto.v1.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.bean.product.GoodsGroup;
import com.dradeto.base.utils.ImageDisplayOpts;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页商品组列表：每行一张商品组图片和标题
 */
public class GoodsProductAdapter extends BasicAdapter<GoodsGroup> {

	public GoodsProductAdapter(Context ctx, List<GoodsGroup> groups) {
		super(groups, ctx);
	}

	/**
	 * 换成新的商品组列表并刷新
	 */
	public void onDataChange(List<GoodsGroup> groups) {
		// The new list replaces the old reference and is not copied, so later changes to the
		// caller's list show up on the next refresh.
		this.mList = groups;
		notifyDataSetChanged();
	}

	@Override
	protected View getAdapterView(int position, View convertView) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.frag_admin_item, null);
		}
		GoodsGroupHolder holder = GoodsGroupHolder.getHolder(convertView);
		GoodsGroup group = mList.get(position);
		holder.tv_title.setText(group.getGroup_title());
		// 图片地址只有part部分，拼在静态服务器地址之后
		ImageLoader.getInstance().displayImage("http://static.shop.example/" + group.getGroup_image_url(), holder.iv_img, ImageDisplayOpts.normalOpts);
		return convertView;
	}

	static class GoodsGroupHolder {
		private ImageView iv_img;
		private TextView tv_title;

		public GoodsGroupHolder(View convertView) {
			this.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			this.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		}

		public static GoodsGroupHolder getHolder(View convertView) {
			// A recycled row already carries its holder as its tag, so only a newly inflated row
			// runs the findViewById calls.
			GoodsGroupHolder holder = (GoodsGroupHolder) convertView.getTag();
			if (holder == null) {
				holder = new GoodsGroupHolder(convertView);
				convertView.setTag(holder);
			}
			return holder;
		}
	}
}
