/*
 * Opens the FAQ activity under Robolectric and checks its title, the page its WebView last loaded
 * with JavaScript enabled, and that the back control finishes the activity.
 */
package com.dradeto.center;

import android.webkit.WebView;
import android.widget.TextView;

import com.dradeto.AppTestCase;
import com.dradeto.R;
import com.dradeto.v1.activity.h5.FaqActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FaqTest extends AppTestCase {

    @Test
    public void faqShowsItsPage() {
        FaqActivity a = Robolectric.buildActivity(FaqActivity.class).setup().get();
        assertEquals("常见问题", ((TextView) a.findViewById(R.id.tv_function)).getText().toString());
        WebView web = (WebView) a.findViewById(R.id.wv_faq);
        // The shadow WebView records loads instead of fetching them, so the last URL it received
        // is compared as a plain string.
        assertEquals("https://static.company.example/annie_page/faq/faq.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        a.findViewById(R.id.ll_back).performClick();
        assertTrue(a.isFinishing());
    }
}
