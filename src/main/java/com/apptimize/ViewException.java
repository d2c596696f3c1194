package com.apptimize;

/** A view property could not be read or written. */
class ViewException extends RuntimeException {
    ViewException(Throwable cause) {
        super(cause);
    }
}
