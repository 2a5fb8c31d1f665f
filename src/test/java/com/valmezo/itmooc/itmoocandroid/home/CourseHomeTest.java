package com.valmezo.itmooc.itmoocandroid.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valmezo.itmooc.itmoocandroid.AppTest;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.activity.CourseFileActivity;
import com.valmezo.itmooc.itmoocandroid.course.bean.CourseFileBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CourseHomeTest extends AppTest {

    /** The screen the course home starts for a shortcut, with the extra it puts. */
    static Activity open(Class<?> screen, long courseId) throws Exception {
        return start(new Intent(app(), screen).putExtra("courseId", courseId));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Runs the body with the app pointed at a port where nothing listens. */
    static void offline(ThrowingRunnable body) throws Exception {
        String root = System.getProperty("app.root");
        System.setProperty("app.root", "http://127.0.0.1:1");
        try {
            body.run();
        } finally {
            System.setProperty("app.root", root);
        }
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    private static ListView fileList(Activity files) throws Exception {
        ListView list = files.findViewById(R.id.file_listView);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static String title(ListView list, int position) {
        return ((CourseFileBean) list.getAdapter().getItem(position)).getTitle();
    }

    @Test
    public void courseFilesListSearchDownloadAndBack() throws Exception {
        signIn("teacher", "teacher123");
        Activity files = open(CourseFileActivity.class, 1L);
        ListView list = fileList(files);
        assertEquals(View.GONE, files.findViewById(R.id.data_loading).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("课程大纲", text(row, R.id.file_name));
        assertEquals("pdf", text(row, R.id.file_type));
        assertTrue(text(row, R.id.file_size).endsWith("KB"));

        // by title or by category
        type(files, R.id.file_search, "实验");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("实验指导书", title(list, 0));
        type(files, R.id.file_search, "教学");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("课程大纲", title(list, 0));
        type(files, R.id.file_search, "");
        assertEquals(2, list.getAdapter().getCount());

        list.getAdapter().getView(1, null, list).findViewById(R.id.download_btn).performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        waitFor(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
        assertEquals(100, dialog.getProgress());
        File saved = new File(Environment.getExternalStorageDirectory(), "实验指导书.docx");
        assertEquals(backend.store.find("courseFiles", "id", 2).get("content").getAsString(),
                new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());

        files.findViewById(R.id.page_back).performClick();
        assertTrue(files.isFinishing());
    }

    @Test
    public void courseFilesRefusalAndNetworkFailureToasts() throws Exception {
        signIn("teacher", "teacher123");
        Activity unknown = open(CourseFileActivity.class, 99L);
        waitFor(() -> unknown.findViewById(R.id.data_loading).getVisibility() == View.GONE);
        assertEquals("课程不存在", ShadowToast.getTextOfLatestToast());

        Activity files = open(CourseFileActivity.class, 1L);
        ListView list = fileList(files);
        offline(() -> {
            list.getAdapter().getView(0, null, list).findViewById(R.id.download_btn).performClick();
            ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
            waitFor(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
            assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1"));
            ShadowToast.reset();
            Activity failed = open(CourseFileActivity.class, 1L);
            waitFor(() -> ShadowToast.shownToastCount() > 0);
            assertEquals(View.VISIBLE, failed.findViewById(R.id.data_loading).getVisibility());
        });
    }
}
