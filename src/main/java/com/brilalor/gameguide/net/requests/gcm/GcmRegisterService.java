/*
 * Posts the device id and push registration id as the request body to /gcm/register, and hands the
 * raw Response to the callback.
 */
package com.brilalor.gameguide.net.requests.gcm;

import com.brilalor.gameguide.model.gcm.GcmRegistration;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;

public interface GcmRegisterService {
    @POST("/gcm/register")
    void registerForPushNotifications(@Body GcmRegistration registration, Callback<Response> callback);
}
