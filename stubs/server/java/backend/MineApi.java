/*
 * Part of the backend stand-in: the profile (read and save) and the pages of the teacher's video
 * library (the videos table of seed/units.json; avatar upload and play auth: UnitApi, HomeApi).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

class MineApi {

    static void register(Backend b) {
        b.route("/android/mine/postMyselfMessage", req -> {
            JsonObject user = b.store.find("users", "userId", req.userId());
            if (req.param("type").equals("1")) {
                save(b, req, user);
            }
            return Backend.ok(AccountApi.userBean(user));
        });
        b.route("/android/mine/videoPageList", req -> {
            long page = Math.max(1, req.num("page", 1));
            long size = Math.max(1, req.num("size", 10));
            String title = req.param("title").trim().toLowerCase();
            List<JsonObject> videos = b.store.rows("videos", video ->
                    video.get("userId").getAsLong() == req.userId()
                            && video.get("title").getAsString().toLowerCase().contains(title));
            videos.sort(Comparator.comparingLong((JsonObject video) -> video.get("uploadDate").getAsLong()).reversed());
            JsonArray onPage = new JsonArray();
            for (long i = (page - 1) * size; i < Math.min(videos.size(), page * size); i++) {
                onPage.add(UnitApi.videoBean(videos.get((int) i)));
            }
            JsonObject message = new JsonObject();
            message.add("result", onPage);
            message.addProperty("count", videos.size());
            return Backend.ok(message);
        });
    }

    /**
     * Type 1 saves the form: the nickname may not be empty; the real name and the user name can
     * only be set while they are empty; an empty user_pic keeps the avatar.
     */
    private static void save(Backend b, Req req, JsonObject user) {
        String nickName = req.param("nickName").trim();
        if (nickName.isEmpty()) {
            throw new Backend.Refusal("昵称不能为空");
        }
        String userName = req.param("userName").trim();
        if (user.get("userName").getAsString().isEmpty() && !userName.isEmpty()) {
            if (!b.store.rows("users", other -> other.get("userName").getAsString().equals(userName)).isEmpty()) {
                throw new Backend.Refusal("用户名已存在");
            }
            user.addProperty("userName", userName);
        }
        if (user.get("trueName").getAsString().isEmpty()) {
            user.addProperty("trueName", req.param("trueName").trim());
        }
        user.addProperty("nickName", nickName);
        user.addProperty("description", req.param("description").trim());
        user.addProperty("sex", req.num("sex", 0));
        if (!req.param("user_pic").isEmpty()) {
            user.addProperty("userIco", req.param("user_pic"));
        }
    }
}
