/*
 * Keeps one shared location source and gives the position as "latitude,longitude" text, where a
 * location set through setCurrentLocation wins over the last known fix of an enabled provider.
 * setLocationManager must run before the fallback can find anything; until then the fallback
 * fails, the failure is caught, and the text is "0.0,0.0".
 */
package com.allemex.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.text.format.DateUtils;

import java.util.List;

public class LocalLocationManager {
    
    private static LocalLocationManager mLocalManager;
    private LocationManager mLocationManager;
    private Location mCurrentLocation;
    
    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    static synchronized public LocalLocationManager getInstance(){
        if(mLocalManager == null){
            mLocalManager = new LocalLocationManager();
        }
        return mLocalManager;
    }
    

    public void setCurrentLocation(Location currentLocation){
        this.mCurrentLocation  = currentLocation;
    }
    
    public String getCurrentLocation(){
        String  tmpLocation;
        Location location = getCurrentPosition();
        if(location == null){
            // No fix at all gives "0.0,0.0", never null.
            tmpLocation = "0.0,0.0";
        }
        else {
            // For example, latitude 48.1 and longitude 11.5 give "48.1,11.5".
            tmpLocation = Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude());
        }
        
        return tmpLocation;
    }
    
    
    private Location getCurrentPosition(){
        Location location = null;
        try{
        	location = mCurrentLocation;
        	if(location == null){
        		// fall back to the first enabled provider that has a last known fix
        		List<String>  matchingProviders = getLocationManager().getProviders(true);
        		
        		// Providers are tried in list order, and the first non-null fix ends the search.
        		for(String provider : matchingProviders){
	   				 location = getLocationManager().getLastKnownLocation(provider);
	   				 if(location != null){
	   					 break;
	   				 }
           		}
        	}
        }
        catch (Exception e) {
		}
        return location;
    }
    
    
    public LocationManager getLocationManager(){
        return mLocationManager;
    }
    
    
    /**
     * Only the network provider is checked, and setLocationManager must have been called first.
     */
    public boolean isLocationEnabled(){
        return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    
    public void setLocationManager(LocationManager locationManager,LocationListener listener){
        mLocationManager = locationManager;
        // Updates arrive at most once a minute and only after 100 m of movement.
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,DateUtils.MINUTE_IN_MILLIS,100,listener);
    }
}
