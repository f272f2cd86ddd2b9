package com.dradeto.v1.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.utils.CommonUtils;
import com.dradeto.base.utils.JsonUtil;
import com.dradeto.base.utils.NetUtil;
import com.dradeto.base.utils.SpUtil;
import com.dradeto.base.utils.ToastUtils;
import com.dradeto.v1.activity.login.MessageDetails;
import com.dradeto.v1.db.dao.DbDao;
import com.dradeto.v1.view.ProgressHUD;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists every message from the server with pull-to-refresh. Unread rows are highlighted, and
 * tapping one marks it read on the server before its detail screen opens.
 */
public class MessageAllFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

	private Context mCtx;
	private View view;
	private TextView tvMsg;
	private PullToRefreshListView prListView;
	private ListView listView;
	private MyAdapter adapter;

	private String tokenStr;
	private DbDao dbDao;
	private ProgressHUD prHud;
	private JSONArray jsonAryAll;
	private JSONObject jsonItem;
	private int newsId;

	public MessageAllFragment() {
	}

	/**
	 * mCtx is set by this constructor, or in onCreate from the activity when the system restores the
	 * fragment through the no-argument one. It is used for the database, preferences, the progress
	 * HUD and row inflation.
	 */
	public MessageAllFragment(Context ctx) {
		this.mCtx = ctx;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mCtx == null) {
			mCtx = getActivity();
		}
		// The token is column 1 of the first row returned for "token". With no row, tokenStr stays
		// null and getData sends it that way.
		this.dbDao = DbDao.getInstance(mCtx);
		Cursor cursor_token = this.dbDao.getInfo("token");
		if (cursor_token.moveToNext()) {
			this.tokenStr = cursor_token.getString(1);
		}
		cursor_token.close();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls. A reused view is detached from its
		// previous parent first, because Android refuses to add a view that already has a parent.
		if (view == null) {
			view = inflater.inflate(R.layout.frag_admin_message, null);
			this.tvMsg = (TextView) view.findViewById(R.id.tv_msg_null);
			this.prListView = (PullToRefreshListView) view.findViewById(R.id.ptr_listview);
			this.prListView.setPullToRefreshOverScrollEnabled(true);
			// Only a pull down from the top of the list starts a refresh.
			this.prListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			this.prListView.setOnRefreshListener(this);
			this.listView = this.prListView.getRefreshableView();
			this.listView.setSelector(android.R.color.transparent);
			this.listView.setOnItemClickListener(this);
		} else {
			CommonUtils.removeSelfFromParent(view);
		}
		return view;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getData();
	}

	@Override
	public void onResume() {
		// This runs on every resume while isLogin is true. Returning from MessageDetails therefore
		// reloads the list and picks up read state changed on the server.
		boolean isLogin = SpUtil.getBoolean(mCtx, "isLogin", false);
		if (isLogin) {
			this.getData();
		}
		super.onResume();
		MobclickAgent.onPageStart("MessageAllFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MessageAllFragment");
	}

	private void getData() {
		this.prHud = ProgressHUD.showLong(mCtx, "正在获取消息内容");
		RequestParams reqParams = new RequestParams();
		HashMap<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("token", tokenStr);
		// The request body is one form field, androidParam, holding the map as JSON, e.g.
		// {"token":"abc"}.
		reqParams.put("androidParam", JsonUtil.parseMapToJson(reqMap));
		NetUtil.post("/v2/news/list_all_news.shtml", reqParams, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, String responseString, Throwable arg3) {
				if (MessageAllFragment.this.prHud != null && MessageAllFragment.this.prHud.isShowing()) {
					MessageAllFragment.this.prHud.dismiss();
				}
				MessageAllFragment.this.prListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String responseString) {
				if (MessageAllFragment.this.prHud != null && MessageAllFragment.this.prHud.isShowing()) {
					MessageAllFragment.this.prHud.dismiss();
				}
				MessageAllFragment.this.onLoadFinish();
				try {
					JSONObject jsonObj = new JSONObject(responseString);
					if (jsonObj != null) {
						// A missing "status" or "message" key throws JSONException, which is only
						// logged. The list keeps its previous contents.
						if (jsonObj.getString("status").equals("success")) {
							MessageAllFragment.this.jsonAryAll = jsonObj.getJSONArray("message");
							if (MessageAllFragment.this.jsonAryAll == null || MessageAllFragment.this.jsonAryAll.length() == 0) {
								MessageAllFragment.this.tvMsg.setVisibility(View.VISIBLE);
								MessageAllFragment.this.prListView.setVisibility(View.GONE);
							} else {
								MessageAllFragment.this.tvMsg.setVisibility(View.GONE);
								MessageAllFragment.this.prListView.setVisibility(View.VISIBLE);
								// The adapter is created only once jsonAryAll is set, because
								// getCount reads its length. Later loads reuse it and only notify.
								if (MessageAllFragment.this.adapter == null) {
									MessageAllFragment.this.adapter = new MyAdapter();
									MessageAllFragment.this.listView.setAdapter(MessageAllFragment.this.adapter);
								}
								MessageAllFragment.this.adapter.notifyDataSetChanged();
							}
						} else {
							// Any status other than "success" leaves the shown list unchanged.
							ToastUtils.showToast("暂未发现新的消息内容！");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected void onLoadFinish() {
		// Completing the refresh touches the view, so it is posted to the UI thread.
		CommonUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MessageAllFragment.this.prListView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// the pull-to-refresh header occupies position 0
			MessageAllFragment.this.jsonItem = MessageAllFragment.this.jsonAryAll.getJSONObject(position - 1);
			// jsonItem and newsId are fields because toChangeMsgStatus and its asynchronous
			// callback read them after this method returns.
			MessageAllFragment.this.newsId = MessageAllFragment.this.jsonItem.getInt("id");
			// isRead is compared as the string "0" for unread. Unread items are marked read first
			// and open only if that succeeds; read items open at once.
			if (MessageAllFragment.this.jsonItem.getString("isRead").equals("0")) {
				toChangeMsgStatus();
			} else {
				Intent intent = new Intent(mCtx, MessageDetails.class);
				intent.putExtra("msg", MessageAllFragment.this.jsonItem.getString("content"));
				MessageAllFragment.this.startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts news_id and token. On a "success" reply it opens MessageDetails with the tapped item's
	 * content. On failure no screen opens.
	 */
	private void toChangeMsgStatus() {
		RequestParams reqParams = new RequestParams();
		HashMap<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("news_id", MessageAllFragment.this.newsId);
		reqMap.put("token", tokenStr);
		reqParams.put("androidParam", JsonUtil.parseMapToJson(reqMap));

		NetUtil.post("/v1/news/update_to_already_read.shtml", reqParams, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String responseString) {
				try {
					JSONObject jsonObj = new JSONObject(responseString);
					if (jsonObj.getString("status").equals("success")) {
						Intent intent = new Intent(mCtx, MessageDetails.class);
						intent.putExtra("msg", MessageAllFragment.this.jsonItem.getString("content"));
						MessageAllFragment.this.startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
			}
		});
	}

	/**
	 * Reads jsonAryAll directly, so replacing that array and calling notifyDataSetChanged is the
	 * whole refresh. getItem returns null and item ids are positions.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return MessageAllFragment.this.jsonAryAll.length();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(MessageAllFragment.this.mCtx).inflate(R.layout.annie_message_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvMsgItem = (TextView) convertView.findViewById(R.id.tv_msg_item);
				viewHolder.imgMsgIcon = (ImageView) convertView.findViewById(R.id.img_msg_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			try {
				// Adapter positions exclude the pull-to-refresh header, so no offset is applied
				// here, unlike in onItemClick.
				JSONObject jsonItem = MessageAllFragment.this.jsonAryAll.getJSONObject(position);
				// Both branches set text, color and icon visibility, since a recycled row still
				// shows the previous row's state.
				if (jsonItem.getString("isRead").equals("0")) {
					viewHolder.tvMsgItem.setText(jsonItem.getString("content"));
					viewHolder.tvMsgItem.setTextColor(getResources().getColor(R.color.title_bg));
					viewHolder.imgMsgIcon.setVisibility(View.VISIBLE);
				} else {
					viewHolder.tvMsgItem.setText(jsonItem.getString("content"));
					viewHolder.tvMsgItem.setTextColor(getResources().getColor(R.color.verification_unable));
					viewHolder.imgMsgIcon.setVisibility(View.INVISIBLE);
					viewHolder.imgMsgIcon.setImageResource(R.drawable.icon_point);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			TextView tvMsgItem;
			ImageView imgMsgIcon;
		}
	}
}
