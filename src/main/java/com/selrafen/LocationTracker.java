/*
 * Listens for GPS and network location fixes and keeps the latest one. getLocation returns it as a
 * three-slot array, and falls back to the serving cell's identifiers when no fix has arrived.
 * Construction registers for updates right away and stop unregisters them; the last fix is kept
 * after stop.
 */
package com.selrafen;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.List;

/**
 * 位置监听追踪器
 * 定时跟踪停留当前位置,并对外提供标志位
 * 
 */
public final class LocationTracker implements LocationListener {

	/**
	 * Asks for updates at most every two seconds, whatever the distance moved.
	 */
	private final long minTime = 2000;
    private final float minDistance = 0;
    private Context context = null;
    private Location lastLocation = null;
    private LocationManager locationManager = null; 
    private TelephonyManager telephonyManager = null;

    /**
     * 初始化位置跟踪器
     * 
     * @param context 上下文
     */
    protected LocationTracker(Context context) { 
    	this.context = context;
    	this.locationManager = (LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE);
    	this.telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
    	this.requestUpdates();
    }

    private void requestUpdates() {
    	// Uses enabled providers only; if neither GPS nor network is enabled, no fixes arrive and
    	// getLocation relies on the cell fallback.
    	List<String> providers = this.locationManager.getProviders(true);
    	for (String provider : providers) {
			if (provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER) ||
				provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
				AdLog.trace(provider);
				// Registering without a looper argument means the constructor must run on a thread
				// that has a Looper, such as the main thread.
				this.locationManager.requestLocationUpdates(provider, this.minTime, this.minDistance, this);
			}
		}
    }

    /**
     * 停止跟踪
     */
    protected final void stop() {
    	this.locationManager.removeUpdates(this);
    }

    /**
     * 获取最后一次纪录的设备的位置
     * 
     * @return 返回double[] pt 位置详细信息
     */
    protected final double[] getLocation() {
    	// Slot 0 is 1 for a location fix, 2 for cell data and -1 for nothing. E.g. a GSM cell with
    	// cid 1234 and lac 56 gives {2, 1234, 56}.
    	double[] pt = new double[3];
    	pt[0] = -1;
    	if (this.lastLocation != null) {
	    	pt[0] = 1;
	    	pt[1] = this.lastLocation.getLatitude();
	    	pt[2] = this.lastLocation.getLongitude(); 
    	} else if (AdLog.checkPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
    		switch (this.telephonyManager.getPhoneType()) {
			case TelephonyManager.PHONE_TYPE_GSM:
				GsmCellLocation gsmCellLocation = (GsmCellLocation)this.telephonyManager.getCellLocation();
				if (gsmCellLocation != null) {
					pt[0] = 2;
					pt[1] = gsmCellLocation.getCid();
					pt[2] = gsmCellLocation.getLac();
				}
				break;
			
			case TelephonyManager.PHONE_TYPE_CDMA:
				CdmaCellLocation cdmaCellLocation = (CdmaCellLocation)this.telephonyManager.getCellLocation();
				if (cdmaCellLocation != null) {
					pt[0] = 2;
					// Base-station coordinates are stored as the platform reports them, without
					// conversion.
					pt[1] = cdmaCellLocation.getBaseStationLatitude();
					pt[2] = cdmaCellLocation.getBaseStationLongitude();
				}
				break;
			}
    	}
    	return pt;
    }

	public final void onLocationChanged(Location location) {
		// Null updates are ignored so the last good fix is kept.
		if (location != null) {
			this.lastLocation = location;
		}
	}
	public final void onProviderDisabled(String provider) {}
	public final void onProviderEnabled(String provider) {}
	public final void onStatusChanged(String provider, int status, Bundle extras) {}
}
