/*
 * Clears the download notification and then passes the file to onFileDownloaded; the cast requires
 * the callback's host to be an InstallController.
 */
package unnamed;

import java.io.File;

/** The checked APK is ready: reused is 1 for an earlier download, 0 for a fresh one. */
public final class InstallPost implements Runnable {
    public final UpdateDownloadCallback listener;
    public final File file;

    public InstallPost(UpdateDownloadCallback listener, File file, int reused) {
        this.listener = listener;
        this.file = file;
    }

    @Override
    public void run() {
        InstallPermission.setProgress(((InstallController) listener.host).activity, 100);
        listener.onFileDownloaded(file);
    }
}
