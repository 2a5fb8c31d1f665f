/*
 * Drives the login screen: the user picks one of three login modes (username, student number plus
 * school, or staff number plus school), and the activity fetches the school list on creation. The
 * user can filter that list in a popup, and login then posts an encoded credential together with
 * the session cookie and CSRF header. OkHttp callbacks run off the main thread, so they pass the
 * raw response text to msgHandler as a Message whose what code selects failure (0), school list
 * (1) or login result (2). On success the user record goes into the application object and shared
 * preferences, and the returned user type picks the next screen. Two back presses within two
 * seconds finish the activity with result code 204.
 */
package com.valmezo.itmooc.itmoocandroid;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmezo.itmooc.itmoocandroid.common.util.EmojiExcludeFilter;
import com.valmezo.itmooc.itmoocandroid.common.util.WMD5Util;
import com.valmezo.itmooc.itmoocandroid.course.activity.CourseListActivity;
import com.valmezo.itmooc.itmoocandroid.course.activity.StudentCourseListActivity;
import com.valmezo.itmooc.itmoocandroid.mine.adapter.SchoolAdapter;
import com.valmezo.itmooc.itmoocandroid.mine.bean.SchoolVoBean;
import com.valmezo.itmooc.itmoocandroid.mine.bean.UserBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Set by changeLoginType from the clicked button's tag, sent as the "type" form field, and
     * saved to preferences on success.
     */
    private Integer loginType = 0;//0=普通登录，1=学号登录，2=工号登录

    private EditText passInput, stuIdInput, workIdInput, nameInput;
    private Button loginBtn;

    private PopupWindow schoolWindow;
    private List<SchoolVoBean> schoolList;

    /**
     * Both start at the literal "0" until a school is picked in the popup; login copies the one
     * for the current mode into schoolId and treats that initial value as no school chosen.
     */
    private String stuSchoolId = "0";//学号登录的学校id
    private String workSchoolId = "0";//工号登录的学校id

    private String password = "";
    private String username = "";
    private String schoolId = "";
    /**
     * Base64 of username plus the lowercase MD5 of the password, built in login, then sent as the
     * "p" field and stored on success.
     */
    private String p = "";

    /**
     * Created during activity construction on the main thread, so every case below can touch views
     * even though the messages come from OkHttp worker threads.
     */
    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0: {//请求失败
                        String text = String.valueOf(msg.obj);
                        Toast toast = Toast.makeText(LoginActivity.this, text, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        // arg1 of 1 marks a failure of the login request, so the button disabled
                        // in login is restored; a failed school-list request sends no message at
                        // all.
                        if (msg.arg1 == 1) {
                            loginBtn.setEnabled(true);
                            loginBtn.setText("登录");
                        }
                        break;
                    }
                    case 1: {//学校列表
                        String schoolString = msg.obj.toString();
                        Gson gson = new Gson();
                        // schoolList is replaced wholesale with the full parsed list, while
                        // thisSchoolList is the adapter's backing list, so it is refilled in place
                        // rather than reassigned.
                        schoolList = gson.fromJson(schoolString,
                                new TypeToken<List<SchoolVoBean>>() {}.getType());
                        thisSchoolList.clear();
                        thisSchoolList.addAll(schoolList);
                        break;
                    }
                    case 2: {//登录结果
                        String resultString = msg.obj.toString();
                        JSONObject resultObject = new JSONObject(resultString);
                        // A body lacking "result" or "message" throws JSONException, which the
                        // catch only prints, leaving the button disabled with its in-progress
                        // text.
                        String dataResult = resultObject.getString("result");
                        String dataMsg = resultObject.getString("message");
                        // A result of "1" means message holds the user JSON; any other result
                        // means message is a text shown to the user.
                        if (dataResult.equals("1")) {
                            loginBtn.setText("登录成功");
                            Toast toast = Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            UserBean userBean = new Gson()
                                    .fromJson(dataMsg, new TypeToken<UserBean>() {}.getType());
                            myApplication.setUserBean(userBean);
                            //保存登录信息
                            SharedPreferences sp = getSharedPreferences("moocsp", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("usermsg", dataMsg);
                            editor.putString("p", p);
                            editor.putString("loginType", String.valueOf(loginType));
                            editor.putString("schoolId", schoolId);
                            editor.commit();
                            Intent it = new Intent();
                            // User type 0 opens the student course list; any other value opens
                            // CourseListActivity.
                            if (userBean.getUserType() == 0) {
                                it.setClass(LoginActivity.this, StudentCourseListActivity.class);
                            } else {
                                it.setClass(LoginActivity.this, CourseListActivity.class);
                            }
                            startActivity(it);
                            finish();
                        } else {
                            loginBtn.setText("登录");
                            loginBtn.setEnabled(true);
                            Toast toast = Toast.makeText(LoginActivity.this, dataMsg, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Filtered subset shown by SchoolAdapter; the handler, showSchools and the search watcher all
     * rewrite it in place, while schoolList keeps the full set for searching.
     */
    private List<SchoolVoBean> thisSchoolList;
    private MyApplication myApplication;
    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always counts as more than 2000 ms ago.
     */
    private long mExitTime;
    private boolean isExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("进入页面", "login");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        this.myApplication = (MyApplication) this.getApplication();

        // Must exist before getSchoolList runs, because handler case 1 clears and refills it.
        this.thisSchoolList =  new ArrayList<SchoolVoBean>();

        this.passInput = findViewById(R.id.et_password);
        this.nameInput = findViewById(R.id.et_username);
        this.stuIdInput = findViewById(R.id.et_stu_id);
        this.workIdInput = findViewById(R.id.et_work_id);

        this.loginBtn = findViewById(R.id.btn_login);

        // Each input gets an emoji filter; setFilters replaces the field's filter array rather
        // than adding to it.
        this.passInput.setFilters(new InputFilter[]{new EmojiExcludeFilter()});
        this.nameInput.setFilters(new InputFilter[]{new EmojiExcludeFilter()});
        this.stuIdInput.setFilters(new InputFilter[]{new EmojiExcludeFilter()});
        this.workIdInput.setFilters(new InputFilter[]{new EmojiExcludeFilter()});

        // The request is asynchronous, so schoolList stays null until the response is parsed, and
        // showSchools checks for that.
        this.getSchoolList();

    }

    /**
     * Posts an empty form body with the session cookie and CSRF header, then hands the response
     * text to the handler as what 1. A network failure is only logged, so schoolList stays null.
     */
    public void getSchoolList(){

            OkHttpClient okHttpClientSchool = new OkHttpClient.Builder().build();
            MediaType URLENCODED = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");
            RequestBody requestBodySchool = RequestBody.create(URLENCODED, "");
            String csrfTokenSchool = myApplication.getCsrfToken();
            String sessionIdSchool = myApplication.getSessionId();
            Request requestSchool = new Request.Builder()
                    .post(requestBodySchool)
                    .addHeader("Cookie", "JSESSIONID=" + sessionIdSchool)
                    .addHeader("X-CSRF-TOKEN", csrfTokenSchool)
                    .url(myApplication.getAppRoot()  + "/teacher/returnSchoolList")
                    .build();
            Call call = okHttpClientSchool.newCall(requestSchool);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    Log.d("schoolist请求失败", String.valueOf(e.getMessage()));
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    // Runs on an OkHttp thread and reads the body whatever the HTTP status, so an
                    // error body is also passed to the Gson parse in the handler.
                    String result = response.body().string();
                    Message schoolMsg = new Message();
                    schoolMsg.obj = result;
                    schoolMsg.what = 1;
                    msgHandler.sendMessage(schoolMsg);
                }
            });
        }

    /**
     * 显示学校列表
     */
    public void showSchools(View view) {
        // Bound from the layout; a null or empty list shows a toast saying the school list was not
        // loaded and suggesting username login instead.
        if (schoolList != null && schoolList.size() != 0){
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Hides the keyboard before the full-screen popup covers the inputs.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            final View popView = View.inflate(this, R.layout.page_login_school, null);
            View parent = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            EditText searchInput = popView.findViewById(R.id.school_search);
            searchInput.setText(null);
            ListView schoolListview = popView.findViewById(R.id.school_listView);
            // Resets the filtered list to the full set each time, matching the search box that
            // starts empty.
            thisSchoolList.clear();
            thisSchoolList.addAll(schoolList);
            SchoolAdapter schoolAdapter = new SchoolAdapter(this, thisSchoolList);
            schoolListview.setAdapter(schoolAdapter);
            schoolListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    schoolWindow.dismiss();
                    // position indexes thisSchoolList, the same filtered list the adapter shows,
                    // so the pick is right while a filter is active; in username mode (0) the pick
                    // is ignored.
                    SchoolVoBean school = thisSchoolList.get(position);
                    if (loginType == 1){
                        TextView textView = findViewById(R.id.stu_school);
                        textView.setText(school.getSchoolName());
                        stuSchoolId = String.valueOf(school.getSchoolId());
                    } else if (loginType == 2){
                        TextView textView = findViewById(R.id.work_school);
                        textView.setText(school.getSchoolName());
                        workSchoolId = String.valueOf(school.getSchoolId());
                    }
                }
            });

            // The popup fills the screen; being focusable lets its search box take keyboard input,
            // and the translucent background drawable is what makes outside touches dismiss it.
            schoolWindow = new PopupWindow(popView,
                    ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

            schoolWindow.setAnimationStyle(R.style.set_right_anim);
            schoolWindow.setFocusable(true);
            schoolWindow.setOutsideTouchable(true);
            //窗口背景
            ColorDrawable dw = new ColorDrawable(0x30000000);
            schoolWindow.setBackgroundDrawable(dw);
            schoolWindow.showAtLocation(parent, Gravity.TOP | Gravity.START, 0, 0);
            // Each call inflates a fresh popup view, so each gets its own watcher instead of
            // watchers piling up on one field.
            this.bindSchoolSearch(popView);
        }else {
            Toast toast = Toast.makeText(LoginActivity.this, "未获取到学校列表，请用用户名登录", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }


    }

    public void bindSchoolSearch(final View popView) {
        EditText searchInput = popView.findViewById(R.id.school_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Refilters from the full schoolList on every edit, so deleting characters widens
                // the result again, then tells the existing adapter its data changed.
                thisSchoolList.clear();
                thisSchoolList.addAll(search(s.toString()));
                ListView schoolListview = popView.findViewById(R.id.school_listView);
                SchoolAdapter schoolAdapter = (SchoolAdapter) schoolListview.getAdapter();
                schoolAdapter.notifyDataSetInvalidated();
                schoolAdapter.notifyDataSetChanged();
            }
        });

    }


    /**
     * Case-insensitive literal substring match over schoolList, keeping the original order.
     * Pattern.quote makes characters such as "." or "(" match themselves: "a.b" matches "A.B
     * School" but not "axb". An empty query matches every school. schoolList must be non-null,
     * which holds because the popup only opens when it is.
     */
    public List<SchoolVoBean> search(String name){
        List<SchoolVoBean> result=new ArrayList<SchoolVoBean>();
        Pattern pat = Pattern.compile(Pattern.quote(name),Pattern.CASE_INSENSITIVE);
        Matcher mat=null;
        for(SchoolVoBean contact:schoolList){
            mat=pat.matcher(contact.getSchoolName());  //名字符合
            if(mat.find()){
                result.add(contact);
            }

        }
        return result;
    }

    /**
     * 更改登录类型
     */
    public void changeLoginType(View v) {
        // The clicked button's tag must be a numeric string; parseInt throws on anything else, and
        // a number outside 0–2 sets loginType without changing any box.
        String type = (String) v.getTag();
        loginType = Integer.parseInt(type);

        LinearLayout UserBox = findViewById(R.id.user_box);
        LinearLayout StuBox = findViewById(R.id.stu_box);
        LinearLayout WorkBox = findViewById(R.id.work_box);

        Button userBtn = findViewById(R.id.user_btn);
        Button stuBtn = findViewById(R.id.stu_btn);
        Button workBtn = findViewById(R.id.work_btn);

        switch (loginType) {
            case 0://普通用户登录
                UserBox.setVisibility(View.VISIBLE);
                StuBox.setVisibility(View.GONE);
                WorkBox.setVisibility(View.GONE);

                userBtn.setBackgroundResource(R.drawable.btn_border);
                stuBtn.setBackground(null);
                workBtn.setBackground(null);
                break;

            case 1://学号登录
                UserBox.setVisibility(View.GONE);
                StuBox.setVisibility(View.VISIBLE);
                WorkBox.setVisibility(View.GONE);

                stuBtn.setBackgroundResource(R.drawable.btn_border);
                userBtn.setBackground(null);
                workBtn.setBackground(null);
                break;

            case 2://工号登录

                UserBox.setVisibility(View.GONE);
                StuBox.setVisibility(View.GONE);
                WorkBox.setVisibility(View.VISIBLE);

                workBtn.setBackgroundResource(R.drawable.btn_border);
                userBtn.setBackground(null);
                stuBtn.setBackground(null);
                break;
        }
        // The password is cleared on every mode switch, so it is never reused across modes.
        this.passInput.setText("");
    }

    /**
     * 登录
     */
    public void login(View view) {
        // In username mode schoolId is set to "", which passes the school check below; the other
        // modes take the school picked for that mode.
        this.password = this.passInput.getText().toString().trim();
        switch (this.loginType) {
            case 0:
                username = this.nameInput.getText().toString().trim();
                this.schoolId = "";
                if (username.isEmpty()) {
                    Toast toast = Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                break;
            case 1:
                username = this.stuIdInput.getText().toString().trim();
                if (username.isEmpty()) {
                    Toast toast = Toast.makeText(this, "请输入学号", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                this.schoolId = this.stuSchoolId;
                break;
            case 2:
                username = this.workIdInput.getText().toString().trim();
                if (username.isEmpty()) {
                    Toast toast = Toast.makeText(this, "请输入用工号", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                this.schoolId = this.workSchoolId;
                break;
        }

        // Student or staff mode with no school picked still holds the initial "0" and stops here.
        if (this.schoolId == "0" || this.schoolId == null) {
            Toast toast = Toast.makeText(this, "请选择学校", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        //对信息编码
        try {
            // Example: username "abc" with password hash h gives p = Base64 of the UTF-8 bytes of
            // "abc" followed by h.
            String pass = WMD5Util.encoderMD5(this.password).toLowerCase();
            /*
              用户名+密码MD5后Base64编码
             */
            this.p = Base64.encodeToString((username + pass).getBytes("UTF-8"), Base64.DEFAULT);

        } catch (Exception e) {
            // Any failure in hashing or encoding aborts before the button is disabled, so the user
            // can retry at once.
            e.printStackTrace();
            Toast toast = Toast.makeText(this, "输入格式不正确", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }

        // Disabling blocks repeat submissions until the handler either restores the button on
        // failure or finishes the activity on success.
        this.loginBtn.setText("登录中...");
        this.loginBtn.setEnabled(false);
        String csrfToken = this.myApplication.getCsrfToken();
        String sessionId = this.myApplication.getSessionId();
        MediaType FORM = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");
        // Example with student mode and school 12: "type=1&schoolId=12&p=" followed by the encoded
        // credential.
        String requestBodyString = "type=" + this.loginType
                + "&schoolId=" + this.schoolId + "&p=" + this.p;
        RequestBody requestBody = RequestBody.create(FORM, requestBodyString);
        // 创建 OkHttpClient client
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        //创建 Request 正常访问
        Request request = new Request.Builder()
                .post(requestBody)
                .addHeader("Cookie", "JSESSIONID=" + sessionId)
                .addHeader("X-CSRF-TOKEN", csrfToken)
                .url(this.myApplication.getAppRoot() + "/android/mine/androidLogin")
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // The exception message may be null; the handler turns it into text with
                // String.valueOf, so the toast can read "null".
                String err = e.getMessage();
                Message errMsg = new Message();
                errMsg.what = 0;
                errMsg.arg1 = 1;
                errMsg.obj = err;
                msgHandler.sendMessage(errMsg);
                Log.d("登录失败", String.valueOf(err));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Any HTTP response, error statuses included, is passed to the handler as a login
                // result to be parsed as JSON.
                String result = response.body().string();
                Log.d("登录结果", result);
                Message userMsg = new Message();
                userMsg.obj = result;
                userMsg.what = 2;
                msgHandler.sendMessage(userMsg);
            }
        });

    }

    /**
     * 关闭学校弹窗
     */
    public void closeSchoolPage(View view) {
        // The popup only exists after showSchools has opened it once, hence the null check.
        if (schoolWindow != null && schoolWindow.isShowing()) {
            schoolWindow.dismiss();
        }
    }


    //双击退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a press is handled here; auto-repeat events of a held key go
        // straight to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Exit();
            // A true isExit means this was a first press, so the event is consumed to keep the
            // activity open; on a second press Exit has already finished it.
            if (isExit) return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void Exit(){
        // Example: a press at time t with mExitTime 0 shows the hint and records t; a press at
        // t+1500 is not over 2000 and finishes with result 204; a press at t+2500 shows the hint
        // again. A gap of exactly 2000 ms counts as the second press.
        isExit = (System.currentTimeMillis() - mExitTime) > 2000;
        Log.d("time", System.currentTimeMillis()-mExitTime+"");
        if(isExit) {
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
            mExitTime=System.currentTimeMillis();
        }else{//提供返回结果
            Intent intent=new Intent(LoginActivity.this,MainActivity.class);
            setResult(204,intent);
            finish();
        }


    }
}
