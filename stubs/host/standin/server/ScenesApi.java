/*
 * Server stand-in (see StubServer): the scenes part's endpoints: health knowledge, offline shops,
 * device sharing and firmware updates. Sections: "healthKnowledge", "shops", "userDevices" (a
 * user's devices; a shared copy also has fromUserId, status 0 pending / 1 accepted / 2 refused and
 * deviceStatus 1 access on / 0 off), "firmware" (latest version per device type) and
 * "upgradeTasks" (made here).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ScenesApi {
    /** An update ends at this poll of its status. */
    private static final int POLLS = 3;

    private ScenesApi() {
    }

    static void register(StubServer server) {
        // health knowledge, a page of `rows` at a time
        server.route("GET", "/api/commonApp/v1/article/healthKnowledge", call -> {
            JsonArray all = server.table("healthKnowledge");
            int rows = Integer.parseInt(call.q("rows"));
            int from = (Integer.parseInt(call.q("page")) - 1) * rows;
            JsonArray list = new JsonArray();
            for (int i = from; i < Math.min(all.size(), from + rows); i++) {
                list.add(all.get(i));
            }
            JsonObject page = new JsonObject();
            page.add("list", list);
            page.addProperty("hasNextPage", from + rows < all.size());
            return page;
        });
        // the shops of a province or city code; no code: every shop
        server.route("GET", "/api/commonApp/v1/shop/list", call -> {
            String code = call.q("regionCode");
            JsonArray list = new JsonArray();
            for (JsonObject shop : objects(server.table("shops"))) {
                if (code == null || code.isEmpty() || code.equals(str(shop, "provinceCode")) || code.equals(str(shop, "cityCode"))) {
                    list.add(shop);
                }
            }
            return list;
        });
        // my devices, each with the users it is shared with (refused shares left out)
        server.route("GET", "/api/commonApp/v1/deviceShare/shared", call -> {
            String me = str(server.user(call), "id");
            List<JsonObject> answer = new ArrayList<>();
            for (JsonObject device : owned(server, me)) {
                JsonArray users = new JsonArray();
                for (JsonObject copy : objects(server.table("userDevices"))) {
                    if (me.equals(str(copy, "fromUserId")) && str(copy, "sn").equals(str(device, "sn")) && copy.get("status").getAsInt() != 2) {
                        JsonObject user = StubServer.row(server.table("users"), "id", str(copy, "userId"));
                        JsonObject shared = new JsonObject();
                        shared.add("deviceId", device.get("id"));
                        shared.add("userDeviceId", copy.get("id"));
                        shared.add("userId", copy.get("userId"));
                        shared.add("deviceStatus", copy.get("deviceStatus"));
                        shared.add("userMobile", user.get("mobile"));
                        shared.add("userNickName", user.get("nickName"));
                        shared.add("userAvatar", user.get("avatar"));
                        users.add(shared);
                    }
                }
                JsonObject item = new JsonObject();
                item.add("deviceId", device.get("id"));
                item.add("sn", device.get("sn"));
                item.add("userDeviceName", device.get("name"));
                item.add("deviceTypeCode", device.get("typeCode"));
                item.add("deviceTypeName", device.get("typeName"));
                item.add("deviceTypeImg", device.get("typeImg"));
                item.addProperty("sharedTotal", users.size());
                item.add("sharedUser", users);
                answer.add(item);
            }
            return answer;
        });
        // share my device with the registered user of a phone number: a pending copy for that user
        server.route("POST", "/api/commonApp/v1/deviceShare/share", call -> {
            String me = str(server.user(call), "id");
            JsonObject device = ownedDevice(server, me, call.str("sn"));
            JsonObject to = StubServer.row(server.table("users"), "mobile", call.str("userName"));
            if (to == null) {
                throw new StubServer.Fail("1002", "该手机号未注册");
            }
            JsonArray all = server.table("userDevices");
            int id = 0;
            for (JsonObject record : objects(all)) {
                id = Math.max(id, record.get("id").getAsInt());
            }
            JsonObject copy = new JsonObject();
            copy.addProperty("id", ++id);
            copy.add("userId", to.get("id"));
            for (String field : new String[]{"sn", "name", "typeCode", "typeName", "typeImg"}) {
                copy.add(field, device.get(field));
            }
            copy.addProperty("fromUserId", me);
            copy.addProperty("status", 0);
            copy.addProperty("deviceStatus", 1);
            all.add(copy);
            return id;
        });
        // turn a user's access to my device on (1) or off (0)
        server.route("PUT", "/api/commonApp/v1/deviceShare/shared/{userDeviceId}", call -> {
            String me = str(server.user(call), "id");
            JsonObject copy = StubServer.row(server.table("userDevices"), "id", call.var("userDeviceId"));
            if (copy == null || !me.equals(str(copy, "fromUserId"))) {
                throw new StubServer.Fail("404", "分享记录不存在");
            }
            copy.addProperty("deviceStatus", Integer.parseInt(call.q("state")));
            return null;
        });
        // the user's devices whose firmware is older than their type's latest
        server.route("GET", "/api/client-upgrade/v1/ota2/upgrade/needUpgrade", call -> {
            List<JsonObject> answer = new ArrayList<>();
            for (JsonObject device : owned(server, call.q("userId"))) {
                JsonObject firmware = StubServer.row(server.table("firmware"), "typeCode", str(device, "typeCode"));
                if (firmware == null || firmware.get("latestVersion").equals(device.get("version"))) {
                    continue;
                }
                JsonObject result = new JsonObject();
                result.add("currentVersion", device.get("version"));
                result.add("latestVersion", firmware.get("latestVersion"));
                result.add("updateContent", firmware.get("updateContent"));
                result.addProperty("isNeedUpgrade", 1);
                JsonObject task = StubServer.row(server.table("upgradeTasks"), "sn", str(device, "sn"));
                JsonObject item = new JsonObject();
                item.add("sn", device.get("sn"));
                item.add("deviceName", device.get("name"));
                item.add("deviceCode", device.get("typeCode"));
                item.add("deviceImg", device.get("typeImg"));
                item.add("isOnline", device.get("online"));
                // 1 updating, 2 the last update failed, 3 ready
                item.addProperty("centerStatus", task == null ? 3 : task.get("cenTask").getAsInt() == 1 ? 1 : 2);
                item.add("centerResult", result);
                answer.add(item);
            }
            return answer;
        });
        server.route("POST", "/api/client-upgrade/v1/ota2/upgrade/beginUpgrade", call -> {
            JsonObject device = ownedDevice(server, str(server.user(call), "id"), call.str("sn"));
            if (device.get("online").getAsInt() == 0) {
                throw new StubServer.Fail("1003", "设备不在线");
            }
            JsonArray tasks = server.table("upgradeTasks");
            tasks.remove(StubServer.row(tasks, "sn", call.str("sn")));
            JsonObject task = new JsonObject();
            task.addProperty("sn", call.str("sn"));
            task.addProperty("cenTask", 1);
            task.addProperty("polls", 0);
            tasks.add(task);
            return "task-" + call.str("sn");
        });
        // an update runs for a few polls, then succeeds (the device takes the latest version), or
        // fails on a device marked upgradeFails; no task: 6
        server.route("GET", "/api/client-upgrade/v1/ota2/upgrade/getTaskStatus/{sn}", call -> {
            JsonObject task = StubServer.row(server.table("upgradeTasks"), "sn", call.var("sn"));
            JsonObject status = new JsonObject();
            if (task == null) {
                status.addProperty("cenTask", 6);
                return status;
            }
            if (task.get("cenTask").getAsInt() == 1) {
                int polls = task.get("polls").getAsInt() + 1;
                task.addProperty("polls", polls);
                if (polls >= POLLS) {
                    JsonObject device = StubServer.row(server.table("userDevices"), "sn", call.var("sn"));
                    boolean fails = device.has("upgradeFails") && device.get("upgradeFails").getAsBoolean();
                    task.addProperty("cenTask", fails ? 2 : 3);
                    if (!fails) {
                        device.add("version", StubServer.row(server.table("firmware"), "typeCode", str(device, "typeCode")).get("latestVersion"));
                    }
                }
            }
            status.add("cenTask", task.get("cenTask"));
            return status;
        });
    }

    /** The devices a user owns (not the copies shared with them). */
    private static List<JsonObject> owned(StubServer server, String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject device : objects(server.table("userDevices"))) {
            if (str(device, "userId").equals(userId) && !device.has("fromUserId")) {
                list.add(device);
            }
        }
        return list;
    }

    private static JsonObject ownedDevice(StubServer server, String userId, String sn) throws StubServer.Fail {
        for (JsonObject device : owned(server, userId)) {
            if (str(device, "sn").equals(sn)) {
                return device;
            }
        }
        throw new StubServer.Fail("404", "设备不存在");
    }


    private static List<JsonObject> objects(JsonArray table) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : table) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static String str(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
