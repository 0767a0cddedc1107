package com.brilalor.gameguide.net.requests;

import com.brilalor.gameguide.model.TextGuide;
import com.brilalor.gameguide.net.RestUtil;

/**
 * Text guides are pages of the app's server, shown in a WebView.
 */
public class GuideDetailsService {

    public static String buildTextDetailsUrl(TextGuide guide) {
        return RestUtil.getServerUrl() + "/guides/text/" + guide.serverId;
    }
}
