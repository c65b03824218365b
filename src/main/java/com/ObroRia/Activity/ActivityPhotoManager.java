/*
 * Shows one user's photos in a pull-to-refresh list, fetched page by page through JApi.ImageList.
 * The page number is one shared string field, pageIndex, which pull-down, pull-up and upload set
 * and the ImageList callback reads. Page "1" replaces the list and any other page is appended to
 * it. An upload copies the picked content into a cache file, sends it with ImageUpload, then
 * reloads page one. A delete first asks the user to confirm, then removes the item from the list
 * only after the server reports success.
 */
package com.ObroRia.Activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ObroRia.PullToRefresh.PullToRefreshBase;
import com.ObroRia.PullToRefresh.PullToRefreshListView;
import com.ObroRia.Server.EntityBase;
import com.ObroRia.Server.EntityImage;
import com.ObroRia.Server.JApi;
import com.ObroRia.Utile.FrameLoading;
import com.ObroRia.Utile.TitleView;
import com.ObroRia.Utile.Utile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The photo album of the user passed as "uid". Only the logged-in user's own album offers
 * "上传" (a picture from the gallery) and deleting a photo by a long press.
 */
public class ActivityPhotoManager extends ActivityBase implements PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * onActivityResult treats any other request code as a cancelled action.
	 */
	private static final int REQUEST_CODE_IMAGE = 0;// 相册

	private TitleView titleView;
	private FrameLoading frameLoading;
	private PullToRefreshListView pullToRefreshListView;
	/**
	 * Created with the field, so the list is empty and safe to draw before the first page arrives.
	 */
	private AdapterPhoto adapterPhoto = new AdapterPhoto();
	private DisplayImageOptions displayImageOptions;

	/**
	 * JApi takes these as strings, so pageIndex is parsed with Integer.parseInt and rebuilt with +
	 * "" whenever it moves; each page asks for 15 items.
	 */
	private String uid = "", pageIndex = "1", displayNumber = "15";
	/**
	 * Decided once in initView, and it controls both the "上传" title button and the long-press
	 * delete.
	 */
	private boolean isMe = false;

	@Override
	public int setContent() {
		return R.layout.activity_photo_manager;
	}

	@Override
	public void initView() {
		// If the extra is missing, uid is null, equals(null) is false, and the screen shows the
		// album as someone else's.
		uid = getIntent().getStringExtra("uid");
		isMe = Utile.entityUserInfo != null && Utile.entityUserInfo.getUserId().equals(uid);

		titleView = new TitleView(this);
		frameLoading = new FrameLoading(this);
		frameLoading.setBackground(R.color.bg_main);
		titleView.setImageLeft(R.drawable.icon_arrow_left).setOnClickListener(this);
		if (isMe) {
			titleView.setTextMid("我的照片");
			titleView.setTextRight("上传").setOnClickListener(this);
		} else {
			titleView.setTextMid("他的照片");
		}
		// One options object is shared by every row. RGB_565 stores 2 bytes per pixel instead of
		// 4, and the default picture covers empty, failed and still-loading images.
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.showImageOnLoading(R.drawable.default_image)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pulltorefresh_photo);
		// Both directions are on: a pull down calls onPullDownToRefresh and a pull up calls
		// onPullUpToRefresh.
		pullToRefreshListView.setPullRefreshEnabled(true);
		pullToRefreshListView.setPullLoadEnabled(true);
		pullToRefreshListView.setOnRefreshListener(this);
		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setSelector(android.R.color.transparent);
		listView.setDividerHeight(0);
		listView.setAdapter(adapterPhoto);

		// The first load shows the frame, and both ImageList callbacks hide it.
		frameLoading.showFrame();
		new JApi().ImageList(uid, pageIndex, displayNumber, new ImageList());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_title_right: // 上传
			try {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, REQUEST_CODE_IMAGE);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "媒体库启动失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.imagebutton_title_left:
			KeyBack();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A wrong request code, a cancel and a result without a Uri all end here with the same
		// toast.
		if (requestCode != REQUEST_CODE_IMAGE || resultCode != RESULT_OK || data == null
				|| data.getData() == null) {
			Toast.makeText(this, "动作已取消", Toast.LENGTH_SHORT).show();
			return;
		}
		// The picked content is copied to a file, since the upload sends files.
		File file = new File(getCacheDir(), (System.currentTimeMillis() / 1000) + ".jpg");
		// The file sits in the app cache directory, named after the current time in seconds. The
		// loop copies 8192 bytes at a time until read returns -1 at the end of the stream.
		try {
			InputStream inputStream = getContentResolver().openInputStream(data.getData());
			OutputStream outputStream = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int length;
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
			Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<File> files = new ArrayList<File>();
		files.add(file);
		frameLoading.showFrame();
		// The frame stays up after success because the reload that follows hides it.
		new JApi().ImageUpload(uid, files, new JApi.OnPostRequest<EntityBase>() {
			@Override
			public void onOk(EntityBase temp) {
				Toast.makeText(ActivityPhotoManager.this, "图片上传成功", Toast.LENGTH_SHORT).show();
				// Setting page one makes ImageList replace the whole list, so the new photo shows
				// up without appending to older pages.
				pageIndex = "1";
				new JApi().ImageList(uid, pageIndex, displayNumber, new ImageList());
			}

			@Override
			public void onFail(String msg) {
				// Failure has no reload after it, so the frame has to be hidden here.
				frameLoading.hideFrame();
				Toast.makeText(ActivityPhotoManager.this, "图片上传失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 弹出对话框，确认后删除图片
	 */
	private void dialogDelete(final EntityImage entityImage) {
		// "否" has no listener, so it only closes the dialog.
		new AlertDialog.Builder(this).setMessage("是否删除图片").setNegativeButton("否", null)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Nothing changes on screen until the server confirms the delete.
						new JApi().ImageDelete(entityImage.id, new JApi.OnPostRequest<EntityBase>() {
							@Override
							public void onOk(EntityBase temp) {
								// Only the local item is removed, with no reload, so pageIndex and
								// the stored page total stay as they were.
								adapterPhoto.entityImages.remove(entityImage);
								adapterPhoto.notifyDataSetChanged();
								Toast.makeText(ActivityPhotoManager.this, "图片删除成功", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onFail(String msg) {
								Toast.makeText(ActivityPhotoManager.this, "图片删除失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}).show();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Going back to page one makes the callback replace the list instead of adding to it.
		pageIndex = "1";
		new JApi().ImageList(uid, pageIndex, displayNumber, new ImageList());
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// total is the number of pages.
		ArrayList<EntityImage> entityImages = adapterPhoto.entityImages;
		// Example: pageIndex "2" and total "3" give index 3, 3 >= 3, so page 3 is requested. At
		// pageIndex "3", index 4 > 3 and loading stops. An empty list also stops, since there is
		// no item to read total from.
		int index = Integer.parseInt(pageIndex) + 1;
		if (entityImages.size() != 0 && Integer.parseInt(entityImages.get(0).total) >= index) {
			// The page number is moved forward before the request, and onFail moves it back.
			pageIndex = index + "";
			new JApi().ImageList(uid, pageIndex, displayNumber, new ImageList());
		} else {
			// No request will answer this pull-up, so its state is closed here.
			pullToRefreshListView.onPullUpRefreshComplete();
			Toast.makeText(this, "数据加载完成", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * One class serves every list request. It decides between replacing and appending by the value
	 * pageIndex holds when the reply arrives.
	 */
	class ImageList implements JApi.OnPostRequest<ArrayList<EntityImage>> {
		@Override
		public void onOk(ArrayList<EntityImage> temp) {
			// Page one replaces the list, later pages are appended.
			if ("1".equals(pageIndex)) {
				// The returned list becomes the adapter's own list, which later pages are added to
				// and deletions take from.
				adapterPhoto.entityImages = temp;
				if (temp.size() == 0) {
					Toast.makeText(ActivityPhotoManager.this, "暂无数据", Toast.LENGTH_SHORT).show();
				}
			} else {
				adapterPhoto.entityImages.addAll(temp);
			}
			adapterPhoto.notifyDataSetChanged();
			// Both pull states are closed whichever one started the request, together with the
			// first-load frame.
			pullToRefreshListView.onPullUpRefreshComplete();
			pullToRefreshListView.onPullDownRefreshComplete();
			frameLoading.hideFrame();
		}

		@Override
		public void onFail(String msg) {
			// A page that failed is asked for again by the next pull-up.
			if (!"1".equals(pageIndex)) {
				// Example: a failed page "3" puts pageIndex back to "2", so the next pull-up
				// computes 3 again.
				pageIndex = (Integer.parseInt(pageIndex) - 1) + "";
			}
			pullToRefreshListView.onPullUpRefreshComplete();
			pullToRefreshListView.onPullDownRefreshComplete();
			frameLoading.hideFrame();
			Toast.makeText(ActivityPhotoManager.this, "图片加载失败", Toast.LENGTH_SHORT).show();
		}
	}

	class AdapterPhoto extends BaseAdapter {
		/**
		 * Replaced as a whole by page one, extended by later pages and shortened by deletions. The
		 * outer class reaches it directly.
		 */
		private ArrayList<EntityImage> entityImages = new ArrayList<EntityImage>();

		@Override
		public int getCount() {
			return entityImages.size();
		}

		@Override
		public Object getItem(int position) {
			return entityImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Items have no stable id, so the position is used.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, and a new one is inflated only when the list has none to give back.
			if (convertView == null) {
				convertView = LinearLayout.inflate(ActivityPhotoManager.this, R.layout.view_photo_item, null);
			}
			final EntityImage entityImage = entityImages.get(position);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview_photo_item);
			ImageLoader.getInstance().displayImage(entityImage.picture, imageView, displayImageOptions);
			// isMe never changes while the screen is open, so on someone else's album no row ever
			// gets a listener, and reused rows carry none either.
			if (isMe) {
				imageView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						dialogDelete(entityImage);
						// Returning true consumes the long press.
						return true;
					}
				});
			}
			return convertView;
		}
	}
}
