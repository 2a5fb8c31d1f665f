/*
 * Part of the backend stand-in: sessions, schools, sign-in and the two course lists.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

class AccountApi {

    static void register(Backend b) {
        b.route("/browse/csrfToken", req -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("csrfToken", req.session().csrfToken);
            reply.addProperty("sessionId", req.session().id);
            return reply;
        });
        b.route("/teacher/returnSchoolList", req -> {
            JsonArray schools = new JsonArray();
            for (JsonObject school : b.store.rows("schools", row -> true)) {
                JsonObject vo = new JsonObject();
                vo.add("schoolId", school.get("schoolId"));
                vo.add("schoolName", school.get("schoolName"));
                schools.add(vo);
            }
            return schools;
        });
        b.route("/android/mine/androidLogin", req -> login(b, req));
        b.route("/android/course/queryCourseList", req -> {
            long teacherId = req.userId();
            return Backend.ok(b.store.where("courses", "teacherId", teacherId));
        });
        b.route("/android/course/queryStuCourseList", req -> {
            JsonArray taken = new JsonArray();
            for (JsonObject studentCourse : b.store.where("studentCourses", "userId", req.userId())) {
                JsonObject row = studentCourse.deepCopy();
                row.add("course", b.store.find("courses", "courseId", row.get("courseId").getAsLong()));
                taken.add(row);
            }
            return Backend.ok(taken);
        });
    }

    /**
     * Type 0 signs in by user name, 1 by student number and 2 by staff number within a school;
     * p is the Base64 of the login name followed by the lower-case MD5 hex of the password.
     */
    private static Object login(Backend b, Req req) throws Exception {
        String text = new String(Base64.getMimeDecoder().decode(req.param("p")), StandardCharsets.UTF_8);
        if (text.length() < 32) {
            throw new Backend.Refusal("用户名或密码错误");
        }
        String name = text.substring(0, text.length() - 32);
        String md5 = text.substring(text.length() - 32);
        String type = req.param("type");
        String key = type.equals("1") ? "stuNum" : type.equals("2") ? "workNum" : "userName";
        List<JsonObject> users = b.store.rows("users", user -> user.has(key)
                && user.get(key).getAsString().equals(name)
                && (key.equals("userName") || String.valueOf(user.get("schoolId")).equals(req.param("schoolId"))));
        if (users.isEmpty() || !md5(users.get(0).get("password").getAsString()).equals(md5)) {
            throw new Backend.Refusal("用户名或密码错误");
        }
        req.session().user = users.get(0);
        return Backend.ok(userBean(users.get(0)));
    }

    /** The user as the app reads it: everything but the password. */
    static JsonObject userBean(JsonObject user) {
        JsonObject bean = user.deepCopy();
        bean.remove("password");
        return bean;
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
