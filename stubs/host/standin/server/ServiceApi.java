/*
 * Server stand-in (see StubServer): the service part's endpoints: the signed-in user's after-sales
 * orders (install, move, fix): add, list by status (paged, newest first), delete a finished one,
 * rate one waiting for evaluation. An added order is serving (0); only the data (the seed, or a
 * test changing server.db) makes it wait for evaluation (1); rating makes it finished (2).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ServiceApi {
    private ServiceApi() {
    }

    static void register(StubServer server) {
        server.route("POST", "/api/afterSale/v1/orders", call -> {
            String userId = server.user(call).get("id").getAsString();
            JsonArray orders = server.table("serviceOrders");
            int id = 1;
            for (JsonElement e : orders) {
                id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
            }
            JsonObject order = call.json().deepCopy();
            order.addProperty("id", id);
            order.addProperty("orderNo", String.format("SO%06d", id));
            order.addProperty("userId", userId);
            order.addProperty("orderStatus", 0);
            order.addProperty("createTime", System.currentTimeMillis());
            // the region and the detail make the address the order shows
            order.addProperty("address", call.str("address") + " " + call.str("detailAddress"));
            orders.add(order);
            return order;
        });
        server.route("GET", "/api/afterSale/v1/orders", call -> {
            String userId = server.user(call).get("id").getAsString();
            int status = Integer.parseInt(call.q("orderStatus"));
            int page = Integer.parseInt(call.q("page"));
            int rows = Integer.parseInt(call.q("rows"));
            List<JsonObject> mine = new ArrayList<>();
            JsonArray orders = server.table("serviceOrders");
            for (int i = orders.size() - 1; i >= 0; i--) {
                JsonObject order = orders.get(i).getAsJsonObject();
                if (order.get("userId").getAsString().equals(userId) && order.get("orderStatus").getAsInt() == status) {
                    mine.add(order);
                }
            }
            int from = Math.min((page - 1) * rows, mine.size());
            int to = Math.min(from + rows, mine.size());
            Map<String, Object> answer = new HashMap<>();
            answer.put("list", mine.subList(from, to));
            answer.put("hasNextPage", to < mine.size());
            return answer;
        });
        server.route("DELETE", "/api/afterSale/v1/orders/{id}", call -> {
            JsonObject order = order(server, call);
            if (order.get("orderStatus").getAsInt() != 2) {
                throw new StubServer.Fail("400", "服务未完成，不能删除");
            }
            server.table("serviceOrders").remove(order);
            return null;
        });
        server.route("POST", "/api/afterSale/v1/orders/{id}/evaluation", call -> {
            JsonObject order = order(server, call);
            if (order.get("orderStatus").getAsInt() != 1) {
                throw new StubServer.Fail("400", "该工单不能评价");
            }
            order.addProperty("score", Integer.parseInt(call.q("score")));
            order.addProperty("evaluation", call.q("evaluation"));
            order.addProperty("orderStatus", 2);
            return order;
        });
    }

    /** The signed-in user's order named by the path, or a 404 answer. */
    private static JsonObject order(StubServer server, StubServer.Call call) throws StubServer.Fail {
        String userId = server.user(call).get("id").getAsString();
        for (JsonElement e : server.table("serviceOrders")) {
            JsonObject order = e.getAsJsonObject();
            if (order.get("id").getAsString().equals(call.var("id")) && order.get("userId").getAsString().equals(userId)) {
                return order;
            }
        }
        throw new StubServer.Fail("404", "工单不存在");
    }
}
