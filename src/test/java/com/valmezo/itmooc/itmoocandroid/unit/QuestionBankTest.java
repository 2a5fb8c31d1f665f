/*
 * Robolectric tests of the question bank of a chapter or section, opened from its settings sheet
 * in the outline editor. The bank shows one question card at a time in an AdapterViewFlipper, with
 * a "current/total" counter on toggle_btn, a number grid, swipe navigation and a type filter. New
 * and changed questions go through a popup edit page driven by UnitEditTest's helpers, and each
 * result is checked against the backend's questions rows. Further tests cover deleting, the stage
 * test's draw count and the refusal toasts.
 */
package com.valmezo.itmooc.itmoocandroid.unit;

import static com.valmezo.itmooc.itmoocandroid.unit.UnitEditTest.confirm;
import static com.valmezo.itmooc.itmoocandroid.unit.UnitEditTest.fill;
import static com.valmezo.itmooc.itmoocandroid.unit.UnitEditTest.inDialog;
import static com.valmezo.itmooc.itmoocandroid.unit.UnitEditTest.option;
import static com.valmezo.itmooc.itmoocandroid.unit.UnitEditTest.popup;
import static com.valmezo.itmooc.itmoocandroid.unit.UnitEditTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.EditText;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.valmezo.itmooc.itmoocandroid.AppTest;
import com.valmezo.itmooc.itmoocandroid.R;

import org.angmarch.views.NiceSpinner;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class QuestionBankTest extends AppTest {

    /** Opens the question bank from the settings of the chapter or section in the outline editor. */
    static Activity openBank(long outlineId) throws Exception {
        // The course id comes from the outline's stored row, so the editor of the right course
        // opens.
        Activity outline = OutlineEditTest.openOutline(OutlineEditTest.stored(outlineId).get("courseId").getAsLong());
        OutlineEditTest.settings(outline, outlineId).findViewById(R.id.list_que).performClick();
        Activity bank = next(outline);
        // Waits until the screen's private thisOutline field is set, read by reflection, and the
        // loading view is hidden.
        waitFor(() -> UnitEditTest.field(bank, "thisOutline") != null
                && bank.findViewById(R.id.data_loading).getVisibility() == View.GONE);
        return bank;
    }

    /** The card on show, once the flipper has laid out what changed. */
    static View card(Activity bank) {
        AdapterViewFlipper cards = bank.findViewById(R.id.question_flipper);
        // The flipper is measured and laid out and the main looper idled, so getCurrentView
        // reflects the latest change and not a stale card.
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 1600);
        shadowOf(Looper.getMainLooper()).idle();
        return cards.getCurrentView();
    }

    static String counter(Activity bank) {
        return text(bank, R.id.toggle_btn);
    }

    static void swipe(Activity bank, float from, float to) {
        long now = SystemClock.uptimeMillis();
        // A touch down at x=from and up at x=to 100ms later, at y 500. Going 600 to 200 moves to
        // the next card and 200 to 600 to the previous one, as teacherBrowsesTheCards shows.
        bank.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 500, 0));
        bank.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, to, 500, 0));
    }

    /** Opens the edit page of a new question of the type and types its title. */
    static View newQuestion(Activity bank, int type, String title) {
        bank.findViewById(R.id.question_add).performClick();
        // The chooser's buttons carry the question type as a string tag; the tests below use 0 for
        // single choice, 2 for true/false and 4 for a free-text answer.
        popup().findViewWithTag(String.valueOf(type)).performClick();
        View page = popup();
        UnitEditTest.type(page, R.id.que_title_input, title);
        return page;
    }

    static JsonObject last() {
        // The predicate accepts every row; the helper takes the final one.
        List<JsonObject> rows = backend.store.rows("questions", row -> true);
        return rows.get(rows.size() - 1);
    }

    /** type, options and answer of a stored question. */
    static String fields(JsonObject q) {
        // Format type|options|answer; the assertions show options joined by "#options#", blank
        // alternatives by "#or#" and separate blank answers by "#answer#".
        return q.get("type").getAsInt() + "|" + q.get("options").getAsString() + "|" + q.get("answer").getAsString();
    }

    @Test
    public void teacherBrowsesTheCards() throws Exception {
        Activity bank = openBank(2);
        // Section 2 holds seven questions.
        assertEquals("1/7", counter(bank));
        assertEquals("1 【单选题】计算机网络最基本的功能是什么？", text(card(bank), R.id.que_title));
        bank.findViewById(R.id.toggle_btn).performClick();
        ViewGroup numbers = bank.findViewById(R.id.btn_list);
        assertEquals(View.VISIBLE, numbers.getVisibility());
        assertEquals(7, numbers.getChildCount());
        // Child 3 is the fourth number, so the counter jumps to 4/7.
        numbers.getChildAt(3).performClick();
        assertEquals("4/7", counter(bank));
        View judge = card(bank);
        assertEquals("4 【判断题】因特网是由众多网络互连而成的。", text(judge, R.id.que_title));
        ViewGroup group = (ViewGroup) ((ViewGroup) judge.findViewById(R.id.que_chooses)).getChildAt(0);
        // The true/false card shows its stored answer with the first radio checked.
        assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
        swipe(bank, 600, 200);
        assertEquals("5/7", counter(bank));
        swipe(bank, 200, 600);
        assertEquals("4/7", counter(bank));
    }

    @Test
    public void teacherFiltersTheCardsByType() throws Exception {
        Activity bank = openBank(1);
        NiceSpinner types = bank.findViewById(R.id.spinner_questiontype);
        // Position 3 keeps one true/false question; position 2 finds none, so a toast shows and
        // the counter reads 0/0; position 0 shows all three again.
        types.performItemClick(3);
        assertEquals("1/1", counter(bank));
        assertEquals("1 【判断题】协议是通信双方必须遵守的规则。", text(card(bank), R.id.que_title));
        types.performItemClick(2);
        assertEquals("没有多选题", ShadowToast.getTextOfLatestToast());
        assertEquals("0/0", counter(bank));
        types.performItemClick(0);
        assertEquals("1/3", counter(bank));
    }

    @Test
    public void teacherAddsAQuestionOfEachType() throws Exception {
        Activity bank = openBank(3);
        // Section 3 has no questions, so a toast shows on opening.
        assertEquals("还没有题目哦", ShadowToast.getTextOfLatestToast());
        View page = newQuestion(bank, 0, "");
        assertEquals("单选题", text(page, R.id.edit_pattern));
        UnitEditTest.save(page, "请输入问题标题");
        UnitEditTest.type(page, R.id.que_title_input, "OSI 中负责路由的是？");
        // One option_add gives three option rows, which indexes 0 to 2 then fill.
        page.findViewById(R.id.option_add).performClick();
        String[] layers = {"物理层", "网络层", "传输层"};
        for (int i = 0; i < 3; i++) {
            fill(page, i, R.id.choice_input, layers[i]);
        }
        UnitEditTest.save(page, "请选择问题的正确选项");
        // Checking option index 1 stores answer "B".
        option(page, 1, R.id.choice_radio).performClick();
        UnitEditTest.type(page, R.id.que_explain, "网络层负责路由选择。");
        UnitEditTest.save(page, "操作成功");
        assertEquals("0|物理层#options#网络层#options#传输层|B", fields(last()));
        assertEquals("网络层负责路由选择。", last().get("description").getAsString());

        page = newQuestion(bank, 1, "哪些是传输层协议？");
        fill(page, 0, R.id.choice_input, "TCP");
        fill(page, 1, R.id.choice_input, "UDP");
        option(page, 0, R.id.choice_check).performClick();
        option(page, 1, R.id.choice_check).performClick();
        UnitEditTest.save(page, "操作成功");
        assertEquals("1|TCP#options#UDP|AB", fields(last()));

        page = newQuestion(bank, 2, "IP 是无连接的协议。");
        // True/false has no option_add and stores empty options, with the chosen radio's text as
        // the answer.
        assertEquals(View.GONE, page.findViewById(R.id.option_add).getVisibility());
        option(page, 0, R.id.choice_radio).performClick();
        UnitEditTest.save(page, "操作成功");
        assertEquals("2||正确", fields(last()));

        page = newQuestion(bank, 3, "OSI 共____层，最高层是____。");
        page.findViewById(R.id.option_add).performClick();
        fill(page, 0, R.id.choice_input1, "7");
        fill(page, 0, R.id.choice_input2, "七");
        fill(page, 1, R.id.choice_input3, "应用层");
        UnitEditTest.save(page, "操作成功");
        // In row 0, input1 and input2 are alternatives joined by "#or#"; row 1's input3 is the
        // second blank. Options and answer use different separators between blanks.
        assertEquals("3|7#or#七#options#应用层|7#or#七#answer#应用层", fields(last()));

        page = newQuestion(bank, 4, "简述分层的好处。");
        UnitEditTest.type(page, R.id.text_input, "各层独立，便于实现和维护。");
        UnitEditTest.save(page, "操作成功");
        assertEquals("4||各层独立，便于实现和维护。", fields(last()));
        // The counter stays on card 1 of the five new questions.
        assertEquals("1/5", counter(bank));
        assertEquals(5, backend.store.where("questions", "outlineId", 3).size());
    }

    @Test
    public void teacherEditsAQuestion() throws Exception {
        Activity bank = openBank(2);
        ((ViewGroup) bank.findViewById(R.id.btn_list)).getChildAt(4).performClick();
        card(bank).findViewById(R.id.edit_btn).performClick();
        View page = popup();
        assertEquals("修改问题", text(page, R.id.edit_title));
        assertEquals("城域网的覆盖范围通常比局域网小。", text(page, R.id.que_title_input));
        // The stored answer shows as the second radio; choosing the first saves the answer "正确".
        assertTrue(((RadioButton) option(page, 1, R.id.choice_radio)).isChecked());
        option(page, 0, R.id.choice_radio).performClick();
        UnitEditTest.type(page, R.id.que_explain, "说法有误。");
        UnitEditTest.save(page, "操作成功");
        JsonObject judge = backend.store.find("questions", "questionId", 5);
        assertEquals("2||正确", fields(judge));
        assertEquals("说法有误。", judge.get("description").getAsString());

        card(bank).findViewById(R.id.edit_btn).performClick();
        page = popup();
        // The editor reopens on the current card, question 1 with four options; removing the
        // fourth leaves three.
        assertEquals(4, ((ViewGroup) page.findViewById(R.id.que_chooses)).getChildCount());
        assertTrue(((RadioButton) option(page, 0, R.id.choice_radio)).isChecked());
        option(page, 3, R.id.remove_btn).performClick();
        UnitEditTest.save(page, "操作成功");
        assertEquals("0|资源共享#options#数据加密#options#图像处理|A", fields(backend.store.find("questions", "questionId", 1)));
    }

    @Test
    public void teacherDeletesAQuestionAfterConfirming() throws Exception {
        Activity bank = openBank(2);
        swipe(bank, 600, 200);
        card(bank).findViewById(R.id.delete_btn).performClick();
        assertTrue(inDialog("删除问题") != null);
        confirm(null, "删除成功");
        // After the second card is deleted the counter stays at position 2 of 6, now showing the
        // next question.
        assertEquals("2/6", counter(bank));
        assertEquals(null, backend.store.find("questions", "questionId", 2));
        assertEquals("2 【多选题】以下哪些属于网络的拓扑结构？", text(card(bank), R.id.que_title));
    }

    @Test
    public void teacherSetsHowManyQuestionsTheStageTestDraws() throws Exception {
        Activity bank = openBank(2);
        bank.findViewById(R.id.num_set_btn).performClick();
        // The dialog is prefilled with the current draw count, 5.
        assertEquals("5", ((EditText) inDialog(null)).getText().toString());
        // Refusals come in this order: empty, not a number, below 5, then above the count of
        // non-free-text questions (6 here, so 7 is refused); 6 is accepted.
        confirm("", "出题数量不能为空");
        confirm("六", "输入格式不正确");
        confirm("4", "出题数量至少为5个!");
        confirm("7", "出题数量不能大于非简答题题目总数");
        confirm("6", "设置成功");
        assertEquals(6, OutlineEditTest.stored(2).get("questionSum").getAsInt());

        bank = openBank(1);
        bank.findViewById(R.id.num_set_btn).performClick();
        assertEquals("3", ((EditText) inDialog(null)).getText().toString());
        // Outline 1 has three non-free-text questions, fewer than 5, so only that count is
        // accepted, and the stored questionSum then stays 0.
        confirm("2", "题目太少，出题数只能设置为和非简答题总数一致");
        confirm("3", "设置成功");
        assertEquals(0, OutlineEditTest.stored(1).get("questionSum").getAsInt());
    }

    @Test
    public void refusalsShowTheirMessages() throws Exception {
        Activity outline = OutlineEditTest.openOutline(1);
        View page = OutlineEditTest.settings(outline, 3);
        // The outline row is removed before the bank opens, so loading fails with a toast. Setting
        // the count then gives the network-error toast, and saving a new question is refused.
        backend.store.table("outlines").remove(OutlineEditTest.stored(3));
        page.findViewById(R.id.list_que).performClick();
        Activity bank = next(outline);
        waitFor(() -> "大纲不存在".equals(ShadowToast.getTextOfLatestToast()));
        bank.findViewById(R.id.num_set_btn).performClick();
        assertEquals("网络异常，请稍后再试", ShadowToast.getTextOfLatestToast());
        View added = newQuestion(bank, 4, "问题");
        UnitEditTest.save(added, "大纲不存在");
    }
}
