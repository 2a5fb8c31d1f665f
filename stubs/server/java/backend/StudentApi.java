/*
 * Part of the backend stand-in: the student's course home, section quizzes, course exam and
 * scores.
 *
 * Reads the outline (outlines: type 0 chapter, 1 section, 2 unit), the question bank (questions),
 * the course settings with the grading rules (HomeApi.setting: testMaxTimes, testCool and examCool
 * in minutes, examOpenDate, examMaxTimes, per question type "count,score", the unlock and score
 * rates) and the student's row of the course (studentCourses).
 * Its own tables (seed/student.json): testAchieves {id, userId, courseId, outlineId, maxScore,
 * testTimes, lastDate} (a student's quiz attempts of a section) and testPapers {validCode, userId,
 * outlineId, questionIds, createTime} (a quiz being answered).
 * An exam attempt is an answer sheet of MarkApi's tables: beginExam draws the paper from the
 * question bank of the exam range (outline rows whose examRange is not 1) into examQuestions and
 * opens a sheet (status -1); submitExam stores the answers and hands the sheet in for marking
 * (status 0), or marks it at once (status 1) when it has no essay.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

class StudentApi {

    /** The settings key of each question type's "count,score" in the exam paper. */
    private static final String[] EXAM_TYPES = {"single", "multiterm", "judge", "fillBlank", "essayQuestion"};

    static void register(Backend b) {
        b.route("/android/course/courseIndex", req -> courseIndex(b, req));
        b.route("/android/course/getTestPaper", req -> testPaper(b, req));
        b.route("/browse/sumitTestAnswer", req -> submitTest(b, req));
        b.route("/browse/giveUpTest", req -> {
            long userId = req.userId();
            List<JsonObject> papers = b.store.where("testPapers", "userId", userId);
            if (papers.isEmpty()) {
                throw new Backend.Refusal("没有正在进行的测验");
            }
            for (JsonObject paper : papers) {
                b.store.table("testPapers").remove(paper);
                attempt(b, userId, paper.get("outlineId").getAsLong(), 0);
            }
            return Backend.ok("已放弃测验");
        });
        b.route("/android/course/examMessage", req -> examMessage(b, req));
        b.route("/android/course/checkExam", req -> {
            long userId = req.userId();
            return Backend.ok(entry(b, userId, req.num("courseId", 0)));
        });
        b.route("/android/course/beginExam", req -> beginExam(b, req));
        b.route("/android/course/submitExam", req -> submitExam(b, req));
        b.route("/android/course/giveUpExam", req -> {
            long userId = req.userId();
            List<JsonObject> sheets = b.store.rows("examSheets", sheet -> sheet.get("userId").getAsLong() == userId
                    && sheet.get("status").getAsInt() == -1);
            if (sheets.isEmpty()) {
                throw new Backend.Refusal("没有正在进行的考试");
            }
            for (JsonObject sheet : sheets) {
                sheet.addProperty("status", 1);
                sheet.addProperty("score", 0);
                sheet.addProperty("comment", "放弃考试");
                sheet.addProperty("submitTime", System.currentTimeMillis());
            }
            return Backend.ok("已放弃考试");
        });
        b.route("/android/course/courseScore", req -> courseScore(b, req));
    }

    /** The course, its outline, and the unit (and its chapter) the student studied last. */
    private static Object courseIndex(Backend b, Req req) {
        long courseId = req.num("courseId", 0);
        JsonObject taken = taken(b, req.userId(), courseId);
        long lastUnitId = taken.get("lastUnitId").getAsLong();
        long lastChapterId = 0;
        JsonObject unit = b.store.find("outlines", "id", lastUnitId);
        JsonObject section = unit == null ? null : b.store.find("outlines", "id", unit.get("fatherId").getAsLong());
        if (section != null) {
            lastChapterId = section.get("fatherId").getAsLong();
        }
        JsonObject index = new JsonObject();
        index.addProperty("lastChapterId", lastChapterId);
        index.addProperty("lastUnitId", lastUnitId);
        index.add("lastUnitName", taken.get("lastUnitName"));
        index.add("course", b.store.find("courses", "courseId", courseId));
        index.add("chapters", chapters(b, courseId, row -> { }));
        return index;
    }

    /**
     * A quiz paper of a section: the one being answered, or a new one drawn from the section's
     * questions (as many as its questionSum) when the quiz is open, attempts are left and the
     * cool-down since the last attempt has passed. Answers are sent for the analysis; score is
     * left out (the app reads it as "graded").
     */
    private static Object testPaper(Backend b, Req req) {
        long userId = req.userId();
        JsonObject outline = b.store.find("outlines", "id", req.num("outlineId", 0));
        if (outline == null || outline.get("type").getAsInt() == 2) {
            throw new Backend.Refusal("没有找到该测验");
        }
        long courseId = outline.get("courseId").getAsLong();
        taken(b, userId, courseId);
        JsonObject paper = null;
        for (JsonObject row : b.store.where("testPapers", "userId", userId)) {
            if (row.get("outlineId").getAsLong() == outline.get("id").getAsLong()) {
                paper = row;
            }
        }
        if (paper == null) {
            if (outline.get("testOpenDate").getAsLong() <= 0) {
                throw new Backend.Refusal("测验尚未开放");
            }
            JsonObject setting = setting(b, courseId);
            JsonObject achieve = achieve(b, userId, outline.get("id").getAsLong());
            if (achieve != null && achieve.get("testTimes").getAsLong() >= num(setting, "testMaxTimes")) {
                throw new Backend.Refusal("测验次数已用完");
            }
            long wait = achieve == null ? 0
                    : achieve.get("lastDate").getAsLong() + num(setting, "testCool") * 60000 - System.currentTimeMillis();
            if (wait > 0) {
                throw new Backend.Refusal("测验冷却中，请" + (wait + 59999) / 60000 + "分钟后再试");
            }
            List<JsonObject> bank = b.store.rows("questions", q -> q.get("outlineId").getAsLong() == outline.get("id").getAsLong()
                    && q.get("type").getAsInt() < 4);
            if (bank.isEmpty()) {
                throw new Backend.Refusal("该测验暂无题目");
            }
            Collections.shuffle(bank);
            JsonArray questionIds = new JsonArray();
            int sum = outline.get("questionSum").getAsInt();
            bank.stream().limit(sum > 0 ? sum : bank.size()).map(q -> q.get("questionId").getAsLong())
                    .sorted().forEach(questionIds::add);
            paper = new JsonObject();
            paper.addProperty("validCode", ThreadLocalRandom.current().nextLong(1, 1_000_000_000_000L));
            paper.addProperty("userId", userId);
            paper.add("outlineId", outline.get("id"));
            paper.add("questionIds", questionIds);
            paper.addProperty("createTime", System.currentTimeMillis());
            b.store.table("testPapers").add(paper);
        }
        JsonArray questions = new JsonArray();
        for (JsonObject question : questions(b, paper, "questions")) {
            JsonObject bean = new JsonObject();
            for (String key : new String[]{"questionId", "outlineId", "type", "title", "options", "answer", "description"}) {
                bean.add(key, question.get(key));
            }
            questions.add(bean);
        }
        JsonObject achieve = achieve(b, userId, outline.get("id").getAsLong());
        JsonObject message = new JsonObject();
        message.add("validCode", paper.get("validCode"));
        message.addProperty("testAchieveId", achieve == null ? 0 : achieve.get("id").getAsLong());
        message.add("questions", questions);
        return Backend.ok(message);
    }

    /**
     * Grades a quiz paper: one point for each right answer ("#@answer#" between the answers, in
     * the order of the questions); the attempt is counted and the best score kept.
     */
    private static Object submitTest(Backend b, Req req) throws Exception {
        long userId = req.userId();
        JsonObject paper = null;
        for (JsonObject row : b.store.where("testPapers", "userId", userId)) {
            if (row.get("validCode").getAsString().equals(req.param("validCode"))) {
                paper = row;
            }
        }
        if (paper == null) {
            throw new Backend.Refusal("测验已结束");
        }
        String[] answers = URLDecoder.decode(req.param("answer"), "UTF-8").split("#@answer#", -1);
        List<JsonObject> questions = questions(b, paper, "questions");
        JsonArray details = new JsonArray();
        int score = 0;
        for (int i = 0; i < questions.size(); i++) {
            boolean right = MarkApi.isRight(questions.get(i), i < answers.length ? answers[i] : "");
            score += right ? 1 : 0;
            JsonObject detail = new JsonObject();
            detail.add("questionId", questions.get(i).get("questionId"));
            detail.addProperty("isCorrect", right ? 1 : 0);
            details.add(detail);
        }
        b.store.table("testPapers").remove(paper);
        attempt(b, userId, paper.get("outlineId").getAsLong(), score);
        JsonObject reply = new JsonObject();
        reply.addProperty("score", score);
        reply.add("AnswerDetails", details);
        return reply;
    }

    /**
     * Counts a quiz attempt with its score, and the student's share of quizzes taken, which may
     * unlock the exam (StudyApi.progress).
     */
    private static void attempt(Backend b, long userId, long outlineId, int score) {
        long courseId = b.store.find("outlines", "id", outlineId).get("courseId").getAsLong();
        JsonObject achieve = achieve(b, userId, outlineId);
        if (achieve == null) {
            achieve = new JsonObject();
            achieve.addProperty("id", b.store.nextId("testAchieves", "id"));
            achieve.addProperty("userId", userId);
            achieve.addProperty("courseId", courseId);
            achieve.addProperty("outlineId", outlineId);
            achieve.addProperty("maxScore", score);
            achieve.addProperty("testTimes", 0);
            b.store.table("testAchieves").add(achieve);
        }
        achieve.addProperty("maxScore", Math.max(score, achieve.get("maxScore").getAsInt()));
        achieve.addProperty("testTimes", achieve.get("testTimes").getAsInt() + 1);
        achieve.addProperty("lastDate", System.currentTimeMillis());
        int open = 0;
        int done = 0;
        for (JsonObject outline : b.store.where("outlines", "courseId", courseId)) {
            if (outline.get("type").getAsInt() != 2 && outline.get("testOpenDate").getAsLong() > 0) {
                open++;
                done += achieve(b, userId, outline.get("id").getAsLong()) != null ? 1 : 0;
            }
        }
        JsonObject taken = taken(b, userId, courseId);
        taken.addProperty("testSum", done);
        taken.addProperty("testRate", String.valueOf(Math.round(open == 0 ? 0 : done * 100.0 / open)));
        StudyApi.progress(b, userId, courseId);
    }

    /** The exam's conditions, the student's standing and the outline with its exam range. */
    private static Object examMessage(Backend b, Req req) {
        long userId = req.userId();
        long courseId = req.num("courseId", 0);
        JsonObject taken = taken(b, userId, courseId);
        JsonObject setting = setting(b, courseId);
        JsonObject message = new JsonObject();
        message.addProperty("maxScore", text(bestExam(b, userId, courseId)));
        message.addProperty("taskRate", taken.get("taskRate").getAsString() + "%");
        message.addProperty("testRate", taken.get("testRate").getAsString() + "%");
        message.addProperty("taskUnlockRate", text(rule(b, courseId, "taskUnlockRate")));
        message.addProperty("testUnlockRate", text(rule(b, courseId, "testUnlockRate")));
        message.addProperty("examOpenDate", String.valueOf(num(setting, "examOpenDate")));
        message.addProperty("unlockExam", taken.get("unlockExam").getAsString());
        message.addProperty("examTimes", String.valueOf(sheets(b, userId, courseId).size()));
        message.addProperty("examMaxTimes", String.valueOf(num(setting, "examMaxTimes")));
        message.addProperty("hasCache", answering(b, userId, courseId) == null ? "0" : "1");
        message.add("chapters", chapters(b, courseId, section -> { }));
        return message;
    }

    /**
     * Whether the student may enter the exam: "1" yes (a sheet being answered is taken up again),
     * "2" a sheet waits for the teacher's marking, "3" no attempts left; refused while the exam is
     * not open or not unlocked, or during the cool-down after the last attempt.
     */
    private static String entry(Backend b, long userId, long courseId) {
        JsonObject taken = taken(b, userId, courseId);
        JsonObject setting = setting(b, courseId);
        if (num(setting, "examOpenDate") <= 0) {
            throw new Backend.Refusal("考试尚未开启");
        }
        if (taken.get("unlockExam").getAsInt() == 0) {
            throw new Backend.Refusal("考试尚未解锁");
        }
        if (answering(b, userId, courseId) != null) {
            return "1";
        }
        List<JsonObject> sheets = sheets(b, userId, courseId);
        long last = 0;
        for (JsonObject sheet : sheets) {
            if (sheet.get("status").getAsInt() == 0) {
                return "2";
            }
            last = Math.max(last, sheet.has("submitTime") ? sheet.get("submitTime").getAsLong() : sheet.get("createTime").getAsLong());
        }
        if (sheets.size() >= num(setting, "examMaxTimes")) {
            return "3";
        }
        if (last + num(setting, "examCool") * 60000 > System.currentTimeMillis()) {
            throw new Backend.Refusal("考试冷却中");
        }
        return "1";
    }

    /**
     * The sheet being answered, or a new one: for each question type, as many questions as the
     * settings say, drawn from the bank of the exam range and copied into examQuestions with the
     * type's score.
     */
    private static Object beginExam(Backend b, Req req) {
        long userId = req.userId();
        long courseId = req.num("courseId", 0);
        if (!entry(b, userId, courseId).equals("1")) {
            throw new Backend.Refusal("不能进入考试");
        }
        JsonObject sheet = answering(b, userId, courseId);
        if (sheet == null) {
            List<Long> range = new ArrayList<>();
            for (JsonElement chapter : chapters(b, courseId, section -> { })) {
                if (chapter.getAsJsonObject().get("examRange").getAsInt() != 1) {
                    range.add(chapter.getAsJsonObject().get("id").getAsLong());
                    for (JsonElement section : chapter.getAsJsonObject().getAsJsonArray("chapterSubs")) {
                        if (section.getAsJsonObject().get("examRange").getAsInt() != 1) {
                            range.add(section.getAsJsonObject().get("id").getAsLong());
                        }
                    }
                }
            }
            JsonObject setting = setting(b, courseId);
            JsonArray questionIds = new JsonArray();
            for (int type = 0; type < EXAM_TYPES.length; type++) {
                String[] countScore = setting.has(EXAM_TYPES[type]) ? setting.get(EXAM_TYPES[type]).getAsString().split(",") : new String[]{"0", "0"};
                final int t = type;
                List<JsonObject> bank = b.store.rows("questions", q -> q.get("type").getAsInt() == t
                        && range.contains(q.get("outlineId").getAsLong()));
                Collections.shuffle(bank);
                for (JsonObject question : bank.subList(0, Math.min(bank.size(), Integer.parseInt(countScore[0].trim())))) {
                    JsonObject copy = new JsonObject();
                    copy.addProperty("questionId", b.store.nextId("examQuestions", "questionId"));
                    copy.addProperty("courseId", courseId);
                    for (String key : new String[]{"type", "title", "options", "answer", "description"}) {
                        copy.add(key, question.get(key));
                    }
                    copy.addProperty("score", Integer.parseInt(countScore[1].trim()));
                    b.store.table("examQuestions").add(copy);
                    questionIds.add(copy.get("questionId"));
                }
            }
            if (questionIds.size() == 0) {
                throw new Backend.Refusal("考试暂无题目");
            }
            sheet = new JsonObject();
            sheet.addProperty("resultId", b.store.nextId("examSheets", "resultId"));
            sheet.addProperty("courseId", courseId);
            sheet.addProperty("userId", userId);
            sheet.addProperty("examTimes", sheets(b, userId, courseId).size() + 1);
            sheet.addProperty("createTime", System.currentTimeMillis());
            sheet.addProperty("status", -1);
            sheet.addProperty("comment", "");
            sheet.addProperty("score", 0);
            sheet.addProperty("validCode", UUID.randomUUID().toString().replace("-", ""));
            sheet.add("questionIds", questionIds);
            b.store.table("examSheets").add(sheet);
        }
        JsonArray list = new JsonArray();
        for (JsonObject question : questions(b, sheet, "examQuestions")) {
            JsonObject bean = new JsonObject();
            for (String key : new String[]{"questionId", "type", "title", "options"}) {
                bean.add(key, question.get(key));
            }
            list.add(bean);
        }
        JsonObject paper = new JsonObject();
        paper.add("validCode", sheet.get("validCode"));
        paper.add("examQuestionList", list);
        return paper;
    }

    /**
     * Hands the sheet in: one answer per question ("#@answer#" between them, the whole
     * URL-encoded in a body the app builds by hand). "0" when it is marked at once (no essay),
     * "1" when it waits for the teacher.
     */
    private static Object submitExam(Backend b, Req req) throws Exception {
        long userId = req.userId();
        List<JsonObject> sheets = b.store.rows("examSheets", sheet -> sheet.get("userId").getAsLong() == userId
                && sheet.get("status").getAsInt() == -1 && sheet.get("validCode").getAsString().equals(req.param("validCode")));
        if (sheets.isEmpty()) {
            throw new Backend.Refusal("考试已结束");
        }
        JsonObject sheet = sheets.get(0);
        String[] answers = URLDecoder.decode(req.param("answer"), "UTF-8").split("#@answer#", -1);
        boolean essay = false;
        List<JsonObject> questions = questions(b, sheet, "examQuestions");
        for (int i = 0; i < questions.size(); i++) {
            JsonObject answer = new JsonObject();
            answer.addProperty("answerId", b.store.nextId("examAnswers", "answerId"));
            answer.add("resultId", sheet.get("resultId"));
            answer.add("questionId", questions.get(i).get("questionId"));
            answer.addProperty("stuAnswer", i < answers.length ? answers[i].trim() : "");
            b.store.table("examAnswers").add(answer);
            essay |= questions.get(i).get("type").getAsInt() == 4;
        }
        sheet.addProperty("submitTime", System.currentTimeMillis());
        sheet.addProperty("status", essay ? 0 : 1);
        sheet.addProperty("score", MarkApi.total(b, sheet));
        return Backend.ok(essay ? "1" : "0");
    }

    /**
     * The grade breakdown: homework (tasks finished of all), quizzes (best scores of all
     * questions) and the best exam (of the paper's total), weighted by the grading rules.
     */
    private static Object courseScore(Backend b, Req req) {
        long userId = req.userId();
        long courseId = req.num("courseId", 0);
        taken(b, userId, courseId);
        double[] sums = new double[4];
        JsonArray chapters = chapters(b, courseId, section -> {
            int done = 0;
            for (JsonObject unit : children(b, courseId, section.get("id").getAsLong(), 2)) {
                for (JsonObject task : StudyApi.tasks(b, row -> row.get("unitId").getAsLong() == unit.get("id").getAsLong())) {
                    sums[1]++;
                    done += StudyApi.finished(b, userId, task) ? 1 : 0;
                }
            }
            section.addProperty("taskFinishSum", done);
            sums[0] += done;
            addTestAchieve(b, userId, section);
            if (section.has("testAchieve")) {
                sums[2] += section.getAsJsonObject("testAchieve").get("maxScore").getAsDouble();
            }
            if (section.get("testOpenDate").getAsLong() > 0) {
                sums[3] += section.get("questionSum").getAsInt();
            }
        });
        JsonObject setting = setting(b, courseId);
        double examTotal = num(setting, "examTotalScore");
        double exam = bestExam(b, userId, courseId);
        double finalScore = part(sums[0], sums[1], rule(b, courseId, "taskScoreRate"))
                + part(sums[2], sums[3], rule(b, courseId, "testScoreRate"))
                + part(exam, examTotal, rule(b, courseId, "examScoreRate"));
        JsonObject score = new JsonObject();
        score.addProperty("finalScore", text(finalScore));
        score.addProperty("examScore", text(exam));
        score.addProperty("taskScore", text(sums[0]));
        score.addProperty("testScore", text(sums[2]));
        score.addProperty("taskScoreRate", text(rule(b, courseId, "taskScoreRate")));
        score.addProperty("testScoreRate", text(rule(b, courseId, "testScoreRate")));
        score.addProperty("examScoreRate", text(rule(b, courseId, "examScoreRate")));
        score.add("chapters", chapters);
        return score;
    }

    private static double part(double score, double total, double rate) {
        return total == 0 ? 0 : score / total * rate;
    }

    /** The course's chapters in order, each with its sections (chapterSubs), each section passed to the visitor. */
    static JsonArray chapters(Backend b, long courseId, java.util.function.Consumer<JsonObject> visitor) {
        JsonArray chapters = new JsonArray();
        for (JsonObject chapter : children(b, courseId, 0, 0)) {
            JsonObject chapterVo = chapter.deepCopy();
            JsonArray sections = new JsonArray();
            for (JsonObject section : children(b, courseId, chapter.get("id").getAsLong(), 1)) {
                JsonObject sectionVo = section.deepCopy();
                visitor.accept(sectionVo);
                sections.add(sectionVo);
            }
            chapterVo.add("chapterSubs", sections);
            chapters.add(chapterVo);
        }
        return chapters;
    }

    /** The outline rows of the type in the course (under the parent, but chapters under any), in their order. */
    private static List<JsonObject> children(Backend b, long courseId, long fatherId, int type) {
        List<JsonObject> rows = b.store.rows("outlines", row -> row.get("courseId").getAsLong() == courseId
                && row.get("type").getAsInt() == type && (type == 0 || row.get("fatherId").getAsLong() == fatherId));
        rows.sort(Comparator.comparingInt(row -> row.get("orderBy").getAsInt()));
        return rows;
    }

    /** The questions of a paper or sheet, in its order. */
    private static List<JsonObject> questions(Backend b, JsonObject paper, String table) {
        List<JsonObject> questions = new ArrayList<>();
        for (JsonElement id : paper.getAsJsonArray("questionIds")) {
            questions.add(b.store.find(table, "questionId", id.getAsLong()));
        }
        return questions;
    }

    /** The student's quiz attempts of a section, or null. */
    static JsonObject achieve(Backend b, long userId, long outlineId) {
        for (JsonObject achieve : b.store.where("testAchieves", "userId", userId)) {
            if (achieve.get("outlineId").getAsLong() == outlineId) {
                return achieve;
            }
        }
        return null;
    }

    /** Adds the student's quiz results of the section as the app reads them (testAchieve), if any. */
    static void addTestAchieve(Backend b, long userId, JsonObject section) {
        JsonObject achieve = achieve(b, userId, section.get("id").getAsLong());
        if (achieve != null) {
            JsonObject bean = new JsonObject();
            bean.addProperty("id", achieve.get("id").getAsString());
            bean.addProperty("maxScore", achieve.get("maxScore").getAsString());
            bean.addProperty("testTimes", achieve.get("testTimes").getAsString());
            section.add("testAchieve", bean);
        }
    }

    /** The student's answer sheets of the course. */
    private static List<JsonObject> sheets(Backend b, long userId, long courseId) {
        return b.store.rows("examSheets", sheet -> sheet.get("userId").getAsLong() == userId
                && sheet.get("courseId").getAsLong() == courseId);
    }

    private static JsonObject answering(Backend b, long userId, long courseId) {
        for (JsonObject sheet : sheets(b, userId, courseId)) {
            if (sheet.get("status").getAsInt() == -1) {
                return sheet;
            }
        }
        return null;
    }

    /** The best exam score: of the recorded exam scores and the marked sheets. */
    private static double bestExam(Backend b, long userId, long courseId) {
        double best = 0;
        for (JsonObject score : b.store.where("examScores", "userId", userId)) {
            if (score.get("courseId").getAsLong() == courseId) {
                best = Math.max(best, score.get("score").getAsDouble());
            }
        }
        for (JsonObject sheet : sheets(b, userId, courseId)) {
            if (sheet.get("status").getAsInt() == 1) {
                best = Math.max(best, sheet.get("score").getAsDouble());
            }
        }
        return best;
    }

    /** The student's row of the course; refuses when the student has not joined it. */
    private static JsonObject taken(Backend b, long userId, long courseId) {
        List<JsonObject> rows = b.store.rows("studentCourses", row -> row.get("userId").getAsLong() == userId
                && row.get("courseId").getAsLong() == courseId);
        if (rows.isEmpty()) {
            throw new Backend.Refusal("您还没有加入该课程");
        }
        return rows.get(0);
    }

    /** The course's settings with its grading rules (HomeApi). */
    private static JsonObject setting(Backend b, long courseId) {
        return HomeApi.setting(b, courseId);
    }

    private static long num(JsonObject row, String key) {
        return row.has(key) ? row.get(key).getAsLong() : 0;
    }

    private static double rule(Backend b, long courseId, String key) {
        JsonObject setting = setting(b, courseId);
        return setting.has(key) ? setting.get(key).getAsDouble() : 0;
    }

    /** A number to one decimal, without a trailing ".0": 87.7, 75. */
    private static String text(double value) {
        return new BigDecimal(String.valueOf(value)).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
