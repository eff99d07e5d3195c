/*
 * Stand-in for the Catalog servlet, which is not part of this source.
 * A small HTTP server on localhost that answers the applet's requests
 *   /Catalog?type=1                                   manufacturers and their sections
 *   /Catalog?type=2&prodPat=..&selName=..&manName=..  the products found
 * from a catalog file, with one serialized mitavik.ReplyMessage a reply, and that also serves
 * the launch file and the built jar, so that the applet's code base is this host.
 *
 * Start from the project's folder: java -cp target/classes stubs/CatalogServer.java [port] [catalog]
 * The catalog file (default stubs/catalog.txt) has one product a line:
 *   manufacturer|section|order number|product name|price|documentation url
 * a line with a manufacturer alone names one without products; a line starting with # is a comment.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import mitavik.ReplyMessage;

public final class CatalogServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, new File(args.length > 1 ? args[1] : "stubs/catalog.txt"));
        System.out.println("Catalog stand-in at http://localhost:" + port + "/productCatalog.jnlp");
    }

    public static HttpServer start(int port, File catalog) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(catalog.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) rows.add(line.split("\\|"));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/Catalog", ex -> send(ex, serialize(reply(rows, query(ex)))));
        server.createContext("/productCatalog.jnlp", ex -> send(ex, Files.readAllBytes(Paths.get("src/main/jnlp/productCatalog.jnlp"))));
        server.createContext("/productCatalog.jar", ex -> send(ex, Files.readAllBytes(Paths.get("target/productCatalog.jar"))));
        server.start();
        return server;
    }

    private static ReplyMessage reply(List<String[]> rows, Map<String, String> query) {
        ReplyMessage reply = new ReplyMessage();
        if ("1".equals(query.get("type"))) {
            Map<String, Set<String>> sections = new LinkedHashMap<>();
            for (String[] row : rows) {
                Set<String> own = sections.computeIfAbsent(row[0], name -> new LinkedHashSet<>());
                if (row.length > 1) own.add(row[1]);
            }
            reply.manufacturerNames = sections.keySet().toArray(new String[0]);
            reply.secPerMan = new int[sections.size()];
            List<String> all = new ArrayList<>();
            for (int i = 0; i < reply.manufacturerNames.length; i++) {
                Set<String> own = sections.get(reply.manufacturerNames[i]);
                reply.secPerMan[i] = own.size();
                all.addAll(own);
            }
            reply.sectionNames = all.toArray(new String[0]);
        } else {
            String pattern = query.get("prodPat").toLowerCase();
            String section = query.get("selName"), manufacturer = query.get("manName");
            List<String[]> found = new ArrayList<>();
            for (String[] row : rows) {
                if (row.length > 5 && row[3].toLowerCase().contains(pattern)
                        && (manufacturer.equals("All manufacturers") || manufacturer.equals(row[0]))
                        && (section.equals("All sections") || section.equals(row[1]))) found.add(row);
            }
            reply.manufacturerNames = column(found, 0);
            reply.orders = column(found, 2);
            reply.prodNames = column(found, 3);
            reply.prices = column(found, 4);
            reply.urls = column(found, 5);
        }
        return reply;
    }

    private static String[] column(List<String[]> rows, int index) {
        String[] column = new String[rows.size()];
        for (int i = 0; i < column.length; i++) column[i] = rows.get(i)[index];
        return column;
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static byte[] serialize(ReplyMessage reply) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(reply);
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
