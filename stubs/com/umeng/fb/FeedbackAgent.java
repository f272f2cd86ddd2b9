package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

/**
 * Stand-in for the UMeng feedback SDK's entry point (a hosted service that cannot be reached
 * here): it hands out the app's one feedback conversation, kept on the device.
 */
public class FeedbackAgent {

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The conversation this install holds with the developers, as saved so far.
     */
    public Conversation getDefaultConversation() {
        return new Conversation(context, "default");
    }
}
