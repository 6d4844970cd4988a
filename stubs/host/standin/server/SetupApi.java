/*
 * Server stand-in (see StubServer): device setup. Section "devices" holds the devices the maker
 * registered (id, sn, mac, typeCode, online), "deviceTypes" the types (typeCode, typeName,
 * netMethod, wifiRules, ...), "userDevices" the devices bound to a user: a copy of its type's
 * fields with id, deviceId, userId, sn, name, bluetoothName, androidUuid, online, enable.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

final class SetupApi {
    private SetupApi() {
    }

    static void register(StubServer server) {
        // the gateway knows a device's type once the device is online
        server.route("GET", "/api/device-gw/v1/devices/{sn}/type", call -> {
            JsonObject device = StubServer.row(server.table("devices"), "sn", call.var("sn"));
            Map<String, Object> answer = new HashMap<>();
            answer.put("code", device != null && device.get("online").getAsBoolean() ? device.get("typeCode").getAsString() : "");
            return answer;
        });
        // an online device by its MAC (isMac=1) or serial number
        server.route("GET", "/api/device-gw/v1/chair/status", call -> {
            JsonObject device = StubServer.row(server.table("devices"), "1".equals(call.q("isMac")) ? "mac" : "sn", call.q("param"));
            if (device == null || !device.get("online").getAsBoolean()) {
                throw new StubServer.Fail("404", "设备未上线");
            }
            Map<String, Object> answer = new HashMap<>();
            answer.put("cmd", "status");
            answer.put("code", "1");
            answer.put("sn", device.get("sn").getAsString());
            return answer;
        });
        server.route("GET", "/api/deviceService/v1/devices/{sn}", call -> {
            JsonObject device = StubServer.row(server.table("devices"), "sn", call.var("sn"));
            Map<String, Object> answer = new HashMap<>();
            answer.put("findDevice", device == null ? 0 : 1);
            answer.put("deviceTypeCode", device == null ? "" : device.get("typeCode").getAsString());
            return answer;
        });
        // bind (or rename) a device for the signed-in user
        server.route("PUT", "/api/deviceService/v1/userDevices", call -> {
            JsonObject user = server.user(call);
            JsonObject device = StubServer.row(server.table("devices"), "sn", call.str("sn"));
            if (device == null) {
                throw new StubServer.Fail("404", "设备未入库");
            }
            JsonObject bound = null;
            int id = 0;
            for (JsonElement e : server.table("userDevices")) {
                JsonObject row = e.getAsJsonObject();
                id = Math.max(id, row.get("id").getAsInt());
                if (row.get("sn").equals(device.get("sn")) && row.get("userId").equals(user.get("id"))) {
                    bound = row;
                }
            }
            if (bound == null) {
                bound = StubServer.row(server.table("deviceTypes"), "typeCode", device.get("typeCode").getAsString()).deepCopy();
                bound.addProperty("id", id + 1);
                bound.add("deviceId", device.get("id"));
                bound.add("userId", user.get("id"));
                bound.add("sn", device.get("sn"));
                bound.addProperty("enable", 1);
                bound.addProperty("createTime", System.currentTimeMillis());
                server.table("userDevices").add(bound);
            }
            bound.add("online", device.get("online"));
            for (String field : new String[]{"name", "bluetoothName", "androidUuid"}) {
                bound.add(field, call.json().get(field));
            }
            return bound;
        });
        // change a bound device's fields (its name, its BLE id)
        server.route("PUT", "/api/deviceService/v1/userDevices/{deviceId}", call -> {
            JsonObject user = server.user(call);
            JsonObject bound = StubServer.row(server.table("userDevices"), "id", call.str("id"));
            if (bound == null || !bound.get("userId").equals(user.get("id"))) {
                throw new StubServer.Fail("404", "设备不存在");
            }
            call.json().entrySet().forEach(e -> bound.add(e.getKey(), e.getValue()));
            return "success";
        });
    }

}
