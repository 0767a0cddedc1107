/*
 * Reads the VideoGuide from EXTRA_VIDEO_GUIDE, which must be present, and titles the screen with
 * it. It then loads the YouTube embed page with autoplay in a WebView that fills the screen.
 */
package com.brilalor.gameguide;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.brilalor.gameguide.data.GuidesProviderHelper;
import com.brilalor.gameguide.model.VideoGuide;
import com.brilalor.gameguide.utils.Analytics;

/**
 * Plays a guide's YouTube video in a WebView on the video's embed address, and records the guide
 * in history.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    public static final String EXTRA_VIDEO_GUIDE = "com.brilalor.gameguide.extra.VIDEO_GUIDE";

    private static final String EMBED_URL = "https://www.youtube.com/embed/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoGuide guide = getIntent().getParcelableExtra(EXTRA_VIDEO_GUIDE);
        setTitle(guide.getTitle());

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(EMBED_URL + guide.youtubeVideoId + "?autoplay=1");

        // Only on first creation, so a rotation neither adds the guide to history twice nor counts
        // a second page view.
        if (savedInstanceState == null) {
            GuidesProviderHelper.addToHistory(getContentResolver(), guide);
            Analytics.trackPageViewed(getClass().getSimpleName());
        }
    }
}
