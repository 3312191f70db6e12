package com.renrotor.nowconferlite;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host device has Google Play services: GoogleApiAvailability's check answers as on such a device, so the app
 * starts its Firebase services (the host delivers push messages to them). Tests that need it name it in
 * {@code @Config(shadows = PlayServices.class)}.
 */
@Implements(GoogleApiAvailability.class)
public class PlayServices {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
