/*
 * Robolectric tests of the homework summary screen, which lists chapters in a RecyclerView and
 * shows each chapter's sections in a nested list that tapping the chapter title expands or
 * collapses. The helpers find a row by its title after forcing a layout. The main test checks the
 * per-section done/total counts, then continues an unfinished section into the study screen and
 * answers a task there. On return it waits for the summary to swap in a new adapter and checks
 * that the count has risen.
 */
package com.valmezo.itmooc.itmoocandroid.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valmezo.itmooc.itmoocandroid.AppTest;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.activity.StudyActivity;
import com.valmezo.itmooc.itmoocandroid.course.task.activity.TaskSummaryActivity;
import com.valmezo.itmooc.itmoocandroid.student.StudentTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The homework summary, opened as the course home opens it: with "courseId" (a long). */
public class TaskSummaryTest extends AppTest {

    /**
     * Signs in as the student before starting, so the screen loads under a session; the course id
     * goes in as a long extra.
     */
    static Activity open(long courseId) throws Exception {
        signIn("student", "student123");
        return start(new Intent(app(), TaskSummaryActivity.class).putExtra("courseId", courseId));
    }

    /** The row whose title is the text, laid out. */
    static View row(RecyclerView list, String title) {
        // Without measure and layout the RecyclerView has no children, so getChildCount is 0 and
        // every lookup fails; only rows that fit in the 4000px height are searched.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(text(row, R.id.outline_name))) {
                return row;
            }
        }
        // Throws instead of returning null, so a missing title fails here and not later with a
        // NullPointerException.
        throw new AssertionError("no row " + title);
    }

    /**
     * The id must name a TextView inside the row, or the cast throws.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The 4000dp-high qualifier lets every chapter row lay out at once for row() to find.
     */
    @Test
    @Config(qualifiers = "w360dp-h4000dp")
    public void showsTheTaskCountsAndContinuesAnUnfinishedSection() throws Exception {
        Activity summary = StudentTest.shortcut(StudentTest.home(0), "1");
        waitFor(() -> summary.findViewById(R.id.test_loading).getVisibility() == View.GONE);
        RecyclerView chapters = summary.findViewById(R.id.main_container);
        View chapter = row(chapters, "第1章 计算机网络概述");
        RecyclerView sections = chapter.findViewById(R.id.section_container);
        // Sections start collapsed; a click on the chapter's outline_name toggles them.
        assertEquals(View.GONE, sections.getVisibility());
        chapter.findViewById(R.id.outline_name).performClick();
        assertEquals(View.VISIBLE, sections.getVisibility());

        View open = row(sections, "第1节 计算机网络的组成与分类");
        // Counts read done/total: the first section has 1 of its 6 tasks done.
        assertEquals("作业完成数/总数：1/6", text(open, R.id.task_name));
        View done = row(sections, "第2节 网络体系结构");
        assertEquals("作业完成数/总数：1/1", text(done, R.id.task_name));
        // A section whose tasks are all done (1/1) has outline_edit hidden, so only unfinished
        // sections offer a way to continue.
        assertEquals(View.GONE, done.findViewById(R.id.outline_edit).getVisibility());
        View none = row(((View) row(chapters, "第2章 物理层")).findViewById(R.id.section_container), "第1节 数据通信基础");
        // A section with no tasks shows a placeholder text instead of a count.
        assertEquals("无", text(none, R.id.task_name));

        // Collapses and re-expands, so the toggle is checked both ways and the sections are
        // visible again before open's button is tapped.
        chapter.findViewById(R.id.outline_name).performClick();
        assertEquals(View.GONE, sections.getVisibility());
        chapter.findViewById(R.id.outline_name).performClick();
        open.findViewById(R.id.outline_edit).performClick();
        Activity study = next(summary);
        assertTrue(study instanceof StudyActivity);
        ViewPager pages = study.findViewById(R.id.unit_pages);
        waitFor(() -> pages.getAdapter() != null);
        // The study screen for this section has two unit pages and starts on the first.
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(0, pages.getCurrentItem());
        // a task answered there counts when the summary comes back
        ListView tasks = StudyTest.page(study);
        StudyTest.choose(StudyTest.row(tasks, 4), 1);
        StudyTest.submit(tasks, 4);
        // The old adapter is kept because the summary reloads by setting a new adapter, and the
        // wait below compares against it.
        RecyclerView.Adapter<?> before = chapters.getAdapter();
        StudentTest.returnTo(summary, study);
        waitFor(() -> chapters.getAdapter() != before);
        // The row is looked up again because the views held earlier belong to the replaced
        // adapter.
        View reloaded = row(chapters, "第1章 计算机网络概述");
        reloaded.findViewById(R.id.outline_name).performClick();
        assertEquals("作业完成数/总数：2/6", text(row(reloaded.findViewById(R.id.section_container), "第1节 计算机网络的组成与分类"), R.id.task_name));

        // Shrinking the list to 60px makes the content overflow, so scrollBy(0, 200) gives a
        // positive offset.
        chapters.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        chapters.layout(0, 0, 1080, 60);
        chapters.scrollBy(0, 200);
        assertTrue(chapters.computeVerticalScrollOffset() > 0);
        summary.findViewById(R.id.task_top).performClick();
        // Gives the return-to-top scroll time to reach offset 0.
        advance(2000);
        assertEquals(0, chapters.computeVerticalScrollOffset());
        summary.findViewById(R.id.task_back).performClick();
        assertTrue(summary.isFinishing());
    }

    @Test
    public void refusesAnUnknownCourse() throws Exception {
        // Course 99 is unknown to the backend: the screen shows the toast and never hides its
        // loading view.
        Activity summary = open(99L);
        waitFor(() -> "课程不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.test_loading).getVisibility());
        // return-to-top with no list loaded does nothing
        summary.findViewById(R.id.task_top).performClick();
        assertEquals(View.VISIBLE, summary.findViewById(R.id.test_loading).getVisibility());
    }
}
