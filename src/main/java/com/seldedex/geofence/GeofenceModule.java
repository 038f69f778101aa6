package com.seldedex.geofence;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.seldedex.MainApplication;

import java.util.ArrayList;

/**
 * React Native module "Geofence": collects circular geofences from JS and registers them with Play
 * Services, which deliver transitions as broadcasts to GeofenceTransitionsIntentService. Also
 * receives the add/remove results through onResult.
 */
public class GeofenceModule extends ReactContextBaseJavaModule implements ResultCallback<Status> {
	private static final String TAG = "BBDGeofence";

	public String mUrl;
	private Activity mActivity = null;

	private ArrayList<Geofence> mGeofenceList;
	private GoogleApiClient mGoogleApiClient;
	private PendingIntent mGeofencePendingIntent;

	public GeofenceModule(ReactApplicationContext reactContext, Activity activity) {
		super(reactContext);
		mActivity = activity;
	}

	// Stores the region url and connects to the google api client.
	// The promise resolves once the client is connected and rejects if the connection fails.
	@ReactMethod
	public void init(String regionUrl, final Promise promise) {
		// The receiver reads this url later from MainApplication, so it is stored there rather
		// than on this module.
		MainApplication.setRegionUrl(regionUrl);
		// Each init starts with an empty list, so regions set before a second init are dropped.
		mGeofenceList = new ArrayList<Geofence>();
		mGeofencePendingIntent = null;

		// A client from an earlier init is let go before its replacement connects.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		mGoogleApiClient = new GoogleApiClient.Builder(this.mActivity.getApplicationContext())
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected(Bundle connectionHint) {
						Log.d(TAG, "Connected to GoogleApiClient");
						// Resolves only on the first successful connection; a later reconnect
						// after suspension calls resolve again on a promise that is already
						// settled.
						promise.resolve("true");
					}

					@Override
					public void onConnectionSuspended(int cause) {
						Log.d(TAG, "Connection suspended");
					}
				}).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(ConnectionResult result) {
						Log.e(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
						promise.reject("false");
					}
				}).addApi(LocationServices.API).build();
		mGoogleApiClient.connect();
	}

	// Removes the geofences registered with our pending intent. Rejects if the client is not connected.
	@ReactMethod
	public void cleanup(final Promise promise) {
		// mGoogleApiClient is created in init, so calling this before init throws a
		// NullPointerException instead of rejecting.
		if (!mGoogleApiClient.isConnected()) {
			Log.e(TAG, "google client api not connected");
			promise.reject("false");
		} else {
			try {
				LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, getGeofencePendingIntent())
						.setResultCallback(this);
				// Resolves as soon as the removal is requested; the actual outcome only reaches
				// onResult and the log.
				promise.resolve("true");

			} catch (Exception e) {
				Log.e(TAG, "Exception geofencing removeGeofences " + e);
				promise.reject("false");
			}
		}
	}

	/*
	 * Sets the location that we are looking to add to the client geofence system The location is then added to our
	 * mGeofenceList.
	 */
	@ReactMethod
	public void setLocation(ReadableMap location, Promise promise) {
		Log.d(TAG, "setLocation called");

		String lat;
		String lon;
		Float radius;
		String reference_id;

		try {
			lat = location.getString("latitude");
			lon = location.getString("longitude");
			// The radius is in meters and is narrowed from double to float.
			radius = (float) location.getDouble("radius");
			reference_id = location.getString("uuid");

			// Latitude and longitude arrive as strings and are parsed here, so a non-numeric value
			// throws and rejects the promise. Reusing a uuid as request id makes the new fence
			// replace the old one with that id.
			mGeofenceList.add(new Geofence.Builder()
					// set request id
					.setRequestId(reference_id)

					.setCircularRegion(Double.parseDouble(lat), Double.parseDouble(lon), radius)

					// geofence doesn't expire
					.setExpirationDuration(-1)

					// Set transition type. We are not specifying dwell.
					.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT).build());

		} catch (Exception e) {
			Log.d(TAG, "failed to parse object for setLocation: ", e);
			promise.reject(e);
			return;
		}
		promise.resolve("true");
	}

	// Let google geofence api start monitoring objects that were setup in setLocation
	@ReactMethod
	public void startMonitoringForRegions(final Promise promise) {
		if (!mGoogleApiClient.isConnected()) {
			Log.e(TAG, "google client api not connected");
			promise.reject("false");
		} else {
			try {
				// The whole list is registered each time, including fences sent in earlier calls.
				// Like cleanup, this resolves before the registration result arrives.
				LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, mGeofenceList,
						getGeofencePendingIntent()).setResultCallback(this);

				Log.d(TAG, "started monitoring for geofence");
				promise.resolve("true");

			} catch (SecurityException securityException) {
				Log.e(TAG, "Security exception inside geofencing api " + securityException);
				promise.reject("false");

			} catch (Exception e) {
				Log.e(TAG, "Exception geofencing api " + e);
				promise.reject("false");
			}
		}
	}

	/*
	 * Return pending intent
	 */
	private PendingIntent getGeofencePendingIntent() {

		if (mGeofencePendingIntent != null) {
			return mGeofencePendingIntent;
		}

		// The intent targets a BroadcastReceiver, which is why getBroadcast is used. Request code
		// 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so removeGeofences
		// matches the one given to addGeofences.
		Intent intent = new Intent(this.mActivity.getApplicationContext(), GeofenceTransitionsIntentService.class);
		return PendingIntent.getBroadcast(this.mActivity.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onResult(Status status) {
		Log.d(TAG, "results is: " + status);
	}

	@Override
	public String getName() {
		return "Geofence";
	}
}
