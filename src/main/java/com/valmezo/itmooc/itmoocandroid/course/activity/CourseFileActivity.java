/*
 * Lists the files of one course, filters them as the user types, and downloads a chosen file into
 * external storage while a progress dialog tracks it. getCourseFileData fetches the list into
 * courseFileBeanList, the full list, and copies it into thisFileList, the list handed to the
 * adapter; each search rebuilds thisFileList from the full list in place. downloadFile streams the
 * server response into a file and reports through onDownloadListener, always posted via mHandler
 * to the main thread. initProgressDialog must run before any download, because it creates both the
 * dialog and that listener.
 */
package com.valmezo.itmooc.itmoocandroid.course.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.adapter.CourseFileAdapter;
import com.valmezo.itmooc.itmoocandroid.course.bean.CourseFileBean;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

public class CourseFileActivity extends AppCompatActivity {

    private MyApplication myApplication;

    private long courseId;

    private ListView listView;

    /**
     * This is the list shown on screen. The adapter is built with this same instance, so the list
     * is changed in place rather than replaced.
     */
    private List<CourseFileBean> thisFileList;

    /**
     * Holds the full list from the server. It is null until a successful reply, and the search
     * listener checks for that before filtering.
     */
    private List<CourseFileBean> courseFileBeanList;

    private Gson gson;

    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static int REQUEST_PERMISSION_CODE = 1;

    private ProgressDialog progressDialog;

    /**
     * A main-thread handler. OkHttp download callbacks arrive on a background thread and post
     * their UI work through it.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("进入页面","课件");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_course_file);

        myApplication = (MyApplication) getApplication();

        // Falls back to 0 when the intent carries no courseId.
        courseId = getIntent().getLongExtra("courseId", 0);

        thisFileList = new ArrayList<CourseFileBean>();

        gson=new Gson();

        // Runs before any tap can reach downloadFile, which needs the dialog and
        // onDownloadListener created here.
        initProgressDialog();

        getCourseFileData();

        initFileSearch();

        mHandler = new Handler(Looper.getMainLooper());

        // On API levels above 21, both storage permissions are requested when write access is
        // missing. The result is only passed on to super.
        if(Build.VERSION.SDK_INT>21){
            int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
            }
        }

        ImageView backPage = findViewById(R.id.page_back);
        backPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Posts courseId to /android/course/getCourseFiles with the session cookie and CSRF header.
     * The JSON reply holds result and message; message is the file list on success and an error
     * text otherwise.
     */
    public void getCourseFileData(){
        String sessionId = myApplication.getSessionId();
        String csrfToken = myApplication.getCsrfToken();

        RequestParams params = new RequestParams();
        params.put("courseId",courseId);
        //创建AsyncHttpClient对象
        AsyncHttpClient client = new AsyncHttpClient(false,80,443);
        client.addHeader("Cookie","JSESSIONID="+sessionId);
        client.addHeader("X-CSRF-TOKEN",csrfToken);
        String url=myApplication.getAppRoot() + "/android/course/getCourseFiles";
        //调用post方法传递相关参数
        client.post(url, params, new AsyncHttpResponseHandler() {
            //请求成功
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject resultObject = new JSONObject(result);

                    String dataResult = resultObject.getString("result");
                    String dataMsg = resultObject.getString("message");

                    // The loading hint is hidden for any reply that parses as JSON, success or
                    // error. A reply that is not JSON throws before this line and leaves the hint
                    // visible.
                    TextView loadingText = findViewById(R.id.data_loading);
                    loadingText.setVisibility(View.GONE);

                    if (dataResult.equals("1")){
                        courseFileBeanList=gson.fromJson(dataMsg, new TypeToken<List<CourseFileBean>>(){}.getType());
                        thisFileList.addAll(courseFileBeanList);

                        // The list view and its adapter are set up only on success. After an error
                        // reply listView stays null, so the search listener keeps ignoring input.
                        listView = findViewById(R.id.file_listView);
                        CourseFileAdapter courseFileAdapter = new CourseFileAdapter(CourseFileActivity.this,
                                thisFileList);
                        listView.setAdapter(courseFileAdapter);

                    }else{
                        Toast toast = Toast.makeText(CourseFileActivity.this, dataMsg, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //请求失败
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                Log.d(error.getMessage(), "onFailure: " + responseBody);
                Toast toast = Toast.makeText(getApplicationContext(), error.getMessage(),Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
            }
        });
    }


    public void initFileSearch() {

        EditText searchInput = findViewById(R.id.file_search);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // 课件列表尚未加载时不做筛选
                if (courseFileBeanList == null || listView == null) {
                    return;
                }

                // Cleared and refilled rather than replaced because the adapter holds this list;
                // notifyDataSetChanged then redraws it.
                thisFileList.clear();

                thisFileList.addAll(search(s.toString()));

                CourseFileAdapter courseFileAdapter = (CourseFileAdapter)listView.getAdapter();
                courseFileAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Builds the horizontal 0–100 progress dialog and the listener that drives it. Back presses
     * and outside taps cannot cancel the dialog, so in this code its OK button, hidden during a
     * download, is the only way to close it.
     */
    public void initProgressDialog() {
        onDownloadListener = new OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                progressDialog.setProgress(100);
                progressDialog.setMessage("下载完成");
                // Shows the OK button again so the user can close the dialog once the download has
                // ended.
                progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);

            }

            @Override
            public void onDownloading(int progress) {
                progressDialog.setProgress(progress);
            }

            @Override
            public void onDownloadFailed(Exception e) {
                Toast.makeText(CourseFileActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
                progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);

            }
        };

        progressDialog=new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("课件下载");
        progressDialog.setMessage("下载中...");
        progressDialog.setMax(100);

        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Returns the items of the full list whose title or category contains name anywhere, ignoring
     * case, in their original order. Pattern.quote makes characters such as '.' or '(' match
     * literally. For example, "ch" matches a title "Chapter 1", and an empty name matches every
     * item, so clearing the box restores the full list.
     */
    public List<CourseFileBean> search(String name){
        List<CourseFileBean> thisList = new ArrayList<CourseFileBean>();
        Pattern pattern = Pattern.compile(Pattern.quote(name), Pattern.CASE_INSENSITIVE);

        for (int i = 0; i < this.courseFileBeanList.size(); i++) {
            CourseFileBean courseFileBean = this.courseFileBeanList.get(i);
            Matcher matcher = pattern.matcher(courseFileBean.getTitle());
            Matcher matcher1 = pattern.matcher(courseFileBean.getCategory());
            boolean result = matcher.find() || matcher1.find();
            if (result)
                thisList.add(courseFileBean);
        }

        return thisList;
    }



    /**
     * Handles a tap on a file item; the view's tag must be the CourseFileBean to fetch. It shows
     * the dialog with its OK button hidden, posts to /android/course/downloadFile with the file
     * id, and saves the body as title.type in the external storage root.
     */
    public void downloadFile(View view) {
        String sessionId = myApplication.getSessionId();
        String csrfToken = myApplication.getCsrfToken();

        progressDialog.show();
        progressDialog.setMessage("下载中...");
        progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);

        final CourseFileBean file = (CourseFileBean)view.getTag();

        final File baseDir = Environment.getExternalStorageDirectory();
        // The file name comes from the server's title and type; for example, "Week1" and "pdf"
        // give <root>/Week1.pdf. onResponse checks that the result stays inside the root before
        // anything is written.
        String filePath = baseDir.getAbsolutePath()+"/"+file.getTitle()+"."+file.getType();

        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"),"");

        //定义请求对象
        Request request = new Request.Builder()
                .post(requestBody)
                .addHeader("Cookie","JSESSIONID=" + sessionId)
                .addHeader("X-CSRF-TOKEN",csrfToken)
                .url(myApplication.getAppRoot() + "/android/course/downloadFile"+"?id="+file.getId())
                .build();

        //定义执行对象
        Call call = okHttpClient.newCall(request);

        //异步方法中的请求
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String err = e.getMessage();
                // 回调在后台线程，提示需切回主线程
                mHandler.post(() -> {
                    Toast toast = Toast.makeText(CourseFileActivity.this, err,Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                    progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
                });
                Log.d("下载失败",String.valueOf(err));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The check compares canonical paths, so "../" parts in the title are resolved
                // first. A name that escapes the storage root is reported as a failure and nothing
                // is written.
                if (!isInsideDir(baseDir, new File(filePath))) {
                    response.close();
                    final IOException invalidName = new IOException("文件名无效");
                    mHandler.post(() -> onDownloadListener.onDownloadFailed(invalidName));
                    return;
                }

                // An error status (e.g. an expired session) carries no file: the existing file is
                // kept and failure is reported.
                if (!response.isSuccessful()) {
                    response.close();
                    final IOException failed = new IOException("下载失败");
                    mHandler.post(() -> onDownloadListener.onDownloadFailed(failed));
                    return;
                }

                // 若已存在同名文件则先删除
                deleteIfExists(filePath);

                InputStream is = null;
                byte[] buffer = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {

                    is = response.body().byteStream();
                    // The expected size in bytes, used as the divisor when computing progress.
                    long total = response.body().contentLength();
                    File file = new File(filePath);
                    fos = new FileOutputStream(file);
                    long sum = 0;

                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        sum += len;

                        // The percentage of bytes written so far; for example, 1024 of 4096 bytes
                        // gives (1024/4096)*100 = 25. A value is posted after each chunk of up to
                        // 2048 bytes.
                        final int progress = (int) ((sum * 1.0f / total) * 100);
                        //下载中更新进度条
                        mHandler.post(() -> onDownloadListener.onDownloading(progress));
                    }
                    fos.flush();

                    //下载完成
                    mHandler.post(() -> onDownloadListener.onDownloadSuccess(file));

                } catch (final Exception e) {
                    //下载失败
                    mHandler.post(() -> onDownloadListener.onDownloadFailed(e));
                    e.printStackTrace();
                } finally {
                    // These closes run in every case, including after an exception, and release
                    // both the response stream and the file.
                    if (is != null)
                        is.close();
                    if (fos != null)
                        fos.close();
                }
            }
        });

    }

    /**
     * 若目标文件已存在则删除，返回其绝对路径
     */
    private String deleteIfExists(String filePath) {
        File file = new File(filePath);
        if (file.exists()){
            file.delete();
        }

        return file.getAbsolutePath();
    }

    /**
     * Appending the separator stops a sibling whose name merely starts with the base from passing.
     * With base /a/b, the target /a/bc/x fails because it does not start with "/a/b/".
     * getCanonicalPath may throw IOException, which then propagates out of onResponse.
     */
    private boolean isInsideDir(File dir, File target) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return target.getCanonicalPath().startsWith(base);
    }

    /**
     * Created in initProgressDialog. downloadFile calls it only through mHandler, so its methods
     * always run on the main thread and can touch the dialog.
     */
    OnDownloadListener onDownloadListener;

    /**
     * Callbacks through which a download reports progress in percent, completion with the written
     * file, or failure. The activity's implementation updates progressDialog accordingly.
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess(File file);

        /**
         * @param progress 下载进度
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed(Exception e);
    }

}
