/*
 * Server stand-in (see StubServer): the shop's and the news' articles, paged, their pages and
 * pictures. Register it after the parts with routes /api/commonApp/v1/article/NAME: its
 * /article/{id} would answer those.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class ShopInfoApi {
    private ShopInfoApi() {
    }

    static void register(StubServer server) {
        server.route("GET", "/api/commonApp/v1/article/mall", call -> page(server, server.table("mall"), call));
        server.route("GET", "/api/commonApp/v1/article/news", call -> {
            String title = call.q("title");
            JsonArray found = new JsonArray();
            for (JsonElement e : server.table("news")) {
                if (title == null || e.getAsJsonObject().get("title").getAsString().contains(title)) found.add(e);
            }
            return page(server, found, call);
        });
        // an article of the news, or of the health knowledge (scenes' seed)
        server.route("GET", "/api/commonApp/v1/article/{id}", call -> {
            JsonArray all = new JsonArray();
            all.addAll(server.table("news"));
            all.addAll(server.table("healthKnowledge"));
            return find(all, call.var("id"));
        });
        // the page of a mall item or a news article
        server.route("GET", "/page/{table}/{id}", call -> {
            JsonObject row = find(server.table(call.var("table")), call.var("id"));
            String content = row.has("content") ? row.get("content").getAsString() : "";
            return new StubServer.Raw(("<html><body><h1>" + row.get("title").getAsString() + "</h1>" + content + "</body></html>")
                    .getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        });
        // a picture of one colour: /images/RRGGBB.png
        server.route("GET", "/images/{name}", call -> {
            BufferedImage image = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
            Color color = Color.decode("#" + call.var("name").replace(".png", ""));
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, color.getRGB());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new StubServer.Raw(out.toByteArray(), "image/png");
        });
    }

    /** One page ("page" from 1, "rows" a page) of the rows, with the server's address before their paths. */
    static Map<String, Object> page(StubServer server, JsonArray rows, StubServer.Call call) {
        int page = Integer.parseInt(call.q("page"));
        int size = Integer.parseInt(call.q("rows"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, rows.size()); i++) {
            JsonObject row = rows.get(i).getAsJsonObject().deepCopy();
            for (String url : new String[]{"imgUrl", "linkUrl", "videoUrl"}) {
                if (row.has(url) && row.get(url).isJsonPrimitive() && row.get(url).getAsString().startsWith("/")) {
                    row.addProperty(url, server.url() + row.get(url).getAsString());
                }
            }
            list.add(row);
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("list", list);
        answer.put("hasNextPage", page * size < rows.size());
        return answer;
    }

    static JsonObject find(JsonArray rows, String id) throws StubServer.Fail {
        for (JsonElement e : rows) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new StubServer.Fail("404", "not found");
    }
}
