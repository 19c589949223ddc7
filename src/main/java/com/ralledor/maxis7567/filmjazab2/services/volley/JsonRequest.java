/*
 * Builds and sends a Volley request in one step: the constructor stores the callbacks, sets the
 * tag, turns off caching, applies the retry settings and adds the request to the shared queue.
 * Volley then reads the headers and body, calls parseNetworkResponse off the main thread, and
 * finally calls deliverResponse or deliverError. Both the success body and the error body go
 * through parse, which uses the response charset and then Gson, or returns the raw text for
 * String.
 */
package com.ralledor.maxis7567.filmjazab2.services.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ralledor.maxis7567.filmjazab2.services.Api;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request that adds itself to the queue when built. A 2xx body reaches onRespond as T
 * (the raw text when T is String), an error answer reaches onError with its body as E, and a
 * request with no answer reaches localError. All three run on the main thread.
 */
public class JsonRequest<T, E> extends Request<T> {
    public static final int GET = Method.GET;
    public static final int POST = Method.POST;

    private final String body;
    private final HashMap<String, String> headers;
    private final Class<T> responseClass;
    private final Class<E> errorClass;
    private final Response<T> onRespond;
    private final ResponseError<E> onError;
    private final LocalError localError;

    public JsonRequest(String tag, Context context, int method, RetryPolicy retryPolicy, String url,
                       HashMap<String, String> headers, Class<T> responseClass, Class<E> errorClass,
                       Response<T> onRespond, ResponseError<E> onError, LocalError localError) {
        this(tag, context, method, retryPolicy, url, null, headers, responseClass, errorClass, onRespond, onError, localError);
    }

    public JsonRequest(String tag, Context context, int method, RetryPolicy retryPolicy, String url, String body,
                       HashMap<String, String> headers, Class<T> responseClass, Class<E> errorClass,
                       Response<T> onRespond, ResponseError<E> onError, LocalError localError) {
        // No Volley error listener is passed, because deliverError is overridden and routes errors
        // itself.
        super(method, url, null);
        this.body = body;
        this.headers = headers;
        this.responseClass = responseClass;
        this.errorClass = errorClass;
        this.onRespond = onRespond;
        this.onError = onError;
        this.localError = localError;
        // The tag lets RequestQueueContainer.removeFromQueue cancel every request that shares it.
        setTag(tag);
        // With caching off, every request goes to the network and never returns a stored answer.
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(retryPolicy.timeoutMs, retryPolicy.maxRetries, retryPolicy.backoffMulti));
        // Enqueuing must stay last, because the queue may start the request on another thread as
        // soon as it is added, and every field has to be set by then.
        RequestQueueContainer.getRequestQueue(context).add(this);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        // A null body sends no request body, as the first constructor does.
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected com.android.volley.Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The cache entry is null, which matches caching being turned off.
            return com.android.volley.Response.success(parse(response, responseClass), null);
        } catch (RuntimeException e) {
            // A parse failure becomes a ParseError built from the exception. It carries no
            // networkResponse, so deliverError passes it to localError.
            return com.android.volley.Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        onRespond.respond(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // No network response means a timeout, no connection, or a parse failure, and all of these
        // go to localError.
        if (error.networkResponse == null) {
            localError.error(error.toString());
            return;
        }
        E respond;
        try {
            respond = parse(error.networkResponse, errorClass);
        } catch (RuntimeException e) {
            // An error body that cannot be parsed as E also goes to localError rather than to
            // onError.
            localError.error(e.toString());
            return;
        }
        onError.error(new RespondError<>(error.toString(), error.networkResponse.statusCode, respond));
    }

    private static <X> X parse(NetworkResponse response, Class<X> type) {
        // The charset comes from the Content-Type header and defaults to UTF-8 when that header
        // names none.
        String text = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
        // For String the raw text is returned without Gson, so a plain-text body never fails to
        // parse.
        if (type == String.class) {
            return type.cast(text);
        }
        return Api.gson.fromJson(text, type);
    }
}
