/*
 * Shows a paged grid of products for the category id passed in the launching intent, loading pages
 * through NetUtil and adding them as the user pulls from the bottom. onCreate builds the views,
 * reads the intent and requests page 0, then wires the listeners. initListener must come after
 * initData, because mGridView is taken from the pull-to-refresh container there. The response
 * handler and onRefresh share mCurPage and mProductList: a pull from the top reloads page 0 and
 * replaces the list, while a pull from the bottom advances the page and appends. showEmpty,
 * showNetworkAbnormal and dismissEmptyOrNetwork each leave just one of the empty view, the error
 * view and the grid visible.
 */
package com.dradeto.v1.activity.mall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.base.bean.product.SecondCategoryProductsBean;
import com.dradeto.base.utils.CommonUtils;
import com.dradeto.base.utils.JsonUtil;
import com.dradeto.base.utils.NetUtil;
import com.dradeto.base.utils.SpUtil;
import com.dradeto.base.utils.ToastUtils;
import com.dradeto.v1.activity.main.MainActivity;
import com.dradeto.v1.adapter.category.CategoryProductsAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class SecondaryCategoryProducts extends BasicActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<GridView> {
	private static final String TAG = "SecondaryCategoryProducts";
	private LinearLayout ll_back, ll_network_abnormal;
	private TextView tv_function;
	private PullToRefreshGridView gv_container;
	private LinearLayout ll_empty_content;
	/**
	 * Category id from the intent extra "id", or -1 when it is absent; it goes into every request
	 * URL and is saved under "secondCategoryId" when a product is opened.
	 */
	private int id;
	private CategoryProductsAdapter mAdapter;
	private int mCurPage = 0; // 商品的页数
	private List<SecondCategoryProductsBean.Products> mProductList;
	private GridView mGridView;
	/**
	 * When true, leaving this screen through back() also starts MainActivity with extra index 1.
	 */
	private boolean isFromProDetail;
	/**
	 * Title from the intent; when it is empty, the title in each successful response is shown in
	 * the header instead.
	 */
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SpUtil.putInt(this, "index", 1);//更新上次打开的是哪一个页面
		
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		ll_back.setOnClickListener(this);
		ll_network_abnormal.setOnClickListener(this);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The saved category id lasts only until this screen is created or resumed again,
				// because both initData and onResume reset it to -1.
				SpUtil.putInt(SecondaryCategoryProducts.this, "secondCategoryId", SecondaryCategoryProducts.this.id);
				// position indexes mProductList directly; this matches the grid because the
				// adapter is built on that same list object.
				NetUtil.getVisitStatistics(SecondaryCategoryProducts.this, 2, mProductList.get(position).getProduct_id(), 3);
				Intent intent = new Intent(SecondaryCategoryProducts.this, ProductDetails.class);
				intent.putExtra("id", mProductList.get(position).getProduct_id());
				intent.putExtra("isFromCategory", true);
				startActivity(intent);
			}
		});
	}
	
	private void initData() {

		// Clears any category id left by an earlier item click.
		SpUtil.putInt(SecondaryCategoryProducts.this, "secondCategoryId", -1);

		Intent intent = getIntent();

		id = intent.getIntExtra("id", -1);
		isFromProDetail = intent.getBooleanExtra("isFromProDetail", false);
		title = intent.getStringExtra("title");
		
		if (!TextUtils.isEmpty(title)) {
			
			tv_function.setText(title);
		}

		// 设置下拉刷新模式，并实现回调
		gv_container.setMode(PullToRefreshBase.Mode.BOTH);
		gv_container.setPullToRefreshOverScrollEnabled(false);
		gv_container.setOnRefreshListener(this);

		// mGridView must be set here, before initListener attaches the item click listener to it.
		mGridView = gv_container.getRefreshableView();

		mCurPage = 0;

		showProgressHud(null);

		loadDatas(mCurPage);

	}

	@Override
	protected void onResume() {
		SpUtil.putInt(SecondaryCategoryProducts.this, "secondCategoryId", -1);
		super.onResume();
	}

	private void loadDatas(final int pageNo) {

		// Pages count from 0; for example, id 7 and page 2 give the query "?id=7&pageNo=2".
		String url = "/v1/annie_category/get_category_products.shtml" + "?id=" + id + "&pageNo=" + pageNo;
		NetUtil.get(url, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String response) {

				dismissHud(null);
				SecondCategoryProductsBean productsBean = JsonUtil.parseJsonToBean(response,
						SecondCategoryProductsBean.class);

				if ("success".equals(productsBean.getStatus())) {

					if (TextUtils.isEmpty(title)) {
						
						tv_function.setText(productsBean.getTitle());
					}

					dismissEmptyOrNetwork();

					List<SecondCategoryProductsBean.Products> products = productsBean.getProducts();

					// 获取所有的商品数据，需要对其进行适配，然后填充控件

					if (pageNo == 0) {
						// 第一次加载数据

						mCurPage = 0; // 记录当前页数

						// An empty first page shows the empty view and stops the refresh spinner
						// itself, because the return skips the onLoadFinish call at the end of the
						// method.
						if (products == null || products.size() == 0) {
							showEmpty();
							onLoadFinish();
							return;
						} else {
							dismissEmptyOrNetwork();
						}

						mProductList = products;

						// The adapter wraps mProductList, so a later addAll followed by
						// notifyDataSetChanged shows each appended page.
						mAdapter = new CategoryProductsAdapter(mProductList, SecondaryCategoryProducts.this);

						mGridView.setAdapter(mAdapter);

					} else {
						if (products != null && products.size() > 0) {
							
							dismissEmptyOrNetwork();
							
							mProductList.addAll(products);
							mAdapter.notifyDataSetChanged();

						} else if (mProductList != null && mProductList.size() > 0) {

							// An empty later page while items are already shown means the end was
							// reached, so the grid stays and only a toast appears.
							dismissEmptyOrNetwork();
							ToastUtils.showToast("当前已经加载了所有的商品");
						} else {

							showEmpty();
						}

					}

				} else {

					// A non-success status leaves items that are already loaded on screen; the
					// empty view appears only when nothing has been loaded. A next page that was
					// refused is asked for again by the next pull from the bottom.
					if (mProductList == null || mProductList.size() == 0) {
						showEmpty();
					}
					if (pageNo > 0) {
						// For example, a refused page 3 sets mCurPage back to 2, so the next pull
						// from the bottom asks for page 3 again.
						mCurPage = pageNo - 1;
					}

				}

				onLoadFinish();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String response, Throwable arg3) {

				dismissHud(null);
				// A failure on any page hides the grid and shows the error view; tapping that view
				// reloads from page 0 in onClick.
				showNetworkAbnormal();
				onLoadFinish();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		
		setContentView(R.layout.activity_category_product);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_function = (TextView) findViewById(R.id.tv_function);

		gv_container = (PullToRefreshGridView) findViewById(R.id.gv_container);

		ll_empty_content = (LinearLayout) findViewById(R.id.ll_empty_content);
		ll_network_abnormal = (LinearLayout) findViewById(R.id.ll_network_abnormal);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:

			back();
			finish();
			break;

		case R.id.ll_network_abnormal:

			showProgressHud(null);
			loadDatas(0);
			break;

		default:
			break;
		}
	}

	protected void showNetworkAbnormal() {
		ll_empty_content.setVisibility(View.GONE);
		ll_network_abnormal.setVisibility(View.VISIBLE);
		gv_container.setVisibility(View.GONE);
	}

	private void showEmpty() {
		ll_empty_content.setVisibility(View.VISIBLE);
		ll_network_abnormal.setVisibility(View.GONE);
		gv_container.setVisibility(View.GONE);
	}

	private void dismissEmptyOrNetwork() {
		ll_network_abnormal.setVisibility(View.GONE);
		ll_empty_content.setVisibility(View.GONE);
		gv_container.setVisibility(View.VISIBLE);
	}

	/**
	 * 刷新结束后调用
	 */
	private void onLoadFinish() {
		// onRefreshComplete is posted through CommonUtils.runOnUiThread so the pull indicator is
		// reset on the UI thread.
		CommonUtils.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				gv_container.onRefreshComplete();

			}
		});
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		// Mode.BOTH lets either end start a refresh; getCurrentMode tells which pull happened.
		if (gv_container.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			loadDatas(0);
		} else if (gv_container.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			// The page is advanced before the request, e.g. from 0 to 1; the error branch of the
			// handler steps it back.
			mCurPage += 1;
			loadDatas(mCurPage);
		}

	}

	@Override
	public void onBackPressed() {
		back();
		super.onBackPressed();
	}

	private void back() {

		// Called both from the back button, which then finishes, and from onBackPressed.
		if (isFromProDetail) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("index", 1);
			startActivity(intent);
		}

	}
}
