/*
 * Stands in for net.gotev.uploadservice.data.UploadInfo of gotev android-upload-service 4.x
 * (not served by the registry). The app reads nothing from it, so it carries nothing.
 */
package net.gotev.uploadservice.data;

public class UploadInfo {
}
