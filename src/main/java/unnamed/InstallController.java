/*
 * Holds the mutable state of one update offer and maps each state value onto the dialog's views.
 * The views are assigned from outside, and until then refreshState shows nothing. Clicks and
 * background posts change state and then call refreshState, and install hands the finished file to
 * the system installer.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alrerex.app.MainActivity;

import java.io.File;

/**
 * The update dialog's state and its install. MainActivity.showUpdateDialog builds the views;
 * UpdateButtonClick and the download's posts (ProgressPost, ResultPost, InstallPost through
 * UpdateDownloadCallback) drive the state.
 */
public final class InstallController {
    public final MainActivity activity;
    public Dialog dialog;
    public UpdateInfo info;
    /** 1 offered, 2 waiting for the install permission, 3 downloading, 4 downloaded, 5 failed. */
    public int state;
    public File download;
    public ProgressBar progressBar;
    public TextView statusText;
    public Button installButton;
    public Button laterButton;

    public InstallController(MainActivity activity) {
        this.activity = activity;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public TextView makeText(String text, float sp, int color, boolean bold) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        if (bold) {
            view.setTypeface(view.getTypeface(), android.graphics.Typeface.BOLD);
        }
        return view;
    }

    /** Shows the state on the dialog's views; a failure's message is set after this by UpdateDownloadCallback.showError. */
    public void refreshState() {
        // Until the views are set this returns early, so state can change before the dialog
        // exists.
        if (installButton == null) {
            return;
        }
        progressBar.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        // The button is disabled only while a download runs, so a second click cannot start
        // another download thread.
        installButton.setEnabled(state != 3);
        // States 1 and 2 share the default label, and only state 2 adds a status message; state 5
        // leaves the status empty for the error text.
        installButton.setText(state == 3 ? "جارٍ التنزيل…" : state == 4 ? "تثبيت" : state == 5 ? "إعادة المحاولة" : "تحديث الآن");
        statusText.setText(state == 2 ? "فعّل «تثبيت التطبيقات المجهولة» لأثر ثم عُد إلى التطبيق."
                : state == 4 ? "اكتمل التنزيل." : "");
    }

    /** Back from the settings with the install permission granted: the click goes on. */
    public void resumeInstall() {
        // A file kept from before the trip to the settings skips a new download; without one the
        // whole download starts again.
        if (download != null && download.exists()) {
            state = 4;
            refreshState();
            install();
        } else {
            startInstall();
        }
    }

    /** Downloads and checks the APK on a background thread (UpdateDownloadTask). */
    public void startInstall() {
        state = 3;
        refreshState();
        // Set after refreshState, which has just made the bar visible for state 3.
        progressBar.setIndeterminate(true);
        // The callback gets the offered versionCode and this controller, which the download's
        // posts reach through it.
        new Thread(new UpdateDownloadTask(activity.getApplicationContext(), info, new UpdateDownloadCallback(info.versionCode, this), 1))
                .start();
    }

    /** Hands the downloaded APK to the system installer. */
    public void install() {
        try {
            // The authority is the package name plus .updates and must match the app's
            // FileProvider; getUriForFile throws for a file outside that provider's paths.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".updates", download);
            // The read grant lets the installer open the content URI.
            activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (Exception e) {
            // Any failure, whether from the URI or from no activity handling the intent, only
            // shows this message and leaves state as it was.
            statusText.setText("تعذّر فتح مثبّت التطبيقات.");
        }
    }
}
