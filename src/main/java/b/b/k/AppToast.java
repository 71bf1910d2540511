/*
 * Holds the application context for showing short toasts and for reading the app name string,
 * which also names the local source folder.
 */
package b.b.k;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.xigua.live.R;

/**
 * 应用级提示：show(Object) 弹出Toast，getAppName() 为本地源文件夹名（应用名）。
 */
public class AppToast {
    public static AppToast instance;
    public Context context;

    public AppToast(Context context) {
        this.context = context;
    }

    public void show(Object text) {
        // Posting to the main looper lets background threads, such as the source download, call
        // show; String.valueOf turns null into "null".
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, String.valueOf(text), Toast.LENGTH_SHORT).show());
    }

    public String getAppName() {
        return context.getString(R.string.app_name);
    }
}
