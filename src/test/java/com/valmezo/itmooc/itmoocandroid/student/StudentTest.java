package com.valmezo.itmooc.itmoocandroid.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valmezo.itmooc.itmoocandroid.AppTest;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.index.activity.StudentCourseIndexActivity;

import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the student's tests: the course home reached from the course list, rows, answers. */
public abstract class StudentTest extends AppTest {

    /** The course list the last home was opened from. */
    static Activity courseList;

    /** Signs the student in and taps the course's row (0: course 1, 1: course 2) in the list: its home. */
    public static Activity home(int row) throws Exception {
        return home("student", row);
    }

    /** Signs the student with this user name in and taps the course's row in the list: its home. */
    static Activity home(String userName, int row) throws Exception {
        Activity list = signIn(userName, "student123");
        courseList = list;
        RecyclerView courses = list.findViewById(R.id.course_list);
        waitFor(() -> courses.getAdapter().getItemCount() > row);
        layout(courses);
        courses.getChildAt(row).findViewById(R.id.course_main).performClick();
        assertFalse(list.isFinishing());
        Activity home = next(list);
        assertTrue(home instanceof StudentCourseIndexActivity);
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.main_container)).getAdapter() != null);
        return home;
    }

    /** The screen the home's shortcut with the tag ("0" files ... "4" scores, "5" continue) opens. */
    public static Activity shortcut(Activity home, String tag) throws Exception {
        home.getWindow().getDecorView().findViewWithTag(tag).performClick();
        return next(home);
    }

    /** Leaves the screen for the one below it, which the system stops and brings back. */
    public static void returnTo(Activity below, Activity from) {
        from.finish();
        Instrumentation system = ShadowInstrumentation.getInstrumentation();
        system.callActivityOnPause(below);
        system.callActivityOnStop(below);
        system.callActivityOnRestart(below);
        system.callActivityOnStart(below);
        system.callActivityOnResume(below);
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The rows of a list once it has an adapter, laid out in its screen. */
    static RecyclerView rows(Activity activity, RecyclerView rv) throws Exception {
        waitFor(() -> rv.getAdapter() != null);
        layout(activity.getWindow().getDecorView());
        return rv;
    }

    /** A row of a nested list: the section at the index under the chapter row. */
    static View section(View chapter, int index) {
        return ((RecyclerView) chapter.findViewById(R.id.section_container)).getChildAt(index);
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits (without the main looper: the app shows this toast from OkHttp's thread) for the toast. */
    static void awaitToast(String toast) throws InterruptedException {
        for (int i = 0; i < 500 && !toast.equals(latestToast()); i++) {
            Thread.sleep(10);
        }
        assertEquals(toast, latestToast());
    }

    /** The question rows of the bank (or the exam's copies) a paper holds, in its order. */
    static List<JsonObject> paper(JsonObject paper, String table) {
        List<JsonObject> questions = new ArrayList<>();
        paper.getAsJsonArray("questionIds").forEach(id -> questions.add(backend.store.find(table, "questionId", id.getAsLong())));
        return questions;
    }

    /**
     * Answers the question shown by the flipper as a student taps and types: right, or wrong.
     * Multiple choices are ticked last letter first; fill-in blanks get their last alternative.
     */
    static void answer(AdapterViewFlipper flipper, JsonObject question, boolean right) {
        layout(flipper.getRootView());
        ViewGroup chooses = flipper.getCurrentView().findViewById(R.id.que_chooses);
        String key = question.get("answer").getAsString();
        switch (question.get("type").getAsInt()) {
            case 1:
                ViewGroup boxes = (ViewGroup) chooses.getChildAt(0);
                for (int i = boxes.getChildCount() - 1; i >= 0; i--) {
                    if (key.contains(String.valueOf((char) ('A' + i))) == right) {
                        boxes.getChildAt(i).performClick();
                    }
                }
                break;
            case 3:
                ViewGroup blanks = (ViewGroup) chooses.getChildAt(0);
                String[] keys = key.split("#answer#");
                for (int i = 0; i < blanks.getChildCount(); i++) {
                    String[] alternatives = keys[i].split("#or#");
                    ((EditText) ((ViewGroup) blanks.getChildAt(i)).getChildAt(1))
                            .setText(right ? alternatives[alternatives.length - 1] : "x");
                }
                break;
            case 4:
                ((EditText) chooses.getChildAt(0)).setText(key);
                break;
            default:
                ViewGroup group = (ViewGroup) chooses.getChildAt(0);
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group.getChildAt(i).getTag().equals(key) == right) {
                        group.getChildAt(i).performClick();
                        break;
                    }
                }
        }
    }
}
