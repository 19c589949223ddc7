/*
 * Runs a Volley request through an OkHttpClient and hands the result back to Volley as an
 * HttpResponse. executeRequest copies the URL, headers and body into an OkHttp request and picks
 * the HTTP verb from Volley's method code. It then runs the call synchronously on the calling
 * thread, reads the whole response body and flattens the headers into Volley's list. The only
 * state is the client passed to the constructor, which every request made through this stack
 * shares.
 */
package com.example.network;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttp3Stack extends BaseHttpStack {

    private final OkHttpClient client;

    public OkHttp3Stack(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {

        final okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                .url(request.getUrl());

        // additionalHeaders are applied after the request's own headers, so on a shared name the
        // additional value wins: Accept: a from the request and Accept: b in additionalHeaders
        // sends only Accept: b.
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }

        byte[] bodyBytes = request.getBody();
        RequestBody requestBody = null;
        // A null or zero-length body yields no RequestBody, so an empty byte array is treated the
        // same as no body at all.
        if (bodyBytes != null && bodyBytes.length > 0) {
            String contentType = request.getBodyContentType();

            requestBody = RequestBody.create(
                    bodyBytes,
                    MediaType.parse(contentType)
            );
        }

        switch (request.getMethod()) {
            case Request.Method.GET:
                builder.get();
                break;
            case Request.Method.POST:
                // OkHttp rejects POST, PUT and PATCH without a body, so an empty one is supplied
                // when the request has none; DELETE below may go without one.
                builder.post(requestBody != null ? requestBody : RequestBody.create(new byte[0]));
                break;
            case Request.Method.PUT:
                builder.put(requestBody != null ? requestBody : RequestBody.create(new byte[0]));
                break;
            case Request.Method.DELETE:
                if (requestBody != null) {
                    builder.delete(requestBody);
                } else {
                    builder.delete();
                }
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            case Request.Method.OPTIONS:
                builder.method("OPTIONS", null);
                break;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                break;
            case Request.Method.PATCH:
                builder.patch(requestBody != null ? requestBody : RequestBody.create(new byte[0]));
                break;
            default:
                throw new IllegalStateException("Unknown method type: " + request.getMethod());
        }

        Call call = client.newCall(builder.build());
        // execute blocks until the response arrives, or throws IOException, which propagates to
        // the caller.
        Response response = call.execute();

        ResponseBody body = response.body();
        // bytes() reads the whole body into memory; a missing body reaches Volley as an empty
        // array.
        byte[] responseBody = body != null ? body.bytes() : new byte[0];

        List<Header> responseHeaders = new ArrayList<>();
        // A header that appears several times, such as Set-Cookie, is added once per value, so
        // every value is kept.
        for (String name : response.headers().names()) {
            for (String value : response.headers(name)) {
                responseHeaders.add(new Header(name, value));
            }
        }

        Log.d("HTTP_VERSION", "Protocol: " + response.protocol());

        return new HttpResponse(
                response.code(),
                responseHeaders,
                responseBody
        );
    }
}
