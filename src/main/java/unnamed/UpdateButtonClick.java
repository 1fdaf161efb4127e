/*
 * Handles the two buttons of the update dialog through one InstallController. Mode 0 tries, in
 * order, an apk that is already downloaded, the install permission check and finally startInstall,
 * and one click runs only one of these. Other modes close the dialog. The states 2 and 4 and
 * statusText belong to the controller, and refreshState redraws the dialog after state 2 is
 * written.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.alrerex.app.MainActivity;

import java.io.File;

public final class UpdateButtonClick implements View.OnClickListener {
    public final int mode;
    public final InstallController installer;

    public UpdateButtonClick(InstallController installController, int mode) {
        this.mode = mode;
        this.installer = installController;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        InstallController installController = this.installer;
        // Mode 0 installs or asks for permission, and any other mode only closes the dialog.
        switch (this.mode) {
            case 0:
                // Status 4 with an existing apk file installs at once and skips the permission
                // check.
                if (installController.state == 4) {
                    File apkFile = installController.download;
                    // A state of 4 whose file is null or gone falls through to the permission
                    // check and, when permission is granted, to a new startInstall.
                    if (apkFile != null && apkFile.exists()) {
                        installController.install();
                        return;
                    }
                }
                MainActivity mainActivity = installController.activity;
                // Without install permission, status becomes 2 and settings open; nothing is
                // installed on this click.
                if (!InstallPermission.canInstall(mainActivity)) {
                    installController.state = 2;
                    installController.refreshState();
                    try {
                        // API 26 and later have a per-app unknown-sources screen keyed by a
                        // package URI. Older versions open the general security settings.
                        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + mainActivity.getPackageName())) : new Intent("android.settings.SECURITY_SETTINGS");
                        // ActivityNotFoundException is an Exception, so a device that lacks the
                        // screen lands in the catch and gets manual steps instead.
                        mainActivity.startActivity(intent);
                        return;
                    } catch (Exception unused) {
                        // The state stays 2, so the next click checks the permission again.
                        installController.statusText.setText("افتح إعدادات الجهاز ← التطبيقات ← أثر ← «تثبيت التطبيقات المجهولة» وفعّله.");
                        return;
                    }
                }
                // Reached only when no ready apk was found and canInstall returned true.
                installController.startInstall();
                return;
            default:
                Dialog dialog = installController.dialog;
                // A null dialog just leaves the field cleared.
                if (dialog != null) {
                    // Dismiss failures are swallowed so that the dialog reference is always
                    // cleared.
                    try {
                        dialog.dismiss();
                    } catch (Exception unused) {
                    }
                }
                installController.dialog = null;
                return;
        }
    }
}
