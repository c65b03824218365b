/*
 * Shows a settings list of feedback, update check, help and about. A tap opens the matching
 * activity or, for the update check, asks BBSServer for the latest version. The reply arrives on
 * handler, which compares it with the installed versionName. It then either reports that there is
 * no update or offers a dialog whose confirm button downloads the package through
 * AutoUpdateAsyncTask. isRefresh links the tap to the reply so that one check runs at a time.
 */
package com.ObroRia.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ObroRia.Adapter.AdapterSetting;
import com.ObroRia.Entity.EntityVersion;
import com.ObroRia.Server.BBSServer;
import com.ObroRia.Utile.AutoUpdateAsyncTask;
import com.ObroRia.Utile.TitleView;

public class ActivitySetting extends ActivityBase implements AdapterView.OnItemClickListener {
    private ListView listView;
    private TitleView titleView;
    private AdapterSetting adapterSetting;
    /**
     * The row order is the position order that onItemClick switches on, so reordering this array
     * means changing those cases too.
     */
    private String[] rows = new String[]{"用户反馈", "检查更新", "帮助", "关于"};
    /**
     * Set when a check starts and cleared only when a version reply with what 0 arrives.
     */
    private boolean isRefresh = false;
    private BBSServer bbsServer;
    private EntityVersion entityVersion;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    entityVersion = (EntityVersion) msg.obj;
                    try {
                        String version = getPackageManager().getPackageInfo(
                                getPackageName(), 0).versionName;
                        // Any difference between the two strings counts as an update, whether the
                        // server's version is newer or older.
                        if (version.equals(entityVersion.getVersion())) {
                            Toast.makeText(ActivitySetting.this, "暂无更新", Toast.LENGTH_SHORT).show();
                        } else {
                            updataDialog();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    isRefresh = false;
                    break;
                // Resends the same version request and leaves isRefresh set, so further taps stay
                // blocked until a reply with what 0 arrives.
                case 1:
                    bbsServer.Version(handler);
                    break;
            }
        }
    };

    @Override
    public int setContent() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        bbsServer = new BBSServer();
        titleView = new TitleView(this);
        titleView.setTextMid("设置");
        titleView.setImageLeft(R.drawable.icon_arrow_left).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listview_setting);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider)));
        listView.setDividerHeight(1);
        adapterSetting = new AdapterSetting(this);
        adapterSetting.setRows(rows);
        listView.setAdapter(adapterSetting);
        listView.setOnItemClickListener(this);
    }

    private void updataDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("APP更新");
        dialog.setMessage("检测到最新版本：" + entityVersion.getVersion() + " 是否更新?");
        // Confirm sits on the negative button and cancel on the positive one. The download URL is
        // passed both to the constructor and to execute.
        dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new AutoUpdateAsyncTask(ActivitySetting.this, entityVersion.getUrl()).execute(entityVersion.getUrl());
            }
        });
        // A null listener only dismisses the dialog.
        dialog.setPositiveButton("取消", null);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imagebutton_title_left:
                KeyBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                startActivity(new Intent(this, ActivityFeedback.class));
                break;
            case 1:
                // Ignores taps while a check is still waiting for its reply.
                if (!isRefresh) {
                    Toast.makeText(this, "检查更新中", Toast.LENGTH_SHORT).show();
                    isRefresh = true;
                    bbsServer.Version(handler);
                }
                break;
            case 2:
                startActivity(new Intent(this, ActivityHelp.class));
                break;
            case 3:
                startActivity(new Intent(this, ActivityAbout.class));
                break;
            default:
                break;
        }

    }
}
