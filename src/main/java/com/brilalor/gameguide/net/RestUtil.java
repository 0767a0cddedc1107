/*
 * Each createService call builds a new RestAdapter aimed at getServerUrl, with an interceptor that
 * adds the headers from getDefaultHeaders. GuideDetailsService also uses getServerUrl to build
 * text guide addresses.
 */
package com.brilalor.gameguide.net;

import com.brilalor.gameguide.R;
import com.brilalor.gameguide.data.prefs.Preferences;
import com.brilalor.gameguide.utils.App;

import java.util.HashMap;
import java.util.Map;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * Builds the Retrofit services of the app's server, whose address is the config_server_url
 * setting. Every request carries getDefaultHeaders, the WebView's included.
 */
public class RestUtil {

    public static <T> T createService(Class<T> serviceClass) {
        return new RestAdapter.Builder()
                .setEndpoint(getServerUrl())
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // The headers are rebuilt on every request, so a device id stored after
                        // the service was created is still sent.
                        for (Map.Entry<String, String> header : getDefaultHeaders().entrySet()) {
                            request.addHeader(header.getKey(), header.getValue());
                        }
                    }
                })
                .build()
                .create(serviceClass);
    }

    public static String getServerUrl() {
        return App.getInstance().getString(R.string.config_server_url);
    }

    public static Map<String, String> getDefaultHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Identifies the device and the app package to the server on each request.
        headers.put("X-Device-Id", Preferences.getDeviceId());
        headers.put("X-App-Package", App.getInstance().getPackageName());
        return headers;
    }
}
