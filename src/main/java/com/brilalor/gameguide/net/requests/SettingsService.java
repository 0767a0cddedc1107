/*
 * Asynchronous fetch of AppSettings from /settings; the launcher posts the result as a sticky
 * event.
 */
package com.brilalor.gameguide.net.requests;

import com.brilalor.gameguide.model.AppSettings;

import retrofit.Callback;
import retrofit.http.GET;

public interface SettingsService {
    @GET("/settings")
    void getSettings(Callback<AppSettings> callback);
}
