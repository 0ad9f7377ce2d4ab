/*
 * One no-argument callback, onDownload, used to tell a listener that a download happened.
 */
package app.core.listener;

public interface DownloadCallback {
    void onDownload();
}
