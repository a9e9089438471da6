package com.pribedor.placeapp.controls;

/**
 * A failure reported by a server: an HTTP error code with the reply body as detail, or a
 * message read from a reply (the title, such as "Soap Error", is not kept).
 */
public class ApiException extends Exception {
    private int mErrorCode;
    private String mDetailMessage;

    public ApiException(String message) {
        this(null, message);
    }

    /**
     * The title is dropped and getErrorCode stays 0 for this kind of failure.
     */
    public ApiException(String title, String message) {
        super(message);
        mDetailMessage = message;
    }

    public ApiException(int errorCode, String detailMessage) {
        // The message holds only the code, e.g. "HTTP error 404"; the reply body goes to the
        // detail message.
        super("HTTP error " + errorCode);
        mErrorCode = errorCode;
        mDetailMessage = detailMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /** The fault text, or for an HTTP error the body the server sent with it. */
    public String getDetailMessage() {
        return mDetailMessage;
    }
}
