package com.ralledor.maxis7567.filmjazab2.services.volley;

/**
 * An HTTP error answer: its status code and its body parsed as E.
 */
public class RespondError<E> {
    private String message;
    private int code;
    private E respond;

    /**
     * message is the VolleyError text and code is the HTTP status.
     */
    public RespondError(String message, int code, E respond) {
        this.message = message;
        this.code = code;
        this.respond = respond;
    }

    public E getRespond() {
        return respond;
    }
}
