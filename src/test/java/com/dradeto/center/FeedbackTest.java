/*
 * Drives the feedback flow from the settings page. The settings entry must start the feedback
 * activity. An empty submit must raise a prompt dialog and add no row, while a typed submit must
 * add one sent row and clear the field. A developer reply written into the same conversation must
 * then follow the user's row when the page is rebuilt.
 */
package com.dradeto.center;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradeto.AppTestCase;
import com.dradeto.R;
import com.dradeto.v1.activity.login.AdminSettingPage;
import com.dradeto.v1.activity.login.FeedBackUserPage;
import com.umeng.fb.model.Conversation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings' feedback entry, FeedBackUserPage: what the user sends shows in the conversation.
 */
public class FeedbackTest extends AppTestCase {

    /**
     * Reads the reply text of the i-th laid-out child, so it only works for rows the ListView has
     * already built.
     */
    private static String row(ListView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.fb_reply_content)).getText().toString();
    }

    @Test
    public void sentFeedbackAppearsInTheConversation() {
        loginAs("13700000021");
        AdminSettingPage settings = Robolectric.buildActivity(AdminSettingPage.class).setup().get();
        settings.findViewById(R.id.ll_feedback).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(FeedBackUserPage.class.getName(), open.getComponent().getClassName());
        // Built from the captured intent, so the page receives whatever extras the settings page
        // put in it.
        FeedBackUserPage page = Robolectric.buildActivity(FeedBackUserPage.class, open).setup().get();
        assertEquals("意见反馈", ((TextView) page.findViewById(R.id.tv_function)).getText().toString());
        ListView list = (ListView) page.findViewById(R.id.fb_reply_list);

        page.findViewById(R.id.btn_feedback).performClick();
        assertEquals("请填写反馈内容",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        assertEquals(0, list.getAdapter().getCount());

        ((EditText) page.findViewById(R.id.et_feedback)).setText("希望增加更多分期商品");
        page.findViewById(R.id.btn_feedback).performClick();
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("希望增加更多分期商品", row(list, 0));
        assertEquals("", ((EditText) page.findViewById(R.id.et_feedback)).getText().toString());
        // The row's progress bar must be gone once the send has finished.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.fb_reply_progressBar).getVisibility());

        // the developers answer; the answer shows after the user's reply when the page opens again
        new Conversation(RuntimeEnvironment.getApplication(), "default").addDevReply("感谢您的建议");
        // A new activity instance rebuilds its list from the conversation, so both replies appear
        // only if they were kept beyond the first page.
        FeedBackUserPage again = Robolectric.buildActivity(FeedBackUserPage.class).setup().get();
        ListView list2 = (ListView) again.findViewById(R.id.fb_reply_list);
        waitUntil(() -> list2.getChildCount() == 2);
        assertEquals("希望增加更多分期商品", row(list2, 0));
        assertEquals("感谢您的建议", row(list2, 1));
    }
}
