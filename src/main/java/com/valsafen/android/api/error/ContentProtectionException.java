/*
 * Carries a content-protection failure's code and message together with the failed request's url
 * and the server's HTTP status, status text and response body, all fixed at construction.
 */
package com.valsafen.android.api.error;

/**
 * A content-protection error with the failed request's url and the server's answer.
 */
public class ContentProtectionException extends ValsaFenException {
    private final String url;
    private final int httpStatus;
    private final String httpStatusText;
    private final String httpResponse;
    /**
     * A numeric code kept beside the ErrorCode; this class only stores and returns it.
     */
    private final int contentProtectionErrorCode;

    public ContentProtectionException(ErrorCode code, String message, String url, int httpStatus,
                                      String httpStatusText, String httpResponse, int contentProtectionErrorCode) {
        // Code and message go to ValsaFenException, so getCode and getMessage return them.
        super(code, message);
        this.url = url;
        this.httpStatus = httpStatus;
        this.httpStatusText = httpStatusText;
        this.httpResponse = httpResponse;
        this.contentProtectionErrorCode = contentProtectionErrorCode;
    }

    public String getUrl() {
        return url;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public String getHttpStatusText() {
        return httpStatusText;
    }

    public String getHttpResponse() {
        return httpResponse;
    }

    public int getContentProtectionErrorCode() {
        return contentProtectionErrorCode;
    }
}
