/*
 * Part of the backend stand-in: the profile (read and save), image uploads, the teacher's video
 * library and the play auth of a video.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Base64;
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
        b.route("/android/course/uploadAppImg", req -> {
            req.user();
            byte[] image;
            try {
                image = Base64.getMimeDecoder().decode(req.param("imgBase"));
            } catch (IllegalArgumentException e) {
                image = new byte[0];
            }
            boolean jpeg = image.length > 2 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
            boolean png = image.length > 4 && image[0] == (byte) 0x89 && image[1] == 'P';
            if (!jpeg && !png) {
                throw new Backend.Refusal("图片格式不正确");
            }
            String folder = req.param("imgType").equals("1") ? "avatar" : "course";
            long id = b.store.nextId("uploads", "id");
            String path = "/image/" + folder + "/" + id + (jpeg ? ".jpg" : ".png");
            JsonObject upload = new JsonObject();
            upload.addProperty("id", id);
            upload.addProperty("path", path);
            upload.addProperty("userId", req.userId());
            b.store.table("uploads").add(upload);
            b.store.putFile(path, image);
            return Backend.ok(path);
        });
        b.route("/android/mine/videoPageList", req -> {
            long page = Math.max(1, req.num("page", 1));
            long size = Math.max(1, req.num("size", 10));
            String title = req.param("title").trim().toLowerCase();
            List<JsonObject> videos = b.store.rows("videos", video ->
                    video.get("teacherId").getAsLong() == req.userId()
                            && video.get("title").getAsString().toLowerCase().contains(title));
            videos.sort(Comparator.comparingLong((JsonObject video) -> video.get("uploadDate").getAsLong()).reversed());
            JsonArray onPage = new JsonArray();
            for (long i = (page - 1) * size; i < Math.min(videos.size(), page * size); i++) {
                onPage.add(videos.get((int) i));
            }
            JsonObject message = new JsonObject();
            message.add("result", onPage);
            message.addProperty("count", videos.size());
            return Backend.ok(message);
        });
        b.route("/teacher/getPlayAuth", req -> {
            String videoId = req.param("VideoId");
            if (b.store.rows("videos", video -> video.get("videoId").getAsString().equals(videoId)).isEmpty()) {
                throw new Backend.Refusal("视频不存在");
            }
            String auth = videoId + ":" + req.userId() + ":" + System.currentTimeMillis();
            return Backend.ok(Base64.getEncoder().encodeToString(auth.getBytes("UTF-8")));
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
