/*
 * Stands in for net.gotev.uploadservice.exceptions.UploadError of gotev android-upload-service 4.x
 * (not served by the registry): the server answered the upload with an error status.
 */
package net.gotev.uploadservice.exceptions;

import net.gotev.uploadservice.network.ServerResponse;

public class UploadError extends Throwable {
    private final ServerResponse serverResponse;

    public UploadError(ServerResponse serverResponse) {
        super("Upload error");
        this.serverResponse = serverResponse;
    }

    public ServerResponse getServerResponse() {
        return serverResponse;
    }
}
