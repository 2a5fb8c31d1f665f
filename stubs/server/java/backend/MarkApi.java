/*
 * Part of the backend stand-in: the teacher's answer sheets of a course exam and their marking.
 * Tables: examQuestions (the exam's questions), examSheets (one answer sheet per attempt:
 * status -1 answering, 0 not marked, 1 marked) and examAnswers (a sheet's answer to a question).
 * Objective answers are graded against their question when read; essay answers (type 4) keep
 * the goal the teacher gives them.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

class MarkApi {

    static void register(Backend b) {
        b.route("/android/course/queryExamCount", req -> {
            List<JsonObject> sheets = sheets(b, req);
            JsonObject count = new JsonObject();
            count.addProperty("total", sheets.size());
            count.addProperty("unMark", sheets.stream().filter(s -> s.get("status").getAsInt() == 0).count());
            return count;
        });
        // type 0: every sheet of the course, type 1: the sheets not yet marked; newest first
        b.route("/android/course/queryExamList", req -> {
            boolean unmarked = req.num("type", 0) == 1;
            JsonArray list = new JsonArray();
            List<JsonObject> sheets = sheets(b, req);
            sheets.sort((x, y) -> Long.compare(y.get("createTime").getAsLong(), x.get("createTime").getAsLong()));
            for (JsonObject sheet : sheets) {
                if (unmarked && sheet.get("status").getAsInt() != 0) {
                    continue;
                }
                JsonObject student = b.store.find("users", "userId", sheet.get("userId").getAsLong());
                JsonObject row = new JsonObject();
                row.addProperty("resultId", sheet.get("resultId").getAsString());
                row.add("name", student.get("trueName"));
                row.add("studentId", student.get("stuNum"));
                row.add("createTime", sheet.get("createTime"));
                row.add("status", sheet.get("status"));
                row.add("examTimes", sheet.get("examTimes"));
                list.add(row);
            }
            return Backend.ok(list);
        });
        b.route("/android/course/queryExamAnswerList", req -> {
            JsonObject sheet = sheet(b, req, req.num("resultId", 0));
            JsonArray answers = new JsonArray();
            for (JsonObject answer : b.store.where("examAnswers", "resultId", sheet.get("resultId").getAsLong())) {
                JsonObject question = b.store.find("examQuestions", "questionId", answer.get("questionId").getAsLong());
                JsonObject bean = new JsonObject();
                bean.add("answerId", answer.get("answerId"));
                bean.add("type", question.get("type"));
                bean.add("title", question.get("title"));
                bean.add("options", question.get("options"));
                bean.add("answer", question.get("answer"));
                bean.add("stuAnswer", answer.get("stuAnswer"));
                bean.addProperty("isRight", isRight(question, answer.get("stuAnswer").getAsString()) ? 1 : 0);
                bean.add("score", question.get("score"));
                bean.addProperty("goal", goal(question, answer));
                answers.add(bean);
            }
            JsonObject reply = new JsonObject();
            reply.add("comment", sheet.get("comment"));
            reply.addProperty("score", String.valueOf(total(b, sheet)));
            reply.add("examAnswerBeanList", answers);
            return reply;
        });
        b.route("/android/course/markExam", req -> {
            JsonObject answer = b.store.find("examAnswers", "answerId", req.num("answerId", 0));
            if (answer == null) {
                throw new Backend.Refusal("该答案不存在");
            }
            sheet(b, req, answer.get("resultId").getAsLong());
            JsonObject question = b.store.find("examQuestions", "questionId", answer.get("questionId").getAsLong());
            if (question.get("type").getAsInt() != 4) {
                throw new Backend.Refusal("客观题已自动评分");
            }
            long goal = req.num("goal", 0);
            if (goal < 0 || goal > question.get("score").getAsInt()) {
                throw new Backend.Refusal("该题目最大分值为" + question.get("score").getAsInt() + "分");
            }
            answer.addProperty("goal", goal);
            return Backend.ok("success");
        });
        // the comment comes URL-encoded in a body the app builds by hand
        b.route("/android/course/markExamFinish", req -> {
            JsonObject sheet = sheet(b, req, req.num("resultId", 0));
            if (sheet.get("status").getAsInt() == -1) {
                throw new Backend.Refusal("学生尚未交卷");
            }
            int total = total(b, sheet);
            sheet.addProperty("comment", URLDecoder.decode(req.param("comment"), "UTF-8"));
            sheet.addProperty("score", total);
            sheet.addProperty("status", 1);
            return Backend.ok(String.valueOf(total));
        });
    }

    /** The sheets of the course the request names, which the signed-in teacher must teach. */
    private static List<JsonObject> sheets(Backend b, Req req) {
        long courseId = req.num("courseId", 0);
        teach(b, req, courseId);
        return b.store.where("examSheets", "courseId", courseId);
    }

    /** A sheet of a course the signed-in teacher teaches. */
    private static JsonObject sheet(Backend b, Req req, long resultId) {
        JsonObject sheet = b.store.find("examSheets", "resultId", resultId);
        if (sheet == null) {
            throw new Backend.Refusal("该答卷不存在");
        }
        teach(b, req, sheet.get("courseId").getAsLong());
        return sheet;
    }

    private static void teach(Backend b, Req req, long courseId) {
        JsonObject course = b.store.find("courses", "courseId", courseId);
        if (course == null || course.get("teacherId").getAsLong() != req.userId()) {
            throw new Backend.Refusal("无权批阅该课程的答卷");
        }
    }

    /** The sum of the goals of the sheet's answers. */
    static int total(Backend b, JsonObject sheet) {
        int total = 0;
        for (JsonObject answer : b.store.where("examAnswers", "resultId", sheet.get("resultId").getAsLong())) {
            total += goal(b.store.find("examQuestions", "questionId", answer.get("questionId").getAsLong()), answer);
        }
        return total;
    }

    /** An objective answer earns the question's score when right; an essay the goal it was given. */
    static int goal(JsonObject question, JsonObject answer) {
        if (question.get("type").getAsInt() == 4) {
            return answer.has("goal") ? answer.get("goal").getAsInt() : 0;
        }
        return isRight(question, answer.get("stuAnswer").getAsString()) ? question.get("score").getAsInt() : 0;
    }

    /**
     * Single choice and true/false: the same answer; multiple choice: the same letters in any
     * order; fill-in: every blank ("#answer#" between them) the same as the key or one of its
     * alternatives ("#or#" between them), spaces around it aside.
     * Essays are never right here.
     */
    static boolean isRight(JsonObject question, String stuAnswer) {
        String answer = question.get("answer").getAsString();
        switch (question.get("type").getAsInt()) {
            case 0:
            case 2:
                return stuAnswer.trim().equals(answer);
            case 1:
                return sorted(stuAnswer.trim()).equals(sorted(answer));
            case 3:
                String[] right = answer.split("#answer#");
                String[] given = stuAnswer.split("#answer#");
                if (right.length != given.length) {
                    return false;
                }
                for (int i = 0; i < right.length; i++) {
                    if (!Arrays.asList(right[i].trim().split("\\s*#or#\\s*")).contains(given[i].trim())) {
                        return false;
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private static String sorted(String letters) {
        char[] chars = letters.toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }
}
