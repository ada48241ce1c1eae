/*
 * Decides whether a Chromecast integration can be built for a player view, and builds it if so.
 * createCastIntegration runs canCreateCastIntegration, which checks three things in order. First,
 * the strategy must not be DISABLED. Second, the manifest meta-data must name a class whose no-arg
 * instance is an OptionsProvider. Third, Google Play services must report SUCCESS and
 * CastContext's shared instance must be obtainable. The first failing check logs a warning under
 * TAG and the factory returns null. Otherwise it returns a new ChromecastIntegration holding the
 * configuration.
 */
package com.valsafen.android.api.cast

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.valsafen.android.api.ValsaFenView
import com.valsafen.android.internal.cast.ChromecastIntegration

object CastIntegrationFactory {
    private const val TAG = "CastIntegration"

    private fun canCreateCastIntegration(
      valsafenView: ValsaFenView,
      castStrategy: CastStrategy
    ): Boolean {
        if (!isCastEnabled(castStrategy)) {
            Log.w(
              TAG,
              "Creating CastIntegration failed because CastStrategy was set to DISABLED."
            )
            return false
        }
        if (!hasOptionsProvider(valsafenView.context)) {
            Log.w(
              TAG,
              "Creating CastIntegration failed because OptionsProvider was not found in AndroidManifest.xml."
            )
            return false
        }
        if (!canUseCastContext(valsafenView.context)) {
            Log.w(TAG, "Creating CastIntegration failed because GooglePlayServices is not available.")
            return false
        }
        return true
    }

    private fun hasOptionsProvider(context: Context) = try {
        val applicationInfo = context.packageManager.getApplicationInfo(
          context.packageName,
          PackageManager.GET_META_DATA
        )
        // A missing metaData bundle or key gives null, which the elvis turns into false.
        applicationInfo.metaData?.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME")?.let {
            // Creating the named class reflectively can throw, for example on an unknown class or
            // an inaccessible no-arg constructor; the catch below turns that into false.
            val instance = Class.forName(it).newInstance()
            instance is OptionsProvider
        } ?: false

    }
    catch (e: Exception) {
        false
    }

    private fun isCastEnabled(strategy: CastStrategy): Boolean = strategy != CastStrategy.DISABLED

    @JvmStatic
    fun createCastIntegration(
      valsafenView: ValsaFenView,
      castConfiguration: CastConfiguration
    ): CastIntegration? = if (canCreateCastIntegration(valsafenView, castConfiguration.castStrategy)) {
        ChromecastIntegration(castConfiguration)
    }
    else {
        null
    }

  private fun canUseCastContext(context: Context): Boolean {
    if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
      // GooglePlayServices not available
      return false
    }
    try {
      // Obtaining the shared instance can throw, so the catch reports failure instead of letting
      // the exception escape.
      CastContext.getSharedInstance(context)
      return true
    } catch (e: Exception) {
      return false
    }
  }
}
