/*
 * Checks the order in which LocalLocationManager chooses the location it reports as
 * "latitude,longitude". A location set on it comes first, then the last known fix of an enabled
 * provider, then 0.0,0.0. Providers of Robolectric's platform LocationManager are switched on and
 * off through its shadow.
 */
package com.allemex.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalLocationManagerTest {

    private static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void setFixElseFirstEnabledProvidersLastFixElseZero() {
        LocationManager platform = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Every provider is disabled first, so the zero default appears whatever providers
        // Robolectric enables.
        for (String provider : platform.getAllProviders()) {
            shadowOf(platform).setProviderEnabled(provider, false);
        }
        LocalLocationManager manager = LocalLocationManager.getInstance();
        manager.setLocationManager(platform, location -> { });
        assertEquals("0.0,0.0", manager.getCurrentLocation());

        shadowOf(platform).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(platform).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 40.5, -3.25));
        // The GPS fix is stored while GPS stays disabled, so the network fix must be chosen and
        // the disabled provider's fix ignored.
        shadowOf(platform).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 1, 1));
        assertEquals("40.5,-3.25", manager.getCurrentLocation());

        // A location set on the manager overrides the enabled provider's fix.
        manager.setCurrentLocation(fix("set", 19.4, -99.1));
        assertEquals("19.4,-99.1", manager.getCurrentLocation());
    }
}
