package com.valmezo.itmooc.itmoocandroid.live;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.SlidingTabLayout;
import com.valmezo.itmooc.itmoocandroid.AppTest;
import com.valmezo.itmooc.itmoocandroid.R;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Steps shared by the profile and live tests. */
abstract class LiveSteps extends AppTest {

    /** Taps a tab of the bottom bar (the tab holding the view) and returns the screen it opens. */
    static Activity tab(Activity from, int tabView) throws Exception {
        ((View) from.findViewById(tabView).getParent()).performClick();
        assertTrue(from.isFinishing());
        return next(from);
    }

    /** Lays the screen out as a 1080 x 1920 display would. */
    static void layout(Activity activity) {
        layout(activity, 1920);
    }

    static void layout(Activity activity, int height) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, height);
    }

    /** Taps the view showing exactly the text (a row or a button without an id). */
    static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !((TextView) view).getText().toString().equals(text));
        assertTrue("no view shows " + text, !found.isEmpty());
        found.get(0).performClick();
    }

    /** Whether a view of the screen shows text containing the words. */
    static boolean shows(Activity activity, String words) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, words, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The live list reached from the course list's bottom bar, with its tabs and first page. */
    static Activity liveList(String user, String password) throws Exception {
        Activity live = tab(signIn(user, password), R.id.live_bottom_pic);
        SlidingTabLayout tabs = live.findViewById(R.id.tablayout_examlist);
        waitFor(() -> tabs.getTabCount() == 2);
        return live;
    }

    /** The rows of the live list's page whose list has the id, once they have arrived. */
    static RecyclerView liveRows(Activity live, int listId, int count) throws Exception {
        waitFor(() -> {
            layout(live);
            RecyclerView list = live.findViewById(listId);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
        });
        layout(live);
        return live.findViewById(listId);
    }

    /** A push of the stand-in (README: how to push live events). */
    static String admin(String pathAndQuery) {
        Request request = new Request.Builder().url(System.getProperty("app.root") + pathAndQuery).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The screen the activity starts next, once it has (from a reply or a timer). */
    static Activity nextWhenStarted(Activity from) throws Exception {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    /** Like waitFor, for what waits on the app's own timers (real seconds) or a busy machine. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(40);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
