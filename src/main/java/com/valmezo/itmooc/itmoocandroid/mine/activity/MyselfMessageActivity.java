/*
 * Lets the signed-in user view and edit their profile and change their avatar, then hands the
 * saved profile back to the calling screen. onCreate reads the user held by MyApplication and
 * fills the form through showMessage, and postMessage sends the edited fields to the server. The
 * avatar path runs from showImageDialog through the permission checks to the camera or album, then
 * to a crop, then to onActivityResult, which compresses the picture and uploads it. Both network
 * replies are parsed on OkHttp's thread and passed to msgHandler, which does the UI work on the
 * main thread. Two pieces of state link these steps: imgUri, which only a successful avatar upload
 * fills and postMessage sends as user_pic, and the sex label, which is what postMessage reads.
 */
package com.valmezo.itmooc.itmoocandroid.mine.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.Gson;
import com.hb.dialog.myDialog.ActionSheetDialog;
import com.valmezo.itmooc.itmoocandroid.MyApplication;
import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.common.util.GlideRoundImage;
import com.valmezo.itmooc.itmoocandroid.common.util.ImageUtils;
import com.valmezo.itmooc.itmoocandroid.common.util.ImgUtil;
import com.valmezo.itmooc.itmoocandroid.common.util.PermissionTool;
import com.valmezo.itmooc.itmoocandroid.common.util.UriUtils;
import com.valmezo.itmooc.itmoocandroid.mine.bean.UserBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyselfMessageActivity extends AppCompatActivity {
    /**
     * 请求相机
     */
    public static final int REQUEST_CODE_FROM_CAMERA = 5001;
    /**
     * 请求相册
     */
    public static final int REQUEST_CODE_FROM_ALBUM = 5002;
    private ImageView my_pic;
    private EditText change_userName;
    private TextView join_date;
    private EditText change_nickName;
    private EditText add_trueName;
    private TextView select_sex;
    private EditText self_introduction;
    /**
     * Last sex label picked or shown. postMessage reads the label text instead, through a local
     * variable of the same name.
     */
    private String sex = "";
    private MyApplication myApplication;
    private UserBean userBean;
    /**
     * Server-side path of the last successfully uploaded avatar, set by msgHandler case 1. It
     * stays empty until then, so a save made before any upload sends an empty user_pic.
     */
    private String imgUri = "";
    private LinearLayout change_pic;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myselfmessage);
        myApplication = (MyApplication) getApplication();
        // May be null; in that case the form starts empty and showMessage is not called.
        userBean = myApplication.getUserBean();
        my_pic = findViewById(R.id.my_pic);
        change_userName = findViewById(R.id.change_userName);
        join_date = findViewById(R.id.join_date);
        change_nickName = findViewById(R.id.change_nickName);
        add_trueName = findViewById(R.id.add_trueName);
        select_sex = findViewById(R.id.select_sex);
        self_introduction = findViewById(R.id.self_introduction);
        change_pic = findViewById(R.id.change_pic);
        if(userBean!=null) {
            showMessage(userBean);
        }
        change_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Android 6.0 and later the runtime permission prompt is shown first, but the
                // picture dialog below opens without waiting for its answer.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    showConfirmAppPermissions();
                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(builder.build());
                }
                showImageDialog();
            }
        });
    }

    /*
        展示用户数据
     */
    public void showMessage(UserBean userBean){
        // Formatted as yyyy-MM-dd HH:mm:ss with the device's default locale and time zone.
        Date date = new Date(userBean.getRegisterDate());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = format.format(date);
        join_date.setText(time);
        change_nickName.setText(userBean.getNickName());
        // A non-empty real name or user name is shown read-only: focus is removed so it can't be
        // edited, and a tap only shows a toast. Empty ones stay editable so they can be filled in.
        if(!userBean.getTrueName().trim().equals("")){
            add_trueName.setText(userBean.getTrueName());
            add_trueName.setFocusable(false);
            add_trueName.setFocusableInTouchMode(false);
            add_trueName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(MyselfMessageActivity.this, "真实姓名无法修改", Toast.LENGTH_SHORT).show();
                }
            });
        }if(!userBean.getUserName().trim().equals("")){
            change_userName.setText(userBean.getUserName());
            change_userName.setFocusable(false);
            change_userName.setFocusableInTouchMode(false);
            change_userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(MyselfMessageActivity.this, "用户名无法修改", Toast.LENGTH_SHORT).show();
                }
            });
        }
        // Code 1 maps to 男, 2 to 女, and any other value, such as 0 or 3, to 保密. postMessage maps
        // the labels back, so 保密 is saved as 0.
        if(userBean.getSex()==1) sex="男";
        else if(userBean.getSex()==2) sex="女";
        else sex="保密";
        select_sex.setText(sex);
        self_introduction.setText(userBean.getDescription());

        String url;
        // An empty icon falls back to the default picture under the app root.
        if(!userBean.getUserIco().equals("")) {
            /**
             * 获取图片
             */
             url = ImgUtil.getImgUrl(userBean.getUserIco());
        }else{
            url = myApplication.getAppRoot()+"/image/defaultUser.jpg";
        }
        /**
         * glide设置圆角和裁剪
         */
        Glide.with(this)
                .load(url)
                .transform(new CenterCrop(this), new GlideRoundImage(this,42))
                .diskCacheStrategy(DiskCacheStrategy.ALL)//图片不同状态都缓存
                .crossFade()//默认淡入
                .into(my_pic);
    }

    /*
        保存改变的个人信息
     */
    public void postMessage(View view){
        // Only the nickname is required; every other field may be sent empty.
        String nickName = change_nickName.getText().toString().trim();
        if(nickName.equals("")){
            Toast.makeText(this,"昵称不能为空！",Toast.LENGTH_SHORT).show();
            return;
        }
        String userName =change_userName.getText().toString().trim();
        String trueName = add_trueName.getText().toString().trim();
        // The sex comes from the shown label, so whatever showSexCheckDialog or showMessage last
        // set is what gets sent. For example, label 女 gives sexNum 2, and 保密 gives 0.
        String sex = select_sex.getText().toString().trim();
        String introduction = self_introduction.getText().toString().trim();
        int sexNum=0;
        if(sex.equals("男")) sexNum=1;
        else if(sex.equals("女")) sexNum=2;
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        // type is always "1". user_pic is imgUri, so a new avatar is stored only if its upload
        // reply arrived before this save.
        RequestBody requestBody = new FormBody.Builder()
                .add("type","1")
                .add("userName",userName)
                .add("nickName",nickName)
                .add("trueName",trueName)
                .add("description",introduction)
                .add("user_pic",imgUri)
                .add("sex",""+sexNum)
                .build();
        String csrfToken = myApplication.getCsrfToken();
        String sessionId = myApplication.getSessionId();
        // The session cookie and CSRF token held by MyApplication are read at send time and sent
        // as headers.
        Request request = new Request.Builder()
                .addHeader("Cookie","JSESSIONID="+sessionId)
                .addHeader("X-CSRF-TOKEN",csrfToken)
                .url(myApplication.getAppRoot()+"/android/mine/postMyselfMessage")
                .post(requestBody)
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue runs the request on OkHttp's worker thread. A network failure or a non-JSON
        // reply is only logged, and the user sees no message.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.v("请求失败",e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Message userMsg = new Message();
                    userMsg.obj = jsonObject;
                    userMsg.what = 0;
                    // Views must not be touched on this thread, so the parsed object goes to
                    // msgHandler as what 0.
                    msgHandler.sendMessage(userMsg);
                } catch (JSONException e) {
                    Log.v("json异常",e.toString());
                }
            }
        });
    }

    /*
        拍照、相册选择与裁剪结果返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled result returns at once. A cancelled crop keeps the old picture and uploads
        // nothing.
        switch (requestCode) {
            // The crop starts from ImageUtils.getCurrentUri rather than from data and asks for 200
            // by 200. Its result is handled by the REQUEST_CODE_CROP case below.
            case REQUEST_CODE_FROM_CAMERA:
                if (resultCode == RESULT_CANCELED) {
                    return;
                } else{
                    // 裁剪拍照得到的图片
                    ImageUtils.cropImageUri(this, ImageUtils.getCurrentUri(), 200, 200);
                }
                break;

            case REQUEST_CODE_FROM_ALBUM:
                if (resultCode == RESULT_CANCELED) {
                    return;
                }else {
                        // The picked image's URI comes in data. It is copied first, and the crop
                        // then runs on ImageUtils.getCurrentUri, which is read after the copy
                        // call.
                        Uri imageUri = data.getData();
                        Log.v("Uri.decode.path",Uri.decode(data.getDataString()));
                        Log.v("imageUri",imageUri.toString());
                        // 复制到自己应用的私有目录
                        ImageUtils.copyImageUri(this, imageUri);
                        ImageUtils.cropImageUri(this, ImageUtils.getCurrentUri(),200,200);
                }
                break;

            // 裁剪完成，压缩后上传头像
            case ImageUtils.REQUEST_CODE_CROP: {
                if (resultCode == RESULT_CANCELED) {
                    return;
                }
                Uri pictureUri = ImageUtils.getCurrentUri();
                if (pictureUri != null) {
                    // The preview is set before decoding, so it changes even if the upload below
                    // never happens.
                    my_pic.setImageURI(pictureUri);
                }
                Bitmap saveImg = UriUtils.decodeUriAsBitmap(this, pictureUri);
                // No picture to read (no URI, or a file that does not decode): nothing is uploaded.
                if (saveImg == null) {
                    Toast.makeText(this,"头像上传失败",Toast.LENGTH_SHORT).show();
                    break;
                }
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // A JPEG quality of 30 out of 100 trades detail for a smaller form body.
                // Base64.DEFAULT inserts line breaks every 76 characters, and these go into the
                // form value as they are.
                saveImg.compress(Bitmap.CompressFormat.JPEG, 30, byteArrayOutputStream);
                byte[] bytes = byteArrayOutputStream.toByteArray();
                String imgString = Base64.encodeToString(bytes, Base64.DEFAULT);
                // The reply sets imgUri through msgHandler case 1. The profile still needs a save
                // before the new path is sent.
                uploadAppImg(imgString);
                break;
            }
            default: break;
        }
    }

    /*
        返回按钮功能
     */
    public void settingBack(View view){
        finish();
    }

    /*
        获取权限
     */
    public void showConfirmAppPermissions() {
        // Asks only when storage is not granted and no rationale is due. On the first ask the
        // rationale is false, so all three permissions are requested under code 1. After a denial
        // that leaves a rationale pending, nothing is asked here. Code 1 has no case in
        // onRequestPermissionsResult, so its answer only reaches the superclass.
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA},1);
        }
    }

    /*
         展示性别选择界面
     */
    public void showSexCheckDialog(View view){
        // Each item sets both the field and the label; postMessage later reads the label.
        ActionSheetDialog dialog = new ActionSheetDialog(this).builder()
                .addSheetItem("男", null,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                sex="男";
                                select_sex.setText(sex);
                            }
                        }).addSheetItem("女", null,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                sex="女";
                                select_sex.setText(sex);
                            }
                        }).addSheetItem("保密", null,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                sex="保密";
                                select_sex.setText(sex);
                            }
                        });
        dialog.show();

    }

    /*
        上传图片选择界面
     */
    public void showImageDialog() {
        ActionSheetDialog dialog = new ActionSheetDialog(this).builder()
                .addSheetItem("拍照", null,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // ImageUtils.state is set to 1 here, and to 2 for the album,
                                // before either path starts.
                                ImageUtils.state = 1;
                                takePhoneAndCheckPermissions();
                            }
                        }).addSheetItem("从相册中选择", null,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                ImageUtils.state = 2;
                                choosePhoneAndCheckPermissions();
                            }
                        });
        dialog.show();
    }

    public void choosePhoneAndCheckPermissions() {
        // Only storage is checked for the album. If it is missing, it is requested under code 7,
        // and pickImageFromAlbum runs from onRequestPermissionsResult once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
        } else {
            pickImageFromAlbum();
        }
    }

    public void pickImageFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_FROM_ALBUM);
    }

    public void takePhoneAndCheckPermissions() {
        // The camera opens at once only if storage is granted and PermissionTool.isCameraCanUse
        // returns true. Otherwise storage and camera are requested under code 6, even when both
        // are already granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && PermissionTool.isCameraCanUse()) {
            pickImageFromCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 6);
        }
    }

    public void pickImageFromCamera() {
        // EXTRA_OUTPUT tells the camera to write the full photo to this URI instead of returning a
        // thumbnail in the result Intent. The camera case in onActivityResult therefore does not
        // read data.
        Uri imageUri = ImageUtils.getImageUri();
        Log.v("take_photo_uri", imageUri.toString());
        Intent i = new Intent();
        i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(i, REQUEST_CODE_FROM_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The first result is checked; for code 6 that is the storage permission, and the camera
        // (the second) must be granted as well before the camera opens.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Requests with any other code, such as 1 from showConfirmAppPermissions, fall through
            // with no action.
            switch (requestCode) {
                case 6: //拍照权限申请返回
                    if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                        pickImageFromCamera();
                    break;
                case 7: //相册选择权限申请返回
                    pickImageFromAlbum();
                    break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /*
          上传头像
      */
    public void uploadAppImg(String imgBase){
        // The user id goes in the form body along with the Base64 image; with no user there is
        // none to send, and nothing is uploaded.
        if (userBean == null) {
            Toast.makeText(this,"头像上传失败",Toast.LENGTH_SHORT).show();
            return;
        }
        // The user id comes from the held UserBean, not from the session, and imgType is always
        // "1".
        long userId = userBean.getUserId();
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        RequestBody requestBody = new FormBody.Builder()
                .add("userId",""+userId)
                .add("imgType","1")
                .add("imgBase",imgBase)
                .build();
        String csrfToken = myApplication.getCsrfToken();
        String sessionId = myApplication.getSessionId();
        Request request = new Request.Builder()
                .addHeader("Cookie","JSESSIONID="+sessionId)
                .addHeader("X-CSRF-TOKEN",csrfToken)
                .url(myApplication.getAppRoot()+"/android/course/uploadAppImg")
                .post(requestBody)
                .build();
        Call call = okHttpClient.newCall(request);
        // As in postMessage, failures and non-JSON replies are only logged. The raw reply is also
        // logged.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.v("请求失败",e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.v("返回结果",result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Message msg = new Message();
                    msg.obj = jsonObject;
                    msg.what = 1;
                    msgHandler.sendMessage(msg);
                } catch (JSONException e) {
                    Log.v("json异常",e.toString());
                }
            }
        });
    }

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * its callbacks may touch views. what 0 carries the profile save reply and what 1 the avatar
     * upload reply, each as a JSONObject in obj.
     */
    private Handler msgHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    try {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        // A result of "1" means success. The message then holds the saved user as
                        // JSON, which replaces both the copy in MyApplication and this field, so
                        // left returns the new values.
                        String result = jsonObject.getString("result");
                        if(result.equals("1")) {
                            String message = jsonObject.getString("message");
                            Log.v("user", message);
                            Gson gson = new Gson();
                            UserBean user = gson.fromJson(message, UserBean.class);
                            myApplication.setUserBean(user);//保存用户信息
                            userBean = user;
                            // A reply that arrives after the screen was left shows nothing on it.
                            if (!isFinishing() && !isDestroyed())
                                showMessage(user);
                            // The same raw JSON is written to the moocsp preferences under
                            // usermsg. commit writes synchronously on the main thread.
                            SharedPreferences sp = getSharedPreferences("moocsp", Context.MODE_PRIVATE);//保存用户信息到本地
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("usermsg", message);
                            editor.commit();
                            Toast.makeText(MyselfMessageActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
                        }
                        else{
                            Toast.makeText(MyselfMessageActivity.this,"保存失败",Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        String result = jsonObject.getString("result");
                        // The message is read before the result is checked. On success it is the
                        // stored path that postMessage later sends as user_pic.
                        String uri = jsonObject.getString("message");
                        if(result.equals("1")) {
                            imgUri = uri;
                        }
                        else{
                            Toast.makeText(MyselfMessageActivity.this,"头像上传失败",Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    // 点击界面上 返回图标
    public void goback(View v){
        // Goes through left, so the back icon also returns the saved profile to the caller.
        left();
    }

    //键盘的返回功能
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back sets the result and finishes through left, and then the superclass handles the same
        // key as well.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            left();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 事件响应，返回我的页面
     */
    public void left() {
        // Returns result code 1004 with the user held by MyApplication, which reflects the last
        // successful save rather than unsaved edits on screen. With no user held there (none
        // shown and none saved here) the screen closes without a result.
        Intent intent = new Intent(this, MyselfActivity.class);
        UserBean u = myApplication.getUserBean();
        if (u == null) {
            finish();
            return;
        }
        // The caller receives these four values under these keys. The user name, real name and
        // user id are not sent back.
        intent.putExtra("name", u.getNickName());
        intent.putExtra("userIco", u.getUserIco());
        intent.putExtra("sex", u.getSex());
        intent.putExtra("description", u.getDescription());
        setResult(1004, intent);
        MyselfMessageActivity.this.finish();

    }
}
