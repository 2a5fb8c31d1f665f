/*
 * Part of the backend stand-in: the teacher's unit editor (a unit's elements, their in-class
 * exercises, the teacher's video library, image upload, also the profile's avatar) and the lab
 * documents.
 *
 * Tables (seed/units.json): videos {videoId, userId (owner), title, category, coverUrl, uploadDate,
 * size, duration}; elements {id, unitId, courseId, elementType (0 text, 1 question, 2 image, 3 video,
 * 4 lab, 5 live), pattern, title, content (text: HTML, an image path, or JSON text by type), orderBy,
 * taskType (0, or the id of the video/live element an exercise belongs to), duration (second of the
 * exercise), startTime, endTime}; labs {labId, labName, description, target, environment, utils,
 * knowledge ("@#"-joined), steps (HTML)}. Units are the outline rows of type 2 (seed/outline.json).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

class UnitApi {

    static void register(Backend b) {
        b.route("/android/course/getUnit", req -> {
            req.user();
            long unitId = unit(b, req.num("unitId", 0)).get("id").getAsLong();
            List<JsonObject> elements = b.store.rows("elements", row -> row.get("unitId").getAsLong() == unitId
                    && row.get("taskType").getAsLong() == 0);
            elements.sort(Comparator.comparingInt(row -> row.get("orderBy").getAsInt()));
            return Backend.ok(elements);
        });
        b.route("/android/course/videoList", req -> {
            long userId = req.userId();
            String title = req.param("title").toLowerCase();
            List<JsonObject> videos = b.store.rows("videos", row -> row.get("userId").getAsLong() == userId
                    && row.get("title").getAsString().toLowerCase().contains(title));
            videos.sort(Comparator.comparingLong((JsonObject row) -> row.get("uploadDate").getAsLong()).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject video : videos) {
                list.add(videoBean(video));
            }
            return Backend.ok(list);
        });
        b.route("/android/course/videoTask", req -> {
            req.user();
            long elementId = req.num("elementId", 0);
            List<JsonObject> tasks = b.store.rows("elements", row -> row.get("taskType").getAsLong() == elementId);
            tasks.sort(Comparator.comparingLong(row -> row.get("duration").getAsLong()));
            return Backend.ok(tasks);
        });
        b.route("/android/course/createElement", req -> {
            req.user();
            JsonObject row = new JsonObject();
            row.addProperty("id", b.store.nextId("elements", "id"));
            long taskType = req.num("taskType", 0);
            JsonObject unit;
            if (taskType > 0) {
                JsonObject parent = b.store.find("elements", "id", taskType);
                if (parent == null || (parent.get("elementType").getAsInt() != 3 && parent.get("elementType").getAsInt() != 5)) {
                    throw new Backend.Refusal("所属视频或直播不存在");
                }
                unit = unit(b, parent.get("unitId").getAsLong());
            } else {
                unit = unit(b, req.num("unitId", 0));
            }
            row.add("unitId", unit.get("id"));
            row.add("courseId", unit.get("courseId"));
            row.addProperty("elementType", (int) req.num("elementType", 0));
            row.addProperty("taskType", taskType);
            fill(b, req, row);
            b.store.table("elements").add(row);
            return Backend.ok(row.get("id"));
        });
        b.route("/android/course/editElement", req -> {
            req.user();
            JsonObject row = element(b, req.num("id", 0));
            fill(b, req, row);
            return Backend.ok(row.get("content"));
        });
        b.route("/android/course/deleteElement", req -> {
            req.user();
            long id = element(b, req.num("id", 0)).get("id").getAsLong();
            for (Iterator<JsonElement> rows = b.store.table("elements").iterator(); rows.hasNext(); ) {
                JsonObject row = rows.next().getAsJsonObject();
                if (row.get("id").getAsLong() == id || row.get("taskType").getAsLong() == id) {
                    rows.remove();
                }
            }
            return Backend.ok("删除成功");
        });
        b.route("/android/course/uploadAppImg", req -> {
            req.user();
            String text = req.param("imgBase");
            text = text.substring(text.indexOf(',') + 1);
            byte[] image;
            try {
                image = Base64.getMimeDecoder().decode(text);
            } catch (IllegalArgumentException e) {
                throw new Backend.Refusal("图片格式错误");
            }
            if (image.length == 0) {
                throw new Backend.Refusal("图片不能为空");
            }
            boolean png = image.length > 3 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
            if (!png && !(image.length > 2 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8)) {
                throw new Backend.Refusal("图片格式不正确");
            }
            // imgType 1: the profile's avatar
            String folder = req.param("imgType").equals("1") ? "/image/avatar/" : "/image/upload/";
            JsonObject upload = new JsonObject();
            upload.addProperty("id", b.store.nextId("uploads", "id"));
            upload.addProperty("path", folder + upload.get("id").getAsLong() + (png ? ".png" : ".jpg"));
            upload.addProperty("userId", req.userId());
            upload.addProperty("imgType", req.param("imgType"));
            b.store.table("uploads").add(upload);
            b.store.putFile(upload.get("path").getAsString(), image);
            return Backend.ok(upload.get("path"));
        });
        b.route("/android/course/labDoc", req -> {
            req.user();
            JsonObject lab = b.store.find("labs", "labId", req.num("labId", 0));
            if (lab == null) {
                throw new Backend.Refusal("实验不存在");
            }
            return Backend.ok(lab);
        });
    }

    /** The unit (outline row of type 2) with this id; refuses when there is none. */
    static JsonObject unit(Backend b, long unitId) {
        JsonObject unit = b.store.find("outlines", "id", unitId);
        if (unit == null || unit.get("type").getAsInt() != 2) {
            throw new Backend.Refusal("单元不存在");
        }
        return unit;
    }

    static JsonObject element(Backend b, long id) {
        JsonObject row = b.store.find("elements", "id", id);
        if (row == null) {
            throw new Backend.Refusal("元素不存在");
        }
        return row;
    }

    /** A library video as the app reads it (everything but its owner). */
    static JsonObject videoBean(JsonObject video) {
        JsonObject bean = video.deepCopy();
        bean.remove("userId");
        return bean;
    }

    /** The fields a save sends; a video element's content (a videoId) becomes the video's JSON text. */
    private static void fill(Backend b, Req req, JsonObject row) {
        String content = req.param("content");
        if (row.get("elementType").getAsInt() == 3) {
            JsonObject video = b.store.rows("videos", v -> v.get("videoId").getAsString().equals(req.param("content")))
                    .stream().findFirst().orElseThrow(() -> new Backend.Refusal("视频不存在"));
            content = videoBean(video).toString();
        }
        row.addProperty("pattern", (int) req.num("pattern", 0));
        row.addProperty("title", req.param("title"));
        row.addProperty("content", content);
        row.addProperty("orderBy", (int) req.num("orderBy", 0));
        row.addProperty("duration", req.num("duration", 0));
        row.addProperty("startTime", req.num("startTime", 0));
        row.addProperty("endTime", req.num("endTime", 0));
    }
}
