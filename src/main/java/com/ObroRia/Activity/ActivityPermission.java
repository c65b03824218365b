/*
 * Lets the user choose one of three access levels with radio buttons. Each change sends the index
 * 0–2 with the user id to the server and also saves it under "permission" in the "ZhiJian"
 * preferences, which supply the button checked on entry. The save happens straight after the
 * request is started, whatever the reply; Permission only reports the outcome.
 */
package com.ObroRia.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ObroRia.Activity.R;
import com.ObroRia.DatabaseHelper.DatabaseService;
import com.ObroRia.Server.EntityBase;
import com.ObroRia.Server.JApi;
import com.ObroRia.Utile.TitleView;

public class ActivityPermission extends ActivityBase {
	private TitleView titleView;
	private SharedPreferences preferences;
	private RadioGroup radioGroup;
	private String uid = "";
	private int permission = 0;
	/**
	 * The order of these ids defines the stored level: radio1 is 0, radio2 is 1, radio3 is 2.
	 */
	private int[] radios = { R.id.radio1, R.id.radio2, R.id.radio3 };

	@Override
	public int setContent() {
		return R.layout.activity_permission;
	}

	@Override
	@SuppressLint({ "CommitPrefEdits" })
	public void initView() {
		titleView = new TitleView(this);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup_permission);
		preferences = getSharedPreferences("ZhiJian",Context.MODE_PRIVATE);
		titleView.setImageLeft(R.drawable.icon_arrow_left).setOnClickListener(this);
		titleView.setTextMid("访问权限");
		//取得USERID
		uid = new DatabaseService(this).QueryUserInfo().getUserId();
		permission = preferences.getInt("permission", 0);
		// The saved value must be 0–2 because it indexes radios. Restoring it happens before the
		// listener is attached, so it sends no request.
		radioGroup.check(radios[permission]);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked id to its position in radios, for example radio3 sends "2"; an
				// id not in the array falls back to 0.
				int state = 0;
				for (int i = 0; i < radios.length; i++) {
					if (radios[i] == checkedId) {
						state = i;
						break;
					}
				}
				//传入USERID和STATE
				new JApi().SetAccess(uid,state+"", new Permission());
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("permission", state);
				// commit writes synchronously, so the new level is stored before the handler
				// returns.
				editor.commit();
			}
		});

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
	
	class Permission implements JApi.OnPostRequest<EntityBase>{
        @Override
        public void onOk(EntityBase temp) {
            Toast.makeText(ActivityPermission.this, "权限修改成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFail(String msg) {
            Toast.makeText(ActivityPermission.this, "权限修改失败", Toast.LENGTH_SHORT).show();
		}
    }
}
