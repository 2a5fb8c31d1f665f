/*
 * Part of the backend stand-in: the student's study pages (the units of a section, a unit's
 * elements, in-video tasks, answering tasks with a 60 s cool-down after a wrong answer) and the
 * homework summary of a course.
 *
 * Reads the outline (outlines: type 0 chapter, 1 section, 2 unit) and the elements of seed/units.json.
 * Its own table (seed/study.json): taskAnswers {userId, elementId, answer, status (1 right, 2 wrong),
 * answerTime (ms of the last attempt), finishDate (ms of the right answer, 0 while not)}. The last
 * unit studied is kept in the student's studentCourses row (lastUnitId, lastUnitName, lastDate), as
 * are taskSum/taskRate (homework done) and unlockExam/unlockDate.
 * A task is a question element on a unit page or in a video. The exam unlocks when the homework
 * done reaches the course's taskUnlockRate (its gradeRules row, else 100 %) and the student's testRate
 * its testUnlockRate (else 0).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

class StudyApi {

    /** The wait after a wrong answer, in ms. */
    static final long COOL_DOWN_MS = 60000L;

    static void register(Backend b) {
        b.route("/android/course/getStudyUnits", req -> {
            long userId = req.userId();
            JsonObject outline = b.store.find("outlines", "id", req.num("outlineId", 0));
            if (outline == null || outline.get("type").getAsInt() == 0) {
                throw new Backend.Refusal("没有找到该小节");
            }
            studentCourse(b, userId, outline.get("courseId").getAsLong());
            long sectionId = outline.get("type").getAsInt() == 2 ? outline.get("fatherId").getAsLong() : outline.get("id").getAsLong();
            JsonArray units = new JsonArray();
            for (JsonObject unit : children(b, sectionId, 2)) {
                JsonObject vo = new JsonObject();
                vo.add("id", unit.get("id"));
                vo.add("name", unit.get("name"));
                units.add(vo);
            }
            return Backend.ok(units);
        });
        b.route("/android/course/updateStudyUnit", req -> {
            JsonObject unit = unit(b, req.num("unitId", 0));
            JsonObject taken = studentCourse(b, req.userId(), unit.get("courseId").getAsLong());
            taken.add("lastUnitId", unit.get("id"));
            taken.add("lastUnitName", unit.get("name"));
            taken.addProperty("lastDate", System.currentTimeMillis());
            return Backend.ok("");
        });
        b.route("/android/course/getUnitElements", req -> {
            long userId = req.userId();
            long unitId = unit(b, req.num("unitId", 0)).get("id").getAsLong();
            List<JsonObject> elements = b.store.rows("elements", row -> row.get("unitId").getAsLong() == unitId
                    && row.get("taskType").getAsLong() == 0);
            elements.sort(Comparator.comparingInt(row -> row.get("orderBy").getAsInt()));
            JsonArray list = new JsonArray();
            for (JsonObject element : elements) {
                list.add(withState(b, element, userId));
            }
            return Backend.ok(list);
        });
        b.route("/browse/getDurations", req -> {
            req.user();
            long videoId = req.num("elementId", 0);
            TreeSet<Long> seconds = new TreeSet<>();
            for (JsonObject task : b.store.where("elements", "taskType", videoId)) {
                seconds.add(task.get("duration").getAsLong());
            }
            JsonArray list = new JsonArray();
            seconds.forEach(list::add);
            return list;
        });
        b.route("/android/course/getVideoTask", req -> {
            long userId = req.userId();
            long videoId = req.num("elementId", 0);
            long second = req.num("duration", -1);
            List<JsonObject> tasks = b.store.rows("elements", row -> row.get("taskType").getAsLong() == videoId
                    && row.get("duration").getAsLong() == second);
            if (tasks.isEmpty()) {
                throw new Backend.Refusal("该时间点没有随堂作业");
            }
            return Backend.ok(withState(b, tasks.get(0), userId));
        });
        b.route("/android/course/totalTask", req -> {
            long userId = req.userId();
            List<JsonObject> tasks = b.store.where("elements", "taskType", req.num("elementId", 0));
            tasks.sort(Comparator.comparingLong(row -> row.get("duration").getAsLong()));
            JsonArray list = new JsonArray();
            for (JsonObject task : tasks) {
                list.add(withState(b, task, userId));
            }
            return Backend.ok(list);
        });
        b.route("/android/course/submitTask", req -> submit(b, req));
        b.route("/android/course/getTaskfinishRate", req -> {
            long userId = req.userId();
            long courseId = req.num("courseId", 0);
            if (b.store.find("courses", "courseId", courseId) == null) {
                throw new Backend.Refusal("课程不存在");
            }
            JsonArray chapters = new JsonArray();
            for (JsonObject chapter : b.store.rows("outlines", row -> row.get("courseId").getAsLong() == courseId
                    && row.get("type").getAsInt() == 0)) {
                JsonObject chapterVo = chapter.deepCopy();
                JsonArray sections = new JsonArray();
                for (JsonObject section : children(b, chapter.get("id").getAsLong(), 1)) {
                    JsonObject sectionVo = section.deepCopy();
                    JsonArray units = new JsonArray();
                    int sum = 0;
                    int done = 0;
                    for (JsonObject unit : children(b, section.get("id").getAsLong(), 2)) {
                        units.add(unit.deepCopy());
                        for (JsonObject task : tasks(b, row -> row.get("unitId").getAsLong() == unit.get("id").getAsLong())) {
                            sum++;
                            done += finished(b, userId, task) ? 1 : 0;
                        }
                    }
                    sectionVo.add("sectionSubs", units);
                    sectionVo.addProperty("taskSum", sum);
                    sectionVo.addProperty("taskFinishSum", done);
                    StudentApi.addTestAchieve(b, userId, sectionVo);
                    sections.add(sectionVo);
                }
                chapterVo.add("chapterSubs", sections);
                chapters.add(chapterVo);
            }
            List<JsonElement> sorted = new ArrayList<>();
            chapters.forEach(sorted::add);
            sorted.sort(Comparator.comparingInt(row -> row.getAsJsonObject().get("orderBy").getAsInt()));
            JsonArray list = new JsonArray();
            sorted.forEach(list::add);
            return Backend.ok(list);
        });
    }

    /**
     * Judges an answer: 0 wrong (the cool-down starts), 1 right, 2 right and the exam unlocked by
     * it, or, during the cool-down, the time in epoch seconds of the wrong attempt.
     */
    private static Object submit(Backend b, Req req) {
        long userId = req.userId();
        JsonObject task = b.store.find("elements", "id", req.num("elementId", 0));
        if (task == null || task.get("elementType").getAsInt() != 1) {
            throw new Backend.Refusal("题目不存在");
        }
        String answer = req.param("answer");
        if (answer.replace("#answer#", "").trim().isEmpty()) {
            throw new Backend.Refusal("请填写答案");
        }
        JsonObject state = state(b, userId, task.get("id").getAsLong());
        long now = System.currentTimeMillis();
        if (state != null && state.get("finishDate").getAsLong() > 0) {
            throw new Backend.Refusal("您已答对该题目");
        }
        if (state != null && now - state.get("answerTime").getAsLong() < COOL_DOWN_MS) {
            return Backend.ok(state.get("answerTime").getAsLong() / 1000);
        }
        if (state == null) {
            state = new JsonObject();
            state.addProperty("userId", userId);
            state.add("elementId", task.get("id"));
            b.store.table("taskAnswers").add(state);
        }
        state.addProperty("answer", answer);
        state.addProperty("answerTime", now);
        state.addProperty("finishDate", 0);
        if (!right(task, answer)) {
            state.addProperty("status", 2);
            return Backend.ok(0);
        }
        state.addProperty("status", 1);
        state.addProperty("finishDate", now);
        return Backend.ok(progress(b, userId, courseOf(b, task)) ? 2 : 1);
    }

    /** Whether the answer the app sends for the task's pattern matches the stored answer. */
    static boolean right(JsonObject task, String answer) {
        JsonObject question = JsonParser.parseString(task.get("content").getAsString()).getAsJsonObject();
        String stored = question.get("answer").getAsString();
        switch (task.get("pattern").getAsInt()) {
            case 1:
                return letters(answer).equals(letters(stored));
            case 3:
                String[] blanks = answer.split("#answer#", -1);
                String[] keys = stored.split("#answer#", -1);
                if (blanks.length != keys.length) {
                    return false;
                }
                for (int i = 0; i < keys.length; i++) {
                    if (!Arrays.asList(quotes(keys[i]).split("#or#")).contains(quotes(blanks[i].trim()))) {
                        return false;
                    }
                }
                return true;
            default:
                return answer.equals(stored);
        }
    }

    /** The letters of a multiple-choice answer in order: "C#answer#A" and "AC" both give "AC". */
    private static String letters(String answer) {
        char[] chars = answer.replace("#answer#", "").toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }

    /** Quotes of every kind as the app sends them in a fill-in answer. */
    private static String quotes(String text) {
        return text.replaceAll("'|\"|“|”|‘|’", "&quot;");
    }

    /**
     * Updates the student's homework done in the course; true when this unlocks the exam.
     */
    static boolean progress(Backend b, long userId, long courseId) {
        JsonObject taken = studentCourse(b, userId, courseId);
        List<JsonObject> all = tasks(b, row -> courseOf(b, row) == courseId);
        int done = 0;
        for (JsonObject task : all) {
            done += finished(b, userId, task) ? 1 : 0;
        }
        double rate = all.isEmpty() ? 0 : done * 100.0 / all.size();
        taken.addProperty("taskSum", done);
        taken.addProperty("taskRate", String.valueOf(Math.round(rate)));
        JsonObject setting = b.store.find("gradeRules", "courseId", courseId);
        double taskUnlock = setting != null && setting.has("taskUnlockRate") ? setting.get("taskUnlockRate").getAsDouble() : 100;
        double testUnlock = setting != null && setting.has("testUnlockRate") ? setting.get("testUnlockRate").getAsDouble() : 0;
        if (taken.get("unlockExam").getAsInt() != 0 || rate < taskUnlock
                || Double.parseDouble(taken.get("testRate").getAsString()) < testUnlock) {
            return false;
        }
        taken.addProperty("unlockExam", 1);
        taken.addProperty("unlockDate", System.currentTimeMillis());
        return true;
    }

    /** The questions on unit pages and in videos (not a live's exercises) that pass the test. */
    static List<JsonObject> tasks(Backend b, java.util.function.Predicate<JsonObject> test) {
        return b.store.rows("elements", row -> {
            if (row.get("elementType").getAsInt() != 1 || !test.test(row)) {
                return false;
            }
            long parent = row.get("taskType").getAsLong();
            JsonObject video = parent == 0 ? null : b.store.find("elements", "id", parent);
            return parent == 0 || video != null && video.get("elementType").getAsInt() == 3;
        });
    }

    /** The course of an element, by its unit. */
    private static long courseOf(Backend b, JsonObject element) {
        return b.store.find("outlines", "id", element.get("unitId").getAsLong()).get("courseId").getAsLong();
    }

    static boolean finished(Backend b, long userId, JsonObject task) {
        JsonObject state = state(b, userId, task.get("id").getAsLong());
        return state != null && state.get("finishDate").getAsLong() > 0;
    }

    private static JsonObject state(Backend b, long userId, long elementId) {
        List<JsonObject> rows = b.store.rows("taskAnswers", row -> row.get("userId").getAsLong() == userId
                && row.get("elementId").getAsLong() == elementId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The element as the student sees it: with finishDate, answerTime and status of the student's answers. */
    private static JsonObject withState(Backend b, JsonObject element, long userId) {
        JsonObject bean = element.deepCopy();
        JsonObject state = state(b, userId, element.get("id").getAsLong());
        if (state != null) {
            bean.add("finishDate", state.get("finishDate"));
            bean.add("answerTime", state.get("answerTime"));
            bean.add("status", state.get("status"));
        }
        return bean;
    }

    /** The outline rows of the type under the parent, in their order. */
    private static List<JsonObject> children(Backend b, long fatherId, int type) {
        List<JsonObject> rows = b.store.rows("outlines", row -> row.get("fatherId").getAsLong() == fatherId
                && row.get("type").getAsInt() == type);
        rows.sort(Comparator.comparingInt(row -> row.get("orderBy").getAsInt()));
        return rows;
    }

    private static JsonObject unit(Backend b, long unitId) {
        JsonObject unit = b.store.find("outlines", "id", unitId);
        if (unit == null || unit.get("type").getAsInt() != 2) {
            throw new Backend.Refusal("单元不存在");
        }
        return unit;
    }

    /** The student's row of the course; refuses when the student has not joined it. */
    private static JsonObject studentCourse(Backend b, long userId, long courseId) {
        List<JsonObject> rows = b.store.rows("studentCourses", row -> row.get("userId").getAsLong() == userId
                && row.get("courseId").getAsLong() == courseId);
        if (rows.isEmpty()) {
            throw new Backend.Refusal("您还没有加入该课程");
        }
        return rows.get(0);
    }
}
