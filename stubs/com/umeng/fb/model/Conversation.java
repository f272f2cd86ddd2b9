package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the UMeng feedback SDK's conversation. The replies are kept in the app's
 * SharedPreferences instead of on UMeng's servers. sync() "sends" the user replies not sent yet
 * and delivers the developer replies waiting for this conversation; a developer reply only waits
 * there after addDevReply (the developers' side, which tests play), never by itself.
 */
public class Conversation {

    private static final String PREFS = "umeng_feedback";

    private final SharedPreferences sp;
    private final String id;
    private final List<Reply> replies = new ArrayList<Reply>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Conversation(Context context, String id) {
        this.sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.id = id;
        replies.addAll(read("replies_" + id));
    }

    /**
     * The replies in the order they were written; the same list object across calls.
     */
    public List<Reply> getReplyList() {
        return replies;
    }

    /**
     * Adds the user's reply as sending; the next sync sends it.
     */
    public void addUserReply(String content) {
        replies.add(new Reply(content, Reply.TYPE_USER_REPLY, System.currentTimeMillis(), Reply.STATUS_SENDING));
        save();
    }

    /**
     * The developers answer this conversation; the answer arrives at the app's next sync.
     */
    public void addDevReply(String content) {
        List<Reply> waiting = read("dev_" + id);
        waiting.add(new Reply(content, Reply.TYPE_DEV_REPLY, System.currentTimeMillis(), Reply.STATUS_SENT));
        write("dev_" + id, waiting);
    }

    /**
     * Sends the unsent user replies and fetches the waiting developer replies; the listener is
     * called on the main thread afterwards, as the SDK does when its request returns.
     */
    public void sync(final SyncListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<Reply> sent = new ArrayList<Reply>();
                for (Reply reply : replies) {
                    if (Reply.TYPE_USER_REPLY.equals(reply.type) && !Reply.STATUS_SENT.equals(reply.status)) {
                        reply.status = Reply.STATUS_SENT;
                        sent.add(reply);
                    }
                }
                List<Reply> received = read("dev_" + id);
                replies.addAll(received);
                sp.edit().remove("dev_" + id).commit();
                save();
                if (listener != null) {
                    listener.onSendUserReply(sent);
                    listener.onReceiveDevReply(received);
                }
            }
        });
    }

    private void save() {
        write("replies_" + id, replies);
    }

    private List<Reply> read(String key) {
        List<Reply> list = new ArrayList<Reply>();
        try {
            JSONArray array = new JSONArray(sp.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(new Reply(o.getString("content"), o.getString("type"), o.getLong("created_at"),
                        o.getString("status")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private void write(String key, List<Reply> list) {
        JSONArray array = new JSONArray();
        try {
            for (Reply reply : list) {
                JSONObject o = new JSONObject();
                o.put("content", reply.content);
                o.put("type", reply.type);
                o.put("created_at", reply.created_at);
                o.put("status", reply.status);
                array.put(o);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sp.edit().putString(key, array.toString()).commit();
    }
}
