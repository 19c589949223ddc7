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

/**
 * Volley stack that runs each request through the given OkHttp client and copies status, headers
 * and body back into Volley's HttpResponse.
 */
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

        // Combine headers
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        // Added headers are merged last, so on a duplicate name they replace the request's own
        // value.
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }

        // Prepare body if exists
        byte[] bodyBytes = request.getBody();
        RequestBody requestBody = null;
        // A null or zero-length body leaves requestBody null; the method switch below decides what
        // to send instead.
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
                // POST, PUT and PATCH must carry a body in OkHttp, so an empty one stands in when
                // the request has none.
                builder.post(requestBody != null ? requestBody : RequestBody.create(new byte[0]));
                break;
            case Request.Method.PUT:
                builder.put(requestBody != null ? requestBody : RequestBody.create(new byte[0]));
                break;
            case Request.Method.DELETE:
                // DELETE may go with or without a body; without one the builder's plain delete()
                // is used.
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
            // Any method code outside Volley's set aborts the call before anything reaches the
            // network.
            default:
                throw new IllegalStateException("Unknown method type: " + request.getMethod());
        }

        // Execute request
        Call call = client.newCall(builder.build());
        Response response = call.execute();

        // Get response body
        ResponseBody body = response.body();
        // The whole body is read into memory here; a missing body becomes an empty array rather
        // than null.
        byte[] responseBody = body != null ? body.bytes() : new byte[0];

        // Convert headers
        List<Header> responseHeaders = new ArrayList<>();
        // A header sent several times yields one Header entry per value, so repeated values are
        // kept.
        for (String name : response.headers().names()) {
            for (String value : response.headers(name)) {
                responseHeaders.add(new Header(name, value));
            }
        }

        // Debug logging
        Log.d("HTTP_VERSION", "Protocol: " + response.protocol());

        return new HttpResponse(
                response.code(),
                responseHeaders,
                responseBody
        );
    }
}
