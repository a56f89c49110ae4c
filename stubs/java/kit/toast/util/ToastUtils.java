// Stand-in for the toast library's ToastUtils (imported as kit.toast.util): init(application)
// once, then show(text) shows a short android.widget.Toast on the main thread.
package kit.toast.util;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public final class ToastUtils {
    private static Application application;

    private ToastUtils() {
    }

    public static void init(Application app) {
        application = app;
    }

    /**
     * Empty text shows nothing; so does a call before init.
     */
    public static void show(CharSequence text) {
        final Application app = application;
        if (app == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show());
        }
    }
}
