package com.bridetra.platform.model;

/**
 * What every answer of the platform server carries: its error code (0 is success) and message.
 */
public class BaseModel {
    /**
     * Callers treat anything but 0 as failure, as showExitDialog does. The fields are public so
     * parsers can set them directly.
     */
    public int errorCode;
    public String errorString;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{errorcode=" + errorCode + ", errormsg=" + errorString + "}";
    }
}
