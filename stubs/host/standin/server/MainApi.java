/*
 * Server stand-in (see StubServer): the main part's endpoints: the daily sentence, my devices
 * (rename, delete), device categories and types, a device's registration and its online state.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
        s.route("GET", "/api/deviceService/v1/userDevices/devices", call ->
                rows(s.table("userDevices"), "userId", s.user(call).get("id").getAsString()));
        // the body's fields (a new name, or a new Bluetooth address) replace the user's device's
        s.route("PUT", "/api/deviceService/v1/userDevices/{deviceId}", call -> {
            String userId = s.user(call).get("id").getAsString();
            for (JsonObject device : rows(s.table("userDevices"), "userId", userId)) {
                if (device.get("id").getAsString().equals(call.str("id"))
                        && device.get("deviceId").getAsString().equals(call.var("deviceId"))) {
                    call.json().entrySet().forEach(e -> device.add(e.getKey(), e.getValue()));
                    return device.get("name");
                }
            }
            throw new StubServer.Fail("404", "设备不存在");
        });
        s.route("DELETE", "/api/deviceService/v1/userDevices/deviceIds", call -> {
            String userId = s.user(call).get("id").getAsString();
            Set<String> ids = strings(call.json().getAsJsonArray("userDeviceIds"));
            Set<String> deviceIds = strings(call.json().getAsJsonArray("deviceIds"));
            int removed = 0;
            for (Iterator<JsonElement> it = s.table("userDevices").iterator(); it.hasNext(); ) {
                JsonObject device = it.next().getAsJsonObject();
                if (device.get("userId").getAsString().equals(userId) && (ids.contains(device.get("id").getAsString())
                        || deviceIds.contains(device.get("deviceId").getAsString()))) {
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
        s.route("GET", "/api/device-gw/v1/devices/{sn}/online", call -> {
            List<JsonObject> found = rows(s.table("devices"), "sn", call.var("sn"));
            return !found.isEmpty() && found.get(0).get("online").getAsBoolean();
        });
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

    private static Set<String> strings(JsonArray array) {
        Set<String> set = new HashSet<>();
        if (array != null) {
            array.forEach(e -> set.add(e.getAsString()));
        }
        return set;
    }
}
