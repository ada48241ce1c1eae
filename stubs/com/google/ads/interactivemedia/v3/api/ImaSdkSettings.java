// Stand-in for the Google IMA SDK's ImaSdkSettings: settings the app hands through to the ads loader.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
}
