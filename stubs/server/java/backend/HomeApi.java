/*
 * Part of the backend stand-in: the teacher's course home (course, exam opening, ending the
 * course), the course settings tabs (introduction and intro video, exam and grading settings,
 * teaching team), the course files with their download, and the play auth of any video of the
 * videos table (the intro video and the library: seed/units.json).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

class HomeApi {

    static void register(Backend b) {
        b.route("/android/course/getCourse", req -> Backend.ok(course(b, req.num("courseId", 0))));
        b.route("/android/course/examOpen", req -> {
            JsonObject course = ownCourse(b, req);
            JsonObject setting = stored(b, course.get("courseId").getAsLong());
            if (setting.get("examOpenDate").getAsLong() > 0) {
                throw new Backend.Refusal("考试已开启");
            }
            setting.addProperty("examOpenDate", System.currentTimeMillis());
            return Backend.ok("考试开启成功");
        });
        b.route("/android/course/closeCourse", req -> {
            JsonObject course = ownCourse(b, req);
            if (course.get("closeDate").getAsLong() > 0) {
                throw new Backend.Refusal("课程已结束");
            }
            course.addProperty("closeDate", System.currentTimeMillis());
            return Backend.ok("课程关闭成功");
        });
        b.route("/android/course/getCourseAndVideo", req -> {
            JsonObject course = course(b, req.num("courseId", 0));
            JsonObject video = b.store.rows("videos", row -> row.get("videoId").getAsString()
                    .equals(course.get("videoUrl").getAsString())).stream().findFirst().orElse(null);
            JsonObject message = new JsonObject();
            message.add("course", course);
            // the app reads "" as "no intro video"
            if (video == null) {
                message.addProperty("video", "");
            } else {
                message.add("video", video);
            }
            return Backend.ok(message);
        });
        b.route("/teacher/getPlayAuth", req -> {
            String vid = req.param("VideoId").trim();
            if (b.store.rows("videos", video -> video.get("videoId").getAsString().equals(vid)).isEmpty()) {
                throw new Backend.Refusal("视频不存在");
            }
            String auth = vid + ":" + req.userId() + ":" + req.session().id;
            return Backend.ok(Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
        });
        b.route("/android/course/getCourseSetting", req -> {
            long courseId = course(b, req.num("courseId", 0)).get("courseId").getAsLong();
            JsonObject message = new JsonObject();
            message.add("courseSetting", setting(b, courseId));
            message.add("courseOutline", outline(b, courseId));
            return Backend.ok(message);
        });
        b.route("/android/course/teamSetting", req -> {
            JsonObject course = course(b, req.num("courseId", 0));
            long courseId = course.get("courseId").getAsLong();
            JsonArray teachers = new JsonArray();
            JsonArray assistants = new JsonArray();
            // the course's own teacher is the main lecturer, id 0
            teachers.add(teacher(b.store.find("users", "userId", course.get("teacherId").getAsLong()), 0));
            for (JsonObject member : b.store.where("teachingTeams", "courseId", courseId)) {
                JsonObject user = b.store.find("users", "userId", member.get("userId").getAsLong());
                if (member.get("role").getAsString().equals("teacher")) {
                    teachers.add(teacher(user, user.get("userId").getAsLong()));
                } else {
                    assistants.add(AccountApi.userBean(user));
                }
            }
            JsonObject message = new JsonObject();
            message.add("otherTeachers", teachers);
            message.add("assistantTeachers", assistants);
            return Backend.ok(message);
        });
        b.route("/android/course/getCourseFiles", req -> {
            long courseId = course(b, req.num("courseId", 0)).get("courseId").getAsLong();
            JsonArray files = new JsonArray();
            for (JsonObject row : b.store.where("courseFiles", "courseId", courseId)) {
                JsonObject file = new JsonObject();
                for (String key : new String[]{"id", "courseId", "title", "category", "type"}) {
                    file.add(key, row.get(key));
                }
                file.addProperty("size", row.get("content").getAsString().getBytes(StandardCharsets.UTF_8).length);
                files.add(file);
            }
            return Backend.ok(files);
        });
        // the reply is the file itself
        b.route("/android/course/downloadFile", req -> {
            req.userId();
            JsonObject file = b.store.find("courseFiles", "id", req.num("id", 0));
            if (file == null) {
                throw new Backend.Refusal("文件不存在");
            }
            return file.get("content").getAsString();
        });
    }

    /** The course with its settings, as the app reads it; refuses an unknown id. */
    static JsonObject course(Backend b, long courseId) {
        JsonObject course = b.store.find("courses", "courseId", courseId);
        if (course == null) {
            throw new Backend.Refusal("课程不存在");
        }
        JsonObject reply = course.deepCopy();
        reply.add("courseSetting", setting(b, courseId));
        return reply;
    }

    /** The stored course the form names, when the signed-in user teaches it. */
    private static JsonObject ownCourse(Backend b, Req req) {
        long userId = req.userId();
        JsonObject course = b.store.find("courses", "courseId", req.num("courseId", 0));
        if (course == null) {
            throw new Backend.Refusal("课程不存在");
        }
        if (course.get("teacherId").getAsLong() != userId) {
            throw new Backend.Refusal("只有主讲讲师可以操作该课程");
        }
        return course;
    }

    /** The course's settings as the app reads them: the stored row with the course's grade rules. */
    static JsonObject setting(Backend b, long courseId) {
        JsonObject setting = stored(b, courseId).deepCopy();
        JsonObject rules = b.store.find("gradeRules", "courseId", courseId);
        if (rules != null) {
            for (String key : rules.keySet()) {
                setting.add(key, rules.get(key));
            }
        }
        return setting;
    }

    /** The stored settings row of the course; a course without one gets the defaults. */
    private static JsonObject stored(Backend b, long courseId) {
        JsonObject setting = b.store.find("courseSettings", "courseId", courseId);
        if (setting == null) {
            setting = new JsonObject();
            setting.addProperty("courseId", courseId);
            setting.addProperty("gradeRule", "");
            setting.addProperty("examOpenDate", 0);
            for (String key : new String[]{"single", "multiterm", "judge", "fillBlank", "essayQuestion", "lab"}) {
                setting.addProperty(key, "0,0");
            }
            b.store.table("courseSettings").add(setting);
        }
        return setting;
    }

    /** Chapters in order, each with its sections in order. */
    private static JsonArray outline(Backend b, long courseId) {
        JsonArray chapters = new JsonArray();
        for (JsonObject chapter : sorted(b.store.rows("outlines", row -> row.get("courseId").getAsLong() == courseId
                && row.get("type").getAsInt() == 0))) {
            JsonObject copy = chapter.deepCopy();
            JsonArray sections = new JsonArray();
            for (JsonObject section : sorted(b.store.rows("outlines", row -> row.get("type").getAsInt() == 1
                    && row.get("fatherId").getAsLong() == chapter.get("id").getAsLong()))) {
                sections.add(section.deepCopy());
            }
            copy.add("chapterSubs", sections);
            chapters.add(copy);
        }
        return chapters;
    }

    private static List<JsonObject> sorted(List<JsonObject> rows) {
        rows.sort(Comparator.comparingInt(row -> row.get("orderBy").getAsInt()));
        return rows;
    }

    private static JsonObject teacher(JsonObject user, long id) {
        JsonObject teacher = new JsonObject();
        teacher.addProperty("id", id);
        teacher.add("name", user.get("trueName"));
        teacher.add("ioc", user.get("userIco"));
        return teacher;
    }
}
