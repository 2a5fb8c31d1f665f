/*
 * Part of the backend stand-in: the teacher's outline editor (chapters, sections, units) and the
 * question banks of chapters and sections.
 *
 * Tables (seed/outline.json): outlines {id, courseId, fatherId (the course id for a chapter, else
 * the parent's id), type (0 chapter, 1 section, 2 unit), name, orderBy, studyOpenDate, testOpenDate
 * (epoch ms, 0 = not opened), examRange, questionSum (questions the stage test draws, 0 = all)};
 * questions {questionId, outlineId, type (0 single, 1 multiple, 2 true/false, 3 fill-in, 4 short
 * answer), title, description, options ("#options#"-joined, "" when none), answer (a letter, letters,
 * 正确/错误, blanks "#answer#"-joined with alternatives "#or#"-joined, or text), imageContent, score}.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Registers the outline and question-bank routes on the backend; every route first requires a
 * signed-in user, then reads or changes rows of the store's outlines, questions and elements
 * tables in place. Lookups by id go through outline and question, which refuse the call when no
 * row matches. children filters a course's rows by type and parent and sorts them by orderBy, and
 * getOutlineList uses it to nest deep copies of units under sections under chapters. outlineEdit
 * renames a row when an id above zero is sent; otherwise it adds a row with a fresh id from
 * nextId, under a parent that must be the course for type 0 or an outline one type lower for types
 * 1 and 2. removeOutline grows a set of ids in passes over the course's non-chapter rows until a
 * pass adds none, then drops those outlines, their questions and the elements whose unitId is in
 * the set.
 */
class OutlineApi {

    static void register(Backend b) {
        b.route("/android/course/getOutlineList", req -> {
            req.user();
            long courseId = req.num("courseId", 0);
            if (b.store.find("courses", "courseId", courseId) == null) {
                throw new Backend.Refusal("课程不存在");
            }
            JsonArray chapters = new JsonArray();
            for (JsonObject chapter : children(b, courseId, 0, courseId)) {
                JsonArray sections = new JsonArray();
                for (JsonObject section : children(b, courseId, 1, chapter.get("id").getAsLong())) {
                    JsonArray units = new JsonArray();
                    children(b, courseId, 2, section.get("id").getAsLong()).forEach(unit -> units.add(unit.deepCopy()));
                    JsonObject node = section.deepCopy();
                    node.add("sectionSubs", units);
                    sections.add(node);
                }
                JsonObject node = chapter.deepCopy();
                node.add("chapterSubs", sections);
                chapters.add(node);
            }
            return Backend.ok(chapters);
        });
        b.route("/android/course/outlineEdit", req -> {
            req.user();
            String name = req.param("name").trim();
            if (name.isEmpty()) {
                throw new Backend.Refusal("请输入名称");
            }
            long id = req.num("id", 0);
            if (id > 0) {
                outline(b, id).addProperty("name", name);
                return Backend.ok("操作成功");
            }
            int type = (int) req.num("type", 0);
            long fatherId = req.num("fatherId", 0);
            long courseId;
            if (type == 0) {
                if (b.store.find("courses", "courseId", fatherId) == null) {
                    throw new Backend.Refusal("课程不存在");
                }
                courseId = fatherId;
            } else {
                JsonObject father = b.store.find("outlines", "id", fatherId);
                if (father == null || father.get("type").getAsInt() != type - 1 || type > 2) {
                    throw new Backend.Refusal("上级大纲不存在");
                }
                courseId = father.get("courseId").getAsLong();
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", b.store.nextId("outlines", "id"));
            row.addProperty("courseId", courseId);
            row.addProperty("fatherId", fatherId);
            row.addProperty("type", type);
            row.addProperty("name", name);
            row.addProperty("orderBy", (int) req.num("orderBy", 0));
            row.addProperty("studyOpenDate", 0);
            row.addProperty("testOpenDate", 0);
            row.addProperty("examRange", 0);
            row.addProperty("questionSum", 0);
            b.store.table("outlines").add(row);
            return Backend.ok(row.get("id"));
        });
        b.route("/android/course/testOpen", req -> {
            req.user();
            JsonObject outline = outline(b, req.num("outlineId", 0));
            if (outline.get("type").getAsInt() == 2) {
                throw new Backend.Refusal("单元没有阶段测验");
            }
            outline.addProperty("testOpenDate", System.currentTimeMillis());
            return Backend.ok("开启成功");
        });
        b.route("/android/course/studyOpen", req -> {
            req.user();
            JsonObject outline = outline(b, req.num("outlineId", 0));
            if (outline.get("type").getAsInt() != 1) {
                throw new Backend.Refusal("只能开放节的学习");
            }
            outline.addProperty("studyOpenDate", System.currentTimeMillis());
            return Backend.ok("开放成功");
        });
        b.route("/android/course/removeOutline", req -> {
            req.user();
            JsonObject removed = outline(b, req.num("id", 0));
            long courseId = removed.get("courseId").getAsLong();
            Set<Long> gone = new HashSet<>();
            gone.add(removed.get("id").getAsLong());
            // children after their parents: repeat until no row joins
            for (boolean more = true; more; ) {
                more = false;
                for (JsonObject row : b.store.rows("outlines", row -> row.get("type").getAsInt() > 0
                        && row.get("courseId").getAsLong() == courseId)) {
                    if (gone.contains(row.get("fatherId").getAsLong()) && gone.add(row.get("id").getAsLong())) {
                        more = true;
                    }
                }
            }
            remove(b, "outlines", row -> gone.contains(row.get("id").getAsLong()));
            remove(b, "questions", row -> gone.contains(row.get("outlineId").getAsLong()));
            remove(b, "elements", row -> gone.contains(row.get("unitId").getAsLong()));
            return Backend.ok("删除成功");
        });
        b.route("/android/course/getOutline", req -> {
            req.user();
            return Backend.ok(outline(b, req.num("outlineId", 0)));
        });
        b.route("/android/course/questionList", req -> {
            req.user();
            long outlineId = outline(b, req.num("outlineId", 0)).get("id").getAsLong();
            List<JsonObject> questions = b.store.where("questions", "outlineId", outlineId);
            questions.sort(Comparator.comparingLong(row -> row.get("questionId").getAsLong()));
            return Backend.ok(questions);
        });
        b.route("/android/course/addQuestion", req -> {
            req.user();
            JsonObject row = new JsonObject();
            row.addProperty("questionId", b.store.nextId("questions", "questionId"));
            row.add("outlineId", outline(b, req.num("outlineId", 0)).get("id"));
            row.addProperty("type", (int) req.num("type", 0));
            fill(req, row);
            row.addProperty("score", 0);
            b.store.table("questions").add(row);
            return Backend.ok(row.get("questionId"));
        });
        b.route("/android/course/updateQuestion", req -> {
            req.user();
            fill(req, question(b, req.num("questionId", 0)));
            return Backend.ok("操作成功");
        });
        b.route("/android/course/removeQuestion", req -> {
            req.user();
            b.store.table("questions").remove(question(b, req.num("questionId", 0)));
            return Backend.ok("删除成功");
        });
        b.route("/android/course/updateTestQuestionSum", req -> {
            req.user();
            outline(b, req.num("outlineId", 0)).addProperty("questionSum", (int) req.num("sum", 0));
            return Backend.ok("设置成功");
        });
    }

    /** The outline items of a type under a parent, in their order. */
    static List<JsonObject> children(Backend b, long courseId, int type, long fatherId) {
        List<JsonObject> rows = b.store.rows("outlines", row -> row.get("courseId").getAsLong() == courseId
                && row.get("type").getAsInt() == type && row.get("fatherId").getAsLong() == fatherId);
        rows.sort(Comparator.comparingInt(row -> row.get("orderBy").getAsInt()));
        return rows;
    }

    static JsonObject outline(Backend b, long id) {
        JsonObject row = b.store.find("outlines", "id", id);
        if (row == null) {
            throw new Backend.Refusal("大纲不存在");
        }
        return row;
    }

    static JsonObject question(Backend b, long questionId) {
        JsonObject row = b.store.find("questions", "questionId", questionId);
        if (row == null) {
            throw new Backend.Refusal("题目不存在");
        }
        return row;
    }

    /** The fields addQuestion and updateQuestion send; the explanation comes as "explain". */
    private static void fill(Req req, JsonObject row) {
        if (req.param("title").trim().isEmpty()) {
            throw new Backend.Refusal("请输入问题标题");
        }
        row.addProperty("title", req.param("title"));
        row.addProperty("description", req.param("explain"));
        row.addProperty("options", req.param("options"));
        row.addProperty("answer", req.param("answer"));
        row.addProperty("imageContent", req.param("imageContent"));
    }

    private static void remove(Backend b, String table, java.util.function.Predicate<JsonObject> test) {
        for (Iterator<JsonElement> rows = b.store.table(table).iterator(); rows.hasNext(); ) {
            if (test.test(rows.next().getAsJsonObject())) {
                rows.remove();
            }
        }
    }
}
