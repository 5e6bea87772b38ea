// Stand-in for the game's HTTP server, for tests and the example only. It listens on 127.0.0.1 at
// the port that every test JVM takes as its HTTP proxy, so it gets every request, whatever the
// host, and answers by path as ../shared/DESIGN.md says. scan(openid) is the player's phone.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

public class GameServer {
    private static HttpServer server;
    private static String lastPolled;
    private static final Map<String, String> scannedBy = new HashMap<>(); // qrcode -> openid
    private static final Map<String, String> tokens = new HashMap<>(); // openid -> current token
    private static final Map<String, Integer> issued = new HashMap<>(); // openid -> tokens issued
    private static final Map<String, String> idNumbers = new HashMap<>(); // accountNo -> reported id number

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 50);
            server.createContext("/", GameServer::handle);
            server.start();
        }
    }

    public static synchronized String lastPolled() {
        return lastPolled;
    }

    // The phone: the WeChat user openid scans the QR code polled last and gets a new token.
    public static synchronized String scan(String openid) {
        scannedBy.put(lastPolled, openid);
        return issue(openid);
    }

    private static String issue(String openid) {
        String token = "token-" + openid + "-" + issued.merge(openid, 1, Integer::sum);
        tokens.put(openid, token);
        return token;
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        Object answer = path.endsWith("/GameServer/logintest.do") ? login(q.get("accessToken"))
                : !path.startsWith("/DC_GM_ADSDK_WECHAT/api/") ? null
                : answer(path.substring(24), q);
        byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object answer(String api, Map<String, String> q) {
        String uid = q.get("uid");
        switch (api) {
            case "getAgreementStatus":
            case "getRealNameStatus":
                return "1";
            case "checkQrCode":
                lastPolled = q.get("qrcode");
                String openid = scannedBy.get(lastPolled);
                return openid == null ? json("status", 0) : json("status", 1, "openid", openid, "access_token", tokens.get(openid));
            case "refreshToken":
                openid = q.get("openid");
                if (!q.get("access_token").equals(tokens.get(openid))) {
                    return json("errorCode", 1);
                }
                return json("errorCode", 0, "access_token", issue(openid));
            case "realNameUploadReport":
                if (q.get("idNumber").length() != 18) {
                    return json("ret", "0", "message", "id number must have 18 characters");
                }
                idNumbers.put(q.get("accountNo"), q.get("idNumber"));
                return json("ret", "1");
            case "authentication":
                return idNumbers.containsKey(uid) ? json("ret", "1", "message", "authenticated", "cardNo", masked(uid))
                        : json("ret", "0", "message", "no real-name report for " + uid, "cardNo", "");
            case "queryAuthentication":
                String id = idNumbers.get(uid);
                if (id == null) {
                    return json("ret", "0", "message", "not authenticated", "isAuthentication", "0", "isAdult", "0", "cardNo", "");
                }
                LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
                boolean adult = !birth.plusYears(18).isAfter(LocalDate.now());
                return json("ret", "1", "message", "authenticated", "isAuthentication", "1", "isAdult", adult ? "1" : "0", "cardNo", masked(uid));
            case "getAuthenticationRules":
                return json("protocol", q.get("protocol"), "isAuthenticationOpen", 1, "adultAge", 18, "minorMinutesPerDay", 90);
            default:
                return null;
        }
    }

    private static Object login(String accessToken) {
        for (Map.Entry<String, String> e : tokens.entrySet()) {
            if (e.getValue().equals(accessToken)) {
                return json("ret", 1, "uid", e.getKey());
            }
        }
        return json("ret", 0, "errorcode", "1001");
    }

    private static String masked(String uid) {
        String id = idNumbers.get(uid);
        return id.substring(0, 3) + "*".repeat(11) + id.substring(14);
    }

    private static JSONObject json(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new JSONObject(map);
    }
}
