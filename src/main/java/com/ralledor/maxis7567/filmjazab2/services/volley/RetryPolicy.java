/*
 * Each setter returns this so calls can chain. JsonRequest copies the three fields into a
 * DefaultRetryPolicy when it builds the request.
 */
package com.ralledor.maxis7567.filmjazab2.services.volley;

/**
 * Settings for Volley's DefaultRetryPolicy; the defaults are Volley's own.
 */
public class RetryPolicy {
    int maxRetries = 1;
    float backoffMulti = 1f;
    /**
     * The timeout is in milliseconds.
     */
    int timeoutMs = 2500;

    public RetryPolicy setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public RetryPolicy setBackoffMulti(float backoffMulti) {
        this.backoffMulti = backoffMulti;
        return this;
    }

    public RetryPolicy setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }
}
