/*
 * Builds a player config from up to three sources: an explicit config object, the VALSAFEN_LICENSE
 * and VALSAFEN_LICENSE_URL manifest meta-data entries, and layout attributes in the res-auto
 * namespace. getConfig reads both meta-data values first. Given a config, it only fills in license
 * fields that are still null and returns that same object. Otherwise it starts a new Builder from
 * the manifest values and adds attribute values through applyAttributes when attributes are
 * present. The attribute helpers return the caller's default whenever an attribute is absent.
 */
package com.valsafen.android.internal.util2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.util.AttributeSet;
import android.util.Log;

import com.valsafen.android.api.ValsaFenConfig;
import com.valsafen.android.api.pip.PipConfiguration;
import com.valsafen.android.internal.config.ValsaFenConfigImpl;

public class ValsaFenConfigLoader {

    /**
     * The namespace under which an app's own declared attributes appear in layout XML, so
     * attributes written with the app prefix are found here.
     */
    private static final String HTTP_SCHEMAS_ANDROID_COM_APK_RES_AUTO = "http://schemas.android.com/apk/res-auto";

    public static boolean areBothNull(ValsaFenConfig config, AttributeSet attrs) {
        return config == null && attrs == null;
    }

    /**
     * An explicit config wins, and manifest meta-data only fills in a license or license URL it
     * lacks. The config must be a ValsaFenConfigImpl, or the cast throws ClassCastException.
     */
    public static ValsaFenConfig getConfig(Context context, ValsaFenConfig config, AttributeSet attrs) {
        // Both values are read before branching so that both paths use them; each read queries
        // PackageManager separately.
        String licenseFromManifest = getMetaDataString(context, "VALSAFEN_LICENSE");
        String licenseUrlFromManifest = getMetaDataString(context, "VALSAFEN_LICENSE_URL");

        if (config != null) {
            // Cast to impl to set the INTERNAL get/set license methods
            ValsaFenConfigImpl configImpl = (ValsaFenConfigImpl)config;

            // Only set the license values if they are not already configured
            if (configImpl.getLicense() == null && licenseFromManifest != null) {
                configImpl.setLicense(licenseFromManifest);
            }
            if (configImpl.getLicenseUrl() == null && licenseUrlFromManifest != null) {
                configImpl.setLicenseUrl(licenseUrlFromManifest);
            }

            // This check runs after the fill-in, so the warning is logged only when neither the
            // config nor the manifest supplied a license or a URL.
            if (configImpl.getLicense() == null && configImpl.getLicenseUrl() == null) {
                Log.w("ValsaFen License", "The baked-in license is used. Please update the configuration with your license");
            }

            // The caller's own object is returned, possibly with license fields set; attrs are
            // ignored on this path.
            return config;
        }

        // Otherwise, create a builder from the manifest and attributes as fallback
        ValsaFenConfig.Builder builder = new ValsaFenConfig.Builder();


        if (licenseFromManifest != null) {
            builder.license(licenseFromManifest);
        }
        if (licenseUrlFromManifest != null) {
            builder.licenseUrl(licenseUrlFromManifest);
        }

        if (licenseFromManifest == null && licenseUrlFromManifest == null) {
            Log.w("ValsaFen License", "The baked-in license is used. Please update the configuration with your license");
        }

        // config is already null here, so this reduces to attrs != null; with null attrs the
        // result carries only manifest values, and both paths end in build().
        if (isOnlyAttributesProvided(config, attrs)) {
            applyAttributes(builder, attrs);
            return builder.build();
        }

        return builder.build();
    }

    /**
     * Returns null when the application has no meta-data bundle, when the key is absent, when its
     * value is not stored as a string, or when the package lookup fails.
     */
    public static String getMetaDataString(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            BaseBundle metaData = appInfo.metaData;
            if (metaData != null) {
                return metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Package not found: fall through and return null
        }
        return null;
    }

    /**
     * Presence is tested first, so an absent attribute returns defaultValue as-is, including null;
     * the false substitute exists only because the platform call needs a primitive fallback.
     */
    public static Boolean getBooleanAttribute(AttributeSet attrs, String attributeName, Boolean defaultValue) {
        String attrValue = attrs.getAttributeValue(HTTP_SCHEMAS_ANDROID_COM_APK_RES_AUTO, attributeName);
        if (attrValue == null) {
            return defaultValue;
        } else {
            Boolean defaultValueNotNull = defaultValue != null ? defaultValue : false;
            return attrs.getAttributeBooleanValue(HTTP_SCHEMAS_ANDROID_COM_APK_RES_AUTO, attributeName, defaultValueNotNull);
        }
    }

    public static Integer getIntegerAttribute(AttributeSet attrs, String attributeName, Integer defaultValue) {
        String attrValue = attrs.getAttributeValue(HTTP_SCHEMAS_ANDROID_COM_APK_RES_AUTO, attributeName);
        if (attrValue == null) {
            return defaultValue;
        } else {
            // As in the boolean case, -1 is used only when the attribute is present and
            // defaultValue is null, because the platform call needs an int fallback.
            Integer defaultValueNotNull = defaultValue != null ? defaultValue.intValue() : -1;
            return attrs.getAttributeIntValue(HTTP_SCHEMAS_ANDROID_COM_APK_RES_AUTO, attributeName, defaultValueNotNull);
        }
    }

    public static String getStringAttribute(AttributeSet attrs, String attributeName, String defaultValue) {
        String attrValue = attrs.getAttributeValue(HTTP_SCHEMAS_ANDROID_COM_APK_RES_AUTO, attributeName);
        return attrValue != null ? attrValue : defaultValue;
    }

    public static void applyAttributes(ValsaFenConfig.Builder builder, AttributeSet attrs) {
        // multiSession is always written to the builder, as false when absent; liveOffset and
        // hlsDateRange are written only when present, so otherwise the builder keeps its own
        // defaults.
        Boolean multiSession = getBooleanAttribute(attrs, "multiSession", false);
        builder.multiSession(multiSession);

        Integer liveOffset = getIntegerAttribute(attrs, "liveOffset", null);
        if (liveOffset != null) {
            builder.liveOffset(liveOffset);
        }

        Boolean hlsDateRange = getBooleanAttribute(attrs, "hlsDateRange", null);
        if (hlsDateRange != null) {
            builder.hlsDateRange(hlsDateRange);
        }

        // pip="true" attaches a default PipConfiguration; false or no attribute attaches none.
        Boolean pipAttribute = getBooleanAttribute(attrs, "pip", null);
        // Calling equals on Boolean.TRUE treats a null result as false without unboxing, so a
        // missing attribute cannot throw here.
        if (Boolean.TRUE.equals(pipAttribute)){
            PipConfiguration pipConfiguration = (new PipConfiguration.Builder()).build();
            builder.pipConfiguration(pipConfiguration);
        }
    }

    /**
     * For example, a null config with a non-null attrs gives true, while a non-null config gives
     * false whatever attrs is.
     */
    public static boolean isOnlyAttributesProvided(ValsaFenConfig config, AttributeSet attrs) {
        return config == null && attrs != null;
    }
}
