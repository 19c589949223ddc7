/*
 * The callback that receives an HTTP error answer with its status and parsed body.
 */
package com.ralledor.maxis7567.filmjazab2.services.volley;

public interface ResponseError<E> {
    void error(RespondError<E> error);
}
