/*
 * Stand-in for the install-stats server (www.install-stats.example) that YaSudoku reports its
 * first start to; the real service cannot be reached from here. It records each report it
 * receives, prints its fields, and answers 200 with a summary computed from what it recorded.
 *
 * Start: java stubs/InstallLogServer.java [port]   (port 6070 by default, the one HttpReader.main reads)
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InstallLogServer {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 6070;
        List<Map<String, String>> reports = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String body;
            synchronized (reports) {
                if (query != null) {
                    Map<String, String> fields = new LinkedHashMap<>();
                    for (String pair : query.split("&")) {
                        String[] kv = pair.split("=", 2);
                        fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                                kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                    }
                    reports.add(fields);
                    System.out.println("report " + reports.size() + ": " + fields);
                }
                long installs = reports.stream().map(r -> r.get("uuid")).distinct().count();
                body = reports.size() + " reports from " + installs + " installs\n";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.out.println("install-stats stand-in on http://localhost:" + port + "/android_install_log/");
    }
}
