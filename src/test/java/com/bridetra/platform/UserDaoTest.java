/*
 * Checks that UserDao reads the latest login from a dk_user.db left by older schema versions. Each
 * test first writes the database file itself with oldDatabase, sets its user_version and closes
 * it. UserDao opening that file is what runs the upgrade, and the assertions show which row
 * survived and how its old columns were mapped.
 */
package com.bridetra.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.bridetra.platform.bean.SynLoginUserInfo;
import com.bridetra.platform.userdb.UserDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The local account store: the latest user, read after the table is brought to version 4. */
@RunWith(RobolectricTestRunner.class)
public class UserDaoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A dk_user.db as an older version of the SDK left it. */
    private SQLiteDatabase oldDatabase(int version, String columns) {
        // The file must sit at UserDao.DB_NAME in the app's database folder so UserDao opens this
        // same file. mkdirs is needed because the folder may not exist yet in a new application.
        File file = app.getDatabasePath(UserDao.DB_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("create table dk_user(_id INTEGER PRIMARY KEY," + columns + ")");
        // Sets SQLite's user_version to the old version the upgrade is expected to start from.
        db.setVersion(version);
        return db;
    }

    @Test
    public void latestUserIsReadAfterTheUpgradeFromVersion3() {
        SQLiteDatabase db = oldDatabase(3, "bduserid TEXT, username TEXT, sessionid TEXT, phonenumber TEXT,"
                + " kubi TEXT, registtype INTEGER, logouttime DOUBLE, userstate INTEGER, logintype INTEGER,"
                + " loginmarktime DOUBLE, dkuserid TEXT, bduss TEXT, bdptoken TEXT, baidu91userid TEXT,"
                + " baidu91token TEXT");
        // Two rows with different loginmarktime. The later one ('latest', mark 5000) is expected
        // back, and its logintype 3 is expected to read as USER_LOGINTYPE_BAIDU.
        db.execSQL("insert into dk_user(username, dkuserid, sessionid, logintype, loginmarktime)"
                + " values ('older', 'dk1', 's1', 1, 1000)");
        db.execSQL("insert into dk_user(username, dkuserid, sessionid, logintype, loginmarktime)"
                + " values ('latest', 'dk2', 's2', 3, 5000)");
        db.close();

        SynLoginUserInfo user = new UserDao(app).getLoginUser();
        assertEquals("latest", user.getUsername());
        assertEquals("dk2", user.getDkuid());
        assertEquals(SynLoginUserInfo.LoginType.USER_LOGINTYPE_BAIDU, user.getLogintype());
    }

    @Test
    public void version2AccountsOf91BecomeBaiduAndOldBaiduRowsAreDropped() {
        // This version keeps the account id in userid, not dkuserid, and has three d-columns
        // before loginmarktime.
        SQLiteDatabase db = oldDatabase(2, "userid TEXT, username TEXT, sessionid TEXT, phonenumber TEXT,"
                + " kubi TEXT, registtype INTEGER, logouttime DOUBLE, userstate INTEGER, logintype INTEGER,"
                + " d1 TEXT, d2 TEXT, d3 TEXT, loginmarktime DOUBLE");
        // Row '91a' has logintype 2 and mark 1000; row 'bd' has type 3 and the later mark 9000.
        // The test still expects '91a' back, with its userid as dkuid and its type as Baidu, so
        // the type-3 row must be gone after the upgrade.
        db.execSQL("insert into dk_user(userid, username, logintype, loginmarktime) values ('91a', 'ninety', 2, 1000)");
        db.execSQL("insert into dk_user(userid, username, logintype, loginmarktime) values ('bd', 'baidu', 3, 9000)");
        db.close();

        SynLoginUserInfo user = new UserDao(app).getLoginUser();
        assertEquals("ninety", user.getUsername());
        assertEquals("91a", user.getDkuid());
        assertEquals(SynLoginUserInfo.LoginType.USER_LOGINTYPE_BAIDU, user.getLogintype());
    }

    @Test
    public void emptyStoreHasNoLoginUser() {
        // When the test has written no database, the store holds no rows and getLoginUser must
        // give null.
        assertNull(new UserDao(app).getLoginUser());
    }
}
