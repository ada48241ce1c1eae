/*
 * Outcomes of parseContent; AbstractAd reports the ordinal of any non-success value as an error
 * code.
 */
package com.ralnoro.ia.android.sdk;

public enum ContentResult {
	success,
	noHtmlContent,
	noExpectedTags,
	contentParseFailure
}
