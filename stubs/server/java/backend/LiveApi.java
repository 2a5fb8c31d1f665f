/*
 * Part of the backend stand-in: live lessons. The lives are the live elements (elementType 5) of
 * the course units, their status in the element's content (1 preview, 2 on air, 3 ended); each
 * has a row in liveRooms (server id, room name, stream, mute-all). The live server's calls
 * (/browse/*) and its chat (LiveServer) answer from the same data; /admin/live/* shows a room
 * (with how many are in it) and pushes mute-all, an exercise or the end of a live to it.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

class LiveApi {

    /** The live room a session last asked the way to, by session id. */
    private static final Map<String, Long> ENTERED = new ConcurrentHashMap<>();

    static void register(Backend b) throws Exception {
        b.live = new LiveServer(b, Integer.getInteger("live.port", 0));
        b.route("/android/live/queryLiveNum", req -> counts(b, req, mine(b, req)));
        b.route("/android/live/queryStuLiveNum", req -> counts(b, req, mine(b, req)));
        b.route("/android/live/queryLiveList", req -> list(b, req));
        b.route("/android/live/queryStuLiveList", req -> list(b, req));
        b.route("/teacher/getServerMessage", req -> {
            JsonObject element = b.store.find("elements", "id", req.num("elementId", 0));
            if (element == null) {
                throw new Backend.Refusal("直播不存在");
            }
            JsonObject room = b.store.find("liveRooms", "elementId", element.get("id").getAsLong());
            JsonObject server = new JsonObject();
            boolean onAir = room != null && status(element) == 2;
            server.addProperty("serverId", onAir ? room.get("serverId").getAsLong() : 0);
            server.addProperty("serverIp", onAir ? "127.0.0.1:" + b.live.port() : "");
            if (onAir) {
                ENTERED.put(req.session().id, room.get("serverId").getAsLong());
            }
            return Backend.ok(server);
        });
        b.route("/android/live/getLiveViewer", req -> {
            JsonObject room = onAir(b, req.num("serverId", 0));
            JsonObject viewer = new JsonObject();
            viewer.addProperty("viewerId", b.store.nextId("liveViewers", "viewerId"));
            viewer.addProperty("serverId", room.get("serverId").getAsLong());
            viewer.addProperty("userId", req.userId());
            viewer.addProperty("kicked", 0);
            b.store.table("liveViewers").add(viewer);
            ENTERED.put(req.session().id, room.get("serverId").getAsLong());
            JsonObject reply = Backend.ok("");
            reply.add("viewerId", viewer.get("viewerId"));
            return reply;
        });
        b.route("/teacher/wxLiveMessage", req -> {
            JsonObject room = b.store.find("liveRooms", "elementId", req.num("elementId", 0));
            if (room == null) {
                throw new Backend.Refusal("直播不存在");
            }
            JsonObject message = new JsonObject();
            message.add("coursePic", course(b, b.store.find("elements", "id", req.num("elementId", 0))).get("pic"));
            message.add("roomName", room.get("roomName"));
            return Backend.ok(message);
        });
        // the live server
        b.route("/browse/getServerObject", req -> {
            JsonObject room = onAir(b, req.num("serverId", 0));
            JsonObject message = new JsonObject();
            message.add("serverId", room.get("serverId"));
            message.add("playUrl", room.get("playUrl"));
            return Backend.ok(message);
        });
        b.route("/browse/speechStatus", req -> {
            Long serverId = ENTERED.get(req.session().id);
            JsonObject room = serverId == null ? null : b.store.find("liveRooms", "serverId", serverId);
            return Backend.ok(room == null ? 0 : room.get("mute").getAsInt());
        });
        b.route("/browse/checkWSocket", req -> {
            JsonObject viewer = b.store.find("liveViewers", "viewerId", req.num("viewerId", 0));
            boolean kicked = viewer != null && viewer.get("kicked").getAsInt() == 1;
            return Backend.result(kicked ? "1" : "0", kicked ? "该账号已在其他地方进入直播间" : "");
        });
        // a room and its pushes, for whoever runs the stand-in (GET, so no session is needed)
        b.route("/admin/live/room", req -> {
            JsonObject room = onAir(b, req.num("serverId", 0)).deepCopy();
            room.addProperty("online", online(b, room.get("serverId").getAsLong()));
            return Backend.ok(room);
        });
        b.route("/admin/live/mute", req -> {
            JsonObject room = onAir(b, req.num("serverId", 0));
            boolean on = req.num("on", 1) == 1;
            room.addProperty("mute", on ? 1 : 0);
            broadcast(b, room, event(on ? 10 : 11));
            return Backend.ok(room);
        });
        b.route("/admin/live/exercise", req -> {
            JsonObject room = onAir(b, req.num("serverId", 0));
            JsonObject exercise = b.store.find("elements", "id", req.num("elementId", 0));
            if (exercise == null || exercise.get("elementType").getAsInt() != 1
                    || exercise.get("taskType").getAsLong() != room.get("elementId").getAsLong()) {
                throw new Backend.Refusal("不是这个直播的课堂练习");
            }
            JsonObject question = JsonParser.parseString(exercise.get("content").getAsString()).getAsJsonObject();
            JsonObject shown = new JsonObject();
            shown.add("question", question.get("question"));
            shown.add("explain", question.get("explain"));
            JsonArray options = question.getAsJsonArray("options");
            if (exercise.get("pattern").getAsInt() == 3) {
                // the blanks, not their answers
                options = new JsonArray();
                for (JsonElement ignored : question.getAsJsonArray("options")) {
                    options.add("");
                }
            }
            shown.add("options", options);
            JsonObject content = new JsonObject();
            content.add("pattern", exercise.get("pattern"));
            content.add("elementId", exercise.get("id"));
            content.addProperty("content", shown.toString());
            JsonObject push = event(21);
            push.addProperty("answerUseTime", (int) req.num("answerUseTime", 30));
            push.add("content", content);
            JsonObject pushed = new JsonObject();
            pushed.add("serverId", room.get("serverId"));
            pushed.add("elementId", exercise.get("id"));
            b.store.table("liveExercises").add(pushed);
            broadcast(b, room, push);
            return Backend.ok(push);
        });
        b.route("/admin/live/end", req -> {
            JsonObject room = onAir(b, req.num("serverId", 0));
            JsonObject element = b.store.find("elements", "id", room.get("elementId").getAsLong());
            JsonObject content = JsonParser.parseString(element.get("content").getAsString()).getAsJsonObject();
            content.addProperty("status", "3");
            element.addProperty("content", content.toString());
            broadcast(b, room, event(666));
            return Backend.ok(room);
        });
    }

    /** The room of an on-air live; refuses any other. */
    private static JsonObject onAir(Backend b, long serverId) {
        JsonObject room = b.store.find("liveRooms", "serverId", serverId);
        if (room == null || status(b.store.find("elements", "id", room.get("elementId").getAsLong())) != 2) {
            throw new Backend.Refusal("直播未开始或已结束");
        }
        return room;
    }

    static int status(JsonObject element) {
        return JsonParser.parseString(element.get("content").getAsString()).getAsJsonObject().get("status").getAsInt();
    }

    private static JsonObject course(Backend b, JsonObject element) {
        JsonObject unit = b.store.find("outlines", "id", element.get("unitId").getAsLong());
        return b.store.find("courses", "courseId", unit.get("courseId").getAsLong());
    }

    /** The user's own lives: of the courses a student takes, or a teacher teaches. */
    private static Predicate<JsonObject> mine(Backend b, Req req) {
        long userId = req.userId();
        Set<Long> courses = new HashSet<>();
        if (req.user().get("userType").getAsInt() == 0) {
            b.store.where("studentCourses", "userId", userId).forEach(row -> courses.add(row.get("courseId").getAsLong()));
        } else {
            b.store.where("courses", "teacherId", userId).forEach(row -> courses.add(row.get("courseId").getAsLong()));
        }
        return course -> courses.contains(course.get("courseId").getAsLong());
    }

    /** The lives in preview or on air whose course passes the test, on air first, then by start. */
    private static List<JsonObject> lives(Backend b, Predicate<JsonObject> ofCourse) {
        List<JsonObject> lives = b.store.rows("elements", element -> element.get("elementType").getAsInt() == 5
                && (status(element) == 1 || status(element) == 2) && ofCourse.test(course(b, element)));
        lives.sort(Comparator.comparingInt((JsonObject element) -> -status(element))
                .thenComparingLong(element -> element.get("startTime").getAsLong()));
        return lives;
    }

    private static JsonObject counts(Backend b, Req req, Predicate<JsonObject> mine) {
        JsonObject counts = new JsonObject();
        counts.addProperty("totalLive", lives(b, course -> true).size());
        counts.addProperty("myLive", lives(b, mine).size());
        return Backend.ok(counts);
    }

    /** Type 0 all lives, 1 the user's own, as the live list rows. */
    private static JsonObject list(Backend b, Req req) {
        Predicate<JsonObject> mine = mine(b, req);
        JsonArray rows = new JsonArray();
        for (JsonObject element : lives(b, req.num("type", 0) == 1 ? mine : course -> true)) {
            JsonObject course = course(b, element);
            JsonObject room = b.store.find("liveRooms", "elementId", element.get("id").getAsLong());
            JsonObject live = new JsonObject();
            live.add("coursePic", course.get("pic"));
            live.addProperty("onlineNum", room == null ? 0 : online(b, room.get("serverId").getAsLong()));
            live.add("schoolName", course.get("schoolName"));
            live.add("roomName", room == null ? null : room.get("roomName"));
            live.addProperty("isMyLive", mine.test(course) ? 1 : 0);
            JsonObject bean = element.deepCopy();
            bean.add("unit", b.store.find("outlines", "id", element.get("unitId").getAsLong()));
            live.add("element", bean);
            rows.add(live);
        }
        return Backend.ok(rows);
    }

    /** How many users are in the room's chat now. */
    private static int online(Backend b, long serverId) {
        Set<Long> users = new HashSet<>();
        for (WebSocket connection : b.live.connections()) {
            JsonObject viewer = connection.getAttachment();
            if (viewer != null && viewer.get("serverId").getAsLong() == serverId) {
                users.add(viewer.get("userId").getAsLong());
            }
        }
        return users.size();
    }

    private static JsonObject event(int type) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        return event;
    }

    private static void broadcast(Backend b, JsonObject room, JsonObject event) {
        for (WebSocket connection : b.live.connections()) {
            JsonObject viewer = connection.getAttachment();
            if (viewer != null && viewer.get("serverId").getAsLong() == room.get("serverId").getAsLong()) {
                connection.send(event.toString());
            }
        }
    }

    /**
     * A chat connection for /chatWsocket/{viewerId}/WX. The same user's earlier connection is
     * closed and its viewer marked kicked (signed in elsewhere, as checkWSocket then says).
     */
    static void opened(Backend b, WebSocket connection, String path) {
        synchronized (b) {
            String[] parts = path.split("/");
            JsonObject viewer = parts.length == 4 && parts[1].equals("chatWsocket") && parts[2].matches("\\d+")
                    ? b.store.find("liveViewers", "viewerId", Long.parseLong(parts[2])) : null;
            if (viewer == null || viewer.get("kicked").getAsInt() == 1) {
                connection.close(1008, "unknown viewer");
                return;
            }
            for (WebSocket other : b.live.connections()) {
                JsonObject earlier = other.getAttachment();
                if (other != connection && earlier != null
                        && earlier.get("userId").getAsLong() == viewer.get("userId").getAsLong()) {
                    earlier.addProperty("kicked", 1);
                    other.close(4001, "signed in elsewhere");
                }
            }
            connection.setAttachment(viewer);
        }
    }

    /** Type 0: a chat line, sent to the room as type 1 unless it is muted; type 3: an answer. */
    static void received(Backend b, WebSocket connection, String text) {
        synchronized (b) {
            JsonObject viewer = connection.getAttachment();
            if (viewer == null) {
                return;
            }
            JsonObject message = JsonParser.parseString(text).getAsJsonObject();
            JsonObject room = b.store.find("liveRooms", "serverId", viewer.get("serverId").getAsLong());
            JsonObject user = b.store.find("users", "userId", viewer.get("userId").getAsLong());
            if (room == null || user == null) {
                return;
            }
            int type = message.get("type").getAsInt();
            if (type == 0 && room.get("mute").getAsInt() == 0 && !message.get("content").getAsString().isEmpty()) {
                JsonObject line = event(1);
                line.add("userId", user.get("userId"));
                line.add("nickName", user.get("nickName"));
                line.add("content", message.get("content"));
                line.add("userType", user.get("userType"));
                broadcast(b, room, line);
            } else if (type == 3) {
                answer(b, connection, room, user, message);
            }
        }
    }

    /** Judges an answer to an exercise pushed to the room: 31 with the result, 32 when repeated. */
    private static void answer(Backend b, WebSocket connection, JsonObject room, JsonObject user, JsonObject message) {
        long elementId = message.get("elementId").getAsLong();
        long userId = user.get("userId").getAsLong();
        if (b.store.rows("liveExercises", row -> row.get("serverId").getAsLong() == room.get("serverId").getAsLong()
                && row.get("elementId").getAsLong() == elementId).isEmpty()) {
            return;
        }
        if (!b.store.rows("liveAnswers", row -> row.get("elementId").getAsLong() == elementId
                && row.get("userId").getAsLong() == userId).isEmpty()) {
            connection.send(event(32).toString());
            return;
        }
        JsonObject exercise = b.store.find("elements", "id", elementId);
        String answer = JsonParser.parseString(exercise.get("content").getAsString()).getAsJsonObject().get("answer").getAsString();
        String given = message.get("content").getAsString();
        int pattern = exercise.get("pattern").getAsInt();
        boolean right;
        String shown = answer;
        if (pattern == 1) {
            // stored as the letters ("AD"), sent and shown joined by #answer#
            right = letters(given.replace("#answer#", "")).equals(letters(answer));
            shown = String.join("#answer#", answer.split(""));
        } else if (pattern == 3) {
            String[] blanks = answer.split("#answer#");
            String[] filled = given.split("#answer#");
            right = blanks.length == filled.length;
            for (int i = 0; right && i < blanks.length; i++) {
                right = Arrays.asList(blanks[i].split("#or#")).contains(filled[i].trim());
            }
        } else {
            right = given.equals(answer);
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", b.store.nextId("liveAnswers", "id"));
        row.add("serverId", room.get("serverId"));
        row.addProperty("elementId", elementId);
        row.addProperty("userId", userId);
        row.addProperty("answer", given);
        row.addProperty("isRight", right ? 1 : 0);
        b.store.table("liveAnswers").add(row);
        JsonObject result = event(31);
        result.addProperty("isRight", right ? 1 : 0);
        result.addProperty("content", shown);
        connection.send(result.toString());
    }

    private static String letters(String text) {
        char[] letters = text.toCharArray();
        Arrays.sort(letters);
        return new String(letters);
    }
}
