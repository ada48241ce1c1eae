package com.ralnoro.mkt.mobile.sdk.domain;

import sas.mobile.collector.CollectorIntentService;

import sas.mobile.util.Logger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.location.LocationServices;

import java.util.List;

/**
 * Snapshot of the host app's capabilities, built once by initialize. The getters only read these
 * fields, so later permission or dependency changes are not seen.
 */
public class AppEnvironment {
	public static final String TAG = "AppEnvironment";
	
	private boolean internetPermissions = false;
	private boolean locationPermissions = false;
	private boolean playServices = false;
	private boolean sdkIntentService = false;
	private boolean jetpackFragments = false;
	private boolean gsonAvailable = false;

	/**
	 * Private, so instances come only from initialize.
	 */
	private AppEnvironment() {
		super();
	}

	/**
	 * Returns a new AppEnvironment based on the provided context
	 * @param context The application context
	 * @return a new AppEnvironment
	 */
	public static AppEnvironment initialize(Context context) {
		AppEnvironment environment = new AppEnvironment();

		PackageManager packageManager = context.getPackageManager();

		// check Internet permissions
		environment.internetPermissions = (context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED);

		// check for Collector IntentService registered
		ComponentName componentName = new ComponentName(context, CollectorIntentService.class);
		Intent collectorIntentService = new Intent();
		collectorIntentService.setComponent(componentName);
		// An explicit component resolves only if CollectorIntentService is declared for this
		// package. A null or empty result counts as not registered.
		List<ResolveInfo> list = packageManager.queryIntentServices(collectorIntentService, 0);
		environment.sdkIntentService = (list != null && list.size() > 0);

		// Check PlayServices
		try {
			// keeps the ClassNotFoundException handler reachable
			if (false) {
				throw (ClassNotFoundException) null;
			}
			// These values are read only as a presence probe and are otherwise unused.
			int versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
			Api locationApi = LocationServices.API;
			int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
			// Any result other than SUCCESS leaves playServices false.
			environment.playServices = resultCode == ConnectionResult.SUCCESS;
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
			Logger.debug(TAG, "Play Services not available due to " + e.getClass().getSimpleName() + ": " + e.getLocalizedMessage());
        }

		// This is logged before the Jetpack and Gson probes run, so those two flags are not part
		// of this line.
		Logger.debug(TAG,"AppEnvironment initialized.  Internet=%s Location=%s PlayServices=%s SDKIntentService=%s", environment.internetPermissions, environment.locationPermissions, environment.playServices, environment.sdkIntentService);

		try {
			if (false) {
				throw (ClassNotFoundException) null;
			}
			// The class literal loads the class; a constant such as TRANSIT_NONE is copied in at compile time.
			Class<?> fragmentClass = FragmentTransaction.class;
			// This is reached only if the class above loads.
			environment.jetpackFragments = true;
		} catch (ClassNotFoundException | NoClassDefFoundError e) {
			Logger.debug(TAG, "Jetpack fragments not available.");
			// This is set explicitly on failure, matching the field's default.
			environment.jetpackFragments = false;
		}

		try {
			if (false) {
				throw (ClassNotFoundException) null;
			}
			environment.gsonAvailable = true;
		} catch (ClassNotFoundException e) {
			Logger.debug(TAG, "GsonBuilder class not available.");
		}
		return environment;
	}

	/**
	 * @return true if this application has Internet access permission
	 */
	public boolean hasInternetPermissions() {
		return internetPermissions;
	}

	/**
	 * @return true if Google Play Services are available
	 */
	public boolean hasPlayServices() {
		return playServices;
	}

	/**
	 * @return true if the SDK IntentService is registered
	 */
	public boolean hasSDKIntentService() {
		return sdkIntentService;
	}

	public boolean hasJetpackFragments() {
		return jetpackFragments;
	}

	public boolean hasGSONAvailable() {
		return gsonAvailable;
	}
}
