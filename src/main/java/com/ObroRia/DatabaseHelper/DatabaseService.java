/*
 * Wraps the SQLite database behind insert, update, delete and query methods for the user-info,
 * chat and message tables. Each public method opens the database, runs one statement and closes it
 * again, so no connection stays open between calls. Query methods map cursor rows into entity
 * objects. They return null rather than an empty result when nothing matches. Insert and update
 * callers pass column names and values as one flat alternating list, which getContentValues turns
 * into a ContentValues map.
 */
package com.ObroRia.DatabaseHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ObroRia.Entity.EntityChat;
import com.ObroRia.Entity.EntityMessage;
import com.ObroRia.Entity.EntityUserInfo;

import java.util.ArrayList;

public class DatabaseService {
	/**
	 * Static, so every instance shares one helper; only the first constructor call's context is
	 * used to build it.
	 */
	private static DatabaseHelper databaseHelper=null;
	private static final String tableNameUserInfo="userinfo";
	private static final String tableNameMessage="messageinfo";
	private static final String tableNameChat="chatinfo";
	/**
	 * Reassigned at the start of every method and closed at its end, so it is only meaningful
	 * while a method is running.
	 */
	private  SQLiteDatabase sqLiteDatabase;
	public DatabaseService(Context context) {
		if (databaseHelper==null) {
			databaseHelper=new DatabaseHelper(context);
		}
	}
	/**
	 * Example: InsertUserInfo("userid","7","username","ann") inserts one row whose userid is 7 and
	 * username is ann.
	 */
	public void InsertUserInfo(String... values){
		sqLiteDatabase=databaseHelper.getWritableDatabase();
		sqLiteDatabase .insert(tableNameUserInfo,null,getContentValues(values));	
		sqLiteDatabase.close();
	}
	public void InsertChatInfo(String... values){
		sqLiteDatabase=databaseHelper.getWritableDatabase();
		sqLiteDatabase .insert(tableNameChat,null,getContentValues(values));	
		sqLiteDatabase.close();
	}
	public void InsertMessageInfo(String...values){
		sqLiteDatabase=databaseHelper.getWritableDatabase();
		sqLiteDatabase .insert(tableNameMessage,null,getContentValues(values));	
		sqLiteDatabase.close();
	}
	/**
	 * Removes every message row whose userid column equals UserId; no match deletes nothing.
	 */
	public void DeleteMessageInfo(String UserId){
		sqLiteDatabase=databaseHelper.getWritableDatabase();
		sqLiteDatabase.delete(tableNameMessage,"userid=?",new String[]{UserId});
		sqLiteDatabase.close();
	}
	/**
	 * Clears only the user-info table; chat and message rows are left in place.
	 */
	public void DeleteAllData() {
		sqLiteDatabase=databaseHelper.getWritableDatabase();
		if (sqLiteDatabase.isOpen()) {
			sqLiteDatabase.delete(tableNameUserInfo,null,null);
			sqLiteDatabase.close();
		}
	}
	/**
	 * whereCause is the userid value matched; the alternating values become the columns to set,
	 * and matching rows get them all.
	 */
	public void UpdataUserInfo(String whereCause,String...values){
		sqLiteDatabase=databaseHelper.getWritableDatabase();
		sqLiteDatabase.update(tableNameUserInfo,getContentValues(values),"userid=?",new String[]{whereCause});
		sqLiteDatabase.close();
	}
	/**
	 * Returns every chat row for toId, or null if none match; the state column is parsed as an
	 * int, so a non-numeric value throws NumberFormatException.
	 */
	public ArrayList<EntityChat> QueryChatInfo(String toId){
		ArrayList<EntityChat> entityChats=null;
		sqLiteDatabase=databaseHelper.getReadableDatabase();
		Cursor cursor=sqLiteDatabase.query(tableNameChat, null, "userid=?", new String[]{toId}, null, null, null);
		if (cursor.moveToFirst()) {
			entityChats=new ArrayList<EntityChat>();
			while (!cursor.isAfterLast()) {
				String userHeader=cursor.getString(cursor.getColumnIndex("userheader"));
				String content=cursor.getString(cursor.getColumnIndex("content"));
				String timestamp=cursor.getString(cursor.getColumnIndex("timestamp"));
				String state=cursor.getString(cursor.getColumnIndex("state"));
				EntityChat entityChat=new EntityChat();
				entityChat.setMessage(content);
				entityChat.setHeader(userHeader);
				entityChat.setTimesTamp(timestamp);
				entityChat.setState(Integer.parseInt(state));		
				entityChats.add(entityChat);
				cursor.moveToNext();
			}
		}		
		cursor.close();
		sqLiteDatabase.close();
		return entityChats;
	}
	/**
	 * Reads every row of the message table, unfiltered, or returns null when the table is empty.
	 */
	public ArrayList<EntityMessage> QueryMessageInfo(){
		ArrayList<EntityMessage> entityMessages=null;
		sqLiteDatabase=databaseHelper.getReadableDatabase();
		Cursor cursor=sqLiteDatabase.query(tableNameMessage, null, null,null, null, null, null);
		if (cursor.moveToFirst()) {
			entityMessages=new ArrayList<EntityMessage>();
			while (!cursor.isAfterLast()) {
				String userId=cursor.getString(cursor.getColumnIndex("userid"));
				String userName=cursor.getString(cursor.getColumnIndex("username"));		
				String userHeader=cursor.getString(cursor.getColumnIndex("userheader"));
				String userSex=cursor.getString(cursor.getColumnIndex("usersex"));
				String userBirthday=cursor.getString(cursor.getColumnIndex("userbirthday"));
				EntityMessage entityMessage=new  EntityMessage();
				entityMessage.setUserId(userId);
				entityMessage.setUserName(userName);
				entityMessage.setHeader(userHeader);				
				entityMessage.setSex(userSex);
				entityMessage.setBirthday(userBirthday);				
				entityMessages.add(entityMessage);
				cursor.moveToNext();
			}
		}	
		cursor.close();
		sqLiteDatabase.close();
		return entityMessages;
	}
	/**
	 * Maps only the first user-info row into the result; any further rows are ignored, and an
	 * empty table yields null.
	 */
	public EntityUserInfo QueryUserInfo(){
		EntityUserInfo entityUserInfo=null;
		sqLiteDatabase=databaseHelper.getReadableDatabase();
		Cursor cursor=sqLiteDatabase.query(tableNameUserInfo, null, null,null, null, null, null);		
		if (cursor.moveToFirst()) {
			String userId=cursor.getString(cursor.getColumnIndex("userid"));
			String userName=cursor.getString(cursor.getColumnIndex("username"));
			String usereMail=cursor.getString(cursor.getColumnIndex("useremail"));
			String userHeader=cursor.getString(cursor.getColumnIndex("userheader"));
			String userSex=cursor.getString(cursor.getColumnIndex("usersex"));
			String userBirthday=cursor.getString(cursor.getColumnIndex("userbirthday"));
			String groupTitle=cursor.getString(cursor.getColumnIndex("grouptitle"));
			entityUserInfo=new EntityUserInfo();
			entityUserInfo.setUserId(userId);
			entityUserInfo.setUserName(userName);
			entityUserInfo.setEmail(usereMail);
			entityUserInfo.setHeader(userHeader);
			entityUserInfo.setSex(userSex);
			entityUserInfo.setBirthday(userBirthday);
			entityUserInfo.setGroupTitle(groupTitle);
			entityUserInfo.setCredits(cursor.getString(cursor.getColumnIndex("credits")));
			entityUserInfo.setBelong_college(cursor.getString(cursor.getColumnIndex("belong_college")));
			entityUserInfo.setAncestral(cursor.getString(cursor.getColumnIndex("ancestral")));
			entityUserInfo.setGroupTitle(cursor.getString(cursor.getColumnIndex("grouptitle")));
		}
		cursor.close();
		sqLiteDatabase.close();
		return entityUserInfo;
	}
	// values alternate column name and value: key1, value1, key2, value2, ...
	private ContentValues getContentValues(String[] values) {
		// Even indexes set the current key and odd ones store a value under it. For ["a","1","b"]
		// the result is {a=1}, because a trailing key has no value. A repeated key keeps its last
		// value, since put replaces.
		ContentValues contentValues=new ContentValues();
String key="";
		for (int i = 0; i < values.length; i++) {
			if (i%2==0) {
				key=values[i]; 				
			}else {
				contentValues.put(key, values[i]);
			}
		}
		return contentValues;
	}

}
