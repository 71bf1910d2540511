package p2p;

/**
 * 替身（stub）："玩转原力"背后的 P2P 引擎在此不可得。
 * 启动后把播放地址原样交回。
 */
public class P2pEngine {
    public static boolean started;

    public static void start() {
        started = true;
    }

    public static String parseStreamUrl(String url) {
        return url;
    }
}
