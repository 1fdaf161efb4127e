/*
 * Posted when a download fails; run finishes the notification's progress and shows one of two
 * messages.
 */
package unnamed;

/** A failed download: 1 when the SHA-256 did not match, 0 for any other failure. */
public final class ResultPost implements Runnable {
    public final UpdateDownloadCallback listener;
    public final int kind;

    public ResultPost(UpdateDownloadCallback listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Progress goes to 100 even on failure; then kind 1 picks the hash message and any other
        // kind the general one.
        InstallPermission.setProgress(((InstallController) listener.host).activity, 100);
        listener.showError(kind == 1 ? "ملف التحديث لا يطابق النسخة المعروضة، أعد المحاولة."
                : "تعذّر تنزيل التحديث، تحقّق من الاتصال وأعد المحاولة.");
    }
}
