/*
 * Serves a one-field HTML form on port 2020. A non-blank url parameter is trimmed, saved as the
 * channel URL and sent to the player activity's handler as message 1003. The form is then returned
 * again.
 */
package com.player.activity;

import fi.iki.elonen.NanoHTTPD;

import setting.MySettings;

/**
 * 网页控制台（端口2020）：表单提交节目源地址，应用随即加载。
 */
public class WebConsole extends NanoHTTPD {
    public WebConsole() {
        super(2020);
    }

    @Override
    public Response serve(IHTTPSession session) {
        String url = session.getParms().get("url");
        String message = "";
        // Absent or whitespace-only input saves nothing and only redraws the form.
        if (url != null && !url.trim().isEmpty()) {
            MySettings.get().saveChannelUrl(url.trim());
            PlayerActivity.instance.handler.sendEmptyMessage(1003);
            message = "<p>已提交：" + url.trim() + "</p>";
        }
        return newFixedLengthResponse("<html><head><meta charset=\"utf-8\"><title>自定义源</title></head><body>"
                + message + "<form method=\"get\">节目源地址：<input name=\"url\" size=\"60\"> <input type=\"submit\" value=\"提交\"></form></body></html>");
    }
}
