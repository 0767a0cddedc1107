package com.brilalor.gameguide.model.gcm;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the push registration request.
 */
public class GcmRegistration {
    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("registration_id")
    public String registrationId;
}
