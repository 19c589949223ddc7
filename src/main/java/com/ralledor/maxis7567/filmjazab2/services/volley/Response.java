/*
 * The callback that receives a successful response already parsed as T.
 */
package com.ralledor.maxis7567.filmjazab2.services.volley;

public interface Response<T> {
    void respond(T respond);
}
