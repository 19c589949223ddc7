package com.ralledor.maxis7567.filmjazab2.services.volley;

/**
 * Called when a request got no response from the server (no connection, timeout, unreadable
 * body).
 */
public interface LocalError {
    /**
     * The argument is the toString() of the VolleyError or of the parse exception.
     */
    void error(String error);
}
