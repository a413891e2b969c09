/*
 * Stand-in for the app's portal server (sign-in, content addresses, ad decisions, viewing log),
 * which cannot be had here. It answers each request the app sends, in the shape the app reads,
 * from the request, its own state and its data (portal.json beside this file). It listens on a
 * free loopback port.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalServer {
    public static final String DATA = "stubs/java/portal/portal.json";

    private final HttpServer server;
    private final JSONObject data;
    private final String apiKey = UUID.randomUUID().toString();
    private final String apiPassword = UUID.randomUUID().toString();
    // Devices by MAC and serial, and the MAC and serial pairs that activation codes gave.
    private final Map<String, JSONObject> devices = new HashMap<>();
    private final Set<String> activated = new HashSet<>();
    // Every request to the sign-in address that passed the key check, the viewing log among them.
    private final List<JSONObject> log = new ArrayList<>();

    private PortalServer(JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static PortalServer start(JSONObject data) throws IOException {
        return new PortalServer(data);
    }

    public static PortalServer start() throws IOException, JSONException {
        return start(data());
    }

    public static JSONObject data() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests logged with this action, oldest first. */
    public synchronized List<JSONObject> requests(String action) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject request : log)
            if (request.optString("action").equals(action))
                found.add(request);
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply = answer(exchange.getRequestURI().getPath(), request).toString();
        } catch (JSONException e) {
            reply = "{\"Error\":\"bad request\"}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(String path, JSONObject request) throws JSONException {
        String action = request.optString("action");
        if (path.endsWith("/getParams.aspx")) {
            if (!action.equals("getKeys"))
                return error("unknown action " + action);
            JSONObject keys = new JSONObject().put("APIKey", apiKey).put("APIPassword", apiPassword);
            return new JSONObject().put("resp", new JSONArray().put(keys));
        }
        if (!path.endsWith("/authAndroid.aspx")) {
            if (!action.equals("getURL"))
                return error("unknown action " + action);
            return new JSONObject().put("resp", address() + "/authAndroid.aspx");
        }
        if (!apiKey.equals(request.optString("APIKey")) || !apiPassword.equals(request.optString("APIPassword")))
            return error("failed to connect");
        log.add(request);

        switch (action) {
            case "checkNewDevice":
                return checkNewDevice(request);
            case "checkTokens":
                for (JSONObject device : devices.values())
                    if (device.getString("token").equals(request.optString("token"))
                            && device.getString("pw").equals(request.optString("pw")))
                        return signedIn(device, request);
                return error("invalid token");
            case "useToken":
                JSONObject account = data.getJSONObject("activationCodes").optJSONObject(request.optString("token"));
                if (account == null)
                    return new JSONObject().put("resp", new JSONObject().put("Message", "Invalid token"));
                activated.add(account.getString("MacAddress") + "|" + account.getString("Serial"));
                return new JSONObject().put("resp", new JSONObject().put("Message", "")
                        .put("MacAddress", account.getString("MacAddress")).put("Serial", account.getString("Serial")));
            case "getPlayURL":
                JSONObject channel = data.getJSONObject("channels").optJSONObject(request.optString("content_ID"));
                if (channel == null)
                    return error("unknown content " + request.optString("content_ID"));
                return new JSONObject().put("resp", channel.getString("url"));
            case "New_InsertStartTime":
            case "New_UpdateTime":
                return new JSONObject().put("resp", requests(action).size());
            case "getGLAdAndroid":
                return new JSONObject().put("resp", data.getJSONArray("ads"));
            case "prepareGLAdToPlay":
                return new JSONObject().put("resp", "ok");
            case "getADResolutionAndroid":
                return new JSONObject().put("resp", data.getInt("adWindowSeconds"));
            default:
                return error("unknown action " + action);
        }
    }

    private JSONObject checkNewDevice(JSONObject request) throws JSONException {
        String mac = request.optString("macAddress");
        String serial = request.optString("serialNumber");
        String id = mac + "|" + serial;
        boolean authOn = "1".equals(data.getJSONObject("Settings").getString("AndroidAuthON"));
        if ((mac.isEmpty() && serial.isEmpty()) || (authOn && !activated.contains(id))) {
            JSONObject unregistered = new JSONObject().put("BoxID", -1).put("deviceID", -1).put("HardwareID", serial);
            return new JSONObject().put("devicebox", devicebox(unregistered, request));
        }
        JSONObject device = devices.get(id);
        if (device == null) {
            int number = 1000 + devices.size();
            device = new JSONObject().put("BoxID", number).put("deviceID", number).put("HardwareID", serial);
            devices.put(id, device);
        }
        return signedIn(device, request);
    }

    // The device's devicebox with fresh keys.
    private JSONObject signedIn(JSONObject device, JSONObject request) throws JSONException {
        device.put("token", UUID.randomUUID().toString()).put("pw", UUID.randomUUID().toString());
        JSONObject keys = new JSONObject().put("token", device.getString("token")).put("pw", device.getString("pw"));
        return new JSONObject().put("devicebox", devicebox(device, request)).put("keys", keys);
    }

    private JSONObject devicebox(JSONObject device, JSONObject request) throws JSONException {
        return new JSONObject(data.getJSONObject("location").toString())
                .put("BoxID", device.getInt("BoxID"))
                .put("deviceID", device.getInt("deviceID"))
                .put("HardwareID", device.getString("HardwareID"))
                .put("deviceModel", request.optString("deviceModel"))
                .put("Settings", data.getJSONObject("Settings"));
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("Error", message);
    }
}
