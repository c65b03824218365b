/*
 * Downloads an update package in the background with resume support, shows progress in a
 * notification, and launches the installer when done. onStart reads the name, URL and version from
 * the Intent, posts the notification and starts the worker thread. The worker reports to the
 * handler by message code: 1 for progress, 2 for success, 3 for failure. The handler runs on the
 * thread that created the service, so after onStart only the handler updates the notification.
 */
package com.ObroRia.Utile;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ObroRia.Activity.R;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

/**
 * 功能描述：
 *  开启服务，下载更新
 */
@SuppressLint("HandlerLeak") 
public class DownloadService extends Service{
	/**
	 * Bytes written during the current transfer only; the resume offset is added separately when
	 * progress is computed.
	 */
	private long downloadfilesize = 0;
	private NotificationManager notificationManager;
	private Notification notification;
	private Bundle bundle;
	private String apk_name;//服务器上的安装包的名字
	private String ver_name;//服务器上的安装包的版本
	private String url;
	private int step = 0;
	/**
	 * The same id is used to post, update and cancel the notification.
	 */
	private static final int NOTIFICATION_ID = 18;	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onStart(Intent intent, int startId) {
		this.apk_name = intent.getStringExtra("FileName");
		this.url = intent.getStringExtra("AppURL");
		this.ver_name = intent.getStringExtra("VerName");
		notification = new Notification(R.drawable.icon_bailixi,"WhiteCollar版本更新", System.currentTimeMillis());
		notification.contentView = new RemoteViews(getApplication().getPackageName(),R.layout.notification_download);
		notification.contentView.setTextViewText(R.id.notification_download_title, apk_name+"("+ver_name+")");
		notification.contentView.setProgressBar(R.id.notification_download_progressbar, 100, 0,false);
		notification.contentView.setTextViewText(R.id.notification_download_progress, "0%");
		notification.contentView.setTextViewText(R.id.notification_download_last, "0M/0M");
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_ID, notification);
		// DownloadThread is only used as a Runnable here, which keeps the network work off the
		// main thread.
		new Thread(new DownloadThread()).start();
		super.onStart(intent, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	class DownloadThread extends Thread{
		public void run(){
			// If the directory is new there can be no partial file, so size stays 0; otherwise an
			// existing file's length becomes the resume offset.
			String dwonloadFilePath =Utile.FilePatchInitialize()+Utile.FILE_PATCH;
			long size = 0;
			// 声明文件对象
			File destDir = new File(dwonloadFilePath);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}else{
				// 已下载部分的大小，用于断点续传
				File file =new File(dwonloadFilePath + "/" + ver_name + apk_name); 
				if(file.exists())
					size = file.length();
			}
			if(doDownloadTheFile(url, dwonloadFilePath, ver_name+apk_name,size)==1){
				handler.sendEmptyMessage(2);
			}
			else{
				handler.sendEmptyMessage(3);
			}
		}
	}

	/*
	 * 在线程中下载文件
	 */
	private int doDownloadTheFile(String strPath, String filePath,	String filename, long size) {
		try {
			Header headers = null;
			HttpClient client = new DefaultHttpClient();
			HttpClient client_test = new DefaultHttpClient();// 取得HttpClient 对象
			HttpGet request = new HttpGet(strPath);// 建立一个HttpGet 对象
			HttpGet request_test = new HttpGet(strPath);// 建立一个HttpGet 对象
			if (headers != null) {
				request.addHeader(headers);
			}
			// This first request carries no Range header, so its length is the full file size; its
			// connection is shut down without reading the body.
			HttpResponse response_test = client_test.execute(request_test);// 发出HTTP request
			HttpEntity entity_test = response_test.getEntity();// 取得HTTP response
			long fileSize = entity_test.getContentLength();
			client_test.getConnectionManager().shutdown();// 只要长度，不读内容

			// A local length equal to the full length means the file is complete, so nothing is
			// fetched and 1 is returned; a server length of 0, or -1 when unknown, always triggers
			// a fetch.
			if (fileSize == 0 || fileSize != size) {
				Header header_size = new BasicHeader("Range", "bytes=" + size+ "-");
				request.addHeader(header_size);
				HttpResponse response = client.execute(request);// 发出HTTP request
				// Example: with 400000 bytes on disk the request asks for bytes=400000-; a 206
				// reply is written from that offset, while a 200 reply carries the whole file, so
				// writing restarts at 0.
				if (response.getStatusLine().getStatusCode() == 200) {
					size = 0;// 服务器不理会Range、发来整个文件时，从头写起
				} else if (response.getStatusLine().getStatusCode() != 206) {
					return -1;
				}
				HttpEntity entity = response.getEntity();// 取得HTTP response
				InputStream is = entity.getContent();// 获得一个输入流存有分段内容
				File myTempFile = new File(filePath + "/" + filename);
				RandomAccessFile fos = new RandomAccessFile(myTempFile, "rw");// 定义输出流
				fos.seek(size);
				downloadfilesize = 0;

				byte[] buf = new byte[1024 * 1];
				int numread;
				Message msg;// 发送内部消息
				while ((numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					msg = new Message();
					downloadfilesize = downloadfilesize + numread;
					// Progress counts resumed bytes too: with 400000 bytes on disk, 1024 new bytes
					// and a total of 1000000, percent is 401024/1000000, reported as 40.
					double percent = (double) (downloadfilesize + size) / fileSize;
					bundle = new Bundle();
					bundle.putInt("progress", (int) (percent * 100));
					bundle.putLong("download_size", downloadfilesize + size);
					bundle.putLong("full_size", fileSize);
					msg.setData(bundle);
					msg.what = 1;
					handler.sendMessage(msg);
				}
				is.close();
				fos.close();
				client.getConnectionManager().shutdown();
				return 1;
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

	}
	
	/**
	 * Only every 30th progress message refreshes the notification, which limits how often the
	 * RemoteViews are re-sent.
	 */
	private int stepsPerNotify=30;
	private Handler handler = new Handler() {  
        public void handleMessage(Message msg) {   
        	switch (msg.what) {  
		        case 1:  
		        	// 每收到stepsPerNotify条进度消息才刷新一次通知
		        	step++;
		        	if(stepsPerNotify==step){
		        		step = 0;
		        		bundle = msg.getData();
		        		int progress = bundle.getInt("progress");
		        		long download_size = bundle.getLong("download_size");
		        		long full_size = bundle.getLong("full_size");
		        		notification.contentView.setProgressBar(R.id.notification_download_progressbar, 100, progress,false);
		        		notification.contentView.setTextViewText(R.id.notification_download_progress, progress+"%");
		        		notification.contentView.setTextViewText(R.id.notification_download_last, getLastM(download_size, full_size));
		        		notificationManager.notify(NOTIFICATION_ID, notification);
		        	}
		        break;  
		        case 2:  
		        	notificationManager.cancel(NOTIFICATION_ID);
		        	// After the installer is launched, System.exit ends the whole process, the
		        	// service included.
		        	installApk(Utile.FilePatchInitialize()+Utile.FILE_PATCH+ver_name+apk_name);
		        	System.exit(0);
		        break;  
		        case 3:
		        	Toast.makeText(DownloadService.this, "更新失败,请重试!", Toast.LENGTH_SHORT).show();
		        break;
        	}  
        }  
  };
  /**
   * Formats sizes in decimal megabytes with at most two decimals; for example, 1536000 of 5000000
   * bytes gives 1.54MB/5MB.
   */
  private String getLastM(long downloadSize,long fullSize){
		double downloadMB = (double) downloadSize / 1000000;
		double fullMB = (double) fullSize / 1000000;
		DecimalFormat df = new DecimalFormat("#.##"); 
		String s = df.format(downloadMB);
		s +="MB/"+  df.format(fullMB) ;
		return s +="MB";
  }
  
	private void installApk(String filePatch) {
		File apkfile = new File(filePatch);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required because the activity is started from a Service rather than from an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	@Override
	public void onDestroy() {
		// Removes any remaining progress notification when the service is destroyed.
		notificationManager.cancel(NOTIFICATION_ID);
		super.onDestroy();
	}
 
}
