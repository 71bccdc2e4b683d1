/*
 * STAND-IN for the shop's cloud (Cercle), which can't be had here: a small HTTP server on
 * 127.0.0.1 that answers the endpoint lookup and the tagged posts that HTTP_URL.Igicu makes,
 * from what it receives. It is not the real service.
 * Start: java stubs/CercleStandIn.java [port]   (port 8765 when none is given)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CercleStandIn {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("Cercle stand-in: lookup at http://127.0.0.1:" + port + "/getag");
    }

    /** Port 0 takes a free port; getAddress().getPort() tells which. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cercle/", CercleStandIn::tagged);
        server.createContext("/", CercleStandIn::lookup);
        server.start();
        return server;
    }

    /** DATA=<request><header><TAG>..</TAG><DBNAME>..</DBNAME></header></request> */
    static void lookup(HttpExchange exchange) throws IOException {
        String body = read(exchange);
        String tag = tagValue("TAG", body);
        System.out.println("[cercle] lookup " + tag + " for " + tagValue("DBNAME", body));
        int port = exchange.getLocalAddress().getPort();
        answer(exchange, "<URL>http://127.0.0.1:" + port + "/cercle/" + tag + "</URL>\n<VARIABLE>VARIABLE</VARIABLE>\n<FORMAT>XML</FORMAT>");
    }

    static void tagged(HttpExchange exchange) throws IOException {
        String tag = exchange.getRequestURI().getPath().substring("/cercle/".length());
        String body = read(exchange);
        System.out.println("[cercle] " + tag + "\n" + body);
        if (tag.equals("PUSH_TRANSACTION_STORE_NEW")) {
            // one TRANSACTION per <table>..</table> element, in request order
            String table = tagValue("INVOICE_TYPE", body);
            Matcher transaction = Pattern.compile("<" + table + ">(.*?)</" + table + ">", Pattern.DOTALL).matcher(body);
            StringBuilder out = new StringBuilder();
            while (transaction.find()) {
                String idTag = transaction.group(1).contains("<LIV_ID_INVOICE>") ? "LIV_ID_INVOICE" : "ID_INVOICE";
                String statusTag = "RESULT_" + idTag.replace("ID_", "") + "_MESSAGE";
                out.append("<TRANSACTION><").append(idTag).append(">").append(tagValue(idTag, transaction.group(1))).append("</").append(idTag)
                        .append("><").append(statusTag).append(">SAVED</").append(statusTag).append("></TRANSACTION>\n");
            }
            answer(exchange, out.toString());
        } else if (tag.equals("INSERT_STOCK_STORE_NEW")) {
            int lines = body.split("<STOCK>", -1).length - 1;
            answer(exchange, "<RESULT>SAVED</RESULT><ID_CLIENT>" + tagValue("ID_CLIENT", body) + "</ID_CLIENT><STOCK_LINES>" + lines + "</STOCK_LINES>");
        } else {
            answer(exchange, "<RESULT>RECEIVED</RESULT><TAG>" + tag + "</TAG><STATUS>" + tagValue("STATUS", body) + "</STATUS><LENGTH>" + body.length() + "</LENGTH>");
        }
    }

    /** The post is one form variable, URL-encoded in UTF-8. */
    static String read(HttpExchange exchange) throws IOException {
        return URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }

    static void answer(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String tagValue(String tag, String text) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(text);
        return m.find() ? m.group(1) : "";
    }
}
