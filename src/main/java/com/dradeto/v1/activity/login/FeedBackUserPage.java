package com.dradeto.v1.activity.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradeto.R;
import com.dradeto.base.activity.BasicActivity;
import com.dradeto.v1.view.ProgressHUD;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 意见反馈：与开发者的对话（友盟反馈），用户的回复在右，开发者的回复在左。
 */
public class FeedBackUserPage extends BasicActivity implements
		View.OnClickListener {

	private LinearLayout llBack;
	private TextView tvTitle;
	private ListView lvReply;
	private EditText etFeedback;
	private Button btnFeedback;

	private Conversation conversation;
	private ReplyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.annie_feedback);
		initView();
		initEvent();

		conversation = new FeedbackAgent(this).getDefaultConversation();
		adapter = new ReplyAdapter();
		lvReply.setAdapter(adapter);
		// Fetches the developer replies that arrived since the page was last open.
		sync();
	}

	private void initView() {
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		tvTitle = (TextView) findViewById(R.id.tv_function);
		tvTitle.setText("意见反馈");

		lvReply = (ListView) findViewById(R.id.fb_reply_list);
		etFeedback = (EditText) findViewById(R.id.et_feedback);
		btnFeedback = (Button) findViewById(R.id.btn_feedback);
	}

	private void initEvent() {
		llBack.setOnClickListener(this);
		btnFeedback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.btn_feedback:
			String content = etFeedback.getText().toString().trim();
			if (content.isEmpty()) {
				ProgressHUD.showHud(this, "请填写反馈内容", -1);
				break;
			}
			etFeedback.setText("");
			conversation.addUserReply(content);
			refresh();
			sync();
			break;
		default:
			break;
		}
	}

	private void sync() {
		conversation.sync(new SyncListener() {
			@Override
			public void onReceiveDevReply(List<Reply> replyList) {
				refresh();
			}

			@Override
			public void onSendUserReply(List<Reply> replyList) {
				refresh();
			}
		});
	}

	/**
	 * Shows the conversation again and scrolls to its last reply.
	 */
	private void refresh() {
		adapter.notifyDataSetChanged();
		lvReply.setSelection(adapter.getCount() - 1);
	}

	/**
	 * Reads the conversation's reply list directly; type 0 is a developer reply, 1 a user reply.
	 */
	private class ReplyAdapter extends BaseAdapter {

		private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

		@Override
		public int getCount() {
			return conversation.getReplyList().size();
		}

		@Override
		public Object getItem(int position) {
			return conversation.getReplyList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			Reply reply = conversation.getReplyList().get(position);
			return Reply.TYPE_DEV_REPLY.equals(reply.type) ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Reply reply = conversation.getReplyList().get(position);
			ViewHolder holder;
			if (convertView == null) {
				int layout = getItemViewType(position) == 0 ? R.layout.custom_fb_dev_reply
						: R.layout.custom_fb_user_reply;
				convertView = LayoutInflater.from(FeedBackUserPage.this).inflate(layout, parent, false);
				holder = new ViewHolder();
				holder.tvContent = (TextView) convertView.findViewById(R.id.fb_reply_content);
				holder.tvDate = (TextView) convertView.findViewById(R.id.fb_reply_date);
				holder.pbSending = (ProgressBar) convertView.findViewById(R.id.fb_reply_progressBar);
				holder.imgFailed = (ImageView) convertView.findViewById(R.id.fb_reply_state_failed);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvContent.setText(reply.content);
			holder.tvDate.setText(format.format(new Date(reply.created_at)));
			// A user reply shows a spinner while it is sent and a mark if sending failed.
			holder.pbSending.setVisibility(Reply.STATUS_SENDING.equals(reply.status) ? View.VISIBLE : View.GONE);
			holder.imgFailed.setVisibility(Reply.STATUS_NOT_SENT.equals(reply.status) ? View.VISIBLE : View.GONE);
			return convertView;
		}

		class ViewHolder {
			TextView tvContent;
			TextView tvDate;
			ProgressBar pbSending;
			ImageView imgFailed;
		}
	}
}
