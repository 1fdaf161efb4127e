/*
 * Posted with a download's percent; run updates the notification's progress, then the dialog's bar
 * when the versions match.
 */
package unnamed;

/** The download's percent (-1: unknown) on the update dialog's bar and in notification 13. */
public final class ProgressPost implements Runnable {
    public final UpdateDownloadCallback listener;
    public final int percent;

    public ProgressPost(UpdateDownloadCallback listener, int percent) {
        this.listener = listener;
        this.percent = percent;
    }

    @Override
    public void run() {
        InstallController c = (InstallController) listener.host;
        // The notification's progress is set whichever version is downloading.
        InstallPermission.setProgress(c.activity, percent);
        // Only the download of the version the dialog offers moves its bar.
        if (c.progressBar != null && c.info != null && c.info.versionCode == listener.versionCode) {
            // A percent of -1 makes the bar indeterminate with progress 0; 42 gives a determinate
            // bar at 42.
            c.progressBar.setIndeterminate(percent < 0);
            c.progressBar.setProgress(Math.max(0, percent));
        }
    }
}
