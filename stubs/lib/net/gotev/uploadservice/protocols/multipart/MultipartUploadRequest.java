/*
 * Stands in for net.gotev.uploadservice.protocols.multipart.MultipartUploadRequest of gotev
 * android-upload-service 4.x (not served by the registry), with the members the app calls.
 * subscribe() sends the files as one multipart/form-data request through OkHttp on a background
 * thread and reports to the delegate on the main thread: onSuccess for a 2xx answer, onError with
 * an UploadError for another answer or with the IOException when none came, then onCompleted.
 * When the owner is destroyed by then, only onCompletedWhileNotObserving is called.
 */
package net.gotev.uploadservice.protocols.multipart;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.exceptions.UploadError;
import net.gotev.uploadservice.network.ServerResponse;
import net.gotev.uploadservice.observer.request.RequestObserverDelegate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MultipartUploadRequest {
    private final String serverUrl;
    private String method = "POST";
    private final Map<String, String> headers = new LinkedHashMap<>();
    private int maxRetries;
    private final List<String[]> files = new ArrayList<>();

    public MultipartUploadRequest(Context context, String serverUrl) {
        // The library rejects a URL that is not http or https here; this stub stores any string.
        this.serverUrl = serverUrl;
    }

    // The id names the upload in gotev's service; nothing here reads it.
    public MultipartUploadRequest setUploadID(String uploadID) {
        return this;
    }

    public MultipartUploadRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    public MultipartUploadRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public MultipartUploadRequest setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    public MultipartUploadRequest addFileToUpload(String filePath, String parameterName) {
        files.add(new String[]{filePath, parameterName});
        return this;
    }

    /**
     * Unlike the library, this runs the upload on a plain thread rather than in its service,
     * returns no RequestObserver and never calls onProgress.
     */
    public void subscribe(Context context, LifecycleOwner lifecycleOwner, RequestObserverDelegate delegate) {
        final UploadInfo uploadInfo = new UploadInfo();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServerResponse response = null;
                Throwable failure = null;
                for (int attempt = 0; ; attempt++) {
                    try {
                        response = send();
                        break;
                    } catch (IOException e) {
                        if (attempt >= maxRetries) {
                            failure = e;
                            break;
                        }
                    }
                }
                final ServerResponse serverResponse = response;
                final Throwable error = failure != null ? failure
                        : (response.getCode() / 100 != 2 ? new UploadError(response) : null);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                            delegate.onCompletedWhileNotObserving();
                            return;
                        }
                        if (error == null) {
                            delegate.onSuccess(context, uploadInfo, serverResponse);
                        } else {
                            delegate.onError(context, uploadInfo, error);
                        }
                        delegate.onCompleted(context, uploadInfo);
                    }
                });
            }
        }).start();
    }

    // OkHttp puts the real multipart Content-Type (with its boundary) in place of a header one.
    // With no file the request goes out with an empty body, as a multipart body needs a part.
    private ServerResponse send() throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String[] file : files) {
            File f = new File(file[0]);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(f.getName()));
            body.addFormDataPart(file[1], f.getName(),
                    RequestBody.create(f, MediaType.parse(type != null ? type : "application/octet-stream")));
        }
        Request.Builder request = new Request.Builder().url(serverUrl)
                .method(method, files.isEmpty() ? RequestBody.create(new byte[0]) : body.build());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return new ServerResponse(response.code(), response.body().bytes());
        }
    }
}
