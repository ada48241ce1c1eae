/*
 * Carries a tag server failure as an unchecked exception. The ErrorData can be read through either
 * getter. The message uses the first of the detailed message, the plain message or the status code
 * that is present, and the request URL is added at the end once setUrl has been called.
 */
package sdk.http;

import com.ralnoro.mkt.mobile.sdk.domain.ErrorData;

/** A failed tag server request. Its ErrorData is never null; a cause alone leaves the code 0. */
public class ApiException extends RuntimeException {

    private final ErrorData errorData;
    private String url;

    public ApiException(ErrorData errorData) {
        // For example, ErrorData with no messages and code 404 gives the message "HTTP status
        // 404".
        super(errorData.getDetailedMessage() != null ? errorData.getDetailedMessage()
                : errorData.getMessage() != null ? errorData.getMessage() : "HTTP status " + errorData.getCode());
        this.errorData = errorData;
    }

    public ApiException(Throwable cause) {
        super(cause);
        // The ErrorData is built here, so only its message is filled.
        errorData = new ErrorData();
        errorData.setMessage(cause.getMessage());
    }

    public ErrorData getErrorData() {
        return errorData;
    }

    public ErrorData getError() {
        return errorData;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getMessage() {
        // The URL is added when the message is read, so calling setUrl after construction still
        // changes it.
        return url == null ? super.getMessage() : super.getMessage() + " (" + url + ")";
    }
}
