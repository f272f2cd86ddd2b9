/*
 * Shows a two-pane category browser: a left list of first-level categories and a right grid of the
 * second-level categories under the selected one. Both panes come from one JSON document. That
 * document is read from a local cache row when the row is fresh or the device has no network;
 * otherwise it is fetched, stored and parsed. Each load runs CacheTask, which queries the row in
 * the background and hands its cursor to getCache through the shared cursor field. getCache then
 * either parses the cached text or calls loadFirstCategory, whose success handler saves the
 * response and parses it too.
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

import com.dradeto.R;
import com.dradeto.base.bean.product.CategoryBean;
import com.dradeto.base.bean.product.CommodityCategory;
import com.dradeto.base.bean.product.FirstSecondCategory;
import com.dradeto.base.utils.CommonUtils;
import com.dradeto.base.utils.JsonUtil;
import com.dradeto.base.utils.NetUtil;
import com.dradeto.base.utils.NetWorkUtil;
import com.dradeto.base.utils.SpUtil;
import com.dradeto.base.utils.ToastUtils;
import com.dradeto.v1.activity.mall.SecondaryCategoryProducts;
import com.dradeto.v1.adapter.category.FirstCategoryAdapter;
import com.dradeto.v1.adapter.category.SecondCategoryAdapter;
import com.dradeto.v1.db.dao.DbDao;
import com.dradeto.v1.view.AutoScrollListView;
import com.dradeto.v1.view.ProgressHUD;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CommodityCategoryFragment extends Fragment {
	private static final String TAG = "CommodityCategoryFragment";

	/**
	 * Taken from the host activity in onCreate, so it is set before onCreateView makes its
	 * preference and database calls.
	 */
	private Context mCtx;
	private PullToRefreshGridView mGvRight;
	private AutoScrollListView mLvLeft;
	/**
	 * Parsed first-level entries, each carrying its own second-level list; a left-list position
	 * indexes straight into this list to pick the grid content.
	 */
	private List<FirstSecondCategory> mFirstSecCateList;
	private View mView;

	// data source
	private List<CategoryBean> mSecondCategoryList = new ArrayList<CategoryBean>();

	private ProgressHUD mHud;
	/**
	 * Index of the last tapped first-level category; the initial CacheTask parses with it, and a
	 * grid tap saves it as firstSelection.
	 */
	private int checkFirstPos = 0;
	private List<CategoryBean> mFirstCategoryList = new ArrayList<CategoryBean>();
	private FirstCategoryAdapter mFirstAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCtx = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreations, so widgets and listeners are set up
		// once; a reused view is detached from its old parent first, because Android will not add
		// a view that already has a parent.
		if (mView == null) {
			mView = inflater.inflate(R.layout.frag_commodity_category, null);

			// left
			mLvLeft = (AutoScrollListView) mView.findViewById(R.id.lv_left);
			// right
			mGvRight = (PullToRefreshGridView) mView
					.findViewById(R.id.gv_right);
			// 设置为disable
			mGvRight.setMode(PullToRefreshBase.Mode.DISABLED);
			initListener();
		} else {
			CommonUtils.removeSelfFromParent(mView);
		}

		// Runs on every view creation, reuse included, and scrolls the left list to the saved
		// firstSelection before any data arrives.
		SpUtil.putInt(mCtx, "index", -1);
		// 恢复选中的条目
		mLvLeft.setSelection(SpUtil.getInt(mCtx,
				"firstSelection", 0));

		// Parameter 1 marks the initial load, which onPostExecute turns into getCache(false,
		// checkFirstPos).
		new CacheTask().execute(1);

		return mView;

	}

	/**
	 * Assigned from the finished CacheTask just before getCache reads it; getCache closes it on
	 * every path.
	 */
	private Cursor cursor;
	/**
	 * True when a cache row exists but has expired, so the next successful fetch updates that row
	 * instead of inserting a new one.
	 */
	private boolean isUpdate;

	/**
	 * 
	 * @param isClick
	 *            true 点击一级分类的时候调用,false 第一次进入应用调用.
	 * @param checkPos
	 *            选中的position.
	 * @return true 需要从网络加载数据.
	 */
	private boolean getCache(boolean isClick, int checkPos) {
		// isEnd never changes, so the method returns false whenever cached data is used or the
		// device is offline, and true only after it has started a fetch. A row saved at time t
		// with a cache time of 1800000 ms is used until t + 30 minutes; after that the fetch runs
		// with isUpdate true.
		boolean isEnd = false;
		// 判断是否有数据.
		if (cursor.moveToFirst()) {
			// 判断网络状态.
			if (TextUtils.isEmpty(NetWorkUtil.GetNetworkType(mCtx))) { // 无网络
				// On a click the lists are already shown, so the cached text is not parsed again
				// and the caller moves the selection itself.
				if (!isClick) {
					String result = cursor.getString(2);
					processData(result, checkPos);
				}
				// 关闭cursor;
				cursor.close();
				return isEnd;
			}
			// 判断数据是否过期.
			long startTime = cursor.getLong(0);
			long cacheTime = cursor.getLong(1);
			if (startTime + cacheTime < System.currentTimeMillis()) {
				isUpdate = true;
			} else {
				if (!isClick) {
					String result = cursor.getString(2);
					processData(result, checkPos);
				}
				// 关闭cursor;
				cursor.close();
				return isEnd;
			}
		} else {
			isUpdate = false;

		}
		// 关闭cursor;
		cursor.close();
		// 调用网络接口获取数据.
		loadFirstCategory(checkPos);
		return !isEnd;
	}

	private void initListener() {
		// Grid positions index mSecondCategoryList, which is always replaced together with the
		// grid adapter, so the index matches the cell shown.
		mGvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CategoryBean categoryBean = mSecondCategoryList.get(position);
				// 统计二级分类的点击
				NetUtil.getVisitStatistics(mCtx, 5,
						String.valueOf(categoryBean.getId()), 1);
				// Saving the left position lets onCreateView scroll back to it when the user
				// returns.
				SpUtil.putInt(mCtx, "firstSelection",
						checkFirstPos);

				Intent intent = new Intent(mCtx,
						SecondaryCategoryProducts.class);
				intent.putExtra("title", categoryBean
						.getCategory_name());
				intent.putExtra("id", categoryBean.getId());
				startActivity(intent);
			}
		});
	}

	/**
	 * 一级分类网络加载数据.
	 */
	private void loadFirstCategory(final int checkPos) {
		// The request carries no category, so one response holds every first-level category with
		// its children.
		NetUtil.get("/v1/annie_category/get_all_category_info.shtml", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String response) {
				// 本地存储网络数据.
				ContentValues values = new ContentValues();
				values.put("startTime", String.valueOf(System
						.currentTimeMillis()));
				// The row is stored under category "category" with an empty cateId, the same key
				// CacheTask queries.
				values.put("cacheTime", "1800000");
				values.put("category", "category");
				values.put("cateId", "");
				values.put("data", response);
				// isUpdate is read when the response arrives and reflects the last getCache run
				// that found the row missing or expired.
				if (isUpdate) {
					DbDao.getInstance(mCtx).updateCache(values,
							"category", "");
				} else {
					DbDao.getInstance(mCtx).addCache(values,
							"cacheData");
				}

				processData(response, checkPos);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				// Nothing is parsed on failure, so both panes keep what they showed before.
				ToastUtils.showToast("请求服务器失败");
			}
		});
	}

	/**
	 * Rebuilds the left list from parent names and ids, highlights checkPos, and fills the grid
	 * with that entry's children. A null child list becomes an empty one. checkPos has to be a
	 * valid index into the parsed list.
	 */
	private void processData(String response, int checkPos) {
		// 获取一级分类信息
		CommodityCategory commodityCategory = JsonUtil.parseJsonToBean(response,
				CommodityCategory.class);
		if (commodityCategory != null) {
			mFirstSecCateList = commodityCategory.getAll_category_info();
			if (mFirstSecCateList != null) {
				mFirstCategoryList.clear();
				for (FirstSecondCategory fsCategory : mFirstSecCateList) {
					CategoryBean bean = new CategoryBean();
					bean.setCategory_name(fsCategory.getParent_name());
					bean.setId(fsCategory.getParent_id());
					mFirstCategoryList.add(bean);
				}

				mFirstAdapter = new FirstCategoryAdapter(mFirstCategoryList,
						mCtx);
				mFirstAdapter.setSelectedPosition(checkPos);
				mLvLeft.setAdapter(mFirstAdapter);
				// 设置选中的向上滚动
				mLvLeft.setSelection(checkPos);
				// 加载右侧选中一级分类的二级分类列表
				mSecondCategoryList = mFirstSecCateList.get(checkPos)
						.getSecond_category();
				if (mSecondCategoryList == null) {
					mSecondCategoryList = new ArrayList<CategoryBean>();
				}
				mGvRight.setAdapter(new SecondCategoryAdapter(
						mSecondCategoryList, mCtx));
			}
		}

		// left
		mLvLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 统计一级分类的点击
				NetUtil.getVisitStatistics(mCtx, 4,
						String.valueOf(mFirstCategoryList.get(position).getId()),
						1);
				// 改变被选中的条目
				checkFirstPos = position;

				new CacheTask().execute(2, position);
			}

		});
	}

	/**
	 * Queries the cache row off the UI thread into the task's own cursor, which becomes the shared
	 * cursor field only when its result is handled. The params come back unchanged: [1] for the
	 * initial load, [2, position] for a click.
	 */
	private class CacheTask extends AsyncTask<Integer, Void, Integer[]> {
		private Cursor taskCursor;

		@Override
		protected void onPostExecute(Integer[] result) {
			// The cursor is handed over here on the UI thread, right before getCache uses it.
			cursor = taskCursor;
			if (result[0] == 1) {
				getCache(false, checkFirstPos);
			} else if (result[0] == 2) {
				// A true result means a fetch is under way and its processData will select
				// result[1]. Otherwise the cached lists stay, and only the highlight and grid
				// change; tapping position 3 with a fresh cache highlights row 3 and shows the
				// children of entry 3.
				boolean isEnd = getCache(true, result[1]);
				if (isEnd) {
					return;
				}
				mFirstAdapter.setSelectedPosition(result[1]);
				mFirstAdapter.notifyDataSetChanged();

				loadSecondCategory(result[1]);
			}
			super.onPostExecute(result);
		}

		@Override
		protected Integer[] doInBackground(Integer... params) {
			// 查询本地是否有数据,一级分类
			taskCursor = DbDao.getInstance(mCtx).getCacheData("category",
					"");

			return params;
		}
	}

	/**
	 * 根据选中position加载其二级分类
	 * 
	 * @param position
	 */
	private void loadSecondCategory(int position) {
		// Depends on mFirstSecCateList from an earlier processData; null children give an empty
		// grid.
		mSecondCategoryList = mFirstSecCateList.get(position)
				.getSecond_category();
		if (mSecondCategoryList == null) {
			mSecondCategoryList = new ArrayList<CategoryBean>();
		}
		mGvRight.setAdapter(new SecondCategoryAdapter(mSecondCategoryList,
				mCtx));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing is keyed by TAG, started on resume and ended on pause.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	/**
	 * Shows a long-lasting progress dialog and keeps it in mHud so dismissHud can close it.
	 */
	private ProgressHUD getProgressHud() {
		mHud = ProgressHUD.showLong(mCtx, "\u6b63\u5728\u52a0\u8f7d");
		return mHud;
	}

	@SuppressWarnings("unused")
	private void dismissHud() {
		if (mHud != null && mHud.isShowing()) {
			mHud.dismiss();
		}
	}

}
