/*
 * Edits the logged-in user's profile, starting from the values in Utile.entityUserInfo. Text
 * fields change through input and date dialogs, and sex changes through two buttons. All fields go
 * out in one BBSServer.UpdateUserInfo call when "保存" is tapped. A new avatar takes two activity
 * results in order: the gallery pick (REQUEST_CODE_IMAGE) starts the crop in startPhotoZoom, and
 * the crop result (REQUEST_CODE_HEADER_IMAGE) is saved to fileHeader and shown. handler hides the
 * loading frame for either reply.
 */
package com.ObroRia.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ObroRia.Entity.EntityUserInfo;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.TitleView;
import com.ObroRia.Utile.Utile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * 修改资料
 *
 * Starts from the logged-in user in Utile. Nothing is sent until "保存"; on success BBSServer has
 * already refreshed Utile.entityUserInfo, and the screen finishes with result 1.
 */
@SuppressLint("HandlerLeak")
public class ActivityEditProfile extends ActivityBase {
	private static final int REQUEST_CODE_IMAGE = 0;// 相册
	private static final int REQUEST_CODE_HEADER_IMAGE = 2;// 裁剪

	private TitleView titleView;
	private FrameLoading frameLoading;
	private ImageView imageView_head;
	private TextView textView_name;
	private TextView textView_birthday;
	private TextView textView_college;
	private TextView textView_native;
	private View button_boy;
	private View button_girl;

	/**
	 * Changed only through setSex, so the value and the two buttons' selected states stay in step.
	 */
	private String sex = "";
	/**
	 * The cropped new avatar; null keeps the old one.
	 */
	private File fileHeader;

	@Override
	public int setContent() {
		return R.layout.activity_edit_profile;
	}

	@Override
	public void initView() {
		titleView = new TitleView(this);
		frameLoading = new FrameLoading(this);
		frameLoading.setBackground(R.color.white);
		titleView.setImageLeft(R.drawable.icon_arrow_left).setOnClickListener(this);
		titleView.setTextMid("修改资料");
		titleView.setTextRight("保存").setOnClickListener(this);

		imageView_head = (ImageView) findViewById(R.id.imageview_edit_profile_head);
		textView_name = (TextView) findViewById(R.id.textview_edit_profile_name);
		textView_birthday = (TextView) findViewById(R.id.textview_edit_profile_birthday);
		textView_college = (TextView) findViewById(R.id.textview_edit_profile_college);
		textView_native = (TextView) findViewById(R.id.textview_edit_profile_native);
		button_boy = findViewById(R.id.imagebutton_edit_profile_sex_boy);
		button_girl = findViewById(R.id.imagebutton_edit_profile_sex_girl);

		findViewById(R.id.linearlayout_edit_profile_head).setOnClickListener(this);
		findViewById(R.id.linearlayout_edit_profile_name).setOnClickListener(this);
		findViewById(R.id.linearlayout_edit_profile_birthday).setOnClickListener(this);
		findViewById(R.id.linearlayout_edit_profile_college).setOnClickListener(this);
		findViewById(R.id.linearlayout_edit_profile_native).setOnClickListener(this);
		button_boy.setOnClickListener(this);
		button_girl.setOnClickListener(this);

		// Fields are read straight from the stored user, so this screen expects someone to be
		// logged in.
		EntityUserInfo entityUserInfo = Utile.entityUserInfo;
		textView_name.setText(entityUserInfo.getUserName());
		textView_birthday.setText(entityUserInfo.getBirthday());
		textView_college.setText(entityUserInfo.getBelong_college());
		textView_native.setText(entityUserInfo.getAncestral());
		setSex(entityUserInfo.getSex());
		// The default head drawable covers the loading, empty and failed cases. RGB_565 uses half
		// the memory of ARGB_8888. RoundedBitmapDisplayer(100, 3) means a corner radius of 100 px
		// and a margin of 3 px.
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_default_head)
				.showImageOnFail(R.drawable.icon_default_head)
				.showImageOnLoading(R.drawable.icon_default_head)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(100, 3))
				.build();
		// The avatar URL is the server base, then /university/images/, then the header file name
		// stored for the user.
		ImageLoader.getInstance().displayImage(
				Utile.server("203.0.113.10") + "/university/images/" + entityUserInfo.getHeader(),
				imageView_head, displayImageOptions);
	}

	/**
	 * "1" 男, "0" 女
	 */
	private void setSex(String sex) {
		this.sex = sex;
		// Any value other than "1" or "0", such as "", leaves both buttons unselected.
		button_boy.setSelected("1".equals(sex));
		button_girl.setSelected("0".equals(sex));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearlayout_edit_profile_head: // 更换头像
			try {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, REQUEST_CODE_IMAGE);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "媒体库启动失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.linearlayout_edit_profile_name:
			dialogInput("昵称", textView_name);
			break;
		case R.id.linearlayout_edit_profile_college:
			dialogInput("学校", textView_college);
			break;
		case R.id.linearlayout_edit_profile_native:
			dialogInput("家乡", textView_native);
			break;
		case R.id.linearlayout_edit_profile_birthday:
			dialogBirthday();
			break;
		case R.id.imagebutton_edit_profile_sex_boy:
			setSex("1");
			break;
		case R.id.imagebutton_edit_profile_sex_girl:
			setSex("0");
			break;
		case R.id.textview_title_right: // 保存
			String name = textView_name.getText().toString();
			// Only the nickname is checked; birthday, college and hometown are sent as shown, even
			// if empty.
			if (name.equals("")) {
				Toast.makeText(this, "请填写用户昵称", Toast.LENGTH_SHORT).show();
				break;
			}
			frameLoading.showFrame();
			// Values are taken from the views and not from the stored user, so edits confirmed in
			// the dialogs are what gets sent.
			bbsServer.UpdateUserInfo(handler, Utile.entityUserInfo.getUserId(), sex, name,
					textView_birthday.getText().toString(), fileHeader,
					textView_college.getText().toString(),
					textView_native.getText().toString());
			break;
		case R.id.imagebutton_title_left:
			KeyBack();
			break;
		default:
			break;
		}
	}

	/**
	 * 弹出输入框，确定后写回 textView
	 */
	private void dialogInput(String title, final TextView textView) {
		final EditText editText = new EditText(this);
		editText.setSingleLine(true);
		// The dialog opens with the current text; trimming happens only when "确定" writes it back.
		editText.setText(textView.getText());
		new AlertDialog.Builder(this).setTitle(title).setView(editText)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						textView.setText(editText.getText().toString().trim());
					}
				}).show();
	}

	/**
	 * 选择生日，格式 Y-M-D；已有的生日作为初始日期
	 */
	private void dialogBirthday() {
		Calendar calendar = Calendar.getInstance();
		// A text like Y-M-D splits into three parts; the month is lowered by one because Calendar
		// months start at 0, so month 3 becomes Calendar month 2.
		String[] date = textView_birthday.getText().toString().split("-");
		try {
			// An empty or malformed text throws NumberFormatException or
			// ArrayIndexOutOfBoundsException, both RuntimeExceptions caught below.
			calendar.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1,
					Integer.parseInt(date[2]));
		} catch (RuntimeException e) {
			// 没有可用的生日时从今天开始
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// monthOfYear starts at 0, hence the +1; parts are not zero-padded, which the
				// split-and-parse above reads back the same way.
				textView_birthday.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a null Intent counts as a cancel; a crop that returns no bitmap is handled in its
		// own case.
		if (data == null) {
			Toast.makeText(this, "动作已取消", Toast.LENGTH_SHORT).show();
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_IMAGE:
			startPhotoZoom(data.getData());
			break;
		case REQUEST_CODE_HEADER_IMAGE:
			// Because the crop was asked for with return-data true, the cropped bitmap comes back
			// in the "data" extra and not as a file.
			Bitmap bitmap = data.getExtras() == null ? null
					: (Bitmap) data.getExtras().getParcelable("data");
			if (bitmap == null) {
				Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
				break;
			}
			try {
				// The file is named by epoch seconds in the cache directory.
				fileHeader = saveImage(bitmap, new File(getCacheDir(),
						(System.currentTimeMillis() / 1000) + ".jpg"));
				// The preview changes only after the file has been written, so what is shown
				// matches fileHeader.
				imageView_head.setImageBitmap(bitmap);
			} catch (IOException e) {
				Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 裁剪正方形头像
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// A 1:1 aspect ratio and 320x320 output give a square avatar, returned inline through
		// return-data.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		// If no app handles this crop action, the catch shows a toast and the avatar stays
		// unchanged.
		try {
			startActivityForResult(intent, REQUEST_CODE_HEADER_IMAGE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "图片裁剪失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 将bitmap保存成JPEG文件
	 */
	private File saveImage(Bitmap bitmap, File file) throws IOException {
		// Overwrites any file of that name; an IOException goes to the caller, which shows a
		// toast.
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
		fileOutputStream.flush();
		fileOutputStream.close();
		return file;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hidden before branching, so both outcomes clear the frame.
			frameLoading.hideFrame();
			switch (msg.what) {
			case 0:
				Toast.makeText(ActivityEditProfile.this, "修改成功", Toast.LENGTH_SHORT).show();
				// The result code is 1, not RESULT_OK (-1), so a caller has to check for 1.
				setResult(1);
				finish();
				break;
			case 1:
				Toast.makeText(ActivityEditProfile.this, "修改失败：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
