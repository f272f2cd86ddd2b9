/*
 * Shows product groups in a pull-to-refresh list that pages through server data, caching each
 * page's JSON under its page number. Every load, whether initial or from a pull, runs CacheTask,
 * which queries that page's cache row in the background and passes its cursor to getCache through
 * the shared cursor field. getCache parses fresh or offline data directly and otherwise calls
 * getIndexData, which fetches the page, stores it and parses it. processData starts or replaces
 * the list for the first result and for page 1, and appends later pages. cur_page tracks how far
 * pulling up has gone.
 */
package com.dradeto.v1.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dradeto.R;
import com.dradeto.base.bean.product.GoodsGroup;
import com.dradeto.base.bean.product.NewProductBean;
import com.dradeto.base.utils.CommonUtils;
import com.dradeto.base.utils.JsonUtil;
import com.dradeto.base.utils.NetUtil;
import com.dradeto.base.utils.NetWorkUtil;
import com.dradeto.base.utils.UMengUtil;
import com.dradeto.v1.activity.mall.BannerInfo;
import com.dradeto.v1.adapter.GoodsProductAdapter;
import com.dradeto.v1.db.dao.DbDao;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GoodProductFragment extends Fragment implements
		AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * Kept across view recreations, so the list, its data and cur_page survive; a reused view is
	 * only detached from its old parent.
	 */
	View view = null;

	public GoodsProductAdapter adapter;

	private ListView listView;
	private PullToRefreshListView mPtrListView;
	private List<GoodsGroup> goodsGroups;
	/**
	 * Last page requested by pulling up; it starts at 1 and never drops below 1.
	 */
	private Integer cur_page;
	private NewProductBean newsProductBean;
	private Context mCtx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCtx = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (view == null) {
			view = inflater.inflate(R.layout.frag_admin_goodproduct, null);

			mPtrListView = (PullToRefreshListView) view
					.findViewById(R.id.ptr_listview);
			// BOTH lets a pull from the top reload page 1 and a pull from the bottom load the next
			// page.
			mPtrListView.setMode(PullToRefreshBase.Mode.BOTH);
			mPtrListView.setPullToRefreshOverScrollEnabled(false);
			mPtrListView.setOnRefreshListener(this);
			mPtrListView
					.setOnScrollListener(new PauseOnScrollListener(ImageLoader
							.getInstance(), false, true));
			listView = mPtrListView.getRefreshableView();

			listView.setSelector(android.R.color.transparent);
			listView.setDividerHeight(8);

			newsProductBean = new NewProductBean();
			goodsGroups = new ArrayList<GoodsGroup>();
			cur_page = 1;

			new CacheTask().execute(1);
		} else {
			CommonUtils.removeSelfFromParent(view);
		}
		return view;
	}

	/**
	 * The parameter is the page number. The task's own cursor is queried in the background and
	 * consumed on the UI thread.
	 */
	private class CacheTask extends AsyncTask<Integer, Void, Integer> {
		private Cursor taskCursor;

		@Override
		protected void onPostExecute(Integer result) {
			// The cursor is handed over on the UI thread, right before getCache reads and closes
			// it.
			cursor = taskCursor;
			getCache(result);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// 查询本地是否有该页的缓存数据
			taskCursor = DbDao.getInstance(mCtx).getCacheData(
					"goodProduct", String.valueOf(params[0]));

			return params[0];
		}
	}

	private Cursor cursor;
	private boolean isUpdate;

	/**
	 * Uses this page's row when it is fresh or the device is offline. If the row has expired,
	 * isUpdate is set and the page is fetched; if there is no row, it is fetched even offline.
	 * With 900000 ms, a page saved at t is served from cache until t + 15 minutes.
	 */
	private void getCache(int curPage) {
		// 判断是否有缓存
		if (cursor.moveToFirst()) {
			// 无网络
			if (TextUtils.isEmpty(NetWorkUtil.GetNetworkType(mCtx))) {
				String result = cursor.getString(2);
				processData(curPage, result);
				cursor.close();
				return;
			}

			// 判断是否过期
			long startTime = cursor.getLong(0);
			long cacheTime = cursor.getLong(1);
			if (startTime + cacheTime < System.currentTimeMillis()) {
				isUpdate = true;
			} else {
				String result = cursor.getString(2);
				processData(curPage, result);
				cursor.close();
				return;
			}
		} else {
			isUpdate = false;
		}

		// 关闭cursor;
		cursor.close();

		getIndexData(curPage);
	}

	/**
	 * 加载首页数据.
	 */
	private void getIndexData(final int page) {
		// isUpdate belongs to this page's cache look-up, which has just run.
		final boolean update = isUpdate;
		NetUtil.get("/v1/products/get_product_group.shtml" + "?page=" + page,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, String response) {
						// 如果获取成功,本地保存数据
						ContentValues values = new ContentValues();
						values.put("startTime", String.valueOf(System
								.currentTimeMillis()));
						// Rows are keyed by category goodProduct with the page number as cateId,
						// matching CacheTask's query.
						values.put("cacheTime", "900000");
						values.put("category", "goodProduct");
						values.put("cateId", String.valueOf(page));
						values.put("data", response);
						if (update) {
							DbDao.getInstance(mCtx).updateCache(values,
									"goodProduct", String.valueOf(page));
						} else {
							DbDao.getInstance(mCtx).addCache(values,
									"cacheData");
						}

						processData(page, response);
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						// A page that did not load is asked for again by the next pull-up.
						if (page > 1) {
							cur_page = page - 1;
						}
						// The indicator is stopped here because processData, which normally stops
						// it, is not reached on failure.
						mPtrListView.onRefreshComplete();
					}
				});
	}

	/**
	 * The first parsed page starts the list whatever its number, and cur_page is set to 1. After
	 * that, page 1 clears and refills the list, and any other page appends. For example, after
	 * pages 1 and 2 a pull-down shows only page 1 again, with cur_page back at 1.
	 */
	private void processData(int page, String response) {
		NewProductBean returnNewsProductBean = JsonUtil.parseJsonToBean(response,
				NewProductBean.class);
		List<GoodsGroup> rtGoodsGroups = returnNewsProductBean.getGroups();
		if (adapter == null) {
			newsProductBean.setCurrent_page(returnNewsProductBean
					.getCurrent_page());
			newsProductBean.setGroups(rtGoodsGroups);
			newsProductBean.setTotal_number_of_pages(returnNewsProductBean
					.getTotal_number_of_pages());
			goodsGroups.addAll(rtGoodsGroups);
			showList(goodsGroups);
			cur_page = 1;
		} else {
			if (page == 1) {
				goodsGroups.clear();
				goodsGroups.addAll(rtGoodsGroups);
				showList(goodsGroups);
				cur_page = 1;
			} else {
				goodsGroups.addAll(rtGoodsGroups);
				showList(goodsGroups);
			}
		}
		onLoadFinish();
	}

	protected void onLoadFinish() {
		// Refresh completion is posted through CommonUtils.runOnUiThread, the same way list
		// updates are.
		CommonUtils.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mPtrListView.onRefreshComplete();
			}
		});
	}

	private void showList(final List<GoodsGroup> groups) {

		CommonUtils.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The first call creates the adapter and item listener; later calls pass the same
				// goodsGroups list to onDataChange.
				if (adapter == null) {
					adapter = new GoodsProductAdapter(mCtx, groups);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(GoodProductFragment.this);
				} else {
					adapter.onDataChange(groups);
				}

			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		UMengUtil.topicBanner(mCtx);
		// position 包含下拉刷新的头部
		GoodsGroup item = goodsGroups.get(position - 1);
		NetUtil.getVisitStatistics(mCtx, 1, item.getGroup_id(), 1);
		Intent intent = new Intent(mCtx, BannerInfo.class);
		intent.putExtra("groupId", item.getGroup_id());
		startActivity(intent);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull from the top reloads page 1 without touching cur_page here, since processData
		// resets it; a pull from the bottom requests the page after cur_page.
		if (mPtrListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			new CacheTask().execute(1);
		} else if (mPtrListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			// The page number advances before the load starts, goes back when that page fails to
			// load, and is reset to 1 whenever page 1 is shown.
			cur_page++;
			new CacheTask().execute(cur_page);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing is started on resume and ended on pause under this fragment's
		// name.
		MobclickAgent.onPageStart("GoodProductFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GoodProductFragment");
	}
}
