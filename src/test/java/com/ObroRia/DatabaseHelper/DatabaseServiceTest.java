/*
 * Checks the local store of the logged-in user on Robolectric's database. One test inserts,
 * updates, reads and wipes the single user row. The other opens a version-1 file through
 * DatabaseHelper and expects to find it at version 2.
 */
package com.ObroRia.DatabaseHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ObroRia.Activity.R;
import com.ObroRia.Entity.EntityUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class DatabaseServiceTest {

	@Test
	public void keepsAndForgetsTheLoggedInUser() {
		DatabaseService db = new DatabaseService(RuntimeEnvironment.getApplication());
		assertNull(db.QueryUserInfo());
		db.InsertUserInfo("userid", "7");
		// After the id come column names and values in turn, and the row whose userid is 7 gets
		// all four.
		db.UpdataUserInfo("7", "username", "小明", "usersex", "1", "credits", "20", "belong_college", "3");
		EntityUserInfo user = db.QueryUserInfo();
		assertEquals("7", user.getUserId());
		assertEquals("小明", user.getUserName());
		assertEquals("1", user.getSex());
		assertEquals("20", user.getCredits());
		assertEquals("3", user.getBelong_college());
		// An update for another id must leave the row for 7 as it was.
		db.UpdataUserInfo("8", "username", "别人");
		assertEquals("小明", db.QueryUserInfo().getUserName());
		db.DeleteAllData();
		assertNull(db.QueryUserInfo());
		// every query closed its cursor
		assertTrue(ShadowCloseGuard.getErrors().toString(), ShadowCloseGuard.getErrors().isEmpty());
	}

	@Test
	public void aDatabaseOfTheVersionBeforeIsUpgraded() {
		Context app = RuntimeEnvironment.getApplication();
		// The file is dropped first so the one built below starts empty, whatever an earlier test
		// left.
		app.deleteDatabase("ZhiJian.db");
		// as the helper's onCreate left it at version 1: userinfo alone
		SQLiteDatabase old = app.openOrCreateDatabase("ZhiJian.db", Context.MODE_PRIVATE, null);
		old.execSQL(app.getString(R.string.sql_userinfo));
		// A stored version below the helper's makes getWritableDatabase take the upgrade path
		// instead of onCreate.
		old.setVersion(1);
		old.close();
		SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
		assertEquals(2, db.getVersion());
		db.close();
	}
}
