/*
 * Static helpers that format second counts as clock text, find a local IPv4 address, and test a
 * stream URL against replay-capable patterns.
 */
package app.epg.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 工具：时长格式化、本机IP、回看地址判断。
 */
public class ParentalControl {
    // 支持回看的源地址特征（与 PlaybackControls.loadTimeshiftUrl 的各形式一致）
    public static final String[] CATCHUP_FORMS = {"ysten-business", "itv.cmvideo.cn", "/gitv_live/", "/live/program/live/", "/PLTV/"};

    /** @return 秒数格式化为 HH:mm:ss（不足一小时为 mm:ss） */
    public static String formatTime(long seconds) {
        // 3725 s gives h=1, m=2, s=5, so "01:02:05"; 125 s gives "02:05".
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format("%02d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }

    /** @return 本机局域网IPv4地址 */
    public static String getIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order; an error
            // or no match falls back to loopback.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }

    /** @return 源地址是否有回看形式 */
    public static boolean isReplayable(String url) {
        for (String form : CATCHUP_FORMS) {
            // Plain case-sensitive substring match anywhere in the URL.
            if (url.contains(form)) {
                return true;
            }
        }
        return false;
    }
}
