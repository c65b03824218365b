/*
 * Registers a new user account from an avatar picture, nickname, password and email. The avatar
 * comes from the gallery or the camera and goes through the system crop activity to a 320x320
 * bitmap. ImageThread then compresses it to a JPEG file in the background, stores the file in
 * fileHeader and shows the picture on the image button. Pressing register checks the fields, runs
 * UILApplication's Login for the nickname and, once that succeeds, sends the Register request. The
 * handler then asks for the full user info by the new ID, stores it in Utile.entityUserInfo and
 * finishes with result code 1.
 */
package com.ObroRia.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ObroRia.Entity.EntityUserInfo;
import com.ObroRia.Server.BBSServer;
import com.ObroRia.UILApplication;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.TitleView;
import com.ObroRia.Utile.Utile;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedVignetteBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.testin.agent.TestinAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

@SuppressLint("HandlerLeak")
public class ActivityRegister extends ActivityBase {
    /**
     * Request codes for startActivityForResult; onActivityResult matches on them to tell gallery,
     * camera and crop results apart.
     */
    private static final int REQUEST_CODE_IMAGE = 0;// 相册
    private static final int REQUEST_CODE_CAMERA = 1;// 拍照
    private static final int REQUEST_CODE_HEADER_IMAGE = 2;// 裁剪
    /**
     * Handler message what for ImageThread results. It shares the value 2 with
     * REQUEST_CODE_HEADER_IMAGE, but one is a handler what and the other an activity request code,
     * so they never meet.
     */
    private static final int MESSAGE_HEADER_IMAGE = 2;// 裁剪
    private ImageButton imageButton;//用户头像
    /**
     * JPEG written by ImageThread. It stays null until a crop has been saved, and onClick refuses
     * to register while it is null. It is assigned on the background thread and read on the UI
     * thread.
     */
    private File fileHeader;
    private EditText editText_uemail;
    private EditText editText_uname;
    private EditText editText_upassword;
    /**
     * Used to hide the soft keyboard before the loading overlay is shown.
     */
    private InputMethodManager inputMethodManager;
    private TitleView titleView;
    private FrameLoading frameLoading;

    @Override
    public int setContent() {
        return R.layout.activity_register;
    }

    @Override
    public void initView() {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        titleView = new TitleView(this);
        // Overlay shown while the login and register requests run; the failure paths hide it
        // again.
        frameLoading = new FrameLoading(this);
        frameLoading.setBackground(R.color.white);
        titleView.setImageLeft(R.drawable.icon_arrow_left)
                .setOnClickListener(this);
        titleView.setTextMid("注册");

        imageButton = (ImageButton) findViewById(R.id.imagebutton_register_header);
        editText_uemail = (EditText) findViewById(R.id.edittext_register_uemail);
        editText_uname = (EditText) findViewById(R.id.edittext_register_uname);
        editText_upassword = (EditText) findViewById(R.id.edittext_register_upassword);
        imageButton.setOnClickListener(this);
        Button button = (Button) findViewById(R.id.button_register);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imagebutton_register_header: // 更换头像
                dialogHeader();
                break;
            case R.id.button_register://注册
                // The fields are read once and captured as final locals because the Login callback
                // runs later and must send exactly these values.
                final String email = editText_uemail.getText().toString();
                final String userName = editText_uname.getText().toString();
                final String userPassword = editText_upassword.getText().toString();
                // Checks run in a fixed order: avatar, nickname, password, email. The first
                // failure shows its prompt and breaks out. Only an exactly empty string fails, so
                // a value made only of spaces passes.
                if (fileHeader == null) {
                    Toast.makeText(this, "请填选择一个用户头像", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (userName.equals("")) {
                    Toast.makeText(this, "请填写用户昵称", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (userPassword.equals("")) {
                    Toast.makeText(this, "请填写登陆密码", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (email.equals("")) {
                    Toast.makeText(this, "请填写登陆邮箱", Toast.LENGTH_SHORT).show();
                    break;
                }
                inputMethodManager.hideSoftInputFromWindow(editText_uname.getWindowToken(),
                        0);
                frameLoading.showFrame();
                try {
                    // Login for the nickname runs first, and only its ok callback sends Register,
                    // whose reply arrives on handler. Utile.lat and Utile.lot are passed through
                    // as they stand.
                    UILApplication.getInstance().Login(this, userName,
                            new UILApplication.IMLR() {
                                @Override
                                public void ok() {
                                    bbsServer.Register(handler, userName, fileHeader, userPassword,
                                            email, Utile.lat, Utile.lot);
                                }

                                @Override
                                public void fail(String err) {
                                    // Undoes the overlay shown above so the form can be used
                                    // again.
                                    frameLoading.hideFrame();
                                    Toast.makeText(ActivityRegister.this, "注册失败:" + err, Toast.LENGTH_SHORT).show();
                                }
                            });
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                break;
            // After KeyBack, control runs on into default, which does nothing more.
            case R.id.imagebutton_title_left://返回
                KeyBack();
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the presence of data and the request code decide the branch; resultCode is checked
        // only for a camera result without data.
        if (data != null) {
            Uri originalUri;
            switch (requestCode) {
                case REQUEST_CODE_IMAGE:
                    originalUri = data.getData();
                    startPhotoZoom(originalUri);
                    break;
                case REQUEST_CODE_CAMERA:
                    // This is the same cache path that dialogHeader passes as EXTRA_OUTPUT. The
                    // two must match, or the crop would be given a different file from the one the
                    // camera wrote.
                    originalUri = Uri.fromFile(new File(Utile.FilePatchInitialize() + Utile.FILE_PATCH + "heading_image_cache.jpg"));
                    startPhotoZoom(originalUri);
                    break;
                case REQUEST_CODE_HEADER_IMAGE:
                    // The cropped bitmap arrives in the data extra because startPhotoZoom asks for
                    // return-data. Saving it is moved to a background thread so compression and
                    // file writing stay off the UI thread.
                    Bitmap bitmap = data.getParcelableExtra("data");
                    new Thread(new ImageThread(bitmap)).start();
                    break;
                default:
                    // Reached only for an unknown request code that still carries data.
                    Toast.makeText(this, "动作已取消", Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        } else {
            // 拍照时照片写入缓存文件，不带返回数据
            if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
                Uri originalUri = Uri.fromFile(new File(Utile.FilePatchInitialize() + Utile.FILE_PATCH + "heading_image_cache.jpg"));
                startPhotoZoom(originalUri);
            } else {
                Toast.makeText(this, "动作已取消", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * 裁剪正方形头像
     */
    public void startPhotoZoom(Uri uri) {
        // Sends the picture to the crop action, and the result comes back under
        // REQUEST_CODE_HEADER_IMAGE. Equal aspectX and aspectY force a square, and outputX and
        // outputY of 320 give a 320x320 bitmap.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        // Makes the crop return the bitmap itself in the result intent instead of a file.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_HEADER_IMAGE);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 carries results: arg1 0 brings the EntityUserInfo and triggers a user-info
            // request, and arg1 3 stores the info and finishes with result code 1. what 1 is a
            // failure, with the text in obj. what 2 comes from ImageThread; its failure text is shown.
            switch (msg.what) {
                case 0:
                    switch (msg.arg1) {
                        // The register reply only supplies the new user's ID. Passing handler
                        // again routes the user-info reply back into this same switch.
                        case BBSServer.SERVER_API_REGISTER:
                            EntityUserInfo entityUserInfo = (EntityUserInfo) msg.obj;
                            bbsServer.UserInfo(handler, entityUserInfo.getUserId(), true);
                            TestinAgent.setUserInfo(entityUserInfo.getUserId());
                            break;
                        case BBSServer.SERVER_API_USER_INFO://注册成功
                            // The full info is read from bbsServer, not from msg.obj, and stored
                            // in the shared Utile field. setResult(1) tells the caller that
                            // registration succeeded. The overlay is left up because the activity
                            // finishes.
                            Utile.entityUserInfo = bbsServer.getUserInfo();
                            Toast.makeText(ActivityRegister.this, "注册成功", Toast.LENGTH_SHORT).show();
                            setResult(1);
                            finish();
                            break;
                    }
                    break;
                case 1://注册失败
                    // Hides the overlay so the user can correct the form and try again.
                    frameLoading.hideFrame();
                    Toast.makeText(ActivityRegister.this,
                            "注册失败：" + msg.obj, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case MESSAGE_HEADER_IMAGE://截图错误
                    // A success needs no work here because saveImage has already posted the avatar
                    // display, so only arg1 2 is acted on.
                    if (msg.arg1 == 2) {
                        Toast.makeText(ActivityRegister.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * 弹出对话框，决定是否更换用户头像
     */
    private void dialogHeader() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("更换头像");
        dialog.setMessage("选择照片来源");
        // The negative button opens the gallery and the positive button opens the camera. Each
        // catch covers a device with no app that can take the intent.
        dialog.setNegativeButton("相册", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    //调用相册
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, REQUEST_CODE_IMAGE);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ActivityRegister.this, "媒体库启动失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.setPositiveButton("照相机", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    //调用相机
                    Uri photoUri = Uri.fromFile(new File(Utile.FilePatchInitialize() + Utile.FILE_PATCH + "heading_image_cache.jpg"));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(intent, REQUEST_CODE_CAMERA);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ActivityRegister.this, "开启照相机失败", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * Started wrapped in a plain Thread, so only its run body is used.
     */
    class ImageThread extends Thread {
        private Bitmap bitmap;

        public ImageThread(Bitmap bitmap) {
            super();
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            Message message = new Message();
            // what is MESSAGE_HEADER_IMAGE on success too. Only arg1 2 marks a failure,
            // with obj holding the error text, while on success obj holds the bitmap.
            message.what = MESSAGE_HEADER_IMAGE;
            if (bitmap != null) {
                String root = Utile.FilePatchInitialize();
                // An empty root from FilePatchInitialize is reported as storage not being
                // available.
                if (!root.equals("")) {
                    try {
                        // The file name is whole seconds since the epoch; for example, 12345678 ms
                        // gives 12345.jpg. Two saves within one second therefore get the same
                        // name.
                        String fileName = (System.currentTimeMillis() / 1000)
                                + ".jpg";
                        // fileHeader is only replaced once the write succeeds. On an error, any
                        // earlier avatar file stays in place.
                        fileHeader = saveImage(bitmap, new File(root
                                + Utile.FILE_PATCH + fileName));// 保存缓存
                        message.obj = bitmap;
                    } catch (IOException e) {
                        message.arg1 = 2;
                        message.obj = "图片获取失败";
                    }
                } else {
                    message.arg1 = 2;
                    message.obj = "SD卡不可用";
                }
            } else {
                message.arg1 = 2;
                message.obj = "图片获取失败";
            }
            // The result goes through handler so that any toast is shown on the UI thread.
            handler.sendMessage(message);
        }

        /**
         * 将bitmap转换成File
         */
        private File saveImage(Bitmap bitmap, File file) throws IOException {
            // Quality starts at 80, and the size limit is 80 KB counted in whole KB by integer
            // division, so up to 82943 bytes still passes. The first loop pass compresses again at
            // 80, and each pass then lowers the quality by 10. For example, a 150 KB first result
            // is retried at 80, 70, 60 and so on. The loop stops after quality 10 even if the
            // image is still over the limit.
            int options = 80;
            int fileSize = 80;
            ByteArrayOutputStream btyeArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, btyeArrayOutputStream);
            while (btyeArrayOutputStream.toByteArray().length / 1024 > fileSize) {
                btyeArrayOutputStream.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, btyeArrayOutputStream);
                options -= 10;
                if (options <= 0) {
                    break;
                }
            }
            // Creates the folder under the storage root if it is missing. If that fails, the
            // FileOutputStream below throws an IOException, which run catches.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                fileOutputStream.write(btyeArrayOutputStream.toByteArray());
                fileOutputStream.flush();
            } finally {
                // Closing in finally releases the file even when the write throws.
                fileOutputStream.close();
            }

            // The displayer touches the ImageButton, so it must run on the UI thread. It draws the
            // bitmap with a corner radius of 100, a margin of 5 and a vignette.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new RoundedVignetteBitmapDisplayer(100, 5).display(bitmap, new ImageViewAware(imageButton), LoadedFrom.MEMORY_CACHE);
                }
            });
            return file;
        }
    }
}
