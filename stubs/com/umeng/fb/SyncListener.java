package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * Stand-in for the UMeng feedback SDK's sync callback: told on the main thread which developer
 * replies arrived and which user replies were sent.
 */
public interface SyncListener {

    void onReceiveDevReply(List<Reply> replyList);

    void onSendUserReply(List<Reply> replyList);
}
