/*
 * Robolectric tests of the teacher's unit editor, which lists a unit's elements in a ListView with
 * one view type per element kind. Elements are added through a popup chooser and changed or
 * deleted through each row's settings sheet, and video and live elements carry their own
 * exercises. The file also holds the dialog, popup and option helpers that the outline and
 * question bank tests share. Each test opens the course outline, taps the unit's row, waits for
 * loading to finish and drives popups. It checks the toasts and the backend's elements rows; the
 * Album provider supplies a picture for the album upload.
 */
package com.valmezo.itmooc.itmoocandroid.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.valmezo.itmooc.itmoocandroid.AppTest;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.bean.ElementBean;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;

public class UnitEditTest extends AppTest {

    /** Signs in as the teacher and opens the unit by its row in the course's outline editor. */
    static Activity openUnit(long unitId) throws Exception {
        // A no-op step before the tap.
        return openUnit(unitId, () -> { });
    }

    /** The same, running the step just before the unit's row is tapped. */
    static Activity openUnit(long unitId, Runnable before) throws Exception {
        // The course id is read from the unit's outline row so the right course's editor opens.
        Activity outline = OutlineEditTest.openOutline(backend.store.find("outlines", "id", unitId).get("courseId").getAsLong());
        View row = OutlineEditTest.item(outline, unitId);
        // Runs after the row is found but before it is tapped, so a test can change backend data
        // the unit screen is about to load.
        before.run();
        row.findViewById(R.id.outline_name).performClick();
        Activity unit = next(outline);
        waitFor(() -> unit.findViewById(R.id.data_loading).getVisibility() == View.GONE);
        return unit;
    }

    /** Confirms the latest dialog, with the input typed first unless null, and waits for the toast. */
    static void confirm(String input, String toast) throws Exception {
        // Null skips typing, for plain yes/no dialogs.
        if (input != null) {
            ((EditText) inDialog(null)).setText(input);
        }
        // Resetting first means an earlier toast with the same text cannot satisfy the wait; only
        // one raised after this click counts.
        ShadowToast.reset();
        inDialog("确定").performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, independent of what the ListView
        // laid out; clicks on it run the adapter's listeners.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View popup() {
        // The newest popup wins, so after one popup opens another this returns the later one.
        return shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    /** Opens the new-element chooser and taps the button with the tag (the element type) or id. */
    static View newPage(Activity unit, Object tagOrId) {
        unit.findViewById(R.id.unit_add).performClick();
        View chooser = popup();
        (tagOrId instanceof String ? chooser.findViewWithTag(tagOrId) : chooser.findViewById((Integer) tagOrId)).performClick();
        // Idling the main looper lets the chooser's click finish opening the edit page before
        // popup() reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return popup();
    }

    /** Taps the settings of the row and then the sheet's button. */
    static View setting(ListView list, int position, int button) {
        // ele_header opens the row's settings sheet.
        row(list, position).findViewById(R.id.ele_header).performClick();
        popup().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return popup();
    }

    static void save(View page, String toast) throws Exception {
        ShadowToast.reset();
        page.findViewById(R.id.edit_finish).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The view showing the text (or the input, for null) in the latest dialog. */
    static View inDialog(String text) {
        // Searches the latest dialog's decor view depth first and returns the first match.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // For null the first EditText matches; otherwise any TextView with equal text, which
        // includes buttons, so "确定" finds the confirm button.
        if (text == null ? view instanceof EditText
                : view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static JsonObject last(long unitId) {
        // Takes the last of the unit's element rows; throws if the unit has none.
        List<JsonObject> rows = backend.store.where("elements", "unitId", unitId);
        return rows.get(rows.size() - 1);
    }

    static JsonObject json(JsonObject element) {
        // The element's content column holds JSON text, parsed here into an object.
        return JsonParser.parseString(element.get("content").getAsString()).getAsJsonObject();
    }

    static String minutes(long ms) {
        // Minute precision in the default time zone, the format the live rows show.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(ms);
    }

    @Test
    public void teacherOpensAUnitAndSeesEachElementType() throws Exception {
        Activity unit = openUnit(4);
        ListView list = unit.findViewById(R.id.unit_listView);
        String types = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            types += list.getAdapter().getItemViewType(i);
        }
        // The view types of unit 4's nine elements, concatenated in list order.
        assertEquals("023111145", types);
        View single = row(list, 3);
        assertEquals("【单选题】以下哪一项是网络层协议？", text(single, R.id.que_title));
        RadioGroup options = (RadioGroup) ((ViewGroup) single.findViewById(R.id.que_chooses)).getChildAt(0);
        // The second radio is checked, matching the stored answer.
        assertTrue(((RadioButton) options.getChildAt(1)).isChecked());
        assertEquals("使用 ping 与 tracert 测试网络连通性", text(row(list, 7), R.id.lab_name));
        View live = row(list, 8);
        assertEquals("开始时间：" + minutes(backend.store.find("elements", "id", 9).get("startTime").getAsLong()),
                text(live, R.id.start_time));
        assertEquals("未开始", text(live, R.id.status));
    }

    @Test
    public void teacherAddsATextElementAtTheEnd() throws Exception {
        Activity unit = openUnit(4);
        View page = newPage(unit, "0");
        save(page, "请输入文本内容");
        type(page, R.id.text_area, "分组交换是因特网的核心。");
        save(page, "操作成功");
        // The new element goes after the nine existing ones with orderBy 9.
        assertEquals(9, last(4).get("orderBy").getAsInt());
        ListView list = unit.findViewById(R.id.unit_listView);
        // The list grows to ten rows once the screen reloads.
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertEquals("分组交换是因特网的核心。", text(row(list, 9), R.id.text_content));
    }

    @Test
    public void teacherAddsAnImageByItsWebAddress() throws Exception {
        Activity unit = openUnit(9);
        // Unit 9 starts empty and shows empty_text until an element is saved.
        assertEquals(View.VISIBLE, unit.findViewById(R.id.empty_text).getVisibility());
        View page = newPage(unit, "2");
        save(page, "请输入标题");
        type(page, R.id.ele_title_input, "光纤");
        save(page, "请上传或输入图片地址");
        page.findViewById(R.id.img_url_btn).performClick();
        // An empty address is refused with a toast and the dialog stays open, so inDialog(null)
        // still finds its input below.
        inDialog("确定").performClick();
        assertEquals("图片地址不能为空", ShadowToast.getTextOfLatestToast());
        String address = app().getAppRoot() + "/image/unit_topology.png";
        ((EditText) inDialog(null)).setText(address);
        inDialog("确定").performClick();
        assertEquals(address, text(page, R.id.img_url_text));
        save(page, "操作成功");
        assertEquals(address, last(9).get("content").getAsString());
        assertEquals(View.GONE, unit.findViewById(R.id.empty_text).getVisibility());
    }

    /** The photo album: one picture, by its file path in the DATA column. */
    public static class Album extends ContentProvider {
        /**
         * Static so the test can set the picture's path before the screen queries the provider.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Whatever the uri or projection, the cursor holds one row with only the DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return "image/png"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Writes a picture to the path, as the album or the camera would have. */
    static void picture(String path) {
        try {
            // Copies the bundled test image to the path so the upload has real bytes to send.
            Files.write(new File(path).toPath(), UnitEditTest.class.getClassLoader()
                    .getResourceAsStream("image/unit_topology.png").readAllBytes());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Uploads the picture the album or the camera hands back and waits for its stored path. */
    static String upload(Activity unit, View page, int button, java.util.function.Consumer<Intent> answer) throws Exception {
        // Kept so the wait below can tell when the stored path replaces it.
        String before = text(page, R.id.img_url_text);
        page.findViewById(button).performClick();
        Intent request = shadowOf(unit).peekNextStartedActivityForResult().intent;
        answer.accept(request);
        // An intent with a MIME type but no data gets the album's content uri back; any other, the
        // camera's, gets null data, since the picture was already written to its EXTRA_OUTPUT.
        shadowOf(unit).receiveResult(request, Activity.RESULT_OK, request.getData() == null && request.getType() != null
                ? new Intent().setData(Uri.parse("content://album.test/images/1")) : null);
        waitFor(() -> !text(page, R.id.img_url_text).equals(before));
        return text(page, R.id.img_url_text);
    }

    @Test
    public void teacherUploadsImagesFromTheAlbumAndTheCamera() throws Exception {
        // Registers the provider under the authority used in upload()'s content uri.
        Robolectric.buildContentProvider(Album.class).create("album.test");
        Album.path = File.createTempFile("album", ".png").getPath();
        picture(Album.path);
        // Granting storage and camera up front lets both buttons launch without a permission
        // prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity unit = openUnit(9);
        View page = newPage(unit, "2");
        type(page, R.id.ele_title_input, "拓扑图");
        String fromAlbum = upload(unit, page, R.id.img_file_btn, request -> assertEquals(Intent.ACTION_PICK, request.getAction()));
        // Both uploads are stored under /image/upload/ with non-empty bytes on the backend.
        assertTrue(fromAlbum.startsWith("/image/upload/") && backend.store.file(fromAlbum).length > 0);
        String fromCamera = upload(unit, page, R.id.img_photo_btn,
                request -> picture(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        assertTrue(fromCamera.startsWith("/image/upload/") && backend.store.file(fromCamera).length > 0);
        save(page, "操作成功");
        // The saved image holds the latest upload, the camera's.
        assertEquals(fromCamera, last(9).get("content").getAsString());
    }

    /** A private field of a screen (what it has loaded). */
    static Object field(Activity screen, String name) {
        try {
            // getDeclaredField looks only at the screen's own class, not its superclasses; a
            // missing field fails the test through the AssertionError.
            java.lang.reflect.Field field = screen.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void pickVideo(View page, String search) {
        type(page, R.id.video_title_search, search);
        ListView videos = page.findViewById(R.id.video_listView);
        // The search must narrow the list to exactly one video, in both the adapter and the
        // ListView.
        assertEquals(1, videos.getAdapter().getCount());
        assertEquals(1, videos.getCount());
        // populateItems lays the rows out so performItemClick can click position 0.
        shadowOf(videos).populateItems();
        shadowOf(videos).performItemClick(0);
    }

    @Test
    public void teacherAddsAVideoFoundInTheLibrary() throws Exception {
        Activity unit = openUnit(9);
        // Waits for the video library to load before the video page is opened.
        waitFor(() -> field(unit, "videoBeanList") != null);
        View page = newPage(unit, "3");
        // The unfiltered library holds 17 videos.
        assertEquals(17, ((ListView) page.findViewById(R.id.video_listView)).getAdapter().getCount());
        save(page, "请选择视频");
        pickVideo(page, "转码");
        // The video found by "转码" is refused on save, so a second one is picked.
        save(page, "视频异常，保存失败");
        pickVideo(page, "协议分析");
        save(page, "请输入视频标题");
        type(page, R.id.ele_title_input, "TCP/IP 协议族");
        save(page, "操作成功");
        JsonObject video = json(last(9));
        assertEquals("vid-net-03", video.get("videoId").getAsString());
        assertEquals("/image/video_net3.png", video.get("coverUrl").getAsString());
    }

    @Test
    public void searchingAnEmptyVideoLibraryFindsNothing() throws Exception {
        // Overrides the video-list endpoint to return an empty list.
        backend.route("/android/course/videoList", req -> "{\"result\":\"1\",\"message\":\"[]\"}");
        Activity unit = openUnit(9);
        waitFor(() -> field(unit, "videoBeanList") != null);
        View page = newPage(unit, "3");
        type(page, R.id.video_title_search, "协议");
        save(page, "请选择视频");
    }

    @Test
    public void noPhotoIsTakenWithoutTheCameraPermission() throws Exception {
        Activity unit = openUnit(9);
        View page = newPage(unit, "2");
        page.findViewById(R.id.img_photo_btn).performClick();
        // Drains every queued start, so the final check sees only what the permission result
        // triggers.
        while (shadowOf(unit).getNextStartedActivityForResult() != null) {
            // the permission requests
        }
        // the user allows storage but denies the camera
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        // Request code 2 reports storage granted and camera denied; no camera activity may follow.
        unit.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED, android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals(null, shadowOf(unit).peekNextStartedActivityForResult());
    }

    /** The view with the id in an option row of the edit page. */
    static View option(View page, int index, int id) {
        // The option row at the index inside que_chooses, then the view with the id inside that
        // row.
        return ((ViewGroup) page.findViewById(R.id.que_chooses)).getChildAt(index).findViewById(id);
    }

    static void fill(View page, int index, int id, String text) {
        ((TextView) option(page, index, id)).setText(text);
    }

    @Test
    public void teacherAddsAQuestionOfEachType() throws Exception {
        Activity unit = openUnit(9);
        View page = newPage(unit, R.id.ele_new_single);
        save(page, "请输入问题内容");
        type(page, R.id.que_title_input, "HTTP 的默认端口是？");
        // With the two starting rows, the second's remove button is hidden.
        assertEquals(View.GONE, option(page, 1, R.id.remove_btn).getVisibility());
        page.findViewById(R.id.option_add).performClick();
        page.findViewById(R.id.option_add).performClick();
        // After two adds there are four rows; removing row 2 relabels the former fourth row as
        // option C.
        option(page, 2, R.id.remove_btn).performClick();
        assertEquals("选项C：", ((RadioButton) option(page, 2, R.id.choice_radio)).getText().toString());
        for (int i = 0; i < 3; i++) {
            fill(page, i, R.id.choice_input, "21,80,443".split(",")[i]);
        }
        save(page, "请选择问题的正确选项");
        option(page, 2, R.id.choice_radio).performClick();
        // Clicking C and then B leaves B as the answer; the last choice wins.
        option(page, 1, R.id.choice_radio).performClick();
        save(page, "操作成功");
        JsonObject single = json(last(9));
        assertEquals("B", single.get("answer").getAsString());
        // The unit editor stores options as a JSON array inside content.
        assertEquals("[\"21\",\"80\",\"443\"]", single.get("options").toString());

        page = newPage(unit, R.id.ele_new_multiple);
        type(page, R.id.que_title_input, "哪些是应用层协议？");
        page.findViewById(R.id.option_add).performClick();
        // One add gives three rows; checking rows 0 and 2 stores "AC".
        option(page, 0, R.id.choice_check).performClick();
        option(page, 2, R.id.choice_check).performClick();
        save(page, "操作成功");
        assertEquals("AC", json(last(9)).get("answer").getAsString());

        page = newPage(unit, R.id.ele_new_judge);
        type(page, R.id.que_title_input, "IP 地址共 32 位。");
        // The second radio stores "错误".
        option(page, 1, R.id.choice_radio).performClick();
        save(page, "操作成功");
        assertEquals("错误", json(last(9)).get("answer").getAsString());

        page = newPage(unit, R.id.ele_new_blank);
        type(page, R.id.que_title_input, "OSI 共____层，最底层是____。");
        page.findViewById(R.id.option_add).performClick();
        // Row 0's input1 and input3 are alternatives joined by "#or#"; row 1's input1 is the
        // second blank.
        fill(page, 0, R.id.choice_input1, "7");
        fill(page, 0, R.id.choice_input3, "七");
        fill(page, 1, R.id.choice_input1, "物理层");
        save(page, "操作成功");
        assertEquals("7#or#七#answer#物理层", json(last(9)).get("answer").getAsString());
        // The blank question's element row stores pattern 3.
        assertEquals(3, last(9).get("pattern").getAsInt());
    }

    @Test
    public void teacherSchedulesALive() throws Exception {
        Activity unit = openUnit(9);
        View page = newPage(unit, "5");
        Spinner duration = page.findViewById(R.id.set_live_time);
        Spinner replay = page.findViewById(R.id.set_save_time);
        // Duration position 2 means 90 minutes and replay position 1 means 3 days, as the endTime
        // and saveStatus checks below show.
        duration.setSelection(2);
        replay.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.time_picker).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 is shown as month 05.
        date.updateDate(2031, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2031-05-06 09:30", text(page, R.id.set_start_time));
        save(page, "操作成功");
        JsonObject live = last(9);
        long start = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2031-05-06 09:30").getTime();
        assertEquals(start, live.get("startTime").getAsLong());
        // The end time is start plus 90 × 60000 ms; expiredTime is that end plus 3 × 86400000 ms,
        // the replay period.
        assertEquals(start + 90 * 60000L, live.get("endTime").getAsLong());
        JsonObject content = json(live);
        assertEquals("1", content.get("status").getAsString());
        assertEquals(3 * 86400000L, content.get("saveStatus").getAsLong());
        assertEquals(start + 90 * 60000L + 3 * 86400000L, content.get("expiredTime").getAsLong());
    }

    @Test
    public void teacherEditsEachElementType() throws Exception {
        Activity unit = openUnit(4);
        waitFor(() -> field(unit, "videoBeanList") != null);
        ListView list = unit.findViewById(R.id.unit_listView);
        View page = setting(list, 0, R.id.ele_edit_btn);
        assertTrue(text(page, R.id.text_area).startsWith("计算机网络是利用通信线路"));
        type(page, R.id.text_area, "计算机网络的定义");
        save(page, "操作成功");
        assertEquals("计算机网络的定义", text(row(list, 0), R.id.text_content));

        page = setting(list, 1, R.id.ele_edit_btn);
        type(page, R.id.ele_title_input, "星型拓扑");
        save(page, "操作成功");
        assertEquals("星型拓扑", backend.store.find("elements", "id", 2).get("title").getAsString());

        page = setting(list, 2, R.id.ele_edit_btn);
        assertEquals("计算机网络概述", text(page, R.id.ele_title_input));
        pickVideo(page, "协议分析");
        save(page, "操作成功");
        // The edited video's content now carries the picked video's cover url.
        assertTrue(((ElementBean) list.getAdapter().getItem(2)).getContent().contains("/image/video_net3.png"));

        page = setting(list, 3, R.id.ele_edit_btn);
        assertTrue(((RadioButton) option(page, 1, R.id.choice_radio)).isChecked());
        option(page, 2, R.id.choice_radio).performClick();
        save(page, "操作成功");
        assertEquals("C", json(backend.store.find("elements", "id", 4)).get("answer").getAsString());

        page = setting(list, 8, R.id.ele_edit_btn);
        // Idling lets the page apply the live's stored start time and spinner positions.
        shadowOf(Looper.getMainLooper()).idle();
        JsonObject live = backend.store.find("elements", "id", 9);
        assertEquals(minutes(live.get("startTime").getAsLong()), text(page, R.id.set_start_time));
        assertEquals(2, ((Spinner) page.findViewById(R.id.set_live_time)).getSelectedItemPosition());
        Spinner replay = page.findViewById(R.id.set_save_time);
        assertEquals(1, replay.getSelectedItemPosition());
        // Replay position 6 stores saveStatus -1, shown as permanent replay.
        replay.setSelection(6);
        shadowOf(Looper.getMainLooper()).idle();
        save(page, "操作成功");
        assertEquals(-1, json(live).get("saveStatus").getAsLong());
        assertEquals("直播回放：永久保存", text(row(list, 8), R.id.replay));
    }

    @Test
    public void teacherDeletesAnElementAfterConfirming() throws Exception {
        Activity unit = openUnit(4);
        ListView list = unit.findViewById(R.id.unit_listView);
        setting(list, 2, R.id.ele_delete);
        assertTrue(inDialog("删除后无法恢复，确定删除吗？") != null);
        inDialog("取消").performClick();
        assertEquals(9, list.getAdapter().getCount());
        setting(list, 2, R.id.ele_delete);
        confirm(null, "删除成功");
        assertEquals(8, list.getAdapter().getCount());
        assertEquals(null, backend.store.find("elements", "id", 3));
        // The video's exercises go with it: no rows keep taskType 3, the id of the deleted
        // element.
        assertEquals(0, backend.store.where("elements", "taskType", 3).size());
    }

    /** Opens the exercise list of the row and returns it. */
    static ListView exercises(ListView list, int position) throws Exception {
        // The current popup is kept so the wait below can tell when the exercise list opens in a
        // new one.
        PopupWindow before = shadowOf(app()).getLatestPopupWindow();
        setting(list, position, R.id.ele_view_work);
        waitFor(() -> shadowOf(app()).getLatestPopupWindow() != before
                && shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.unit_listView) != null);
        return popup().findViewById(R.id.unit_listView);
    }

    @Test
    public void teacherManagesTheExercisesOfAVideoAndALive() throws Exception {
        Activity unit = openUnit(4);
        ListView list = unit.findViewById(R.id.unit_listView);
        assertEquals(2, exercises(list, 2).getAdapter().getCount());
        popup().findViewById(R.id.page_close).performClick();

        setting(list, 2, R.id.ele_add_work).findViewById(R.id.ele_new_judge).performClick();
        View page = popup();
        type(page, R.id.que_title_input, "TCP 是面向连接的协议。");
        option(page, 0, R.id.choice_radio).performClick();
        SeekBar at = page.findViewById(R.id.time_seekBar);
        // The slider tops out at 1260 and counts seconds: 300 shows as 05:00.
        assertEquals(1260, at.getMax());
        // A time point of 0 is refused.
        save(page, "请选择作业出现时间");
        at.setProgress(300);
        assertEquals("05:00", text(page, R.id.show_time));
        save(page, "操作成功");
        // The exercise row stores its video's element id (3) as taskType and the chosen second as
        // duration.
        assertEquals("3,300", last(4).get("taskType") + "," + last(4).get("duration"));

        ListView tasks = exercises(list, 2);
        assertEquals(3, tasks.getAdapter().getCount());
        page = setting(tasks, 0, R.id.ele_edit_btn);
        SeekBar edited = page.findViewById(R.id.time_seekBar);
        // Exercise 10 is stored at 120 seconds.
        assertEquals(120, edited.getProgress());
        edited.setProgress(150);
        save(page, "操作成功");
        assertEquals(150, backend.store.find("elements", "id", 10).get("duration").getAsLong());
        setting(tasks, 2, R.id.ele_delete);
        confirm(null, "删除成功");
        assertEquals(2, tasks.getAdapter().getCount());
        assertEquals(null, backend.store.find("elements", "id", 11));
        // getRootView reaches the popup that holds the list, for its close button.
        tasks.getRootView().findViewById(R.id.page_close).performClick();

        // a live's exercise has no time point, whatever video was seen before
        setting(list, 8, R.id.ele_add_work).findViewById(R.id.ele_new_single).performClick();
        page = popup();
        // A live's exercise hides the time control and is stored with duration 0.
        assertEquals(View.GONE, page.findViewById(R.id.task_time).getVisibility());
        type(page, R.id.que_title_input, "直播中提到的协议是？");
        option(page, 0, R.id.choice_radio).performClick();
        save(page, "操作成功");
        assertEquals(0, last(4).get("duration").getAsLong());
        assertEquals(2, exercises(list, 8).getAdapter().getCount());
    }

    @Test
    public void teacherOpensALabDocument() throws Exception {
        Activity unit = openUnit(4);
        ListView list = unit.findViewById(R.id.unit_listView);
        row(list, 7).findViewById(R.id.lab_doc).performClick();
        Activity doc = next(unit);
        // Waits until the lab document has loaded its text.
        waitFor(() -> text(doc, R.id.tv_labdoc_tool).length() > 0);
        assertEquals("掌握 ping、tracert 命令的用法，理解往返时间和路由跳数的含义。", text(doc, R.id.tv_labdoc_objective));
        assertEquals("连接校园网的 Windows 10 主机", text(doc, R.id.tv_labdoc_scene));
        assertEquals("1. ICMP 协议; 2. 往返时间（RTT）; 3. TTL 与路由跳数; ", text(doc, R.id.tv_labdoc_point));
        assertTrue(text(doc, R.id.tv_labdoc_step).startsWith("打开命令提示符。"));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void refusalsAndMissingDataShowTheirMessages() throws Exception {
        // Unit 9's row is removed between finding it and tapping it, so the unit screen's load is
        // refused.
        openUnit(9, () -> backend.store.table("outlines").remove(backend.store.find("outlines", "id", 9)));
        assertEquals("单元不存在", ShadowToast.getTextOfLatestToast());
        Activity unit = openUnit(5);
        ListView list = unit.findViewById(R.id.unit_listView);
        setting(list, 1, R.id.ele_view_work);
        // The second element of unit 5 has no exercises, so viewing them only shows a toast.
        waitFor(() -> "暂未设置课堂练习".equals(ShadowToast.getTextOfLatestToast()));
        View page = setting(list, 0, R.id.ele_edit_btn);
        // Element 13 is removed while its edit page is open, so the save is refused.
        backend.store.table("elements").remove(backend.store.find("elements", "id", 13));
        save(page, "元素不存在");
        // Lab 1 is removed, so opening its document is refused with a toast.
        backend.store.table("labs").remove(backend.store.find("labs", "labId", 1));
        Activity lab = openUnit(4);
        row(lab.findViewById(R.id.unit_listView), 7).findViewById(R.id.lab_doc).performClick();
        next(lab);
        waitFor(() -> "实验不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
