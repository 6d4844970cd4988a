/* Server stand-in (see StubServer): the app shell's endpoints. */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class AppApi {
    private AppApi() {
    }

    static void register(StubServer server) {
        // splash pictures of a platform
        server.route("GET", "/api/commonApp/v1/article/loadGraph", call -> {
            List<String> urls = new ArrayList<>();
            for (JsonElement e : server.table("loadGraph")) {
                JsonObject graph = e.getAsJsonObject();
                if (graph.get("platCode").getAsString().equals(call.q("platCode"))) {
                    urls.add(graph.get("url").getAsString());
                }
            }
            return urls;
        });
    }
}
