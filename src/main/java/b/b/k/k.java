package b.b.k;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.xigua.live.R;

/**
 * 应用级提示：b(Object) 弹出Toast，b() 为本地源文件夹名（应用名）。
 */
public class k {
    public static k i;
    public Context context;

    public k(Context context) {
        this.context = context;
    }

    public void b(Object text) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, String.valueOf(text), Toast.LENGTH_SHORT).show());
    }

    public String b() {
        return context.getString(R.string.app_name);
    }
}
