/*
 * Robolectric tests of the teacher's outline editor, which shows a chapter, section and unit tree
 * as nested RecyclerViews, each row tagged with its OutlineBean. item() finds a row by outline id
 * and expands its ancestors as needed, and settings() opens that row's popup sheet. stored() reads
 * the backend row so each test can check what the screen wrote. The tests create, rename and
 * delete items, open a section's test and study, open a unit, and check the refusal toasts,
 * including when the backend row disappears under an open page.
 */
package com.valmezo.itmooc.itmoocandroid.unit;

import static com.valmezo.itmooc.itmoocandroid.unit.UnitEditTest.confirm;
import static com.valmezo.itmooc.itmoocandroid.unit.UnitEditTest.inDialog;
import static com.valmezo.itmooc.itmoocandroid.unit.UnitEditTest.popup;
import static com.valmezo.itmooc.itmoocandroid.unit.UnitEditTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.valmezo.itmooc.itmoocandroid.AppTest;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.activity.OutlineEditActivity;
import com.valmezo.itmooc.itmoocandroid.course.activity.UnitEditActivity;
import com.valmezo.itmooc.itmoocandroid.course.bean.OutlineBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class OutlineEditTest extends AppTest {

    /** Signs in as the teacher (once a test) and opens the outline editor as the course home does. */
    static Activity openOutline(long courseId) throws Exception {
        // Signs in only when no user is held, so a second openOutline in the same test reuses the
        // session.
        if (app().getUserBean() == null) {
            signIn("teacher", "teacher123");
        }
        Intent it = new Intent();
        it.setClass(app(), OutlineEditActivity.class);
        it.putExtra("courseId", courseId);
        Activity outline = start(it);
        // Returns only once data_loading is gone, so the outline rows are loaded before a caller
        // lays them out.
        waitFor(() -> outline.findViewById(R.id.data_loading).getVisibility() == View.GONE);
        return outline;
    }

    static RecyclerView laidOut(Activity outline) {
        RecyclerView list = outline.findViewById(R.id.main_container);
        // Exact 1080x8000 specs lay every row out; callers lay out again after each expand,
        // because newly shown nested rows get children only on a fresh layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    /** The row of the outline item, its chapter and section expanded first. */
    static View item(Activity outline, long id) {
        // Each find() call either returns the row or clicks one toggle and returns null. A unit
        // two levels down takes three rounds: the first expands its chapter, the second its
        // section, and the third finds it.
        for (int round = 0; round < 3; round++) {
            View row = find(laidOut(outline), id);
            if (row != null) {
                return row;
            }
        }
        throw new AssertionError("no row for " + id);
    }

    private static View find(RecyclerView list, long id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Every row's tag is cast to OutlineBean; a row tagged otherwise would throw here.
            OutlineBean bean = (OutlineBean) row.getTag();
            if (bean.getId() == id) {
                return row;
            }
            // holds() checks the whole subtree, so the search descends only into the branch that
            // contains the id.
            if (holds(bean, id)) {
                RecyclerView nested = row.findViewById(R.id.section_container);
                if (nested.getVisibility() == View.VISIBLE) {
                    return find(nested, id);
                }
                // The toggle expands the branch, but its rows appear only after the next laidOut,
                // so null makes item() try again.
                row.findViewById(R.id.toggle_btn).performClick();
                return null;
            }
        }
        // Null also when no row at this level contains the id.
        return null;
    }

    private static boolean holds(OutlineBean bean, long id) {
        // A new list is built so that adding the section subs leaves the bean's own chapter-sub
        // list untouched; the recursion searches both kinds depth first.
        List<OutlineBean> subs = new ArrayList<>(bean.getChapterSubs());
        subs.addAll(bean.getSectionSubs());
        for (OutlineBean sub : subs) {
            if (sub.getId() == id || holds(sub, id)) {
                return true;
            }
        }
        return false;
    }

    /** The names the list shows at one level. */
    static String names(RecyclerView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each name is followed by '|', so two chapters give "A|B|" and an empty list gives
            // "".
            names.append(text(list.getChildAt(i), R.id.outline_name)).append('|');
        }
        return names.toString();
    }

    static RecyclerView sections(View row) {
        return row.findViewById(R.id.section_container);
    }

    /** Opens the settings page of the item. */
    static View settings(Activity outline, long id) {
        item(outline, id).findViewById(R.id.outline_edit).performClick();
        // popup() returns the content of the latest popup window, here the settings sheet just
        // opened.
        return popup();
    }

    static JsonObject stored(long id) {
        // The backend's outlines row for the id, or null once it is deleted.
        return backend.store.find("outlines", "id", id);
    }

    @Test
    public void teacherSeesTheOutlineTreeAndFoldsIt() throws Exception {
        Activity outline = openOutline(1);
        RecyclerView chapters = laidOut(outline);
        // Course 1 starts with two chapters.
        assertEquals("第1章 计算机网络概述|第2章 物理层|", names(chapters));
        View chapter = chapters.getChildAt(0);
        assertEquals(View.GONE, sections(chapter).getVisibility());
        chapter.findViewById(R.id.toggle_btn).performClick();
        laidOut(outline);
        assertEquals("第1节 计算机网络的组成与分类|第2节 网络体系结构|", names(sections(chapter)));
        View opened = item(outline, 2);
        View closed = item(outline, 3);
        // Section 2's row has no outline_add view at all, while section 3 still offers a new unit.
        assertNull(opened.findViewById(R.id.outline_add));
        assertEquals("新建单元", text(closed, R.id.new_text));
        opened.findViewById(R.id.toggle_btn).performClick();
        laidOut(outline);
        assertEquals("网络的基本概念|网络的分类|", names(sections(opened)));
        // Tapping the chapter name also collapses it, and its outline_add hides with it.
        chapter.findViewById(R.id.outline_name).performClick();
        assertEquals(View.GONE, sections(chapter).getVisibility());
        assertEquals(View.GONE, chapter.findViewById(R.id.outline_add).getVisibility());
    }

    @Test
    public void teacherCreatesAChapterASectionAndAUnit() throws Exception {
        Activity outline = openOutline(1);
        outline.findViewById(R.id.new_chapter).performClick();
        assertTrue(inDialog("新建章") != null);
        inDialog("确定").performClick();
        // The empty name is refused with a toast and the dialog stays open for the next confirm.
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        confirm("传输层", "操作成功");
        assertEquals("第3章 传输层", text(laidOut(outline).getChildAt(2), R.id.outline_name));
        // The new chapter's id is the last one the store handed out, one below its next id.
        long chapter = backend.store.nextId("outlines", "id") - 1;
        // Fields in the order courseId, fatherId, type, orderBy: the chapter is stored with type 0
        // and orderBy 2.
        assertEquals("{1,1,0,2}", fields(stored(chapter)));

        View row = item(outline, chapter);
        row.findViewById(R.id.toggle_btn).performClick();
        row.findViewById(R.id.outline_add).performClick();
        assertTrue(inDialog("新建节") != null);
        confirm("TCP 协议", "操作成功");
        // The section is the next row created, so its id follows the chapter's.
        long section = chapter + 1;
        // The section has the new chapter as father, type 1 and orderBy 0, being the first in that
        // chapter.
        assertEquals("{1," + chapter + ",1,0}", fields(stored(section)));

        item(outline, section).findViewById(R.id.toggle_btn).performClick();
        item(outline, section).findViewById(R.id.outline_add).performClick();
        assertTrue(inDialog("新建单元") != null);
        confirm("三次握手", "操作成功");
        // The unit has type 2 and the new section as father.
        assertEquals("{1," + section + ",2,0}", fields(stored(section + 1)));
        assertEquals("三次握手", text(item(outline, section + 1), R.id.outline_name));
    }

    /** courseId, fatherId, type and orderBy of an outline row. */
    static String fields(JsonObject row) {
        // JsonElement.toString is used, so numbers print bare and strings would print quoted.
        return "{" + row.get("courseId") + "," + row.get("fatherId") + "," + row.get("type") + "," + row.get("orderBy") + "}";
    }

    @Test
    public void teacherRenamesAnItem() throws Exception {
        Activity outline = openOutline(1);
        View page = settings(outline, 3);
        assertEquals("网络体系结构", text(page, R.id.name_text));
        page.findViewById(R.id.list_name).performClick();
        assertTrue(inDialog("网络体系结构") != null);
        // An empty name is refused with a toast before the real rename is confirmed.
        confirm("", "请输入名称");
        confirm("体系结构与协议", "操作成功");
        assertEquals("体系结构与协议", text(page, R.id.name_text));
        assertEquals("体系结构与协议", stored(3).get("name").getAsString());
        // The outline row shows the new name behind its section-number prefix.
        assertEquals("第2节 体系结构与协议", text(item(outline, 3), R.id.outline_name));
    }

    @Test
    public void teacherDeletesItemsAfterConfirming() throws Exception {
        Activity outline = openOutline(1);
        settings(outline, 8).findViewById(R.id.list_delete).performClick();
        assertTrue(inDialog("删除后无法恢复，确定删除吗？") != null);
        inDialog("取消").performClick();
        // Cancel leaves the row stored.
        assertTrue(stored(8) != null);
        settings(outline, 8).findViewById(R.id.list_delete).performClick();
        confirm(null, "删除成功");
        // Deleting item 8 also removes its child 9.
        assertTrue(stored(8) == null && stored(9) == null);
        assertEquals("", names(sections(item(outline, 7))));

        View page = settings(outline, 1);
        page.findViewById(R.id.list_delete).performClick();
        confirm(null, "删除成功");
        assertTrue(!org.robolectric.Shadows.shadowOf(app()).getLatestPopupWindow().isShowing());
        // Deleting chapter 1 takes its descendants with it: unit 4, that unit's elements and
        // section 2's questions all go.
        assertTrue(stored(4) == null && backend.store.where("elements", "unitId", 4).isEmpty()
                && backend.store.where("questions", "outlineId", 2).isEmpty());
        RecyclerView chapters = laidOut(outline);
        // The remaining chapter is renumbered as chapter 1.
        assertEquals("第1章 物理层|", names(chapters));
        chapters.getChildAt(0).findViewById(R.id.toggle_btn).performClick();
        assertEquals("", names(sections(laidOut(outline).getChildAt(0))));
    }

    @Test
    public void teacherOpensTheStageTestAndTheStudyOfASection() throws Exception {
        Activity outline = openOutline(1);
        // A unit's sheet has no question-bank entry, and a chapter's sheet has no study entry.
        assertEquals(View.GONE, settings(outline, 4).findViewById(R.id.list_que).getVisibility());
        popup().findViewById(R.id.page_close).performClick();
        assertEquals(View.GONE, settings(outline, 1).findViewById(R.id.list_study).getVisibility());
        popup().findViewById(R.id.page_close).performClick();

        View page = settings(outline, 3);
        page.findViewById(R.id.list_test).performClick();
        assertTrue(inDialog("开启测验后，如果删除题库，学生数据可能会有误差！") != null);
        // Once the test is open, its button hides and testOpenDate holds a positive time.
        confirm(null, "开启成功");
        assertEquals(View.GONE, page.findViewById(R.id.list_test).getVisibility());
        assertTrue(stored(3).get("testOpenDate").getAsLong() > 0);
        page.findViewById(R.id.list_study).performClick();
        confirm(null, "开放成功");
        assertEquals(View.GONE, page.findViewById(R.id.list_study).getVisibility());
        assertTrue(stored(3).get("studyOpenDate").getAsLong() > 0);
        // After study opens, section 3 loses outline_add, as section 2 did in the folding test.
        assertNull(item(outline, 3).findViewById(R.id.outline_add));
    }

    @Test
    public void teacherOpensAUnitFromTheOutline() throws Exception {
        Activity outline = openOutline(1);
        item(outline, 5).findViewById(R.id.outline_name).performClick();
        // peekNextStartedActivity does not consume the intent, so next() below can still start the
        // unit screen.
        Intent started = org.robolectric.Shadows.shadowOf(outline).peekNextStartedActivity();
        assertEquals(1L, started.getLongExtra("courseId", 0));
        Activity unit = next(outline);
        assertTrue(unit instanceof UnitEditActivity);
        waitFor(() -> unit.findViewById(R.id.data_loading).getVisibility() == View.GONE);
        // Unit 5 lists three elements.
        assertEquals(3, ((android.widget.ListView) unit.findViewById(R.id.unit_listView)).getAdapter().getCount());
    }

    @Test
    public void refusalsShowTheirMessages() throws Exception {
        Activity missing = openOutline(99);
        // Course 99 is unknown, so the editor opens with a toast and no outline.
        assertEquals("课程不存在", ShadowToast.getTextOfLatestToast());
        // no outline loaded: a new chapter has no place to go
        missing.findViewById(R.id.new_chapter).performClick();
        assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());
        Activity outline = openOutline(1);
        View page = settings(outline, 3);
        // The row is removed behind the open settings page, so rename and open-test are both
        // refused, and list_test stays visible because nothing opened.
        backend.store.table("outlines").remove(stored(3));
        page.findViewById(R.id.list_name).performClick();
        confirm("新名称", "大纲不存在");
        page.findViewById(R.id.list_test).performClick();
        confirm(null, "大纲不存在");
        assertEquals(View.VISIBLE, page.findViewById(R.id.list_test).getVisibility());
    }
}
