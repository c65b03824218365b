/*
 * Publishes a new post with a title, a body, a category and optional images. It hands these to
 * BBSServer.PublishPost together with the logged-in user's id and Utile.collage. Images arrive
 * through onActivityResult from the gallery or the camera. addImage shrinks each one into a JPEG
 * in the cache directory and appends it to files, then adds a square thumbnail to adapterGrid, so
 * both lists grow in the same order. Remove drops the file at the same index. The server's answer
 * comes back on handler: what 0 returns RESULT_OK and closes the screen, what 1 hides the loading
 * frame and shows msg.obj.
 */
package com.ObroRia.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.ObroRia.Adapter.AdapterGrid;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.TitleView;
import com.ObroRia.Utile.Utile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 发帖：标题、内容、分类和图片，发到当前首页显示的大学，成功后返回 RESULT_OK
 */
public class ActivityCreateTopic extends ActivityBase implements AdapterGrid.OnRemoveListen {
	private static final int REQUEST_CODE_IMAGE = 0;// 相册（AdapterGrid 的添加格也用这个请求码）
	private static final int REQUEST_CODE_CAMERA = 1;// 拍照
	/** 图片最长边不超过这个像素 */
	private static final int IMAGE_MAX_SIDE = 1280;
	private TitleView titleView;
	private FrameLoading frameLoading;
	private EditText editText_title;
	private EditText editText_message;
	private AdapterGrid adapterGrid;
	/** 要上传的图片文件，与 adapterGrid 中的图片一一对应 */
	private ArrayList<File> files = new ArrayList<File>();
	/**
	 * Read once in initView; it sizes both the grid cells in AdapterGrid and the thumbnails made
	 * in addImage.
	 */
	private int screenWidth = 0;
	/** 选中的分类 Id，未选时为空 */
	private String cid = "";

	@Override
	public int setContent() {
		return R.layout.activity_create_topic;
	}

	@Override
	public void initView() {
		titleView = new TitleView(this);
		titleView.setImageLeft(R.drawable.icon_arrow_left).setOnClickListener(this);
		titleView.setTextMidWithArrow("选择分类").setOnClickListener(this);
		titleView.setTextRight("发布").setOnClickListener(this);
		frameLoading = new FrameLoading(this);

		editText_title = (EditText) findViewById(R.id.edittext_create_topic_title);
		editText_message = (EditText) findViewById(R.id.edittext_create_topic_message);
		findViewById(R.id.imagebutton_create_topic_image).setOnClickListener(this);
		findViewById(R.id.imagebutton_create_topic_camera).setOnClickListener(this);

		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		adapterGrid = new AdapterGrid(this, this, screenWidth);
		// Removal taps in the grid come back to Remove, which keeps files aligned with the grid by
		// index.
		adapterGrid.setOnRemoveListen(this);
		GridView gridView = (GridView) findViewById(R.id.gridview_create_topic);
		gridView.setAdapter(adapterGrid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_title_left:
			KeyBack();
			break;
		case R.id.textview_title_mid:// 分类
			dialogClassify();
			break;
		case R.id.textview_title_right:// 发布
			String subject = editText_title.getText().toString();
			String message = editText_message.getText().toString();
			// Only the title and category are required; an empty message and an empty files list
			// are sent as they are.
			if ("".equals(subject)) {
				Toast.makeText(this, "请填写标题", Toast.LENGTH_SHORT).show();
			} else if ("".equals(cid)) {
				Toast.makeText(this, "请选择分类", Toast.LENGTH_SHORT).show();
			} else {
				// The frame stays up until handler gets what 1; on success the screen finishes
				// instead of hiding it.
				frameLoading.showFrame();
				// Utile.entityUserInfo is dereferenced here, so this screen expects a logged-in
				// user.
				bbsServer.PublishPost(handler, Utile.entityUserInfo.getUserId(), Utile.collage, cid,
						subject, message, files);
			}
			break;
		case R.id.imagebutton_create_topic_image:// 相册
			try {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, REQUEST_CODE_IMAGE);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "媒体库启动失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.imagebutton_create_topic_camera:// 拍照
			// The camera always writes to the same fixed path, so each shot replaces the last;
			// addImage copies it into its own cache file before the next one.
			File file = getCameraFile();
			if (file == null) {
				Toast.makeText(this, "SD卡不可用", Toast.LENGTH_SHORT).show();
				break;
			}
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera writes the full image to this file, so
				// onActivityResult rebuilds the same path instead of reading the returned Intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intent, REQUEST_CODE_CAMERA);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "开启照相机失败", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 拍照写入的缓存文件，SD卡不可用时为 null
	 */
	private File getCameraFile() {
		String root = Utile.FilePatchInitialize();
		// An empty root means no storage root is available, which callers see as null.
		if (root.equals("")) {
			return null;
		}
		File file = new File(root + Utile.FILE_PATCH + "topic_image_cache.jpg");
		// Creates the directory chain so the camera app has somewhere to write the file.
		file.getParentFile().mkdirs();
		return file;
	}

	/**
	 * 从 ActivityClassify 的分类中选一个
	 */
	private void dialogClassify() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("选择分类");
		// The tapped index picks matching entries from tabsName and tabsId, so those two arrays
		// must share order and length.
		dialog.setItems(ActivityClassify.tabsName, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cid = ActivityClassify.tabsId[which];
				titleView.setTextMidWithArrow(ActivityClassify.tabsName[which]);
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled picker or camera, only shows a
		// toast and adds nothing.
		if (resultCode != RESULT_OK) {
			Toast.makeText(this, "动作已取消", Toast.LENGTH_SHORT).show();
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_IMAGE:
			if (data != null && data.getData() != null) {
				addImage(data.getData());
			}
			break;
		case REQUEST_CODE_CAMERA:
			// The camera result is read from the file it was told to write, found again through
			// getCameraFile.
			File file = getCameraFile();
			if (file != null) {
				addImage(Uri.fromFile(file));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 把选中的图片缩小后存成 JPEG 待上传，缩略图加入图片格
	 */
	private void addImage(Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass only measures the image and allocates no pixels.
			options.inJustDecodeBounds = true;
			InputStream inputStream = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			options.inSampleSize = 1;
			// The sample size doubles until both sides fit, using integer division; a 4000x3000
			// image goes 1 (4000 > 1280), 2 (2000 > 1280), 4 (1000 and 750), so it decodes at
			// about 1000x750.
			while (options.outWidth / options.inSampleSize > IMAGE_MAX_SIDE
					|| options.outHeight / options.inSampleSize > IMAGE_MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			// The first stream was consumed by the bounds pass, so a fresh one is opened for the
			// real decode.
			inputStream = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			if (bitmap == null) {
				Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// Files are named by the current millisecond in the app's cache directory.
			File file = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
			// The file is added before the thumbnail so that each file's index matches its grid
			// position.
			files.add(file);
			// 与 AdapterGrid 中图片格的边长一致
			int width = (screenWidth / 3) - 40;
			// extractThumbnail centre-crops the downscaled bitmap to a width-by-width square.
			adapterGrid.addImage(ThumbnailUtils.extractThumbnail(bitmap, width, width));
		} catch (IOException e) {
			Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 图片格中点掉一张图片，同一位置的文件不再上传
	 */
	@Override
	public void Remove(int position) {
		// position is the grid index, which is only correct because addImage appends to files and
		// to the grid in the same order.
		files.remove(position);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 发布成功
				Toast.makeText(ActivityCreateTopic.this, "发布成功", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
				break;
			case 1:// 发布失败
				frameLoading.hideFrame();
				// msg.obj carries the failure text supplied with the message.
				Toast.makeText(ActivityCreateTopic.this, "发布失败：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
