/* Server stand-in (see StubServer): the common part's endpoints: app update check, regions, files. */
package standin.server;

import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

final class CommonApi {
    private CommonApi() {
    }

    static void register(StubServer server) {
        // a newer version exists when the app's version code is below the latest one
        server.route("POST", "/api/commonApp/v1/appVersion/check", call -> {
            JsonObject latest = server.db.getAsJsonObject("appVersion");
            int current = Integer.parseInt(call.str("appversion"));
            boolean newer = latest.get("versionCode").getAsInt() > current;
            String file = latest.get("file").getAsString();
            Map<String, Object> answer = new HashMap<>();
            answer.put("isupgrade", newer ? 1 : 0);
            answer.put("appversion", latest.get("appversion").getAsString());
            answer.put("isforce", latest.get("isforce").getAsInt());
            answer.put("url", newer ? server.url() + "/files/" + file : "");
            answer.put("notice", latest.get("notice").getAsString());
            answer.put("md5", newer ? md5(content(server, file)) : "");
            return answer;
        });
        server.route("GET", "/api/commonApp/v1/region/tree", call -> server.table("regions"));
        server.route("GET", "/files/{name}", call -> new StubServer.Raw(content(server, call.var("name")), "application/octet-stream"));
    }

    /** A file's bytes: as many as the data says, in a fixed pattern. */
    static byte[] content(StubServer server, String name) throws StubServer.Fail {
        JsonObject files = server.db.getAsJsonObject("files");
        if (!files.has(name)) {
            throw new StubServer.Fail("404", "no file " + name);
        }
        byte[] bytes = new byte[files.get(name).getAsInt()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31 + name.length());
        }
        return bytes;
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
