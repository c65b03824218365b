/*
 * Wraps each server operation as a method that sends one multipart POST to a single PHP endpoint
 * and reports the outcome through an OnPostRequest callback. Each public method builds its form
 * with packaging, where the "api" part names the operation, then starts an AsyncPost with an
 * OnParseJson that turns the reply body into an entity, a list or an error string. AsyncPost calls
 * Post on a background thread. On completion it passes a String result to onFail and anything else
 * to onOk. The request URL and the image URL prefixes are shared static fields, and no other state
 * is kept between calls.
 */
package com.ObroRia.Server;

import android.os.AsyncTask;

import com.ObroRia.Entity.EntityMessage;
import com.ObroRia.Utile.Utile;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JApi {

	/**
	 * Runs one request per instance. execute must receive the URL first and the MultipartEntity
	 * second, because doInBackground reads and casts them by position. The result type is Object
	 * so that either a parsed value or an error text can reach onPostExecute, and a String result
	 * always means failure.
	 */
	class AsyncPost<T> extends AsyncTask<Object, Integer, Object> {

		private OnPostRequest<T> onPostRequest;
		private OnParseJson onParseJson;

		public AsyncPost(OnPostRequest<T> onPostRequest, OnParseJson onParseJson) {
			this.onPostRequest = onPostRequest;
			this.onParseJson = onParseJson;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// If index 0 is not a String or index 1 is not a MultipartEntity, the cast throws
			// ClassCastException on the worker thread, and none of the catches below handle it.
			String url = (String) params[0];
			MultipartEntity multipartEntity = (MultipartEntity) params[1];
			Object temp;
			// Every checked exception that the request or the parser declares is turned into its
			// toString text. Those failures therefore reach onFail as a String instead of
			// propagating out of the task.
			try {
				EntityHttpResponse entityHttpResponse = Post(url,
						multipartEntity);
				// Only status 200 hands the body to the parser. Any other code, such as 404 or
				// 500, produces the fixed message below, and the body text is not parsed.
				if (entityHttpResponse.getStatusCode() == EntityHttpResponse.STATUS_CODE_OK) {
					// The parser's own return value decides the outcome. A String returned by
					// parseJson is treated as a failure, just like a transport error.
					temp = onParseJson.parseJson(entityHttpResponse
							.getMessage());
				} else {
					// This fixed text says the server request failed; it is the only failure
					// message that does not come from the server or from an exception.
					temp = "服务器请求失败";
				}
			} catch (ParseException e) {
				temp = e.toString();
			} catch (IOException e) {
				temp = e.toString();
			} catch (JSONException e) {
				temp = e.toString();
			}catch (IllegalArgumentException e) {
				temp = e.toString();
			}catch (IllegalAccessException e) {
				temp = e.toString();
			}catch (NoSuchFieldException e) {
				temp = e.toString();
			}
			return temp;
		}

		@Override
		protected void onPostExecute(Object result) {
			// AsyncTask runs onPostExecute on the UI thread, so callbacks may update views. A null
			// callback drops the result silently.
			if (onPostRequest != null) {
				// The result is split by runtime type only. A String goes to onFail; everything
				// else goes to onOk, including an empty list.
				if (result instanceof String) {
					onPostRequest.onFail((String) result);
				} else {
					// The cast to T is not checked here. Each caller's OnParseJson must therefore
					// return the type that its OnPostRequest expects.
					onPostRequest.onOk((T)result);
				}
			}
		}
	}

	/* 服务器交付的数据封装 */
	private class EntityHttpResponse {

		/**
		 * The defaults of 0 and the empty string hold until Post fills both fields from the HTTP
		 * response.
		 */
		public static final int STATUS_CODE_OK = 200;
		public int StatusCode = 0;
		public String Message = "";

		public int getStatusCode() {
			return StatusCode;
		}

		public void setStatusCode(int statusCode) {
			StatusCode = statusCode;
		}

		public String getMessage() {
			return Message;
		}

		public void setMessage(String message) {
			Message = message;
		}
	}

	/**
	 * Parsing step supplied by each request. It receives the raw response body and returns either
	 * the value for onOk or a String that AsyncPost routes to onFail. Every exception it declares
	 * is caught in doInBackground.
	 */
	private interface OnParseJson {
		public Object parseJson(String Json)
				throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException,
				JSONException;
	}

	/**
	 * Fluent builder for the form body. Each instance owns a fresh MultipartEntity, so every
	 * request needs a new packaging, and parts are written in the order they are added.
	 */
	private class packaging {

		/**
		 * Browser-compatible mode writes each part the way a web form upload does, with a
		 * Content-Disposition header that carries the field name.
		 */
		private MultipartEntity multipartEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);

		public MultipartEntity getMultipartEntity() {
			return multipartEntity;
		}

		/**
		 * Adds one text field encoded as UTF-8 and returns the same builder so that calls chain.
		 * An UnsupportedEncodingException goes to the calling method's catch, which reports it
		 * through onFail on the caller's thread before any task starts.
		 */
		public packaging MultipartString(String key, String str) throws UnsupportedEncodingException {
			multipartEntity.addPart(key, new StringBody(str, Charset.forName("UTF-8")));
			return this;
		}
	}

	/* 源访问地址 */
	private static final String url = Utile.server("203.0.113.10") + "/university/Interface.php";
	/**
	 * Every operation posts to url. The two prefixes are only joined to bare file names taken from
	 * replies: url_image for gallery pictures and url_image_header for user avatars.
	 */
	private static final String url_image = Utile.server("203.0.113.10") + "/university/images_c/";
	private static final String url_image_header = Utile.server("203.0.113.10") + "/university/images/";

	/* 好友增加 */
	public void FriendAdd(String uid, String fuid, String state, final OnPostRequest<EntityBase> onPostRequest) {
		// Sends uid, fuid and state with api "add_friend". If building the parts fails, onFail is
		// called at once and no request is made.
		try {
			MultipartEntity multipartEntity = new packaging()
					.MultipartString("api", "add_friend").MultipartString("uid", uid)
					.MultipartString("fuid", fuid).MultipartString("state", state)
					.getMultipartEntity();// 封装数据
			// execute returns immediately, and the parsed result arrives later through
			// onPostRequest.
			new AsyncPost<EntityBase>(onPostRequest, new OnParseJson() {
				@Override
				public Object parseJson(String Json) throws JSONException {
					Object temp;
					JSONObject jsonObject = new JSONObject(Json);
					// Success means a numeric s equal to 0. For example, {"s":0} yields an
					// EntityBase whose s is "0", while {"s":1,"e":"text"} passes "text" to onFail.
					// A missing or non-numeric s throws JSONException, which also ends in onFail.
					if (jsonObject.getInt("s") == 0) {// 成功
						EntityBase entityBase = new EntityBase();
						entityBase.s = jsonObject.getString("s");
						temp = entityBase;
					} else {// 失败
						temp = jsonObject.getString("e");
					}
					return temp;
				}
			}).execute(url, multipartEntity);
		} catch (UnsupportedEncodingException e) {
			onPostRequest.onFail(e.toString());
		}
	}

	/* 取消消息发送 */
	public void MessageQueueCancel(String id,final OnPostRequest<EntityBase> onPostRequest) {
		// Cancels the queued message with this id using api "cancel_news". The reply is judged as
		// in FriendAdd: s of 0 goes to onOk, otherwise the e text goes to onFail.
		try {
			MultipartEntity multipartEntity = new packaging()
					.MultipartString("api", "cancel_news").MultipartString("id", id)
					.getMultipartEntity();// 封装数据
			new AsyncPost<EntityBase>(onPostRequest, new OnParseJson() {
				@Override
				public Object parseJson(String Json) throws JSONException {
					Object temp;
					JSONObject jsonObject = new JSONObject(Json);
					if (jsonObject.getInt("s") == 0) {// 成功
						EntityBase entityBase = new EntityBase();
						entityBase.s = jsonObject.getString("s");
						
						temp = entityBase;
					} else {// 失败
						temp = jsonObject.getString("e");
					}
					return temp;
				}
			}).execute(url, multipartEntity);
		} catch (UnsupportedEncodingException e) {
			onPostRequest.onFail(e.toString());
		}
	}
	
	/* 好友删除 */
	public void FriendDelete(String uid, String fuid, final OnPostRequest<EntityBase> onPostRequest) {
		// Sends uid and fuid with api "del_friend".
		try {
			MultipartEntity multipartEntity = new packaging()
					.MultipartString("api", "del_friend").MultipartString("uid", uid)
					.MultipartString("fuid", fuid).getMultipartEntity();// 封装数据
			new AsyncPost<EntityBase>(onPostRequest, new OnParseJson() {
				@Override
				public Object parseJson(String Json) throws JSONException {
					// s is not tested here. Any reply containing an s field reaches onOk whatever
					// its value, so the caller must read entityBase.s to know the result.
					JSONObject jsonObject = new JSONObject(Json);
					EntityBase entityBase = new EntityBase();
					entityBase.s = jsonObject.getString("s");
					return entityBase;
				}
			}).execute(url, multipartEntity);
		} catch (UnsupportedEncodingException e) {
			onPostRequest.onFail(e.toString());
		}
	}
	
	/* 判断UID与FUID是否是好友 */
	public void IsFriend(String uid, String fuid, final OnPostRequest<EntityBase> onPostRequest) {
		// Sends uid and fuid with api "estimate_friend". The answer comes back in canBrowse,
		// alongside s.
		try {
			MultipartEntity multipartEntity = new packaging()
					.MultipartString("api", "estimate_friend").MultipartString("uid", uid)
					.MultipartString("fuid", fuid).getMultipartEntity();// 封装数据
			new AsyncPost<EntityBase>(onPostRequest, new OnParseJson() {
				@Override
				public Object parseJson(String Json) throws JSONException {
					EntityBase entityBase = new EntityBase();
					JSONObject jsonObject = new JSONObject(Json);
					entityBase.s = jsonObject.getString("s");
					// Both state and jurisdiction must be present and numeric. Otherwise
					// JSONException sends its text to onFail.
					int state = jsonObject.getInt("state");
					int jurisdiction = jsonObject.getInt("jurisdiction");
					/*
					 * 1表示私密——声明：如果设置为私密，则是无论是否加为好友，都不可以浏览
					 * 0表示公开——声明：如果设置为公开，则是无论是否加为好友，都可以浏览
					 * 2表示保密——声明：如果设置为保密，则是只有为双向好友时，才可以互相浏览，其余都不可以
					 * 3表示双向好友——声明：即是设置为保密的前提
					 * */
					if (jurisdiction == 1){
						// jurisdiction 1 forbids browsing whatever state is.
						entityBase.canBrowse = false;
					}else if(jurisdiction == 0){
						// jurisdiction 0 allows browsing whatever state is.
						entityBase.canBrowse = true;
					}else if(jurisdiction == 2){
						// Only under jurisdiction 2 does state matter. For example, state 3 gives
						// canBrowse true, while state 1 gives false.
						if (state==3) {
							entityBase.canBrowse = true;
						}else{
							entityBase.canBrowse = false;
						}
					}
					// A jurisdiction outside 0, 1 and 2 leaves canBrowse as EntityBase initialises
					// it.
					return entityBase;
				}
			}).execute(url, multipartEntity);
		} catch (UnsupportedEncodingException e) {
			onPostRequest.onFail(e.toString());
		}
	}
	
	/* 设置私密性 */
	public void SetAccess(String uid, String state, final OnPostRequest<EntityBase> onPostRequest) {
		// Sends uid and the chosen state with api "set_jurisdiction". As in FriendDelete, any
		// reply with an s field reaches onOk, and s is not compared to anything.
		try {
			MultipartEntity multipartEntity = new packaging()
					.MultipartString("api", "set_jurisdiction").MultipartString("uid", uid)
					.MultipartString("state", state).getMultipartEntity();// 封装数据
			new AsyncPost<EntityBase>(onPostRequest, new OnParseJson() {
				@Override
				public Object parseJson(String Json) throws JSONException {
					EntityBase entityBase = new EntityBase();
					JSONObject jsonObject = new JSONObject(Json);
					entityBase.s = jsonObject.getString("s");
					return entityBase;
				}
			}).execute(url, multipartEntity);
		} catch (UnsupportedEncodingException e) {
			onPostRequest.onFail(e.toString());
		}
	}
	
	/* 帖子删除 */
	public void DeletePost(String pid, final OnPostRequest<EntityBase> onPostRequest) {
		// Sends pid with api "del_post". The raw s is copied into the entity for the caller to
		// interpret.
		try {
			MultipartEntity multipartEntity = new packaging().MultipartString("api", "del_post")
					.MultipartString("pid", pid).getMultipartEntity();// 封装数据
			new AsyncPost<EntityBase>(onPostRequest, new OnParseJson() {
				@Override
				public Object parseJson(String Json) throws JSONException {
					EntityBase entity = new EntityBase();
					JSONObject jsonObject = new JSONObject(Json);
					entity.s = jsonObject.getString("s");
					return entity;
				}
			}).execute(url, multipartEntity);
		} catch (UnsupportedEncodingException e) {
			onPostRequest.onFail(e.toString());
		}
	}
	
	/* 日志发表 */
	public void LogPublish(String uid, String title, String content, final OnPostRequest<EntityBase> onPostRequest) {
		// Creates a log entry for uid from title and content with api "insert_log". Any reply with
		// s reaches onOk.
		try {
			MultipartEntity multipartEntity = new packaging().MultipartString("api", "insert_log")
					.MultipartString("title",title).MultipartString("uid",	uid)
					.MultipartString("content",content).getMultipartEntity();// 封装数据
			new AsyncPost<EntityBase>(onPostRequest, new OnParseJson() {
				@Override
				public Object parseJson(String Json) throws JSONException {
					
					EntityBase entity = new EntityBase();
					JSONObject jsonObject = new JSONObject(Json);
					entity.s = jsonObject.getString("s");
					return entity;
				}
			}).execute(url, multipartEntity);
		} catch (UnsupportedEncodingException e) {
			onPostRequest.onFail(e.toString());
		}
	}

	/* 日志修改 */
	public void LogUpdate(String id, String title, String content, final OnPostRequest<EntityBase> onPostRequest) {
		// Edits the entry identified by id, not by owner, with api "update_log". title and content
		// replace the stored values.
		try {
			MultipartEntity multipartEntity = new packaging().MultipartString("api", "update_log")
					.MultipartString("id", id).MultipartString("title", title)
					.MultipartString("content", content).getMultipartEntity();// 封装数据
			new AsyncPost<EntityBase>(onPostRequest, new OnParseJson() {
				@Override
				public Object parseJson(String Json) throws JSONException {
					EntityBase entity = new EntityBase();
					JSONObject jsonObject = new JSONObject(Json);
					entity.s = jsonObject.getString("s");
					return entity;
				}
			}).execute(url, multipartEntity);
		} catch (UnsupportedEncodingException e) {
			onPostRequest.onFail(e.toString());
		}
	}

	/* 日志删除 */
	public void LogDelete(String id, final OnPostRequest<EntityBase> onPostRequest) {
		// Deletes the entry with this id using api "del_log".
		try {
			MultipartEntity multipartEntity = new packaging().MultipartString("api", "del_log")
					.MultipartString("id", id).getMultipartEntity();// 封装数据
			new AsyncPost<EntityBase>(onPostRequest, new OnParseJson() {
				@Override
				public Object parseJson(String Json) throws JSONException {
					EntityBase entity = new EntityBase();
					JSONObject jsonObject = new JSONObject(Json);
					entity.s = jsonObject.getString("s");
					return entity;
				}
			}).execute(url, multipartEntity);
		} catch (UnsupportedEncodingException e) {
			onPostRequest.onFail(e.toString());
		}
	}
	
	/* 日志详情 */
	public void LogDetail(String id, final OnPostRequest<EntityLog> onPostRequest) {
		// Reads one log entry with api "log_details". s is not tested, so a reply without a data
		// object fails in getJSONObject and lands in onFail, while any reply that has data reaches
		// onOk.
		try {
			MultipartEntity multipartEntity = new packaging().MultipartString("api", "log_details")
					.MultipartString("id", id).getMultipartEntity();// 封装数据
			new AsyncPost<EntityLog>(onPostRequest, new OnParseJson() {
				@Override
				public Object parseJson(String Json) throws JSONException {
					EntityLog entity = new EntityLog();
					JSONObject jsonObject = new JSONObject(Json);
					// The entry's fields are nested under data, whereas s sits at the top level of
					// the reply.
					JSONObject jsonObject_child = jsonObject.getJSONObject("data");
					entity.s = jsonObject.getString("s");
					entity.id = jsonObject_child.getString("id");
					entity.uid = jsonObject_child.getString("uid");
					entity.title = jsonObject_child.getString("title");
					entity.content = jsonObject_child.getString("content");
					entity.dateline = jsonObject_child.getString("dateline");
					return entity;
				}
			}).execute(url, multipartEntity);
		} catch (UnsupportedEncodingException e) {
			onPostRequest.onFail(e.toString());
		}
	}
 
	/* 图片上传 */
	public void ImageUpload(String uid, ArrayList<File> pictures, final OnPostRequest<EntityBase> onPostRequest) {
		// Sends uid with api "insert_picture", followed by one part per file.
		try {
			MultipartEntity multipartEntity = new packaging().MultipartString("api", "insert_picture")
					.MultipartString("uid", uid).getMultipartEntity();// 封装数据
			// A null list sends the form with no picture parts, just as an empty list does.
			if (pictures != null) {
				for (int i = 0; i < pictures.size(); i++) {
					// Every file uses the same part name pic[], which PHP collects into a single
					// array. Each file is labelled image/jpeg whatever its actual format.
					multipartEntity.addPart("pic[]", new FileBody(pictures.get(i),"image/jpeg"));
				}
			}
			new AsyncPost<EntityBase>(onPostRequest, new OnParseJson() {
				@Override
				public Object parseJson(String Json) throws JSONException {
					EntityBase entity = new EntityBase();
					JSONObject jsonObject = new JSONObject(Json);
					entity.s = jsonObject.getString("s");
					return entity;
				}
			}).execute(url, multipartEntity);
		} catch (UnsupportedEncodingException e) {
			onPostRequest.onFail(e.toString());
		}
	}

	/* 删除图片 */
	public void ImageDelete(String id, final OnPostRequest<EntityBase> onPostRequest) {
		// Deletes the picture with this id using api "del_picture". The s value is passed through
		// to onOk.
		try {
			MultipartEntity multipartEntity = new packaging().MultipartString("api", "del_picture")
					.MultipartString("id", id).getMultipartEntity();// 封装数据
			new AsyncPost<EntityBase>(onPostRequest, new OnParseJson() {
				@Override
				public Object parseJson(String Json) throws JSONException {
					EntityBase entity = new EntityBase();
					JSONObject jsonObject = new JSONObject(Json);
					entity.s = jsonObject.getString("s");
					return entity;
				}
			}).execute(url, multipartEntity);
		} catch (UnsupportedEncodingException e) {
			onPostRequest.onFail(e.toString());
		}
	}

	/* 活动发表 */
	public void ActivityPublish(String uid, String title, String type, String people_num,
			String cost, String address, String detail, String activity_time, String la, String lo,
			String campaignType, final OnPostRequest<EntityBase> onPostRequest) {
		// Posts a new activity with api "insert_activity". la and lo are sent as lat and long, and
		// campaignType as campaign_type, so the form names differ from the parameter names.
		try {
			MultipartEntity multipartEntity = new packaging().MultipartString("api", "insert_activity")
					.MultipartString("uid", uid).MultipartString("title", title)
					.MultipartString("type", type).MultipartString("people_num", people_num)
					.MultipartString("cost", cost).MultipartString("address", address)
					.MultipartString("detail", detail)
					.MultipartString("activity_time", activity_time)
					.MultipartString("lat", la).MultipartString("long", lo)
					.MultipartString("campaign_type", campaignType).getMultipartEntity();// 封装数据
			new AsyncPost<EntityBase>(onPostRequest, new OnParseJson() {
				@Override
				public Object parseJson(String Json) throws JSONException {
					Object temp;
					EntityBase entity = new EntityBase();
					JSONObject jsonObject = new JSONObject(Json);
					entity.s = jsonObject.getString("s");
					// This success test compares s as text. Both {"s":"0"} and {"s":0} produce "0"
					// through getString and pass, whereas FriendAdd parses s as a number.
					if ("0".equals(entity.s)) {
						temp = entity;
					} else {
						temp = jsonObject.getString("e");
					}
					return temp;
				}
			}).execute(url, multipartEntity);
		} catch (UnsupportedEncodingException e) {
			onPostRequest.onFail(e.toString());
		}
	}
	
	/* 活动报名 */
	public void ActivityApply(String uid, String aid, final OnPostRequest<EntityBase> onPostRequest) {
		// Signs uid up for activity aid with api "insert_apply". When s is not 0, the server's e
		// text goes to onFail.
		try {
			MultipartEntity multipartEntity = new packaging().MultipartString("api", "insert_apply")
					.MultipartString("uid", uid).MultipartString("aid", aid).getMultipartEntity();// 封装数据
			new AsyncPost<EntityBase>(onPostRequest, new OnParseJson() {
				
				@Override
				public Object parseJson(String Json) throws JSONException {
					Object temp;
					JSONObject jsonObject = new JSONObject(Json);
					if (jsonObject.getInt("s") == 0) {
						EntityBase entity = new EntityBase();
						entity.s = jsonObject.getString("s");
						temp = entity;
					} else {
						temp = jsonObject.getString("e");
					}
					return temp;
				}
			}).execute(url, multipartEntity);
		} catch (UnsupportedEncodingException e) {
			onPostRequest.onFail(e.toString());
		}
	}
	
	/* 活动增加评论 */
	public void ActivityCommentAdd(String uid, String aid, String content,
			final OnPostRequest<EntityBase> onPostRequest) {
		// Adds a comment by uid on activity aid with api "insert_activity_com". The reply's s goes
		// to onOk without being checked.
		try {
			MultipartEntity multipartEntity = new packaging()
					.MultipartString("api", "insert_activity_com")
					.MultipartString("uid", uid).MultipartString("aid", aid)
					.MultipartString("content", content).getMultipartEntity();// 封装数据
			new AsyncPost<EntityBase>(onPostRequest, new OnParseJson() {
				@Override
				public Object parseJson(String Json) throws JSONException {
					JSONObject jsonObject = new JSONObject(Json);
					EntityBase entity = new EntityBase();
					entity.s = jsonObject.getString("s");
					return entity;
				}
			}).execute(url, multipartEntity);
		} catch (UnsupportedEncodingException e) {
			onPostRequest.onFail(e.toString());
		}
	}
	
	/* 活动删除 */
	public void ActivityDelete(String id, final OnPostRequest<EntityBase> onPostRequest) {
		// Deletes the activity with this id using api "del_activity".
		try {
			MultipartEntity multipartEntity = new packaging()
					.MultipartString("api", "del_activity")
					.MultipartString("id", id).getMultipartEntity();// 封装数据
			new AsyncPost<EntityBase>(onPostRequest, new OnParseJson() {
				@Override
				public Object parseJson(String Json) throws JSONException {
					JSONObject jsonObject = new JSONObject(Json);
					EntityBase entity = new EntityBase();
					entity.s = jsonObject.getString("s");
					return entity;
				}
			}).execute(url, multipartEntity);
		} catch (UnsupportedEncodingException e) {
			onPostRequest.onFail(e.toString());
		}
	}
	
	/* 活动申请的状态修改 */
	public void ActivityApplyState(String id, String state,
			final OnPostRequest<EntityBase> onPostRequest) {
		// Sets the state of one sign-up record, identified by id, with api "set_apply_state".
		try {
			MultipartEntity multipartEntity = new packaging()
					.MultipartString("api", "set_apply_state")
					.MultipartString("id", id).MultipartString("state", state)
					.getMultipartEntity();// 封装数据
			new AsyncPost<EntityBase>(onPostRequest, new OnParseJson() {
				@Override
				public Object parseJson(String Json) throws JSONException {
					JSONObject jsonObject = new JSONObject(Json);
					EntityBase entity = new EntityBase();
					entity.s = jsonObject.getString("s");
					return entity;
				}
				 
			}).execute(url, multipartEntity);
		} catch (UnsupportedEncodingException e) {
			onPostRequest.onFail(e.toString());
		}
	}

	/* 活动申请详细列表 */
	public void ActivityApply(String id, final OnPostRequest<ArrayList<EntityApply>> onPostRequest) {
		// Shares a name with the sign-up call but takes a different parameter list. This overload
		// lists the sign-ups for activity id with api "apply_list".
		try {
			MultipartEntity multipartEntity = new packaging()
					.MultipartString("api", "apply_list")
					.MultipartString("id", id).getMultipartEntity();// 封装数据
			new AsyncPost<ArrayList<EntityApply>>(onPostRequest, new OnParseJson() {
				@Override
				public Object parseJson(String Json) throws JSONException {
					ArrayList<EntityApply> entitys = new ArrayList<EntityApply>();
					JSONObject jsonObject = new JSONObject(Json);
					// A non-"0" s returns the e text, which goes to onFail. With s "0", an empty
					// data array gives an empty list, and that still goes to onOk.
					if ("0".equals(jsonObject.getString("s"))) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							EntityApply entity = new EntityApply();
							JSONObject jsonObject_child = jsonArray
									.getJSONObject(i);
							entity.s = jsonObject.getString("s");
							entity.uid = jsonObject_child.getString("uid");
							entity.username = jsonObject_child
									.getString("username");
							// Avatars arrive as bare names and are turned into full URLs. For
							// example, a header of "u7.jpg" becomes url_image_header followed by
							// "u7.jpg".
							entity.header = url_image_header
									+ jsonObject_child.getString("header");
							entity.sex = jsonObject_child.getString("sex");
							entity.la = jsonObject_child.getString("lat");
							entity.lo = jsonObject_child.getString("long");
							entity.id = jsonObject_child.getString("id");
							entity.state = jsonObject_child.getString("state");
							entity.dateline = jsonObject_child
									.getString("dateline");
							// meter is kept as the server's text, with no numeric conversion.
							entity.meter = jsonObject_child.getString("meter");
							entitys.add(entity);
						}
					} else {
						return jsonObject.getString("e");
					}
					return entitys;
				}
			}).execute(url, multipartEntity);
		} catch (UnsupportedEncodingException e) {
			onPostRequest.onFail(e.toString());
		}
	}

	/* 活动详情 */
	public void ActivityDetail(String uid, String id,
			final OnPostRequest<EntityActivity> onPostRequest) {
		try {
			// Fetches one activity as seen by uid with api "activity_detail", including that
			// viewer's apply_state and a short list of applicants.
			MultipartEntity multipartEntity = new packaging()
					.MultipartString("api", "activity_detail")
					.MultipartString("uid", uid).MultipartString("id", id)
					.getMultipartEntity();// 封装数据
			new AsyncPost<EntityActivity>(onPostRequest, new OnParseJson() {
				@Override
				public Object parseJson(String Json) throws JSONException {
					Object temp;
					JSONObject jsonObject = new JSONObject(Json);
					if (jsonObject.getInt("s") == 0) {// 成功
						EntityActivity entity = new EntityActivity();
						entity.s = jsonObject.getString("s");
						JSONObject jsonObjectChild = jsonObject
								.getJSONObject("data");
						entity.id = jsonObjectChild.getString("id");
						entity.uid = jsonObjectChild.getString("uid");
						entity.title = jsonObjectChild.getString("title");
						entity.type = jsonObjectChild.getString("type");
						entity.people_num = jsonObjectChild
								.getString("people_num");
						entity.cost = jsonObjectChild.getString("cost");
						entity.address = jsonObjectChild.getString("address");
						entity.detail = jsonObjectChild.getString("detail");
						entity.activity_time = jsonObjectChild
								.getString("activity_time");
						entity.apply_num = jsonObjectChild
								.getString("apply_num");
						entity.com_num = jsonObjectChild.getString("com_num");
						entity.la = jsonObjectChild.getString("lat");
						entity.lo = jsonObjectChild.getString("long");
						entity.username = jsonObjectChild.getString("username");
						entity.header = url_image_header
								+ jsonObjectChild.getString("header");
						entity.sex = jsonObjectChild.getString("sex");
						entity.meter = jsonObjectChild.getString("meter");
						entity.apply_state = jsonObjectChild
								.getString("apply_state");
						// The apply array must be present even when it is empty. Each element
						// fills only uid and header, so the other EntityApply fields stay unset.
						JSONArray jsonArray = jsonObjectChild
								.getJSONArray("apply");
						ArrayList<EntityApply> entityApplies = new ArrayList<EntityApply>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObjectApply = jsonArray
									.getJSONObject(i);
							EntityApply entityApply = new EntityApply();
							entityApply.uid = jsonObjectApply.getString("uid");
							entityApply.header = url_image_header
									+ jsonObjectApply.getString("header");
							entityApplies.add(entityApply);
						}
						entity.entityApplies = entityApplies;
						temp = entity;
					} else {// 失败
						temp = jsonObject.getString("e");
					}
					return temp;
				}
			}).execute(url, multipartEntity);
		} catch (UnsupportedEncodingException e) {
			onPostRequest.onFail(e.toString());
		}
	}

	/* 我的活动 */
	public void ActivityMy(String uid, final OnPostRequest<EntityActivity> onPostRequest) {
		try {
			// Fetches uid's activity with api "my_activity". Unlike the list calls, it reads data
			// as a single object rather than an array.
			MultipartEntity multipartEntity = new packaging()
					.MultipartString("api", "my_activity")
					.MultipartString("uid", uid).getMultipartEntity();// 封装数据
			new AsyncPost<EntityActivity>(onPostRequest, new OnParseJson() {
				@Override
				public Object parseJson(String Json) throws JSONException {
					JSONObject jsonObject = new JSONObject(Json);
					EntityActivity entity = new EntityActivity();
					// When s is not "0", no field is set, and the bare EntityActivity still goes
					// to onOk, because only a String result signals failure. Callers then receive
					// an entity whose s was never assigned. uid and meter are not read in either
					// case.
					if("0".equals(jsonObject.getString("s"))){
						JSONObject jsonObjectChild = jsonObject.getJSONObject("data");
						entity.s = jsonObject.getString("s");
						entity.id = jsonObjectChild.getString("id");
						entity.title = jsonObjectChild.getString("title");
						entity.type = jsonObjectChild.getString("type");
						entity.people_num = jsonObjectChild.getString("people_num");
						entity.cost = jsonObjectChild.getString("cost");
						entity.address = jsonObjectChild.getString("address");
						entity.detail = jsonObjectChild.getString("detail");
						entity.activity_time = jsonObjectChild.getString("activity_time");
						entity.apply_num = jsonObjectChild.getString("apply_num");
						entity.com_num = jsonObjectChild.getString("com_num");
						entity.la = jsonObjectChild.getString("lat");
						entity.lo =jsonObjectChild.getString("long");
						entity.username = jsonObjectChild.getString("username");
						entity.header = url_image_header + jsonObjectChild.getString("header");
						entity.sex = jsonObjectChild.getString("sex");
					}
					return entity;
				}
			}).execute(url, multipartEntity);
		} catch (UnsupportedEncodingException e) {
			onPostRequest.onFail(e.toString());
		}
	}

	/* 我参加的活动 */
	public void ActivityMyApply(String uid, final OnPostRequest<ArrayList<EntityActivity>> onPostRequest) {
		try {
			// Lists the activities uid has signed up for, using api "my_ap_activity". A nonzero s
			// sends the e text to onFail.
			MultipartEntity multipartEntity = new packaging()
					.MultipartString("api", "my_ap_activity")
					.MultipartString("uid", uid).getMultipartEntity();// 封装数据
			new AsyncPost<ArrayList<EntityActivity>>(onPostRequest, new OnParseJson() {
				@Override
				public Object parseJson(String Json) throws JSONException {
					JSONObject jsonObject = new JSONObject(Json);
					Object temp;
					if (jsonObject.getInt("s") == 0) {
						ArrayList<EntityActivity> entitys = new ArrayList<EntityActivity>();
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							EntityActivity entity = new EntityActivity();
							JSONObject jsonObjectChild = jsonArray.getJSONObject(i);
							// Every element copies the top-level s, so each entity carries the
							// reply status.
							entity.s = jsonObject.getString("s");
							entity.id = jsonObjectChild.getString("id");
							entity.uid = jsonObjectChild.getString("uid");
							entity.title = jsonObjectChild.getString("title");
							entity.type = jsonObjectChild.getString("type");
							entity.people_num = jsonObjectChild.getString("people_num");
							entity.cost = jsonObjectChild.getString("cost");
							entity.address = jsonObjectChild.getString("address");
							entity.detail = jsonObjectChild.getString("detail");
							entity.activity_time = jsonObjectChild.getString("activity_time");
							entity.apply_num = jsonObjectChild.getString("apply_num");
							entity.com_num = jsonObjectChild.getString("com_num");
							entity.la = jsonObjectChild.getString("lat");
							entity.lo =jsonObjectChild.getString("long");
							entity.username = jsonObjectChild.getString("username");
							entity.header = url_image_header + jsonObjectChild.getString("header");
							entity.sex = jsonObjectChild.getString("sex");
							entitys.add(entity);
						}
						temp = entitys;
					} else {// 失败
						temp = jsonObject.getString("e");
					}
					return temp;
				}
			}).execute(url, multipartEntity);
		} catch (UnsupportedEncodingException e) {
			onPostRequest.onFail(e.toString());
		}
	}
	
	/* 活动评论 */
	public void ActivityCommen(String aid, final OnPostRequest<ArrayList<EntityComment>> onPostRequest) {
		try {
			// Lists comments on activity aid with api "activity_com_list". s is not tested, so a
			// reply lacking the data array fails with JSONException, while one that has it reaches
			// onOk, possibly as an empty list.
			MultipartEntity multipartEntity = new packaging()
					.MultipartString("api", "activity_com_list")
					.MultipartString("aid", aid).getMultipartEntity();// 封装数据
			new AsyncPost<ArrayList<EntityComment>>(onPostRequest, new OnParseJson() {
				@Override
				public Object parseJson(String Json) throws JSONException {
					JSONObject jsonObject = new JSONObject(Json);
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					ArrayList<EntityComment> entityCommenss = new ArrayList<EntityComment>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObjectChild = jsonArray.getJSONObject(i);
						EntityComment entityComment = new EntityComment();
						entityComment.s = jsonObject.getString("s");
						entityComment.content = jsonObjectChild.getString("content");
						entityComment.dateline = jsonObjectChild.getString("dateline");
						entityComment.uid = jsonObjectChild.getString("uid");
						entityComment.username = jsonObjectChild.getString("username");
						entityComment.header = url_image_header + jsonObjectChild.getString("header");
						entityCommenss.add(entityComment);
					}
					return entityCommenss;
				}
			}).execute(url, multipartEntity);
		} catch (UnsupportedEncodingException e) {
			onPostRequest.onFail(e.toString());
		}
	}
	
	/* 消息队列 */
	public void MessageQueue(String uid, final OnPostRequest<ArrayList<EntityMessage>> onPostRequest) {
		try {
			// Pulls the queued messages for uid with api "get_news_queue". The data array must be
			// present, or JSONException sends its text to onFail.
			MultipartEntity multipartEntity = new packaging()
					.MultipartString("api", "get_news_queue")
					.MultipartString("uid", uid).getMultipartEntity();// 封装数据
			new AsyncPost<ArrayList<EntityMessage>>(onPostRequest, new OnParseJson() {
				@Override
				public Object parseJson(String Json) throws JSONException {
					JSONObject jsonObject = new JSONObject(Json);
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					ArrayList<EntityMessage> messageQueues = new ArrayList<EntityMessage>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject_child = jsonArray.getJSONObject(i);
						EntityMessage messageQueue = new EntityMessage();
						messageQueue.setMessageId(jsonObject_child.getString("id"));
						messageQueue.setUserId(jsonObject_child.getString("send_uid"));
						messageQueue.setBirthday(jsonObject_child.getString("birthday"));
						messageQueue.setUserName(jsonObject_child.getString("username"));
						// Unlike the other parsers, this stores the header exactly as received and
						// does not join it to url_image_header.
						messageQueue.setHeader(jsonObject_child.getString("header"));
						messageQueue.setSex(jsonObject_child.getString("sex"));
						messageQueue.setState(1);//消息出列的消息状态出队默认状态是1
						messageQueues.add(messageQueue);
					}
					return messageQueues;
				}
			}).execute(url, multipartEntity);
		} catch (UnsupportedEncodingException e) {
			onPostRequest.onFail(e.toString());
		}
	}
	
	/* 分类活动 */
	public void ActivityList(String uid, String people_num, String sex, String pageIndex,
			String displayNumber, String campaignType, final OnPostRequest<ArrayList<EntityActivity>> onPostRequest) {
		try {
			// Searches activities by people_num, sex and campaignType, paged by pageIndex and
			// displayNumber, with api "search_activity". The campaign part is named campaignType
			// here but campaign_type in ActivityPublish.
			MultipartEntity multipartEntity = new packaging()
					.MultipartString("api", "search_activity")
					.MultipartString("uid", uid)
					.MultipartString("people_num", people_num)
					.MultipartString("sex", sex).MultipartString("pageIndex", pageIndex)
					.MultipartString("displayNumber", displayNumber)
					.MultipartString("campaignType", campaignType)
					.getMultipartEntity();// 封装数据
			new AsyncPost<ArrayList<EntityActivity>>(onPostRequest, new OnParseJson() {
				@Override
				public Object parseJson(String Json) throws JSONException {
					Object temp;
					JSONObject jsonObject = new JSONObject(Json);
					if (jsonObject.getInt("s") == 0) {// 成功
						ArrayList<EntityActivity> entitys = new ArrayList<EntityActivity>();
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							EntityActivity entity = new EntityActivity();
							JSONObject jsonObjectChild = jsonArray
									.getJSONObject(i);
							entity.s = jsonObject.getString("s");
							// total sits beside data at the top level and is copied into every
							// entity. For example, with total "45", every entity on the page
							// carries "45". An empty page yields an empty list and exposes no
							// total.
							entity.total = jsonObject.getString("total");
							entity.id = jsonObjectChild.getString("id");
							entity.uid = jsonObjectChild.getString("uid");
							entity.title = jsonObjectChild.getString("title");
							entity.type = jsonObjectChild.getString("type");
							entity.people_num = jsonObjectChild
									.getString("people_num");
							entity.cost = jsonObjectChild.getString("cost");
							entity.address = jsonObjectChild
									.getString("address");
							entity.detail = jsonObjectChild.getString("detail");
							entity.activity_time = jsonObjectChild
									.getString("activity_time");
							entity.apply_num = jsonObjectChild
									.getString("apply_num");
							entity.com_num = jsonObjectChild.getString("com_num");
							entity.la = jsonObjectChild.getString("lat");
							entity.lo = jsonObjectChild.getString("long");
							entity.username = jsonObjectChild
									.getString("username");
							entity.header = url_image_header
									+ jsonObjectChild.getString("header");
							entity.sex = jsonObjectChild.getString("sex");
							entity.meter = jsonObjectChild.getString("meter");
							entitys.add(entity);
						}
						temp = entitys;
					} else {// 失败
						temp = jsonObject.getString("e");
					}
					return temp;
				}
			}).execute(url, multipartEntity);
		} catch (UnsupportedEncodingException e) {
			onPostRequest.onFail(e.toString());
		}
	}

	/* 图片列表 */
	public void ImageList(String uid, String pageIndex, String displayNumber,
			final OnPostRequest<ArrayList<EntityImage>> onPostRequest) {
		try {
			// Pages through uid's pictures with api "my_picture_list". s is not tested. data must
			// be present, and total only needs to be present when data has at least one element.
			MultipartEntity multipartEntity = new packaging().MultipartString("api", "my_picture_list")
					.MultipartString("uid",uid ).MultipartString("pageIndex", pageIndex)
					.MultipartString("displayNumber", displayNumber)
					.getMultipartEntity();// 封装数据
			new AsyncPost<ArrayList<EntityImage>>(onPostRequest, new OnParseJson() {
				@Override
				public Object parseJson(String Json) throws JSONException {
					ArrayList<EntityImage> entitys = new ArrayList<EntityImage>();
					JSONObject jsonObject = new JSONObject(Json);
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject_child = jsonArray.getJSONObject(i);
						EntityImage entity = new EntityImage();
						entity.s = jsonObject.getString("s");
						entity.total = jsonObject.getString("total");
						entity.id = jsonObject_child.getString("id");
						// Picture names are joined to url_image, not to the avatar prefix.
						entity.picture = url_image + jsonObject_child.getString("picture");
						entity.dateline = jsonObject_child.getString("dateline");
						entitys.add(entity);
					}
					return entitys;
				}
			}).execute(url, multipartEntity);
		} catch (UnsupportedEncodingException e) {
			onPostRequest.onFail(e.toString());
		}
	}

	/* 日志列表 */
	public void LogList(String uid, String pageIndex, String displayNumber,
			final OnPostRequest<ArrayList<EntityLog>> onPostRequest) {
		try {
			// Pages through uid's log entries with api "my_log_list", in the same way as
			// ImageList. uid and content are read per element, but uid is not stored in the
			// entities.
			MultipartEntity multipartEntity = new packaging().MultipartString("api", "my_log_list")
					.MultipartString("uid",uid ).MultipartString("pageIndex", pageIndex)
					.MultipartString("displayNumber", displayNumber)
					.getMultipartEntity();// 封装数据
			new AsyncPost<ArrayList<EntityLog>>(onPostRequest, new OnParseJson() {
				@Override
				public Object parseJson(String Json) throws JSONException {
					JSONObject jsonObject = new JSONObject(Json);
					ArrayList<EntityLog> entitys = new ArrayList<EntityLog>();
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject_child = jsonArray.getJSONObject(i);
						EntityLog entityLog = new EntityLog();
						entityLog.s = jsonObject.getString("s");
						entityLog.total = jsonObject.getString("total");
						entityLog.id = jsonObject_child.getString("id");
						entityLog.title = jsonObject_child.getString("title");
						entityLog.content = jsonObject_child.getString("content");
						entityLog.dateline = jsonObject_child.getString("dateline");
						entitys.add(entityLog);
					}
					return entitys;
				}
			}).execute(url, multipartEntity);
		} catch (UnsupportedEncodingException e) {
			onPostRequest.onFail(e.toString());
		}
	}
	
	/* 网络请求 */
	private EntityHttpResponse Post(String url, MultipartEntity multipartEntity)
			throws ParseException, IOException {
		// Runs synchronously and is called only from doInBackground, which keeps the network work
		// off the UI thread.
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(multipartEntity);
		// A new client per request means no connections or cookies are shared between calls.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse = httpClient.execute(httpPost);
		EntityHttpResponse entityHttpResponse = new EntityHttpResponse();
		// The body is read fully into a String before the client is shut down; this order is
		// required because shutdown releases the connection the body streams from. EntityUtils
		// uses the response's declared charset and falls back to ISO-8859-1 when none is given.
		entityHttpResponse.setMessage(EntityUtils.toString(httpResponse
				.getEntity()));
		entityHttpResponse
				.setStatusCode(httpResponse.getStatusLine().getStatusCode());
		// Shutting down the connection manager frees this client's sockets once the reply has been
		// captured.
		httpClient.getConnectionManager().shutdown();
		return entityHttpResponse;
	}

	/**
	 * Callback supplied by callers. Parsed values arrive at onOk and failures at onFail as text.
	 * Results from AsyncPost are delivered on the UI thread, while form-building errors are
	 * delivered on the caller's thread.
	 */
	public interface OnPostRequest<T> {
		/**
		 * Receives the parser's value cast to T: an entity, or a list that may be empty.
		 */
		public void onOk(T object);
		/**
		 * Receives the server's e text, the fixed message for non-200 replies, or an exception's
		 * toString.
		 */
		public void onFail(String Message);
	}
}
