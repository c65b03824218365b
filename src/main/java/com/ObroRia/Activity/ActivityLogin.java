/*
 * Runs the log-in form as a chain of asynchronous steps that all report back through one Handler.
 * A tap on the log-in button checks the two fields, hides the keyboard, shows the loading frame
 * and starts bbsServer.Login. Each success message in handleMessage starts the next step, and the
 * chat step answers through an IMLR callback instead. The loading frame stays up for the whole
 * chain, and only a failure at some step hides it and leaves the user on the form.
 */
package com.ObroRia.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ObroRia.Entity.EntityUserInfo;
import com.ObroRia.Server.BBSServer;
import com.ObroRia.UILApplication;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.TitleView;
import com.ObroRia.Utile.Utile;

import java.security.NoSuchAlgorithmException;

/**
 * Forum log-in, then the user's profile into the local database, then the chat log-in. Only when
 * all three succeed does it set Utile.entityUserInfo and finish with result 1.
 */
@SuppressLint("HandlerLeak")
public class ActivityLogin extends ActivityBase {
    private EditText editText_uname;
    private EditText editText_upassword;
    private InputMethodManager inputMethodManager;
    private TitleView titleView;
    private FrameLoading frameLoading;
    /**
     * Set on each log-in tap and read later by chatLogin, which runs only after the forum and
     * profile replies have come back.
     */
    private String userName = "";

    @Override
    public int setContent() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        // Used only to close the keyboard before the loading frame is shown.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        titleView = new TitleView(this);
        frameLoading = new FrameLoading(this);
        frameLoading.setBackground(R.color.white);
        // The back arrow, the log-in button and the register link all report to onClick, which
        // tells them apart by view id.
        titleView.setImageLeft(R.drawable.icon_arrow_left)
                .setOnClickListener(this);
        titleView.setTextMid("登录");

        editText_uname = (EditText) findViewById(R.id.edittext_login_uname);
        editText_upassword = (EditText) findViewById(R.id.edittext_login_upassword);
        Button button = (Button) findViewById(R.id.button_login);
        button.setOnClickListener(this);
        TextView textView_register = (TextView) findViewById(R.id.textview_login_register);
        textView_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_login://登录
                // The name goes into the field for the chat step, while the password stays local
                // and is passed only to the forum log-in.
                userName = editText_uname.getText().toString();
                String userPassword = editText_upassword.getText().toString();
                // Only exactly empty text stops here, so a name of spaces passes this check.
                if (userName.equals("")) {
                    Toast.makeText(this, "请填写用户昵称", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (userPassword.equals("")) {
                    Toast.makeText(this, "请填写登陆密码", Toast.LENGTH_SHORT).show();
                    break;
                }
                inputMethodManager.hideSoftInputFromWindow(editText_uname.getWindowToken(),
                        0);
                frameLoading.showFrame();
                // Replies arrive at handler, and the current location from Utile goes along with
                // the name and password.
                bbsServer.Login(handler, userName, userPassword, Utile.lat, Utile.lot);
                break;
            case R.id.textview_login_register://注册
                // The request code is not checked on return; onActivityResult acts only on result
                // 1.
                startActivityForResult(new Intent(this, ActivityRegister.class), 0);
                break;
            case R.id.imagebutton_title_left://返回
                KeyBack();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A registration also logs the user in, so its result 1 goes on to the caller.
        if (resultCode == 1) {
            setResult(1);
            finish();
        }
    }

    /**
     * what 0 means a step succeeded and arg1 names the API that answered; what 1 means a failure,
     * with the text in obj. The no-argument Handler is bound to the looper of the thread that
     * builds the activity, so handleMessage can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    switch (msg.arg1) {
                        case BBSServer.SERVER_API_LOGIN:
                            // The log-in reply carries the user record, and its id is used to
                            // fetch the profile. Success replies from any other API are ignored.
                            EntityUserInfo entityUserInfo = (EntityUserInfo) msg.obj;
                            bbsServer.UserInfo(handler, entityUserInfo.getUserId(), true);
                            break;
                        case BBSServer.SERVER_API_USER_INFO:
                            // The profile step has answered, so the chat log-in is the last step.
                            chatLogin();
                            break;
                    }
                    break;
                case 1://登录失败
                    // Hiding the frame here, for a failure at either server step, returns the form
                    // so the user can try again.
                    frameLoading.hideFrame();
                    Toast.makeText(ActivityLogin.this,
                            "登录失败：" + msg.obj, Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    };

    /**
     * 登录聊天
     */
    private void chatLogin() {
        try {
            // Logs into chat with the same name that was typed. The result comes back through ok
            // or fail, not through handler.
            UILApplication.getInstance().Login(this, userName,
                    new UILApplication.IMLR() {
                        @Override
                        public void ok() {
                            // The profile is taken from bbsServer, not from the log-in message,
                            // after the profile step has run.
                            Utile.entityUserInfo = bbsServer.getUserInfo();
                            Toast.makeText(ActivityLogin.this, "登录成功", Toast.LENGTH_SHORT).show();
                            setResult(1);
                            finish();
                        }

                        @Override
                        public void fail(String err) {
                            // A failure at the chat step leaves the user on the form, and the
                            // earlier forum log-in is not undone.
                            frameLoading.hideFrame();
                            Toast.makeText(ActivityLogin.this, "登录失败：" + err, Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (NoSuchAlgorithmException e) {
            // If Login throws this exception, only the frame is hidden and no toast explains the
            // failure.
            frameLoading.hideFrame();
            e.printStackTrace();
        }
    }
}
