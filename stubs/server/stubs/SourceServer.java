package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * 替身（stub）：节目源与EPG服务器，在 127.0.0.1 上。
 * /source.txt 返回 stubs/data/source.txt（{host} 换成本服务器）；
 * /epg?ch=频道&date=yyyy-MM-dd 按 stubs/data/schedule.txt 的每日节目表以DIYP格式回答（任何日期同一张表）；
 * /data/文件名 返回 stubs/data 下的文件。
 */
public class SourceServer {
    public HttpServer server;
    public String source;
    public String schedule;
    // 最近一次请求的 User-Agent
    public String lastUserAgent;

    public SourceServer(String sourceFile, String scheduleFile) throws IOException {
        source = read(sourceFile);
        schedule = read(scheduleFile);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/source.txt", exchange -> reply(exchange, source.replace("{host}", host())));
        // stubs/data 下的文件（如背景图）
        server.createContext("/data/", exchange -> reply(exchange, Files.readAllBytes(Paths.get("stubs" + exchange.getRequestURI().getPath()))));
        server.createContext("/epg", exchange -> reply(exchange, epg(query(exchange).get("ch"))));
        server.start();
    }

    public SourceServer() throws IOException {
        this("stubs/data/source.txt", "stubs/data/schedule.txt");
    }

    public static String read(String file) throws IOException {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://" + host() + path;
    }

    public void stop() {
        server.stop(0);
    }

    // 频道的每日节目：行格式 频道,开始,结束,标题
    public String epg(String channel) {
        StringBuilder json = new StringBuilder("{\"epg_data\":[");
        for (String line : schedule.split("\n")) {
            String[] parts = line.trim().split(",", 4);
            if (parts.length == 4 && parts[0].equals(channel)) {
                if (json.charAt(json.length() - 1) == '}') {
                    json.append(',');
                }
                json.append("{\"start\":\"").append(parts[1]).append("\",\"end\":\"").append(parts[2])
                        .append("\",\"title\":\"").append(parts[3].replace("\"", "\\\"")).append("\"}");
            }
        }
        return json.append("]}").toString();
    }

    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    public void reply(HttpExchange exchange, String text) throws IOException {
        reply(exchange, text.getBytes(StandardCharsets.UTF_8));
    }

    public void reply(HttpExchange exchange, byte[] body) throws IOException {
        lastUserAgent = exchange.getRequestHeaders().getFirst("User-Agent");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
