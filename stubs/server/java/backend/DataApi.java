/*
 * Part of the backend stand-in: the teacher's course data (statistics for the charts, the
 * students' learning progress and marks, the classes of a course), all computed from the stored
 * rows: courseItems (videos, files, tests, tasks, labs), courseLives, courseSections,
 * studyResults (a finished task or test with its score), examScores, gradeRules, classes, and
 * the students of the course (studentCourses, users).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

class DataApi {

    static void register(Backend b) {
        b.route("/android/course/courseData", req -> courseData(b.store, req));
        b.route("/android/course/queryClassByCourse", req -> {
            req.userId();
            TreeSet<Long> classIds = new TreeSet<>();
            for (JsonObject student : students(b.store, req.num("courseId", 0), 0)) {
                if (student.has("classId")) {
                    classIds.add(student.get("classId").getAsLong());
                }
            }
            JsonArray classes = new JsonArray();
            for (long classId : classIds) {
                JsonObject row = b.store.find("classes", "classId", classId);
                if (row != null) {
                    JsonObject vo = new JsonObject();
                    vo.add("classId", row.get("classId"));
                    vo.add("className", row.get("className"));
                    classes.add(vo);
                }
            }
            return classes;
        });
        b.route("/android/course/queryProgressOfStudy", req -> {
            req.userId();
            long courseId = req.num("courseId", 0);
            JsonArray list = new JsonArray();
            for (JsonObject student : students(b.store, courseId, req.num("classId", 0))) {
                Result r = new Result(b.store, courseId, student);
                JsonObject vo = new JsonObject();
                vo.add("name", student.get("trueName"));
                vo.add("studentId", student.get("stuNum"));
                vo.addProperty("testRate", text(r.testRate) + "%");
                vo.addProperty("taskRate", text(r.taskRate) + "%");
                vo.addProperty("examStatus", r.exam != null ? "已考试" : r.unlocked() ? "已解锁" : "未解锁");
                list.add(vo);
            }
            return list;
        });
        b.route("/android/course/queryStuCourse", req -> {
            req.userId();
            long courseId = req.num("courseId", 0);
            JsonArray list = new JsonArray();
            for (JsonObject student : students(b.store, courseId, req.num("classId", 0))) {
                Result r = new Result(b.store, courseId, student);
                JsonObject vo = new JsonObject();
                vo.add("name", student.get("trueName"));
                vo.add("studentId", student.get("stuNum"));
                vo.addProperty("task", text(r.task));
                vo.addProperty("test", text(r.test));
                vo.addProperty("exam", text(r.exam == null ? 0 : r.exam));
                vo.addProperty("total", text(r.total()));
                list.add(vo);
            }
            return list;
        });
        b.route("/android/course/queryCourseSchedule", req -> {
            req.userId();
            long courseId = req.num("courseId", 0);
            List<JsonObject> students = students(b.store, courseId, 0);
            int pass = 0, finish = 0, unlock = 0, excellent = 0;
            for (JsonObject student : students) {
                Result r = new Result(b.store, courseId, student);
                pass += r.total() >= r.rule("passScore") ? 1 : 0;
                finish += r.taskRate == 100 && r.testRate == 100 ? 1 : 0;
                unlock += r.unlocked() ? 1 : 0;
                excellent += r.total() >= r.rule("excellentScore") ? 1 : 0;
            }
            JsonObject schedule = new JsonObject();
            schedule.addProperty("passRate", text(percent(pass, students.size())));
            schedule.addProperty("finishRate", text(percent(finish, students.size())));
            schedule.addProperty("unlockRate", text(percent(unlock, students.size())));
            schedule.addProperty("excellentRate", text(percent(excellent, students.size())));
            return schedule;
        });
    }

    /** The course's figures, its lives (status, time, viewers, answers) and its teaching progress. */
    private static JsonObject courseData(Store store, Req req) {
        req.userId();
        long courseId = req.num("courseId", 0);
        JsonObject course = store.find("courses", "courseId", courseId);
        if (course == null) {
            throw new Backend.Refusal("课程不存在");
        }
        JsonObject data = new JsonObject();
        data.add("studySum", course.get("studySum"));
        data.addProperty("videoNum", items(store, courseId, "video").size());
        data.addProperty("courseFileNum", items(store, courseId, "file").size());
        data.addProperty("testNum", items(store, courseId, "test").size());
        data.addProperty("taskNum", items(store, courseId, "task").size());
        data.addProperty("courseStudentNum", students(store, courseId, 0).size());
        data.addProperty("courseLabNum", items(store, courseId, "lab").size());

        List<JsonObject> lives = store.where("courseLives", "courseId", courseId);
        lives.sort(Comparator.comparingLong(live -> live.get("startTime").getAsLong()));
        JsonArray allLiveList = new JsonArray();
        JsonArray liveHotList = new JsonArray();
        JsonArray liveAnswerActive = new JsonArray();
        long totalTime = 0;
        int totalHot = 0;
        for (JsonObject live : lives) {
            JsonObject content = new JsonObject();
            content.add("status", live.get("status"));
            JsonObject element = new JsonObject();
            element.add("id", live.get("liveId"));
            element.add("name", live.get("name"));
            element.addProperty("content", content.toString());
            allLiveList.add(element);
            long start = live.get("startTime").getAsLong();
            long end = live.get("endTime").getAsLong();
            totalTime += start > 0 && end > start ? end - start : 0;
            if (live.get("status").getAsInt() >= 2) {
                int viewers = live.get("viewerSum").getAsInt();
                totalHot += viewers;
                liveHotList.add(viewers);
                JsonObject active = new JsonObject();
                active.addProperty("viewerSum", viewers);
                active.add("answerSum", live.get("answerSum"));
                liveAnswerActive.add(active);
            }
        }
        data.add("allLiveList", allLiveList);
        data.addProperty("liveTotalTime", totalTime);
        data.addProperty("liveTotalHot", totalHot);
        data.add("liveHotList", liveHotList);
        data.add("liveAnswerActive", liveAnswerActive);

        // a chapter is finished when all its sections are
        List<JsonObject> sections = store.where("courseSections", "courseId", courseId);
        TreeSet<Long> chapters = new TreeSet<>();
        TreeSet<Long> unfinishedChapters = new TreeSet<>();
        int finishedSections = 0;
        for (JsonObject section : sections) {
            long chapterId = section.get("chapterId").getAsLong();
            chapters.add(chapterId);
            if (section.get("finishDate").getAsLong() > 0) {
                finishedSections++;
            } else {
                unfinishedChapters.add(chapterId);
            }
        }
        JsonObject schedule = new JsonObject();
        schedule.addProperty("finishChapterSum", chapters.size() - unfinishedChapters.size());
        schedule.addProperty("finishSectionSum", finishedSections);
        schedule.addProperty("chapterSum", chapters.size());
        schedule.addProperty("sectionSum", sections.size());
        data.add("scheduleVo", schedule);
        return data;
    }

    /** The students of the course (users), in one class or (classId 0) all, by student number. */
    private static List<JsonObject> students(Store store, long courseId, long classId) {
        List<JsonObject> students = new ArrayList<>();
        for (JsonObject taken : store.where("studentCourses", "courseId", courseId)) {
            JsonObject user = store.find("users", "userId", taken.get("userId").getAsLong());
            if (user != null && (classId == 0 || user.has("classId") && user.get("classId").getAsLong() == classId)) {
                students.add(user);
            }
        }
        students.sort(Comparator.comparing(user -> user.has("stuNum") ? user.get("stuNum").getAsString() : ""));
        return students;
    }

    private static List<JsonObject> items(Store store, long courseId, String kind) {
        return store.rows("courseItems", item -> item.get("courseId").getAsLong() == courseId
                && item.get("kind").getAsString().equals(kind));
    }

    /** One student's results in a course: rates of finished tasks and tests, average scores, best exam. */
    private static class Result {
        final JsonObject rules;
        final double taskRate, testRate, task, test;
        final Double exam;

        Result(Store store, long courseId, JsonObject student) {
            long userId = student.get("userId").getAsLong();
            JsonObject found = store.find("gradeRules", "courseId", courseId);
            rules = found == null ? new JsonObject() : found;
            List<JsonObject> done = store.where("studyResults", "userId", userId);
            double[] tasks = scores(items(store, courseId, "task"), done);
            double[] tests = scores(items(store, courseId, "test"), done);
            taskRate = percent(tasks[0], tasks[2]);
            testRate = percent(tests[0], tests[2]);
            task = tasks[2] == 0 ? 0 : tasks[1] / tasks[2];
            test = tests[2] == 0 ? 0 : tests[1] / tests[2];
            Double best = null;
            for (JsonObject score : store.where("examScores", "userId", userId)) {
                if (score.get("courseId").getAsLong() == courseId) {
                    best = Math.max(best == null ? 0 : best, score.get("score").getAsDouble());
                }
            }
            exam = best;
        }

        /** {items done, sum of their scores, items in all}. */
        private static double[] scores(List<JsonObject> items, List<JsonObject> done) {
            double[] result = {0, 0, items.size()};
            for (JsonObject item : items) {
                for (JsonObject row : done) {
                    if (row.get("itemId").getAsLong() == item.get("itemId").getAsLong()) {
                        result[0]++;
                        result[1] += row.get("score").getAsDouble();
                        break;
                    }
                }
            }
            return result;
        }

        double rule(String name) {
            return rules.has(name) ? rules.get(name).getAsDouble() : 0;
        }

        /** The weighted mark: rates in percent of task, test and exam. */
        double total() {
            return (task * rule("taskScoreRate") + test * rule("testScoreRate")
                    + (exam == null ? 0 : exam) * rule("examScoreRate")) / 100;
        }

        boolean unlocked() {
            return taskRate >= rule("taskUnlockRate") && testRate >= rule("testUnlockRate");
        }
    }

    private static double percent(double part, double whole) {
        return whole == 0 ? 0 : part * 100 / whole;
    }

    /** A number to one decimal, without a trailing ".0": 87.7, 75, 66.7. */
    private static String text(double value) {
        return new BigDecimal(String.valueOf(value)).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
