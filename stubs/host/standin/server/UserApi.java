/*
 * Server stand-in (see StubServer): the user part's endpoints: SMS codes, login by password or code,
 * register, passwords, account, profile, devices shared to me, feedback. Users log in only with what
 * they registered. Each SMS code is made per request, kept in section "smsCodes" (the last one is the
 * newest) and printed as the line "SMS code for <mobile>: <code>"; a code is used up by the request
 * that checks it.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class UserApi {
    private static final Random RANDOM = new Random();

    private UserApi() {
    }

    static void register(StubServer server) {
        server.route("GET", "/api/uac/v1/user/captcha", call -> {
            JsonObject sms = new JsonObject();
            sms.addProperty("mobile", call.q("mobile"));
            sms.addProperty("type", call.q("type"));
            sms.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
            server.table("smsCodes").add(sms);
            System.out.println("SMS code for " + call.q("mobile") + ": " + sms.get("code").getAsString());
            return null;
        });
        // the network test: the server tells what it received
        server.route("GET", "/api/uac/v1/test", call -> call.method + " " + call.path);
        server.route("POST", "/api/uac/v1/test", call -> call.method + " " + call.path);
        server.route("POST", "/api/uac/v1/user/login", call -> {
            JsonObject user = StubServer.row(server.table("users"), "mobile", call.str("phone"));
            if ("mobileCaptcha".equals(call.str("loginType"))) {
                if (user == null) throw new StubServer.Fail("1002", "该手机号未注册");
                useCode(server, call.str("phone"), call.str("captcha"));
            } else if (user == null || text(user, "password").isEmpty() || !text(user, "password").equals(call.str("password"))) {
                throw new StubServer.Fail("1001", "手机号或密码错误");
            }
            return login(user);
        });
        server.route("POST", "/api/uac/v1/user/register", call -> {
            String phone = call.str("phone");
            if (StubServer.row(server.table("users"), "mobile", phone) != null) throw new StubServer.Fail("1003", "该手机号已注册");
            useCode(server, phone, call.str("captcha"));
            int id = 1000;
            for (JsonElement e : server.table("users")) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
            JsonObject user = new JsonObject();
            user.addProperty("id", String.valueOf(id + 1));
            user.addProperty("userName", phone);
            user.addProperty("mobile", phone);
            user.addProperty("password", call.str("psw"));
            user.addProperty("countryCode", "86");
            user.addProperty("platform", "xiaoaoshiguang");
            user.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
            for (String field : new String[]{"nickName", "sex", "birthDate", "avatar", "country", "province", "city", "address"}) {
                user.addProperty(field, "");
            }
            server.table("users").add(user);
            return login(user);
        });
        // first login: the signed-in user sets a password (the body is the JSON string)
        server.route("POST", "/api/uac/v1/user/password/set", call -> {
            JsonObject user = server.user(call);
            user.addProperty("password", call.body.getAsString());
            return user.get("id").getAsString();
        });
        server.route("POST", "/api/uac/v1/user/password/find", call -> {
            JsonObject user = StubServer.row(server.table("users"), "mobile", call.str("account"));
            if (user == null) throw new StubServer.Fail("1002", "该手机号未注册");
            useCode(server, call.str("account"), call.str("captcha"));
            user.addProperty("password", call.str("newPassword"));
            return null;
        });
        server.route("POST", "/api/uac/v1/user/password/modify", call -> {
            JsonObject user = server.user(call);
            if (!text(user, "password").equals(call.str("oldPassword"))) throw new StubServer.Fail("1005", "原密码错误");
            user.addProperty("password", call.str("newPassword"));
            return null;
        });
        server.route("POST", "/api/uac/v1/user/unregister", call -> {
            server.table("users").remove(server.user(call));
            return null;
        });
        server.route("GET", "/api/uac/v1/user/info", call -> info(server.user(call)));
        // one profile field a call; the picture comes as Base64 and is kept as a data URL
        server.route("POST", "/api/uac/v1/user/info", call -> {
            JsonObject user = server.user(call);
            for (Map.Entry<String, JsonElement> e : call.json().entrySet()) {
                if (e.getKey().equals("image")) {
                    user.addProperty("avatar", "data:image/jpeg;base64," + e.getValue().getAsString());
                } else if (!e.getKey().equals("userId")) {
                    user.add(e.getKey(), e.getValue());
                }
            }
            return info(user);
        });
        // devices shared to the signed-in user that wait for an answer: the shared copies in
        // "userDevices" (fromUserId; status 0 pending, 1 accepted, 2 refused), which ScenesApi makes
        server.route("GET", "/api/deviceService/v1/deviceShare/toMe", call -> {
            String me = text(server.user(call), "id");
            JsonArray pending = new JsonArray();
            for (JsonElement e : server.table("userDevices")) {
                JsonObject copy = e.getAsJsonObject();
                if (copy.has("fromUserId") && text(copy, "userId").equals(me) && copy.get("status").getAsInt() == 0) {
                    JsonObject share = new JsonObject();
                    share.add("id", copy.get("id"));
                    share.add("status", copy.get("status"));
                    share.add("sn", copy.get("sn"));
                    share.add("typeCode", copy.get("typeCode"));
                    share.add("typeName", copy.get("typeName"));
                    share.add("imgUrl", copy.get("typeImg"));
                    share.add("fromUserName", StubServer.row(server.table("users"), "id", text(copy, "fromUserId")).get("nickName"));
                    pending.add(share);
                }
            }
            return pending;
        });
        // status 1 accepts (the device shows among the user's devices), 2 refuses
        server.route("PUT", "/api/deviceService/v1/deviceShare/toMe", call -> {
            String me = text(server.user(call), "id");
            for (JsonElement e : server.table("userDevices")) {
                JsonObject copy = e.getAsJsonObject();
                if (copy.has("fromUserId") && copy.get("id").getAsInt() == call.json().get("id").getAsInt() && text(copy, "userId").equals(me)) {
                    copy.add("status", call.json().get("status"));
                    return null;
                }
            }
            throw new StubServer.Fail("1007", "分享不存在");
        });
        server.route("POST", "/api/commonApp/v1/feedback", call -> {
            JsonObject feedback = call.json().deepCopy();
            feedback.add("userId", server.user(call).get("id"));
            feedback.addProperty("createTime", System.currentTimeMillis());
            server.table("feedbacks").add(feedback);
            return null;
        });
    }


    /** The newest code sent to this number must match; it is then used up. */
    private static void useCode(StubServer server, String mobile, String code) throws StubServer.Fail {
        for (int i = server.table("smsCodes").size() - 1; i >= 0; i--) {
            JsonObject sms = server.table("smsCodes").get(i).getAsJsonObject();
            if (text(sms, "mobile").equals(mobile)) {
                if (!text(sms, "code").equals(code)) break;
                server.table("smsCodes").remove(i);
                return;
            }
        }
        throw new StubServer.Fail("1006", "验证码错误");
    }

    /** A new token; a user without a password is on the first login. */
    private static Map<String, Object> login(JsonObject user) {
        user.addProperty("token", "tk-" + UUID.randomUUID());
        JsonObject bean = user.deepCopy();
        bean.remove("password");
        bean.remove("token");
        Map<String, Object> answer = new HashMap<>();
        answer.put("token", text(user, "token"));
        answer.put("firstLogin", text(user, "password").isEmpty());
        answer.put("user", bean);
        return answer;
    }

    private static Map<String, Object> info(JsonObject user) {
        Map<String, Object> info = new HashMap<>();
        info.put("userId", text(user, "id"));
        for (String field : new String[]{"avatar", "nickName", "sex", "birthDate", "massageExperience", "tolerance", "height", "weight"}) {
            String value = text(user, field);
            info.put(field, value.isEmpty() ? null : value);
        }
        return info;
    }

    private static String text(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
