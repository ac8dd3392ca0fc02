package com.hp.swa.exception;

/**
 * Base of all the application's checked exceptions. Each subclass supplies a numeric code through
 * getErrorCode.
 */
public abstract class SWAException extends Exception {
     public SWAException(String message) {
         super(message);
     }

     /**
     * Return the error code of this exception.
     */
    public abstract int getErrorCode();
 }
