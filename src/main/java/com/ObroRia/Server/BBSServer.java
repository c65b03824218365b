/*
 * Wraps each forum server call as an asynchronous request whose outcome returns to the caller as
 * an Android Message. A request method first assembles its form fields on the calling thread with
 * the inner pack builder. It then starts a new Thread that posts the entity through the shared
 * BBSPost instance, turns the JSON reply into entity objects or a string, and sends one Message to
 * the supplied Handler. In that Message, what is SERVER_STATE_OK or SERVER_STATE_FAIL, arg1 names
 * the API, and obj carries the parsed result or an error string. A reply counts as success only
 * when its "s" field equals "0"; otherwise its "e" field becomes the error text. Login, logout,
 * registration and profile calls also write to the local DatabaseService and the static
 * Utile.entityUserInfo, so they need the Context constructor.
 */
package com.ObroRia.Server;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ObroRia.DatabaseHelper.DatabaseService;
import com.ObroRia.Entity.EntityCollege;
import com.ObroRia.Entity.EntityCollegeZone;
import com.ObroRia.Entity.EntityComment;
import com.ObroRia.Entity.EntityFriend;
import com.ObroRia.Entity.EntityMessage;
import com.ObroRia.Entity.EntityPost;
import com.ObroRia.Entity.EntityPostComment;
import com.ObroRia.Entity.EntityPostDetail;
import com.ObroRia.Entity.EntityReply;
import com.ObroRia.Entity.EntityReplyComment;
import com.ObroRia.Entity.EntityUserInfo;
import com.ObroRia.Entity.EntityVersion;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSServer {

	/**
	 * Local store for the signed-in user's record. It is set only by the Context constructor. With
	 * the no-argument constructor it stays null, so getUserInfo, Register, Login, Logout, UserInfo
	 * with is_write true, and UpdateUserInfo must not be used on such an instance.
	 */
	private DatabaseService databaseService;
	/**
	 * Goes in Message.what. Handlers should test what before reading arg1 or obj, because failure
	 * paths usually leave arg1 unset and put a String in obj.
	 */
	public static final int SERVER_STATE_OK = 0;
	public static final int SERVER_STATE_FAIL = 1;
	/**
	 * The obj text sent when bbsPost.Post returns null instead of a JSON object. It lets the UI
	 * show a retry prompt rather than receiving a null obj.
	 */
	private static final String NULL_DATA = "数据请求失败，请重试";
	/**
	 * The SERVER_API_* codes go in Message.arg1. This code is 0, the same value a fresh Message
	 * has in arg1. A failure message that never set arg1 therefore reads as REGISTER, which is
	 * another reason to check what first.
	 */
	public static final int SERVER_API_REGISTER = 0;
	public static final int SERVER_API_LOGIN = 1;
	public static final int SERVER_API_LOGOUT = 2;
	public static final int SERVER_API_USER_INFO = 3;
	public static final int SERVER_API_ADD_FRIEND = 4;
	public static final int SERVER_API_FRIEND_LIST = 5;
	public static final int SERVER_API_ALL_COLLEGE = 6;
	public static final int SERVER_API_ATTENTION_COLLEGE = 7;
	public static final int SERVER_API_CANCEL_COLLEGE = 8;
	public static final int SERVER_API_ATTENTION_COLLEGE_LIST = 9;
	public static final int SERVER_API_VERIFY_ATTENTION_COLLEGE = 10;
	public static final int SERVER_API_COLLEGE_POST_LIST = 11;
	public static final int SERVER_API_INSERT_COMMENT = 12;
	public static final int SERVER_API_POST_COMMENT_LIST = 13;
	public static final int SERVER_API_INSERT_REPLY = 14;
	public static final int SERVER_API_REPLY_LIST = 15;
	public static final int SERVER_API_COMMENT_LIST = 16;
	public static final int SERVER_API_ATTENTION_COLLEGE_PERSON = 17;
	public static final int SERVER_API_UPDATE_LAT_LONG = 18;
	public static final int SERVER_API_UPDATE_USER_INFO = 19;
	public static final int SERVER_API_PUBLISH_POST = 20;
	public static final int SERVER_API_POST_NUM = 21;
	public static final int SERVER_API_MY_POST = 22;
	public static final int SERVER_API_COLLEGE_CLASS_POST = 23;
	public static final int SERVER_API_NEARBY_PERSON = 24;
	public static final int SERVER_API_DELETE_FRIEND = 25;
	public static final int SERVER_API_TEN_HOT = 26;
	public static final int SERVER_API_FEEDBACK = 27;
	public static final int SERVER_API_POST_DETAILS = 28;
	public static final int SERVER_API_COMMENT_REPLY = 29;
	public static final int SERVER_API_MESSAGE_QUEUE = 30;
	public static final int SERVER_API_MESSAGE_CANCEL = 31;
	public static final int SERVER_API_VERSION = 32;
	public static final int SERVER_API_ALL_COLLEGE_ZONE = 33;

	/**
	 * One poster shared by every worker thread this instance starts. Overlapping requests call
	 * Post on the same object at the same time, each with its own MultipartEntity.
	 */
	private BBSPost bbsPost = new BBSPost();

	/**
	 * Leaves databaseService null, so only calls that never touch the local database work on an
	 * instance built this way.
	 */
	public BBSServer() {

	}

	/**
	 * Opens the local user store used to persist the session id and profile fields after login,
	 * registration and profile updates.
	 */
	public BBSServer(Context context) {
		databaseService = new DatabaseService(context);
	}

	/**
	 * Reads the stored user record synchronously on the caller's thread. UpdateUserInfo also calls
	 * it from its worker thread to refresh Utile.entityUserInfo after writing new values.
	 */
	public EntityUserInfo getUserInfo() {
		return databaseService.QueryUserInfo();
	}

	/**
	 * 用户注册
	 * 
	 * @param handler
	 * @param userName
	 * @param userHeader
	 * @param userPass
	 * @param userEmail
	 * @param userLatitude
	 * @param userLongitude
	 */
	public void Register(final Handler handler, final String userName,
			final File userHeader, final String userPass,
			final String userEmail, final String userLatitude,
			final String userLongitude) {
		// Parts are added in call order. The avatar is sent as a JPEG file part named "upfile"
		// between the "lat" and "long" fields, and the password goes under "pwd0" rather than
		// "pwd" as in Login.
		final MultipartEntity multipartEntity = new pack(handler)

				.string("api", "user_register").string("username", userName)
				.string("pwd0", userPass).string("email", userEmail)
				.string("lat", userLatitude)
				.file("upfile", new FileBody(userHeader, "image/jpeg"))
				.string("long", userLongitude).getMultipartEntity();
		// The network call runs off the calling thread. The caller learns the outcome only through
		// the Handler, and nothing here lets the request be cancelled once started.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A fresh Message per request. On success obj holds the new EntityUserInfo; on
				// failure it holds a String.
				Message msg = new Message();
				try {
					// Post either returns the parsed reply, returns null (handled below with
					// NULL_DATA), or throws IOException or JSONException (handled by the catch
					// blocks).
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						// getString throws JSONException when "s" is absent, so a reply without a
						// status field ends up in the JSONException branch, not the else branch.
						if (jsonObject.getString("s").equals("0")) {
							EntityUserInfo userInfo = new EntityUserInfo();
							// The server supplies only the uid. Name and email are taken from the
							// arguments the caller sent, so the returned object holds those three
							// fields and nothing else.
							userInfo.setUserId(jsonObject.getString("uid"));
							userInfo.setUserName(userName);
							userInfo.setEmail(userEmail);
							// Clears any previous account before storing the new uid, so the local
							// store keeps only the newly registered user's id. The order matters:
							// inserting first would let the delete wipe the new row.
							databaseService.DeleteAllData();
							databaseService.InsertUserInfo("userid",
									userInfo.getUserId());
							// The handler receives this partial record. Later fields such as
							// header or sex need a separate UserInfo call.
							msg.obj = userInfo;
							msg.what = SERVER_STATE_OK;
							msg.arg1 = SERVER_API_REGISTER;
						} else {
							msg.what = SERVER_STATE_FAIL;
							// The server's error text is passed through unchanged. If "e" is
							// missing, getString throws and the JSONException text is sent
							// instead.
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						// Post gave back nothing to parse, so the fixed retry message is sent
						// instead of a server error text.
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				// Exactly one message is sent per call, whichever branch ran. Because handler is
				// not null-checked here, a null handler makes this line throw on the worker
				// thread.
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 用户登录
	 * 
	 * @param handler
	 * @param userName
	 * @param userPass
	 * @param userLatitude
	 * @param userLongitude
	 */
	public void Login(final Handler handler, final String userName,
			final String userPass, final String userLatitude,
			final String userLongitude) {
		// Same field layout as Register minus email and avatar. The password is sent under "pwd".
		final MultipartEntity multipartEntity = new pack(handler)

				.string("api", "user_login").string("username", userName)
				.string("pwd", userPass).string("lat", userLatitude)
				.string("long", userLongitude).getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							EntityUserInfo userInfo = new EntityUserInfo();
							// Only the uid comes back from the server. The returned EntityUserInfo
							// has no name or other profile data until UserInfo is called.
							userInfo.setUserId(jsonObject.getString("uid"));
							// Same reset-then-insert order as Register: the store ends up holding
							// only this login's uid, replacing any earlier session.
							databaseService.DeleteAllData();
							databaseService.InsertUserInfo("userid",
									userInfo.getUserId());
							// obj carries the id-only record. arg1 lets a shared handler tell this
							// reply apart from a Register reply, which also carries an
							// EntityUserInfo.
							msg.obj = userInfo;
							msg.what = SERVER_STATE_OK;
							msg.arg1 = SERVER_API_LOGIN;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 用户退出
	 * 
	 * @param handler
	 * @param userId
	 */

	public void Logout(final Handler handler, final String userId) {
		// Sends only the uid. Local cleanup happens only after the server confirms with "s" equal
		// to "0".
		final MultipartEntity multipartEntity = new pack(handler).string("api",
				"user_quit").string("uid", userId).getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							// Clears the process-wide cached user before wiping the store, so code
							// reading Utile.entityUserInfo afterwards sees no signed-in user. If
							// the server call fails, both stay as they were.
							Utile.entityUserInfo = null;
							databaseService.DeleteAllData();
							// Success carries no obj: the handler gets a null obj along with OK
							// and SERVER_API_LOGOUT.
							msg.what = SERVER_STATE_OK;
							msg.arg1 = SERVER_API_LOGOUT;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 获取个人信息（is_write 为 true 时写入本地数据库）
	 * 
	 * @param handler
	 * @param userId
	 * @param is_write
	 */
	public void UserInfo(final Handler handler, final String userId,
			final boolean is_write) {
		// Fetches one user's profile. The same call serves both the signed-in user (is_write true,
		// cached locally) and other users (is_write false, returned only).
		final MultipartEntity multipartEntity = new pack(handler).string("api",
				"user_info").string("uid", userId).getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							// Profile fields sit under a nested "data" object. Each field is read
							// with getString, so any missing key aborts the whole parse with a
							// JSONException FAIL message.
							JSONObject MessageObject = jsonObject
									.getJSONObject("data");
							EntityUserInfo userInfo = new EntityUserInfo();
							userInfo.setBirthday(MessageObject
									.getString("birthday"));
							userInfo.setEmail(MessageObject.getString("email"));
							userInfo.setGroupTitle(MessageObject
									.getString("grouptitle"));
							userInfo.setHeader(MessageObject
									.getString("header"));
							userInfo.setSex(MessageObject.getString("sex"));
							userInfo.setUserName(MessageObject
									.getString("username"));
							userInfo.setCredits(MessageObject
									.getString("credits"));
							userInfo.setBelong_college(MessageObject
									.getString("belong_college"));
							userInfo.setAncestral(MessageObject
									.getString("ancestral"));
							// The id is taken from the argument, not the reply, so the returned
							// record always matches what was asked for.
							userInfo.setUserId(userId);
							// Only with is_write true are the fetched values written to the local
							// row keyed by userId, as alternating column-name and value arguments.
							// The EntityUserInfo is returned either way.
							if (is_write) {
								databaseService.UpdataUserInfo(userId,
										"userbirthday", userInfo.getBirthday(),
										"useremail", userInfo.getEmail(),
										"grouptitle", userInfo.getGroupTitle(),
										"userheader", userInfo.getHeader(),
										"usersex", userInfo.getSex(),
										"username", userInfo.getUserName(),
										"credits", userInfo.getCredits(),
										"belong_college",
										userInfo.getBelong_college(),
										"ancestral", userInfo.getAncestral());
							}
							msg.what = SERVER_STATE_OK;
							msg.obj = userInfo;
							msg.arg1 = SERVER_API_USER_INFO;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 添加好友
	 * 
	 * @param handler
	 * @param userId
	 * @param FriendId
	 * @param state
	 */
	public void AddFriend(final Handler handler, final String userId,
			final String FriendId, final String state) {
		// The state argument is sent through untouched. Its values are defined by the server, and
		// this method only reports whether "s" was "0".
		final MultipartEntity multipartEntity = new pack(handler).string("api",
				"add_friend").string("uid", userId).string("fuid", FriendId)
				.string("state", state).getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							msg.what = SERVER_STATE_OK;
							msg.arg1 = SERVER_API_ADD_FRIEND;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 删除好友
	 * 
	 * @param handler
	 * @param userId
	 * @param FriendId
	 */
	public void DeleteFriend(final Handler handler, final String userId,
			final String FriendId) {
		// Same request shape as AddFriend without a state field. Success carries no obj.
		final MultipartEntity multipartEntity = new pack(handler).string("api",
				"del_friend").string("uid", userId).string("fuid", FriendId)
				.getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							msg.what = SERVER_STATE_OK;
							msg.arg1 = SERVER_API_DELETE_FRIEND;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 好友名单
	 * 
	 * @param handler
	 * @param userId
	 */
	public void FriendList(final Handler handler, final String userId) {
		// Returns the user's friends as EntityFriend items with uid, username, sex, header and
		// birthday.
		final MultipartEntity multipartEntity = new pack(handler).string("api",
				"friend_list").string("uid", userId).getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// Set before the request, so FAIL messages from this call also carry
				// SERVER_API_FRIEND_LIST. A handler can therefore tell which list failed to load.
				msg.arg1 = SERVER_API_FRIEND_LIST;
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							ArrayList<EntityFriend> arrayList = new ArrayList<EntityFriend>();
							// An empty "data" array yields an empty list with OK. A single
							// malformed element throws and discards the items already parsed.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectChild = jsonArray
										.getJSONObject(i);
								EntityFriend entityFriend = new EntityFriend();
								entityFriend.setUserId(jsonObjectChild
										.getString("uid"));
								entityFriend.setUserName(jsonObjectChild
										.getString("username"));
								entityFriend.setSex(jsonObjectChild
										.getString("sex"));
								entityFriend.setHeader(jsonObjectChild
										.getString("header"));
								entityFriend.setBirthday(jsonObjectChild
										.getString("birthday"));
								arrayList.add(entityFriend);
							}
							msg.what = SERVER_STATE_OK;
							msg.obj = arrayList;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 按用户名搜索好友
	 * 
	 * @param handler
	 * @param userId
	 * @param targetName
	 */

	public void AttentionPerson(final Handler handler, final String userId,
			final String targetName) {
		// Searches users by name. The reply items additionally carry a display name, an optional
		// distance and a friendship state.
		final MultipartEntity multipartEntity = new pack(handler).string("api",
				"attention_person").string("uid", userId)
				.string("username", targetName).getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							ArrayList<EntityFriend> arrayList = new ArrayList<EntityFriend>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectChild = jsonArray
										.getJSONObject(i);
								EntityFriend entityFriend = new EntityFriend();
								entityFriend.setUserId(jsonObjectChild
										.getString("uid"));
								entityFriend.setUserName(jsonObjectChild
										.getString("username"));
								entityFriend.setHeader(jsonObjectChild
										.getString("header"));
								entityFriend.setSex(jsonObjectChild
										.getString("sex"));
								entityFriend.setName(jsonObjectChild
										.getString("name"));
								// 距离未知（空串）时为 NaN，列表不显示距离
								entityFriend.setMeter(jsonObjectChild.optDouble("meter"));
								// "state" must be an integer-compatible value. getInt throws
								// JSONException otherwise, turning the whole search into a FAIL.
								entityFriend.setIsFriend(jsonObjectChild
										.getInt("state"));
								arrayList.add(entityFriend);
							}
							msg.what = SERVER_STATE_OK;
							msg.obj = arrayList;
							// This reuses the college-person code, so a handler cannot tell a name
							// search from a college search by arg1 alone.
							msg.arg1 = SERVER_API_ATTENTION_COLLEGE_PERSON;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 搜索院校推荐好友（按院校搜索好友）
	 * 
	 * @param handler
	 * @param userId
	 * @param college
	 */

	public void AttentionCollegePerson(final Handler handler,
			final String userId, final String college) {
		// Searches users belonging to the given college. Items are parsed like the name search
		// except that no distance is read.
		final MultipartEntity multipartEntity = new pack(handler).string("api",
				"attention_college_person").string("uid", userId)
				.string("college", college).getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							ArrayList<EntityFriend> arrayList = new ArrayList<EntityFriend>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectChild = jsonArray
										.getJSONObject(i);
								EntityFriend entityFriend = new EntityFriend();
								entityFriend.setUserId(jsonObjectChild
										.getString("uid"));
								entityFriend.setUserName(jsonObjectChild
										.getString("username"));
								entityFriend.setHeader(jsonObjectChild
										.getString("header"));
								entityFriend.setSex(jsonObjectChild
										.getString("sex"));
								entityFriend.setName(jsonObjectChild
										.getString("name"));
								entityFriend.setIsFriend(jsonObjectChild
										.getInt("state"));
								arrayList.add(entityFriend);
							}
							msg.what = SERVER_STATE_OK;
							msg.obj = arrayList;
							// Same arg1 value as AttentionPerson.
							msg.arg1 = SERVER_API_ATTENTION_COLLEGE_PERSON;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 附近好友
	 * 
	 * @param handler
	 * @param userId
	 */
	public void NearbyPerson(final Handler handler, final String userId) {
		// Lists users near the caller. The server decides nearness; the client's own position is
		// whatever UpdateLatLong or login last sent.
		final MultipartEntity multipartEntity = new pack(handler).string("api",
				"nearby_person").string("uid", userId).getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							ArrayList<EntityFriend> arrayList = new ArrayList<EntityFriend>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectChild = jsonArray
										.getJSONObject(i);
								EntityFriend entityFriend = new EntityFriend();
								entityFriend.setUserId(jsonObjectChild
										.getString("uid"));
								entityFriend.setUserName(jsonObjectChild
										.getString("username"));
								entityFriend.setHeader(jsonObjectChild
										.getString("header"));
								entityFriend.setSex(jsonObjectChild
										.getString("sex"));
								entityFriend.setLatitude(jsonObjectChild
										.getString("lat"));
								entityFriend.setLongitude(jsonObjectChild
										.getString("long"));
								// Unlike the name search, which uses optDouble, getDouble requires
								// a numeric "meter". One entry with a missing or non-numeric
								// distance makes the whole list fail.
								entityFriend.setMeter(jsonObjectChild
										.getDouble("meter"));
								entityFriend.setIsFriend(jsonObjectChild
										.getInt("state"));
								arrayList.add(entityFriend);
							}
							msg.what = SERVER_STATE_OK;
							msg.obj = arrayList;
							msg.arg1 = SERVER_API_NEARBY_PERSON;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 获取全部院校
	 * 
	 * @param handler
	 * @param userId
	 * @param keyWord
	 * @param pageIndex
	 * @param displayNumber
	 * @param azid 院校分区，为 null 时不传
	 */
	public void AllCollege(final Handler handler, final String userId,
			final String keyWord, final String pageIndex,
			final String displayNumber,final String azid) {
		// The pack is kept in a local so the optional zone field can be appended conditionally
		// before the entity is taken out.
		pack dataPack = new pack(handler)

		.string("api", "all_college_list").string("uid", userId)
				.string("college", keyWord).string("pageIndex", pageIndex)
				.string("displayNumber", displayNumber);
		// When azid is null the field is left out entirely rather than sent empty, so the server
		// sees no zone filter. A non-null empty string is still sent.
		if(azid != null){
			dataPack.string("azid", azid);
		}
		// The entity is finished here, on the caller's thread. The worker only sends it.
		final MultipartEntity multipartEntity = dataPack.getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							ArrayList<EntityCollege> arrayList = new ArrayList<EntityCollege>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectChild = jsonArray
										.getJSONObject(i);
								EntityCollege entityCollege = new EntityCollege();
								entityCollege.setAttentionNum(jsonObjectChild
										.getString("attention_num"));
								entityCollege.setBanner(jsonObjectChild
										.getString("banner"));
								entityCollege.setDescription(jsonObjectChild
										.getString("description"));
								entityCollege.setFid(jsonObjectChild
										.getString("fid"));
								entityCollege.setIcon(jsonObjectChild
										.getString("icon"));
								entityCollege.setIsAttention(jsonObjectChild
										.getInt("is_attention"));
								entityCollege.setName(jsonObjectChild
										.getString("name"));
								// The page count lives at the top level of the reply, not in each
								// item, and is copied into every entity. With total 5 and three
								// items, all three carry 5. With an empty "data" array the loop
								// never runs, so the handler gets an empty list and no page count
								// at all.
								entityCollege.setTotal(jsonObject
										.getInt("total"));// 总页数
								arrayList.add(entityCollege);
							}
							msg.what = SERVER_STATE_OK;
							msg.obj = arrayList;
							msg.arg1 = SERVER_API_ALL_COLLEGE;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 获取全部院校分区
	 * 
	 * @param handler
	 */
	public void AllCollegeZone(final Handler handler) {
		// Takes no user or paging arguments; only the api name is sent. Each zone becomes an
		// id/info pair, and the id is what AllCollege accepts as azid.
		final MultipartEntity multipartEntity = new pack(handler).string("api",
				"all_areaZone_list").getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							ArrayList<EntityCollegeZone> arrayList = new ArrayList<EntityCollegeZone>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectChild = jsonArray
										.getJSONObject(i);
								EntityCollegeZone entityCollegeZone = new EntityCollegeZone();
								entityCollegeZone.setZoneId(jsonObjectChild
										.getString("id"));
								entityCollegeZone.setZoneInfo(jsonObjectChild
										.getString("info"));
								arrayList.add(entityCollegeZone);
							}
							msg.what = SERVER_STATE_OK;
							msg.obj = arrayList;
							msg.arg1 = SERVER_API_ALL_COLLEGE_ZONE;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 关注院校
	 * 
	 * @param handler
	 * @param userId
	 * @param fid
	 */
	public void AttentionCollege(final Handler handler, final String userId,
			final String fid) {
		// Follows a college (forum) by fid for the given user. The handler may be null for
		// fire-and-forget use.
		final MultipartEntity multipartEntity = new pack(handler).string("api",
				"attention_college").string("uid", userId)
				.string("fid", fid).getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							msg.what = SERVER_STATE_OK;
							msg.arg1 = SERVER_API_ATTENTION_COLLEGE;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				// This method, CancelCollege and UpdateLatLong guard the send, so callers may pass
				// null when they do not need the result. The other request methods require a
				// handler.
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 取消院校关注
	 * 
	 * @param handler
	 * @param userId
	 * @param fid
	 */
	public void CancelCollege(final Handler handler, final String userId,
			final String fid) {
		// Reverse of AttentionCollege with the same fields and the same optional handler.
		final MultipartEntity multipartEntity = new pack(handler).string("api",
				"cancel_college").string("uid", userId)
				.string("fid", fid).getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							msg.what = SERVER_STATE_OK;
							msg.arg1 = SERVER_API_CANCEL_COLLEGE;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				// Skipped when the caller passed no handler. The request still runs and its
				// outcome is discarded.
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 我的关注的院校
	 * 
	 * @param handler
	 * @param userId
	 */
	public void AttentionCollegeList(final Handler handler, final String userId) {
		// Lists colleges the user follows. Unlike AllCollege, it reads no is_attention or total,
		// since every item here is followed and the list is not paged.
		final MultipartEntity multipartEntity = new pack(handler).string("api",
				"attention_college_list").string("uid", userId)
				.getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							ArrayList<EntityCollege> arrayList = new ArrayList<EntityCollege>();
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectChild = jsonArray
										.getJSONObject(i);
								EntityCollege entityCollege = new EntityCollege();
								entityCollege.setFid(jsonObjectChild
										.getString("fid"));
								entityCollege.setName(jsonObjectChild
										.getString("name"));
								entityCollege.setDescription(jsonObjectChild
										.getString("description"));
								entityCollege.setIcon(jsonObjectChild
										.getString("icon"));
								entityCollege.setBanner(jsonObjectChild
										.getString("banner"));
								entityCollege.setAttentionNum(jsonObjectChild
										.getString("attention_num"));
								arrayList.add(entityCollege);
							}
							msg.what = SERVER_STATE_OK;
							msg.obj = arrayList;
							msg.arg1 = SERVER_API_ATTENTION_COLLEGE_LIST;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 判断是否关注
	 * 
	 * @param handler
	 * @param userId
	 * @param fid
	 */
	public void VerifyAttentionCollege(final Handler handler,
			final String userId, final String fid) {
		// Asks whether the user follows a college. The answer is carried in the reply's "e" text,
		// not in "s".
		final MultipartEntity multipartEntity = new pack(handler).string("api",
				"verify_attention_college").string("uid", userId)
				.string("fid", fid).getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							msg.what = SERVER_STATE_OK;
							// On success obj is the server's "e" string, so the handler must
							// interpret that text to learn the following state. "s" equal to "0"
							// means only that the query succeeded.
							msg.obj = jsonObject.getString("e");
							msg.arg1 = SERVER_API_VERIFY_ATTENTION_COLLEGE;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 综合列表
	 * 
	 * @param handler
	 * @param fid
	 * @param pageIndex
	 * @param displayNumber
	 */
	public void CollegePostList(final Handler handler, final String fid,
			final String pageIndex, final String displayNumber) {
		// Paged post list for one college. pageIndex and displayNumber are sent as strings exactly
		// as given.
		final MultipartEntity multipartEntity = new pack(handler).string("api",
				"college_post_list").string("fid", fid)
				.string("pageIndex", pageIndex)
				.string("displayNumber", displayNumber).getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							ArrayList<EntityPost> arrayList = new ArrayList<EntityPost>();
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectChild = jsonArray
										.getJSONObject(i);
								EntityPost entityPost = new EntityPost();
								entityPost.setPid(jsonObjectChild
										.getString("pid"));
								entityPost.setSubject(jsonObjectChild
										.getString("subject"));
								entityPost.setMessage(jsonObjectChild
										.getString("message"));
								entityPost.setPraiseNum(jsonObjectChild
										.getString("praise_num"));
								entityPost.setCommentNum(jsonObjectChild
										.getString("comment_num"));
								entityPost.setBrowseNum(jsonObjectChild
										.getString("browse_num"));
								entityPost.setDateLine(jsonObjectChild
										.getString("dateline"));
								entityPost.setGroupTitle(jsonObjectChild
										.getString("grouptitle"));
								entityPost.setcName(jsonObjectChild
										.getString("cname"));
								entityPost.setAuthorHeader(jsonObjectChild
										.getString("authorheader"));
								entityPost.setAuthorId(jsonObjectChild
										.getString("authorid"));
								entityPost.setAuthorName(jsonObjectChild
										.getString("authorname"));
								entityPost.setHtuName(jsonObjectChild
										.getString("htuname"));
								// "img" is required on every post. A post without the key throws
								// and fails the whole page, while an empty array is accepted.
								JSONArray imgArry = jsonObjectChild
										.getJSONArray("img");
								// The image list is attached only when at least one URL exists.
								// Posts without pictures keep whatever default EntityPost has, so
								// consumers must handle both an unset and a filled list.
								if (imgArry.length() > 0) {
									ArrayList<String> postImageUrlArray = new ArrayList<String>();
									int arrySize = imgArry.length();
									for (int j = 0; j < arrySize; j++) {
										postImageUrlArray.add(imgArry
												.getString(j));
									}
									entityPost
											.setPostImage(postImageUrlArray);
								}
								// Same page-count copy as in AllCollege: every post gets the
								// top-level total, and an empty page carries none.
								entityPost.setTotal(jsonObject
										.getInt("total"));// 总页数
								arrayList.add(entityPost);
							}
							msg.what = SERVER_STATE_OK;
							msg.obj = arrayList;
							msg.arg1 = SERVER_API_COLLEGE_POST_LIST;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 发布评价
	 * 
	 * @param handler
	 * @param userId
	 * @param ParentId
	 * @param comment
	 */
	public void InsertComment(final Handler handler, final String userId,
			final String ParentId, final String comment) {
		// Adds a comment to the post identified by ParentId, sent as "pid".
		final MultipartEntity multipartEntity = new pack(handler).string("api",
				"insert_comment").string("uid", userId)
				.string("pid", ParentId).string("comment", comment)
				.getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							msg.what = SERVER_STATE_OK;
							msg.arg1 = SERVER_API_INSERT_COMMENT;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 评论列表
	 * 
	 * @param handler
	 * @param ParentId
	 */
	public void PostCommentList(final Handler handler, final String ParentId) {
		// Lists comments on one post with author name, header, sex and time. Replies are not
		// included; CommentReply returns both.
		final MultipartEntity multipartEntity = new pack(handler).string("api",
				"post_comment_list").string("pid", ParentId)
				.getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							ArrayList<EntityPostComment> arrayList = new ArrayList<EntityPostComment>();
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectChild = jsonArray
										.getJSONObject(i);
								EntityPostComment entityPostComment = new EntityPostComment();
								entityPostComment.setId(jsonObjectChild
										.getString("id"));
								entityPostComment.setComment(jsonObjectChild
										.getString("comment"));
								entityPostComment.setDateLine(jsonObjectChild
										.getString("dateline"));
								entityPostComment.setUserName(jsonObjectChild
										.getString("username"));
								entityPostComment.setHeader(jsonObjectChild
										.getString("header"));
								entityPostComment.setSex(jsonObjectChild
										.getString("sex"));
								arrayList.add(entityPostComment);
							}
							msg.what = SERVER_STATE_OK;
							msg.obj = arrayList;
							msg.arg1 = SERVER_API_POST_COMMENT_LIST;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 回复评论
	 * 
	 * @param handler
	 * @param userId
	 * @param cid
	 * @param cotent
	 */
	public void InsertReply(final Handler handler, final String userId,
			final String cid, final String cotent) {
		// Replies to a single comment by cid. The text is sent under "content".
		final MultipartEntity multipartEntity = new pack(handler).string("api",
				"insert_reply").string("uid", userId).string("cid", cid)
				.string("content", cotent).getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							msg.what = SERVER_STATE_OK;
							msg.arg1 = SERVER_API_INSERT_REPLY;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 回复列表
	 * 
	 * @param handler
	 * @param cid
	 */
	public void ReplyList(final Handler handler, final String cid) {
		// Returns only content and author name for each reply to one comment.
		final MultipartEntity multipartEntity = new pack(handler).string("api",
				"reply_list").string("cid", cid).getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							ArrayList<EntityReply> arrayList = new ArrayList<EntityReply>();
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectChild = jsonArray
										.getJSONObject(i);
								EntityReply entityReply = new EntityReply();
								entityReply.setContent(jsonObjectChild
										.getString("content"));
								entityReply.setUserName(jsonObjectChild
										.getString("username"));
								arrayList.add(entityReply);
							}
							msg.what = SERVER_STATE_OK;
							msg.obj = arrayList;
							msg.arg1 = SERVER_API_REPLY_LIST;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 点评列表
	 * 
	 * @param handler
	 * @param userId
	 */
	public void CommentList(final Handler handler, final String userId) {
		// Lists posts the user has commented on, each with that user's comment texts attached.
		final MultipartEntity multipartEntity = new pack(handler).string("api",
				"my_comment_list").string("uid", userId).getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							ArrayList<EntityComment> arrayList = new ArrayList<EntityComment>();
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectChild = jsonArray
										.getJSONObject(i);
								EntityComment entityComment = new EntityComment();
								entityComment.setPid(jsonObjectChild
										.getString("pid"));
								entityComment.setSubject(jsonObjectChild
										.getString("subject"));
								entityComment.setDateLine(jsonObjectChild
										.getString("dateline"));
								entityComment.setGroupNmae(jsonObjectChild
										.getString("name"));
								entityComment.setCommentNum(jsonObjectChild
										.getString("comment_num"));
								entityComment.setBrowseNum(jsonObjectChild
										.getString("browse_num"));
								entityComment.setPraiseNum(jsonObjectChild
										.getString("praise_num"));
								// Each post item holds a nested "comment" array whose objects are
								// reduced to their "comment" strings.
								JSONArray jsonArrayChild = jsonObjectChild
										.getJSONArray("comment");
								for (int j = 0; j < jsonArrayChild.length(); j++) {
									JSONObject jsonObjectComment = jsonArrayChild
											.getJSONObject(j);
									// Texts are appended to the list returned by getComments, in
									// array order, because the entity exposes no setter for it
									// here.
									entityComment.getComments().add(
											jsonObjectComment.getString("comment"));
								}
								arrayList.add(entityComment);
							}
							msg.what = SERVER_STATE_OK;
							msg.obj = arrayList;
							msg.arg1 = SERVER_API_COMMENT_LIST;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 更新坐标
	 * 
	 * @param handler
	 * @param userId
	 * @param latitude
	 * @param longitude
	 */
	public void UpdateLatLong(final Handler handler, final String userId,
			final String latitude, final String longitude) {
		// Sends the user's coordinates as strings. NearbyPerson results depend on what was last
		// stored this way.
		final MultipartEntity multipartEntity = new pack(handler)

				.string("api", "update_lat_long").string("uid", userId)
				.string("lat", latitude).string("long", longitude)
				.getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							msg.what = SERVER_STATE_OK;
							msg.arg1 = SERVER_API_UPDATE_LAT_LONG;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				// Location updates may be sent without a handler; in that case the result is
				// dropped.
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 更新用户信息
	 * 
	 * @param handler
	 * @param userId
	 * @param userSex
	 * @param userName
	 * @param userBirthday
	 * @param userHeader
	 * @param college
	 * @param ancestral
	 */
	public void UpdateUserInfo(final Handler handler, final String userId,
			final String userSex, final String userName,
			final String userBirthday, final File userHeader,
			final String college, final String ancestral) {
		// Every profile field is sent on each update, so callers must pass current values for
		// fields they are not changing. Passing null for a field is not filtered out here.
		final MultipartEntity multipartEntity = new pack(handler)

				.string("api", "user_update").string("uid", userId)
				.string("sex", userSex).string("belong_college", college)
				.string("ancestral", ancestral).string("username", userName)
				.string("birthday", userBirthday).getMultipartEntity();
		// The avatar is optional. With no new file the "upfile" part is omitted, and the header
		// URL returned by the server is stored either way.
		if (userHeader != null) {
			multipartEntity.addPart("upfile", new FileBody(userHeader,
					"image/jpeg"));
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							// The server returns the avatar URL to store. The local row uses this
							// value, not the uploaded File.
							String header = jsonObject.getString("header");
							// Writes the submitted values plus the server's header URL into the
							// local row for userId. This must come before the next line, which
							// reads the row back.
							databaseService.UpdataUserInfo(userId,
									"userbirthday", userBirthday, "userheader",
									header, "usersex", userSex, "username",
									userName, "belong_college", college,
									"ancestral", ancestral);
							// Reloads the cached user from the database just written, so the
							// in-memory copy matches what was persisted rather than a partial
							// object.
							Utile.entityUserInfo = getUserInfo();
							msg.what = SERVER_STATE_OK;
							msg.arg1 = SERVER_API_UPDATE_USER_INFO;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 发布帖子
	 * 
	 * @param handler
	 * @param userId
	 * @param fid
	 * @param id_type
	 * @param subject_str
	 * @param message_str
	 * @param pic
	 */
	public void PublishPost(final Handler handler, final String userId,
			final String fid, final String id_type,
			final String subject_str, final String message_str,
			final ArrayList<File> pic) {
		// id_type is sent under "cid", the same field name CollegeClassPost uses for its category
		// filter.
		final MultipartEntity multipartEntity = new pack(handler)

		.string("api", "publish_post").string("uid", userId)
				.string("fid", fid).string("cid", id_type)
				.string("subject", subject_str).string("message", message_str)
				.getMultipartEntity();
		// Each picture becomes its own part under the repeated name "pic[]" in list order. pic
		// must not be null; an empty list sends the post with no images.
		for (int i = 0; i < pic.size(); i++) {
			multipartEntity.addPart("pic[]",
					new FileBody(pic.get(i), "image/jpeg"));
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							msg.what = SERVER_STATE_OK;
							msg.arg1 = SERVER_API_PUBLISH_POST;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 更新阅读、点赞数
	 * 
	 * @param handler
	 * @param parentId
	 * @param userId
	 * @param stati 1 阅读，2 点赞
	 */
	public void PostNum(final Handler handler, final String parentId,
			final String userId, final int stati) {
		// Maps the counter selector to the server's field value: 1 gives "browse", 2 gives
		// "praise", and any other number sends an empty string.
		String status_str = "";
		// Example: PostNum(handler, "42", uid, 2) sends stati "praise" for post 42, and the
		// handler later receives arg2 2.
		if (stati == 1) {
			status_str = "browse";
		} else if (stati == 2) {
			status_str = "praise";
		}
		final MultipartEntity multipartEntity = new pack(handler)

				.string("api", "post_num").string("uid", userId)
				.string("pid", parentId).string("stati", status_str)
				.getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// arg2 is set before the request, so OK and FAIL messages both say which counter
				// was involved.
				msg.arg2 = stati;
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							msg.what = SERVER_STATE_OK;
							msg.arg1 = SERVER_API_POST_NUM;
							// the post's id, so a screen with several praises pending raises the right one
							msg.obj = parentId;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 我的帖子
	 * 
	 * @param handler
	 * @param userId
	 * @param pageIndex
	 * @param displayNumber
	 */
	public void MyPost(final Handler handler, final String userId,
			final String pageIndex, final String displayNumber) {
		// Paged list of the caller's own posts. Beyond the fields in CollegePostList it reads a
		// type name.
		final MultipartEntity multipartEntity = new pack(handler)

		.string("api", "my_post").string("uid", userId)
				.string("pageIndex", pageIndex)
				.string("displayNumber", displayNumber).getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							ArrayList<EntityPost> arrayList = new ArrayList<EntityPost>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectChild = jsonArray
										.getJSONObject(i);
								EntityPost entityPost = new EntityPost();
								entityPost.setPid(jsonObjectChild
										.getString("pid"));
								entityPost.setSubject(jsonObjectChild
										.getString("subject"));
								entityPost.setMessage(jsonObjectChild
										.getString("message"));
								entityPost.setDateLine(jsonObjectChild
										.getString("dateline"));
								entityPost.setCommentNum(jsonObjectChild
										.getString("comment_num"));
								entityPost.setAuthorHeader(jsonObjectChild
										.getString("authorheader"));
								entityPost.setAuthorId(jsonObjectChild
										.getString("authorid"));
								entityPost.setAuthorName(jsonObjectChild
										.getString("authorname"));
								entityPost.setHtuName(jsonObjectChild
										.getString("htuname"));
								entityPost.setTypeName(jsonObjectChild
										.getString("typename"));
								// optString returns an empty string when "cname" is missing, so
								// posts without it still parse; getString would fail the whole
								// page.
								entityPost.setcName(jsonObjectChild
										.optString("cname"));
								JSONArray imgArry = jsonObjectChild
										.getJSONArray("img");
								if (imgArry.length() > 0) {
									ArrayList<String> postImageUrlArray = new ArrayList<String>();
									int arrySize = imgArry.length();
									for (int j = 0; j < arrySize; j++) {
										postImageUrlArray.add(imgArry
												.getString(j));
									}
									entityPost
											.setPostImage(postImageUrlArray);
								}
								entityPost.setPraiseNum(jsonObjectChild
										.getString("praise_num"));
								entityPost.setBrowseNum(jsonObjectChild
										.getString("browse_num"));
								// Here the group title comes from "name", whereas CollegePostList
								// reads "grouptitle". The server uses different keys for the same
								// entity field.
								entityPost.setGroupTitle(jsonObjectChild
										.getString("name"));
								// Copied into each post as in the other paged lists; an empty page
								// carries no total.
								entityPost.setTotal(jsonObject
										.getInt("total"));// 总页数
								arrayList.add(entityPost);
							}
							msg.obj = arrayList;
							msg.what = SERVER_STATE_OK;
							msg.arg1 = SERVER_API_MY_POST;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 院校分类列表
	 * 
	 * @param handler
	 * @param fid
	 * @param cid
	 * @param pageIndex
	 * @param displayNumber
	 */
	public void CollegeClassPost(final Handler handler, final String fid,
			final String cid, final String pageIndex,
			final String displayNumber) {
		// Like CollegePostList but filtered by category cid within college fid.
		final MultipartEntity multipartEntity = new pack(handler)

		.string("api", "college_class_post").string("fid", fid)
				.string("cid", cid).string("pageIndex", pageIndex)
				.string("displayNumber", displayNumber).getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							ArrayList<EntityPost> arrayList = new ArrayList<EntityPost>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectChild = jsonArray
										.getJSONObject(i);
								EntityPost entityPost = new EntityPost();
								entityPost.setPid(jsonObjectChild
										.getString("pid"));
								entityPost.setSubject(jsonObjectChild
										.getString("subject"));
								entityPost.setMessage(jsonObjectChild
										.getString("message"));
								entityPost.setDateLine(jsonObjectChild
										.getString("dateline"));
								entityPost.setCommentNum(jsonObjectChild
										.getString("comment_num"));
								entityPost.setPraiseNum(jsonObjectChild
										.getString("praise_num"));
								entityPost.setBrowseNum(jsonObjectChild
										.getString("browse_num"));
								// Same "name" key as MyPost for the group title.
								entityPost.setGroupTitle(jsonObjectChild
										.getString("name"));
								entityPost.setcName(jsonObjectChild
										.optString("cname"));
								entityPost.setAuthorHeader(jsonObjectChild
										.getString("authorheader"));
								entityPost.setAuthorId(jsonObjectChild
										.getString("authorid"));
								entityPost.setAuthorName(jsonObjectChild
										.getString("authorname"));
								entityPost.setHtuName(jsonObjectChild
										.getString("htuname"));
								JSONArray imgArry = jsonObjectChild
										.getJSONArray("img");
								if (imgArry.length() > 0) {
									ArrayList<String> postImageUrlArray = new ArrayList<String>();
									int arrySize = imgArry.length();
									for (int j = 0; j < arrySize; j++) {
										postImageUrlArray.add(imgArry
												.getString(j));
									}
									entityPost
											.setPostImage(postImageUrlArray);
								}
								entityPost.setTotal(jsonObject
										.getInt("total"));// 总页数
								arrayList.add(entityPost);
							}
							msg.obj = arrayList;
							msg.what = SERVER_STATE_OK;
							msg.arg1 = SERVER_API_COLLEGE_CLASS_POST;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 热门十大
	 * 
	 * @param handler
	 */
	public void TenHot(final Handler handler) {
		// Takes only the api name. The reply has no total, so the entities' page count is left
		// unset.
		final MultipartEntity multipartEntity = new pack(handler).string("api",
				"ten_hot").getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							ArrayList<EntityPost> arrayList = new ArrayList<EntityPost>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectChild = jsonArray
										.getJSONObject(i);
								EntityPost entityPost = new EntityPost();
								entityPost.setPid(jsonObjectChild
										.getString("pid"));
								entityPost.setSubject(jsonObjectChild
										.getString("subject"));
								entityPost.setMessage(jsonObjectChild
										.getString("message"));
								entityPost.setDateLine(jsonObjectChild
										.getString("dateline"));
								entityPost.setAuthorHeader(jsonObjectChild
										.getString("authorheader"));
								entityPost.setAuthorId(jsonObjectChild
										.getString("authorid"));
								entityPost.setAuthorName(jsonObjectChild
										.getString("authorname"));
								entityPost.setHtuName(jsonObjectChild
										.getString("htuname"));
								JSONArray imgArry = jsonObjectChild
										.getJSONArray("img");
								if (imgArry.length() > 0) {
									ArrayList<String> postImageUrlArray = new ArrayList<String>();
									int arrySize = imgArry.length();
									for (int j = 0; j < arrySize; j++) {
										postImageUrlArray.add(imgArry
												.getString(j));
									}
									entityPost
											.setPostImage(postImageUrlArray);
								}
								entityPost.setCommentNum(jsonObjectChild
										.getString("comment_num"));
								entityPost.setPraiseNum(jsonObjectChild
										.getString("praise_num"));
								entityPost.setBrowseNum(jsonObjectChild
										.getString("browse_num"));
								// Group title comes from "co_name" here, a third key for the same
								// field, so parsers for the three lists cannot be merged without
								// mapping keys.
								entityPost.setGroupTitle(jsonObjectChild
										.getString("co_name"));
								entityPost.setcName(jsonObjectChild
										.optString("cname"));
								arrayList.add(entityPost);
							}
							msg.obj = arrayList;
							msg.what = SERVER_STATE_OK;
							msg.arg1 = SERVER_API_TEN_HOT;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 意见反馈
	 * 
	 * @param handler
	 * @param userName
	 * @param content
	 */
	public void Feedback(final Handler handler, final String userName,
			final String content) {
		// Sends a user name and free-text content. Success carries no obj.
		final MultipartEntity multipartEntity = new pack(handler).string("api",
				"user_feedback").string("username", userName)
				.string("content", content).getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							msg.what = SERVER_STATE_OK;
							msg.arg1 = SERVER_API_FEEDBACK;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 帖子详情
	 * 
	 * @param handler
	 * @param parentId
	 */
	public void PostDetails(final Handler handler, final String parentId) {
		// Fetches one post. The result is a single EntityPostDetail, not a list.
		final MultipartEntity multipartEntity = new pack(handler).string("api",
				"post_details").string("pid", parentId).getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// Set up front, so FAIL messages also identify this API.
				msg.arg1 = SERVER_API_POST_DETAILS;
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							JSONObject jsonObjectData = jsonObject
									.getJSONObject("data");
							EntityPostDetail entityPostDetail = new EntityPostDetail();
							entityPostDetail.setTitle(jsonObjectData
									.getString("subject"));
							entityPostDetail.setUserId(jsonObjectData
									.getString("uid"));
							entityPostDetail.setBirthday(jsonObjectData
									.getString("birthday"));
							entityPostDetail.setMessage(jsonObjectData
									.getString("message"));
							entityPostDetail.setDateLine(jsonObjectData
									.getString("dateline"));
							entityPostDetail.setPraiseNum(jsonObjectData
									.getString("praise_num"));
							entityPostDetail.setCommentNum(jsonObjectData
									.getString("comment_num"));
							entityPostDetail.setBrowseNum(jsonObjectData
									.getString("browse_num"));
							entityPostDetail.setUserName(jsonObjectData
									.getString("username"));
							entityPostDetail.setHeader(jsonObjectData
									.getString("header"));
							entityPostDetail.setSex(jsonObjectData
									.getString("sex"));
							JSONArray mJsonArray = jsonObjectData
									.getJSONArray("img");
							// The image list is set even when empty, so consumers get an empty
							// list rather than an unset field when a post has no pictures.
							ArrayList<String> arrayList = new ArrayList<String>();
							for (int i = 0; i < mJsonArray.length(); i++) {
								arrayList.add(mJsonArray.getString(i));
							}
							entityPostDetail.setImages(arrayList);
							msg.obj = entityPostDetail;
							msg.what = SERVER_STATE_OK;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 评论及回复列表
	 * 
	 * @param handler
	 * @param parentId
	 */
	public void CommentReply(final Handler handler, final String parentId) {
		// Returns each comment on a post with its replies nested inside, two levels deep.
		final MultipartEntity multipartEntity = new pack(handler).string("api",
				"comment_reply_list").string("pid", parentId)
				.getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// As in PostDetails, arg1 is present on failure too.
				msg.arg1 = SERVER_API_COMMENT_REPLY;
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							ArrayList<EntityReplyComment> arrayList = new ArrayList<EntityReplyComment>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectChild = jsonArray
										.getJSONObject(i);
								EntityReplyComment entityReplyComment = new EntityReplyComment();
								entityReplyComment.setId(jsonObjectChild
										.getString("id"));
								entityReplyComment.setUid(jsonObjectChild
										.getString("uid"));
								entityReplyComment.setBirthday(jsonObjectChild
										.getString("birthday"));
								entityReplyComment.setComment(jsonObjectChild
										.getString("comment"));
								entityReplyComment.setDateLine(jsonObjectChild
										.getString("dateline"));
								entityReplyComment.setUserName(jsonObjectChild
										.getString("username"));
								entityReplyComment.setHeader(jsonObjectChild
										.getString("header"));
								entityReplyComment.setSex(jsonObjectChild
										.getString("sex"));
								JSONArray jsonArrayChild = jsonObjectChild
										.getJSONArray("reply");
								// A fresh reply list for each comment. A comment with an empty
								// "reply" array gets an empty list, while a missing "reply" key
								// fails the whole call.
								ArrayList<EntityReply> mEntityReplies = new ArrayList<EntityReply>();
								for (int j = 0; j < jsonArrayChild.length(); j++) {
									JSONObject jsonObjectChild_Child = jsonArrayChild
											.getJSONObject(j);
									EntityReply entityReply = new EntityReply();
									entityReply
											.setContent(jsonObjectChild_Child
													.getString("content"));
									entityReply
											.setUserName(jsonObjectChild_Child
													.getString("username"));
									mEntityReplies.add(entityReply);
								}
								entityReplyComment
										.setEntityReplies(mEntityReplies);
								arrayList.add(entityReplyComment);
							}
							msg.what = SERVER_STATE_OK;
							msg.obj = arrayList;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 消息推送
	 * 
	 * @param handler
	 * @param userId
	 */
	public void MessageQueue(final Handler handler, final String userId) {
		// Fetches pending notifications for the user. Each becomes an EntityMessage keyed by the
		// notification id, which MessageCancel accepts.
		final MultipartEntity multipartEntity = new pack(handler).string("api",
				"get_news_queue").string("uid", userId).getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							JSONArray jsonArray = jsonObject
									.getJSONArray("data");
							ArrayList<EntityMessage> arrayList = new ArrayList<EntityMessage>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectChild = jsonArray
										.getJSONObject(i);
								EntityMessage entityMessage = new EntityMessage();
								entityMessage.setMessageId(jsonObjectChild
										.getString("id"));
								entityMessage.setUserId(jsonObjectChild
										.getString("send_uid"));
								entityMessage.setBirthday(jsonObjectChild
										.getString("birthday"));
								entityMessage.setUserName(jsonObjectChild
										.getString("username"));
								entityMessage.setHeader(jsonObjectChild
										.getString("header"));
								entityMessage.setSex(jsonObjectChild
										.getString("sex"));
								// Every fetched message is stamped with state 1 locally; no state
								// value is read from the reply.
								entityMessage.setState(1);
								arrayList.add(entityMessage);
							}
							msg.what = SERVER_STATE_OK;
							msg.obj = arrayList;
							msg.arg1 = SERVER_API_MESSAGE_QUEUE;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 取消关注通知
	 * 
	 * @param handler
	 * @param id
	 */
	public void MessageCancel(final Handler handler, final String id) {
		// Removes one notification by the id from MessageQueue. No user id is sent.
		final MultipartEntity multipartEntity = new pack(handler).string("api",
				"cancel_news").string("id", id).getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							msg.what = SERVER_STATE_OK;
							msg.arg1 = SERVER_API_MESSAGE_CANCEL;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 版本更新接口
	 * 
	 * @param handler
	 */
	public void Version(final Handler handler) {
		// Sends only the api name. On success obj is an EntityVersion holding the server's version
		// string and download URL.
		final MultipartEntity multipartEntity = new pack(handler).string("api",
				"versions_update").getMultipartEntity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					JSONObject jsonObject = bbsPost.Post(multipartEntity);
					if (null != jsonObject) {
						if (jsonObject.getString("s").equals("0")) {
							EntityVersion entityVersion = new EntityVersion();
							JSONObject jsonObjectChild = jsonObject
									.getJSONObject("data");
							// Both values are copied as strings. Comparing them with the installed
							// version is left to the handler.
							entityVersion.setVersion(jsonObjectChild
									.getString("versions"));
							entityVersion.setUrl(jsonObjectChild
									.getString("url"));
							msg.obj = entityVersion;
							msg.what = SERVER_STATE_OK;
							msg.arg1 = SERVER_API_VERSION;
						} else {
							msg.what = SERVER_STATE_FAIL;
							msg.obj = jsonObject.getString("e");
						}
					} else {
						msg.what = SERVER_STATE_FAIL;
						msg.obj = NULL_DATA;
					}
				} catch (IOException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				} catch (JSONException e) {
					msg.what = SERVER_STATE_FAIL;
					msg.obj = e.toString();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Fluent builder for the multipart form of one request. string and file return the same pack
	 * so calls chain, and getMultipartEntity ends the chain. It is an inner class so its error
	 * path can use SERVER_STATE_FAIL and send to the request's handler.
	 */
	public class pack {
		private Handler handler;
		private MultipartEntity multipartEntity;

		/**
		 * The handler is kept only to report encoding failures from string. It is not used on the
		 * normal path.
		 */
		public pack(Handler handler) {
			this.handler = handler;
			// Browser-compatible multipart mode is used for every request built here.
			multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		}

		public MultipartEntity getMultipartEntity() {
			return multipartEntity;
		}

		/**
		 * Replaces the entity being filled. Parts added before the swap stay on the old entity,
		 * and later string or file calls add to the new one.
		 */
		public void setMultipartEntity(MultipartEntity multipartEntity) {
			this.multipartEntity = multipartEntity;
		}

		/**
		 * Adds an upload part under the given field name. Used by Register for the avatar, while
		 * UpdateUserInfo and PublishPost add file parts directly to the finished entity.
		 */
		public pack file(String label, FileBody fileBody) {
			multipartEntity.addPart(label, fileBody);
			return this;
		}

		/**
		 * Each text field is encoded as UTF-8 so Chinese names and post text keep their
		 * characters.
		 */
		public pack string(String label, String value) {
			try {
				// The StringBody constructor used here declares UnsupportedEncodingException,
				// which is why the call sits in a try block.
				multipartEntity.addPart(label,
						new StringBody(value, Charset.forName("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				// On an encoding failure a FAIL message is sent right away, and the field is left
				// out. Building still continues, so the request is sent without it and the handler
				// may then get a second message for the same call.
				Message message = new Message();
				message.what = SERVER_STATE_FAIL;
				message.obj = e.toString();
				handler.sendMessage(message);
			}
			// Returned on both paths so a chained call never breaks in the middle.
			return this;
		}
	}
}
