/*
 * Server stand-in (see StubServer): the main part's endpoints: the daily sentence, my devices
 * (rename, delete), device categories and types, a device's registration and its online state.
 * Sections: "sentences", "deviceCategories", "deviceTypes", "devices" (the registered devices:
 * id, sn, typeCode) and "userDevices" (shared with the scenes and setup parts: a user's devices,
 * with their online state; a shared copy has fromUserId, status and deviceStatus).
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class MainApi {
    private MainApi() {
    }

    static void register(StubServer s) {
        // one sentence of the platform's a day, the day of the given time (now by default)
        s.route("GET", "/api/commonApp/v1/sentence", call -> {
            List<JsonObject> sentences = rows(s.table("sentences"), "platCode", call.q("platCode"));
            if (sentences.isEmpty()) {
                return null;
            }
            long time = call.q("time") == null ? System.currentTimeMillis() : Long.parseLong(call.q("time"));
            return sentences.get((int) (time / 86_400_000L % sentences.size()));
        });
        s.route("GET", "/api/deviceService/v1/category", call -> s.table("deviceCategories"));
        s.route("GET", "/api/deviceService/v1/deviceTypes", call ->
                rows(rows(s.table("deviceTypes"), "categoryId", call.q("categoryId")), "platCode", call.q("platCode")));
        s.route("GET", "/api/deviceService/v1/deviceTypes/search", call -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject type : rows(s.table("deviceTypes"), "platCode", call.q("platCode"))) {
                if (type.get("typeName").getAsString().contains(call.q("name"))) {
                    found.add(type);
                }
            }
            return found;
        });
        // my devices and the accepted shares, with their type's fields and their registered id
        s.route("GET", "/api/deviceService/v1/userDevices/devices", call -> {
            List<JsonObject> answer = new ArrayList<>();
            for (JsonObject row : rows(s.table("userDevices"), "userId", s.user(call).get("id").getAsString())) {
                JsonObject device = row.deepCopy();
                String sn = row.get("sn").getAsString();
                if (row.has("fromUserId")) {
                    if (row.get("status").getAsInt() != 1) {
                        continue;
                    }
                    JsonObject owned = rows(rows(s.table("userDevices"), "userId", row.get("fromUserId").getAsString()), "sn", sn).get(0);
                    device.add("quoteUserDeviceId", owned.get("id"));
                    device.add("enable", row.get("deviceStatus"));
                }
                device.addProperty("connStatus", online(s, sn) ? 1 : 0);
                for (JsonObject type : rows(s.table("deviceTypes"), "typeCode", row.get("typeCode").getAsString())) {
                    type.entrySet().forEach(e -> {
                        if (!device.has(e.getKey())) device.add(e.getKey(), e.getValue());
                    });
                }
                rows(s.table("devices"), "sn", sn).forEach(registered -> device.add("deviceId", registered.get("id")));
                answer.add(device);
            }
            return answer;
        });
        // the body's fields (a new name, or a new Bluetooth address) replace my device's
        s.route("PUT", "/api/deviceService/v1/userDevices/{deviceId}", call -> {
            for (JsonObject row : rows(s.table("userDevices"), "userId", s.user(call).get("id").getAsString())) {
                List<JsonObject> registered = rows(s.table("devices"), "sn", row.get("sn").getAsString());
                if (row.get("id").getAsString().equals(call.str("id")) && !registered.isEmpty()
                        && registered.get(0).get("id").getAsString().equals(call.var("deviceId"))) {
                    call.json().entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
                    return row.get("name");
                }
            }
            throw new StubServer.Fail("404", "设备不存在");
        });
        s.route("DELETE", "/api/deviceService/v1/userDevices/deviceIds", call -> {
            String userId = s.user(call).get("id").getAsString();
            List<String> ids = new ArrayList<>();
            call.json().getAsJsonArray("userDeviceIds").forEach(e -> ids.add(e.getAsString()));
            int removed = 0;
            for (Iterator<JsonElement> it = s.table("userDevices").iterator(); it.hasNext(); ) {
                JsonObject row = it.next().getAsJsonObject();
                if (row.get("userId").getAsString().equals(userId) && ids.contains(row.get("id").getAsString())) {
                    it.remove();
                    removed++;
                }
            }
            return String.valueOf(removed);
        });
        // whether a serial number is a registered device, and its type
        s.route("GET", "/api/deviceService/v1/devices/{sn}", call -> {
            List<JsonObject> found = rows(s.table("devices"), "sn", call.var("sn"));
            Map<String, Object> answer = new HashMap<>();
            answer.put("findDevice", found.size());
            answer.put("deviceTypeCode", found.isEmpty() ? "" : found.get(0).get("typeCode").getAsString());
            return answer;
        });
        s.route("GET", "/api/device-gw/v1/devices/{sn}/online", call -> online(s, call.var("sn")));
    }

    /** A device is online when its owner's row says so (online 1). */
    private static boolean online(StubServer s, String sn) {
        for (JsonObject row : rows(s.table("userDevices"), "sn", sn)) {
            if (row.has("online")) {
                return row.get("online").getAsInt() == 1;
            }
        }
        return false;
    }

    /** The rows whose field has the value (all rows when the value is null). */
    static List<JsonObject> rows(Iterable<? extends JsonElement> table, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : table) {
            JsonObject row = e.getAsJsonObject();
            if (value == null || (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(value))) {
                found.add(row);
            }
        }
        return found;
    }
}
