/*
 * Carries download results back to the InstallController held in host. Both entry points drop
 * results whose versionCode no longer matches the controller's current info, so an older,
 * superseded download cannot change the dialog. An error shows only while the dialog is up. A
 * finished file, by contrast, is stored with state 4 even when the dialog is hidden, so a later
 * install can use it.
 */
package unnamed;

import android.app.Activity;

import java.io.File;

/**
 * The update download's callback: host is the InstallController and versionCode that of the
 * update the download serves.
 */
public final class UpdateDownloadCallback
{
    public int versionCode;

    public final Object host;

    public UpdateDownloadCallback(final int versionCode, final Object host) {
        this.host = host;
        this.versionCode = versionCode;
    }

    public void showError(String message) {
        InstallController c= (InstallController) host;

        if (!c.isShowing())
            return;
        // Ignored unless the dialog is showing and the pending update still has the id this
        // request was made for.
        if (c.info == null || c.info.versionCode != versionCode)
            return;
        c.state = 5;
        c.refreshState();
        c.statusText.setText(message);

    }

    public void onFileDownloaded(File file) {
        InstallController c = (InstallController) host;

        Activity act = c.activity;
        // A download for a cleared or different pending update is ignored.
        if (c.info == null || c.info.versionCode != versionCode)
            return;

        // The file and state are recorded even when hidden. The install prompt needs the dialog
        // showing and the activity neither finishing nor destroyed.
        c.download = file;
        c.state = 4;
        if(c.isShowing() ){
            // Activity.isDestroyed needs API 17 or later.
            if(!act.isFinishing() && !act.isDestroyed()){
                c.refreshState();
                // refreshState runs first, so the dialog shows state 4 before install is called.
                c.install();
            }
        }
    }

}
