/*
 * Shows one product topic. The topic is loaded from a cached server response for the group id
 * passed in the intent, or fetched and stored for thirty minutes. It fills a list header with a
 * logo, titles and intro text and images, the list rows with the group's products, and a footer
 * with up to two recommended topics. onCreate runs initView to build the header and footer,
 * initData to read the extras and start CacheTask, then initListener. CacheTask queries the
 * database off the UI thread and hands the cursor to getCache, which passes cached or freshly
 * fetched JSON to processData. processData fills the shared lists that the adapter and click
 * listeners read afterwards.
 */
package com.dradeto.v1.activity.mall;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.bean.product.Product;
import com.dradeto.base.bean.product.ProductContentInfo;
import com.dradeto.base.bean.product.ProductFirst;
import com.dradeto.base.bean.product.ProductItem;
import com.dradeto.base.bean.product.ProductRecommendBanners;
import com.dradeto.base.utils.CommonUtils;
import com.dradeto.base.utils.ImageDisplayOpts;
import com.dradeto.base.utils.JsonUtil;
import com.dradeto.base.utils.NetUtil;
import com.dradeto.base.utils.NetWorkUtil;
import com.dradeto.base.utils.SpUtil;
import com.dradeto.base.utils.ToastUtils;
import com.dradeto.base.utils.UMengUtil;
import com.dradeto.v1.activity.main.MainActivity;
import com.dradeto.v1.db.dao.DbDao;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;

/**
 * @Description:专题商品的详细信息页
 */
public class BannerInfo extends BasicActivity {

	private LinearLayout llBack, llBottom, llHeadAdd;
	private ListView selectListView;
	private TextView tv_middle, tv_btm;
	private ImageView img_top, img_btm_up, img_btm_down;
	/**
	 * Stays null until processData succeeds. The adapter and the item click listener index into
	 * it, with list position p mapping to element p - 1 because of the header row.
	 */
	private List<ProductItem> productItems;
	private List<ProductRecommendBanners> productRecBans;
	private List<ProductContentInfo> productConInfo;// 商品的详细信息栏
	private MyAdapter adapter;
	private View header, bottom;
	private Context mCtx;
	/**
	 * Usable image width in pixels: the screen width minus twice the pixel size of 12 dp.
	 * measureImageView uses it for every image it sizes.
	 */
	private int screenWidth;
	private LayoutInflater mInflater;
	private ProductFirst productfirst;
	private Product product;
	private String groupId;
	/**
	 * Assigned in CacheTask's background step and read and closed in getCache on the UI thread.
	 */
	private Cursor cursor;// 缓存的对象
	/**
	 * Chooses between updating the existing cache row and inserting a new one when a server
	 * response arrives.
	 */
	private boolean isUpdate;// 是否需要更新缓存
	private boolean isSelectedFlag;// 是否是精品推荐的子item
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initView must create the views before initData can start loading,
		// since a cache hit fills those views as soon as the task finishes.
		super.onCreate(savedInstanceState);
		// 初始化界面视图
		initView();
		// 初始化数据
		initData();
		// 设置监听器
		initListener();
	}

	// 初始化数据
	private void initData() {
		// 记录当前点击的具体项,默认为0
		SpUtil.putInt(this, "index", 0);
		// 手动测量图片的宽度
		DisplayMetrics dm = new DisplayMetrics();
		// Takes the display metrics of the default display, so screenWidth follows the current
		// orientation at creation time.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels - CommonUtils.dp2px(this, 12) * 2;
		// 加载布局
		mInflater = LayoutInflater.from(this);
		// 判断是精品推荐还是什么值得借
		this.isSelectedFlag = getIntent().getExtras().getBoolean("isSelectedFlag");
		// 获取到上个Activity传过来的商品id
		this.groupId = getIntent().getExtras().getString("groupId");
		// 开启异步任务加载缓存
		new CacheTask().execute();
	}

	private class CacheTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The row is keyed by the fixed category "eliteBanner" plus groupId. getCache reads
			// column 0 as the start time, column 1 as the lifetime and column 2 as the JSON.
			cursor = DbDao.getInstance(mCtx).getCacheData("eliteBanner", groupId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground has assigned cursor, so getCache never
			// sees an unset cursor.
			getCache();
			super.onPostExecute(result);
		}

	}

	/**
	 * @Description:获取缓存
	 */
	private void getCache() {
		// 判断游标指针是否能够移动
		if (cursor.moveToFirst()) {
			// With no network type reported, any cached row is used whatever its age, because a
			// request could not succeed anyway.
			if (TextUtils.isEmpty(NetWorkUtil.GetNetworkType(mCtx))) {
				String result = cursor.getString(2);
				processData(result);
				cursor.close();
				return;
			} else {
				// 获取缓存开始的时间点
				long startTime = cursor.getLong(0);
				// 获取缓存的持续时间
				long cacheTime = cursor.getLong(1);
				// 和当前的时间节点做比较,得出是否过期
				if ((startTime + cacheTime) >= System.currentTimeMillis()) {
					// The cache is still fresh here. For example, a start time of 1000 with a
					// lifetime of 1800000 ms stays valid until the clock passes 1801000.
					String result = cursor.getString(2);
					processData(result);
					cursor.close();
					return;
				} else {// 缓存已经过期,加载数据,同时把更新缓存表示设置为true,用于更新过期数据
					// An expired row is kept, so the later response replaces it rather than adding
					// a second row for the same group.
					isUpdate = true;
				}
			}
		} else {// 游标无法移动,说明还没有缓存,不存在更新缓存表示,设置为false
			isUpdate = false;
		}

		// 最后统一关闭游标对象
		cursor.close();
		// 向服务器请求数据
		showProgressHud(null);
		// This path is reached with no cached row, or with an expired row while online. The
		// progress HUD shown just before is dismissed in processData or onFailure.
		NetUtil.get("/v1/products/get_products_of_group_orignial.shtml?product_group_id=" + groupId, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				// 在显示数据的时候把数据添加到数据库中
				ContentValues values = new ContentValues();
				// The timestamp is stored as the start of a fresh 1800000 ms (30 minute) lifetime,
				// which getCache compares against the clock on the next visit.
				values.put("startTime", String.valueOf(System.currentTimeMillis()));
				values.put("cacheTime", "1800000");// 保存半个小时
				values.put("category", "eliteBanner");
				values.put("cateId", groupId);
				values.put("data", response);
				if (isUpdate) {// 更新缓存bean对象
					DbDao.getInstance(mCtx).updateCache(values, "eliteBanner", groupId);
				} else {
					// With no earlier row, a new one is inserted under the "cacheData" name,
					// carrying the category and cateId columns that getCache later queries by.
					DbDao.getInstance(mCtx).addCache(values, "cacheData");
				}
				processData(response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissHud(null);
				ToastUtils.showToast("获取商品信息失败");
			}
		});
	}

	// 处理数据
	private void processData(String response) {
		// The HUD is dismissed on both the cache path and the network path, so the cached path
		// calls it even when no HUD was shown.
		dismissHud(null);
		// The status is checked before the product is read, since a non-success response may carry
		// no product at all.
		productfirst = JsonUtil.parseJsonToBean(response, ProductFirst.class);
		if (!"success".equals(productfirst.getStatus())) {
			ToastUtils.showToast("对不起，该类别当前没有任何商品！");
			return;
		}
		product = productfirst.getChoice_product();
		productItems = product.getSpecialPro();
		productRecBans = product.getSpecialRec();
		productConInfo = product.getSpecialsIntros();
		// 显示顶部图标
		ImageLoader.getInstance().displayImage("http://static.shop.example/" + product.getChoiceLogo(), img_top, ImageDisplayOpts.normalOpts);
		if (productRecBans != null && productRecBans.size() > 0) {
			// The lower banner stays hidden unless a second entry exists, which
			// is what lets its click listener read index 1.
			llBottom.setVisibility(View.VISIBLE);
			img_btm_down.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage("http://static.shop.example/" + productRecBans.get(0).getRecommendBanner(), img_btm_up, ImageDisplayOpts.normalOpts);
		} else {
			llBottom.setVisibility(View.GONE);
		}
		// A second recommendation also shows the lower image, which the previous branch hid.
		if (productRecBans != null && productRecBans.size() > 1) {
			img_btm_down.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("http://static.shop.example/" + productRecBans.get(1).getRecommendBanner(), img_btm_down, ImageDisplayOpts.normalOpts);
		}
		// The server marks line breaks with "<br>", so they are turned into newlines before
		// display. The same is done for intro text and row descriptions.
		String mainName = product.getMainName().replace("<br>", "\n");
		String subName = product.getSubName().replace("<br>", "\n");
		tv_middle.setText(mainName);
		tv_btm.setText(subName);
		if (productConInfo != null && productConInfo.size() > 0) {
			// Each intro entry can add a text view, an image view, or both, appended in order to
			// the header container below the titles.
			for (int i = 0; i < productConInfo.size(); i++) {
				String choiceContent = productConInfo.get(i).getChoiceContent();
				if (choiceContent != null && !TextUtils.isEmpty(choiceContent)) {
					choiceContent = choiceContent.replace("<br>", "\n");
					View select_text_view = mInflater.inflate(R.layout.select_product_text, null);
					TextView tv_product = (TextView) select_text_view.findViewById(R.id.tv_product);
					tv_product.setText(choiceContent.trim());
					tv_product.setTextColor(Color.parseColor("#666666"));
					//必须先remove,否则会出现parent父类为空
					CommonUtils.removeSelfFromParent(select_text_view);
					llHeadAdd.addView(select_text_view);
				}
				String choiceUrl = productConInfo.get(i).getChoiceContentUrl();
				if (choiceUrl != null && !TextUtils.isEmpty(choiceUrl)) {
					View select_iv_view = mInflater.inflate(R.layout.select_product_iv, null);
					ImageView iv_product = (ImageView) select_iv_view.findViewById(R.id.iv_product);
					measureImageView(iv_product, choiceUrl);
					//必须先remove,否则会出现parent父类为空
					CommonUtils.removeSelfFromParent(select_iv_view);
					llHeadAdd.addView(select_iv_view);
				}
			}
		}
		// The adapter is created only after productItems is set, because getCount reads its size
		// right away.
		adapter = new MyAdapter();
		selectListView.setAdapter(adapter);
	}

	/**
	 * @Description:iv_ratio是对应的图片控件，图片地址+"-2333-1311"表示图片宽高
	 */
	private void measureImageView(ImageView iv, String imgUrl) {
		// Returns without resizing for an empty url or a missing view.
		if (TextUtils.isEmpty(imgUrl) || iv == null)
			return;
		// 注意此处是根据图片url的后缀来判断的
		double ratio = 1.78;
		// The size is taken from the url, e.g. "x-2333-1311" gives 2333 / 1311 = 1.7796, rounded
		// to 1.78, so a 1008 px width gets a 566 px height. Urls without that suffix keep 1.78.
		if (imgUrl.matches(".*-\\d+-\\d+")) {
			// String.matches must match the whole url, so the dash-separated size has to be at its
			// very end.
			String[] imgUrlArr = imgUrl.split("-");
			// Width and height are the last two dash-separated fields, so a name may hold dashes
			// too.
			float image_width = Float.valueOf(imgUrlArr[imgUrlArr.length - 2]);
			float image_height = Float.valueOf(imgUrlArr[imgUrlArr.length - 1]);
			ratio = round(image_width / image_height);
		}
		// Both callers place the image inside a LinearLayout, so its layout params can be cast to
		// LinearLayout.LayoutParams.
		LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) iv.getLayoutParams();
		ll.width = screenWidth;
		// The height comes from width divided by the ratio, truncated to whole pixels. For
		// example, 1008 / 1.5 gives 672.
		ll.height = (int) (screenWidth / ratio);
		iv.setLayoutParams(ll);
		ImageLoader.getInstance().displayImage("http://static.shop.example/" + imgUrl, iv, ImageDisplayOpts.normalOpts);
	}

	private void initListener() {
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For a recommended-topic entry, back() opens MainActivity. Otherwise this screen
				// is simply finished.
				if (isSelectedFlag) {
					back();
				} else {
					finish();
				}
			}
		});
		selectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The header is position 0 and the footer is size + 1. With three products, position 2
			// opens productItems.get(1) and position 4 is ignored.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 头布局和底部布局不对应任何商品
				if (position == 0 || position > productItems.size())
					return;
				UMengUtil.topicProduct(BannerInfo.this);
				// 点击了当前的某一项item,把该item所对应的条目的id传给详细信息页
				String productId = productItems.get(position - 1).getProductId();
				// 统计点击商品的用户数量
				NetUtil.getVisitStatistics(mCtx, 2, productId, 2);
				// Stores the group id, not the product id, under this key before opening the
				// product details screen.
				SpUtil.putStr(BannerInfo.this, "selectedProductId", groupId);
				Intent intent = new Intent(getApplicationContext(), ProductDetails.class);
				intent.putExtra("id", productId);
				startActivity(intent);
			}
		});
		img_btm_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UMengUtil.topicSuggestBanner(mCtx);
				// 统计推荐专题的访问
				NetUtil.getVisitStatistics(mCtx, 1, productRecBans.get(0).getRecommendId(), 2);
				// Opens a new instance of this screen for the recommended group. No
				// "isSelectedFlag" extra is sent, so Bundle.getBoolean reads false there.
				Intent intentUp = new Intent(mCtx, BannerInfo.class);
				intentUp.putExtra("groupId", productRecBans.get(0).getRecommendId());
				startActivity(intentUp);
			}
		});
		img_btm_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UMengUtil.topicSuggestBanner(mCtx);
				Intent intentDown = new Intent(mCtx, BannerInfo.class);
				// This view is only shown when a second recommendation exists, so index 1 is
				// present whenever it can be clicked.
				intentDown.putExtra("groupId", productRecBans.get(1).getRecommendId());
				startActivity(intentDown);
			}
		});
	}

	// 给数据装箱的盒子
	private class ViewHolder {
		private TextView tv_num;// 左边的数字
		private TextView tv_title;// 顶部的描述信息
		private TextView tv_short;// 黑体的短信息
		private TextView tv_content;// 底部的长描述
		private ImageView iv_ratio1;// 上部图片
		private ImageView iv_ratio2;// 下部图片
		private LinearLayout ll_iv1;// 上部分的容器
		private LinearLayout ll_iv2;// 下部分的容器
		private TextView tv_price;// 每个月的钱数
		private TextView tv_month;// 期数
		private Button btn_buy;// 购买按钮
	}

	// 为数据绑定器
	private class MyAdapter extends BaseAdapter {
		/**
		 * Holds the item of the most recent getView call only, reassigned on every row bind.
		 */
		private ProductItem data;

		public int getCount() {
			// Depends on processData having set productItems before this adapter was attached.
			return productItems.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// 初始化view对象
			View view = convertView;
			// 记录当前的位置
			index = position;
			// 装箱的空杯子
			ViewHolder holder = null;
			// New rows inflate the layout and keep their views in a ViewHolder tag. Recycled rows
			// reuse that tag, so every field below must be reset on each bind.
			if (null == convertView) {
				// 为了方便操作,加载布局到Java代码中
				view = View.inflate(getApplicationContext(), R.layout.adapter_product_detail, null);
				// 给每一个条目来一个灵魂(ViewHolder),把灵魂找好
				holder = new ViewHolder();
				// 下面列出的是每一个条目需要改变的地方
				holder.tv_num = (TextView) view.findViewById(R.id.tv_no);
				holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
				holder.tv_short = (TextView) view.findViewById(R.id.tv_short_info);
				holder.tv_content = (TextView) view.findViewById(R.id.tv_des);
				holder.iv_ratio1 = (ImageView) view.findViewById(R.id.iv_ratio1);
				holder.iv_ratio2 = (ImageView) view.findViewById(R.id.iv_ratio2);
				holder.ll_iv1 = (LinearLayout) view.findViewById(R.id.ll_iv1);
				holder.ll_iv2 = (LinearLayout) view.findViewById(R.id.ll_iv2);
				holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
				holder.tv_month = (TextView) view.findViewById(R.id.tv_times);
				holder.btn_buy = (Button) view.findViewById(R.id.btn_buy);
				// 将灵魂与view关联起来
				view.setTag(holder);
			} else {
				// 获得灵魂
				holder = (ViewHolder) view.getTag();
			}
			// 获取对应索引的值
			data = productItems.get(position);
			// Rows are numbered from 1, so position 0 shows "1".
			holder.tv_num.setText(Integer.valueOf(position + 1).toString());
			holder.tv_title.setText(data.getProductTitle());
			holder.tv_short.setText(data.getRecommedTitle());
			// 有图片时显示图片容器,否则隐藏
			if (null != data.getSpecialProBanner() && !TextUtils.isEmpty(data.getSpecialProBanner())) {
				holder.ll_iv1.setVisibility(View.VISIBLE);
				// Each image container is shown or hidden per row, because a recycled row may
				// still show the previous item's state.
				measureImageView(holder.iv_ratio1, data.getSpecialProBanner());
			} else {
				holder.ll_iv1.setVisibility(View.GONE);
			}
			if (null != data.getSpecialAtmosphere() && !TextUtils.isEmpty(data.getSpecialAtmosphere())) {
				holder.ll_iv2.setVisibility(View.VISIBLE);
				measureImageView(holder.iv_ratio2, data.getSpecialAtmosphere());
			} else {
				holder.ll_iv2.setVisibility(View.GONE);
			}
			String content = data.getRecommedContent().replace("<br>", "\n");
			holder.tv_content.setText(content);
			holder.tv_price.setText(data.getPreMonthMoney());
			// The term count gets the period suffix "期" appended.
			holder.tv_month.setText(data.getTermCount() + "期");

			return view;
		}
	}

	public void onBackPressed() {
		// back() may start MainActivity first. The default handling then finishes this screen.
		back();
		super.onBackPressed();
	}

	private void back() {
		if (isSelectedFlag) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
	}

	public int getIntFromDimens(int dimenId) {
		// Converts a dimension resource to whole pixels for the current display.
		return getResources().getDimensionPixelSize(dimenId);
	}

	private void initView() {
		setContentView(R.layout.activity_rank10);
		mCtx = this;
		// 加载顶部的头布局
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		header = inflater.inflate(R.layout.activity_rank10_head, null);
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		selectListView = (ListView) findViewById(R.id.select_lv);
		// Header and footer are added here, before processData sets the adapter, because older
		// Android releases reject addHeaderView after setAdapter.
		selectListView.addHeaderView(header);
		//取消点击的时候item的高亮显示
		selectListView.setSelector(android.R.color.transparent);
		// 查找头布局中的控件
		img_top = (ImageView) header.findViewById(R.id.img_top);
		tv_middle = (TextView) header.findViewById(R.id.tv_middle);
		tv_btm = (TextView) header.findViewById(R.id.tv_btm);
		llHeadAdd = (LinearLayout) header.findViewById(R.id.ll_head_addview);

		// 加载底部的布局
		bottom = inflater.inflate(R.layout.activity_rank10_bottom, null);
		// The footer takes list position productItems.size() + 1, which the item click listener
		// skips.
		selectListView.addFooterView(bottom);
		// 查找底部的布局
		img_btm_up = (ImageView) bottom.findViewById(R.id.img_btm_up);
		img_btm_down = (ImageView) bottom.findViewById(R.id.img_btm_down);
		llBottom = (LinearLayout) bottom.findViewById(R.id.ll_recommand_special);
	}

	private double round(float dotNum) {
		// Keeps two decimals by scaling, rounding and dividing. For example, 4 / 3 becomes 133.33,
		// rounds to 133, and returns 1.33.
		long precision = Math.round(dotNum * 100);// 保留两位小数
		return precision / 100d;
	}
}
