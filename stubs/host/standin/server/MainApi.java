/*
 * Server stand-in (see StubServer): the main part's endpoints: the daily sentence, device
 * categories and types, my devices (delete; SetupApi binds and renames them) and a device's online
 * state. Sections: "sentences", "deviceCategories", and, shared with the setup and scenes parts,
 * "deviceTypes", "devices" (the registered devices, with their online state) and "userDevices"
 * (a user's devices; a shared copy has fromUserId, status and deviceStatus).
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class MainApi {
    private MainApi() {
    }

    static void register(StubServer server) {
        // one sentence of the platform's a day, the day of the given time (now by default)
        server.route("GET", "/api/commonApp/v1/sentence", call -> {
            List<JsonObject> sentences = StubServer.rows(server.table("sentences"), "platCode", call.q("platCode"));
            if (sentences.isEmpty()) {
                return null;
            }
            long time = call.q("time") == null ? System.currentTimeMillis() : Long.parseLong(call.q("time"));
            return sentences.get((int) (time / 86_400_000L % sentences.size()));
        });
        server.route("GET", "/api/deviceService/v1/category", call -> server.table("deviceCategories"));
        server.route("GET", "/api/deviceService/v1/deviceTypes", call -> StubServer.rows(server.table("deviceTypes"), "categoryId", call.q("categoryId")));
        server.route("GET", "/api/deviceService/v1/deviceTypes/search", call -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : server.table("deviceTypes")) {
                JsonObject type = e.getAsJsonObject();
                if (type.get("typeName").getAsString().contains(call.q("name"))) {
                    found.add(type);
                }
            }
            return found;
        });
        // my devices and the accepted shares, with their type's fields and their registered id
        server.route("GET", "/api/deviceService/v1/userDevices/devices", call -> {
            List<JsonObject> answer = new ArrayList<>();
            for (JsonObject row : StubServer.rows(server.table("userDevices"), "userId", server.user(call).get("id").getAsString())) {
                JsonObject device = row.deepCopy();
                String sn = row.get("sn").getAsString();
                if (row.has("fromUserId")) {
                    if (row.get("status").getAsInt() != 1) {
                        continue;
                    }
                    JsonObject owned = StubServer.rows(StubServer.rows(server.table("userDevices"), "userId", row.get("fromUserId").getAsString()), "sn", sn).get(0);
                    device.add("quoteUserDeviceId", owned.get("id"));
                    device.add("enable", row.get("deviceStatus"));
                }
                device.addProperty("connStatus", online(server, sn) ? 1 : 0);
                for (JsonObject type : StubServer.rows(server.table("deviceTypes"), "typeCode", row.get("typeCode").getAsString())) {
                    type.entrySet().forEach(e -> {
                        if (!device.has(e.getKey())) device.add(e.getKey(), e.getValue());
                    });
                }
                StubServer.rows(server.table("devices"), "sn", sn).forEach(registered -> device.add("deviceId", registered.get("id")));
                answer.add(device);
            }
            return answer;
        });
        server.route("DELETE", "/api/deviceService/v1/userDevices/deviceIds", call -> {
            String userId = server.user(call).get("id").getAsString();
            List<String> ids = new ArrayList<>();
            call.json().getAsJsonArray("userDeviceIds").forEach(e -> ids.add(e.getAsString()));
            int removed = 0;
            for (Iterator<JsonElement> it = server.table("userDevices").iterator(); it.hasNext(); ) {
                JsonObject row = it.next().getAsJsonObject();
                if (row.get("userId").getAsString().equals(userId) && ids.contains(row.get("id").getAsString())) {
                    it.remove();
                    removed++;
                }
            }
            return String.valueOf(removed);
        });
        server.route("GET", "/api/device-gw/v1/devices/{sn}/online", call -> online(server, call.var("sn")));
    }

    /** Whether the registered device is online. */
    private static boolean online(StubServer server, String sn) {
        List<JsonObject> registered = StubServer.rows(server.table("devices"), "sn", sn);
        return !registered.isEmpty() && registered.get(0).get("online").getAsBoolean();
    }

}
