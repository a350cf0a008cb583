/*
 * Stores download records in one SQLite table, download_list, and looks rows up, updates and
 * deletes them by gameid. Writes turn a DownloadRecord into ContentValues through convert2Values,
 * and reads turn a row back through cursor2DownloadRecord using fixed column positions, so the
 * column order built in onCreate and the INDEX_ constants must stay in step. The query, insert,
 * update and delete methods take their connection from getReadableDB or getWritableDB, swallow
 * exceptions, and report them as a partial list, null or DB_FAILED. getInstance builds one shared
 * instance lazily.
 */
package com.bridetra.platform.kwdownload.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.ArrayMap;

import com.baidu.platformsdk.utils.Logger;
import com.bridetra.platform.kwdownload.DownloadRecord;
import com.bridetra.platform.kwdownload.DownloadServiceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadDataBase extends BaseDatabase {
	public static final String TAG = "DataBase";

	/**
	 * Holds the instance built by getInstance; it is public, so other code can also read or
	 * replace it directly.
	 */
	public static DownloadDataBase mInstance;

	public static final String DATABASE_NAME = "download";
	public static final int VERSION = 1;

	public static final String TABLE_DOWNLOAD_LIST = "download_list";

	/**
	 * The INDEX_ values are positions in a select * row and follow the order of columns in
	 * onCreate, from gameid at 0 to _id at 14; adding, removing or reordering a column means
	 * renumbering them. The string values are the column names.
	 */
	public interface DownloadRecordColumn {
		public static final int GAME_ID = 0;
		public static final int INDEX_TITLE = 1;
		public static final int INDEX_PACKAGE_NAME = 2;
		public static final int INDEX_VERSION_NAME = 3;
		public static final int INDEX_VERSION_CODE = 4;
		public static final int INDEX_DOWNLOAD_URL = 5;
		public static final int INDEX_STATUS = 6;
		public static final int INDEX_DOWNLOADED_LENGTH = 7;
		public static final int INDEX_FILE_LENGTH = 8;
		public static final int INDEX_FILE_DEST_PATH = 9;
		public static final int INDEX_SIGNATURE = 10;
		public static final int INDEX_CONDITIONS = 11;
		public static final int INDEX_DOWNLOAD_SPEED = 12;
		public static final int INDEX_ICON_URL = 13;
		public static final int INDEX_ID = 14;
		public static final String GAMEID = "gameid";
		public static final String TITLE = "gameName";
		public static final String PACKAGE_NAME = "package_name";
		public static final String VERSION_NAME = "version_name";
		public static final String VERSION_CODE = "version_code";
		public static final String DOWNLOAD_URL = "download_url";
		public static final String STATUS = "status";
		public static final String DOWNLOADED_LENGTH = "downloaded_length";
		public static final String FILE_LENGTH = "file_length";
		public static final String FILE_DEST_PATH = "file_dest_path";
		public static final String SIGNATURE = "signature";
		public static final String CONDITIONS = "conditions";//下载附加条件
		public static final String DOWNLOAD_SPEED = "speed";// 下载速度
		public static final String ICON_URL = "icon_url";
		public static final String ID = "_id";
	}

	public DownloadDataBase(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

    /**
     * Double-checked lazy creation under the class lock; the first call needs
     * DownloadServiceManager.getInstance().getApplication() to supply the Context, and later calls
     * return the same object without locking.
     */
    public static DownloadDataBase getInstance() {
        if (null == mInstance) {
            synchronized (DownloadDataBase.class) {
                if (null == mInstance) {
                    mInstance = new DownloadDataBase(DownloadServiceManager
                            .getInstance().getApplication());
                }
            }
        }
        return mInstance;
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		// gameid and package_name are both UNIQUE, so inserting a record whose gameid or package
		// name is already stored fails; _id is assigned by SQLite and is the only column
		// convert2Values never writes.
		sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_DOWNLOAD_LIST).append(" (")
				.append(DownloadRecordColumn.GAMEID).append(" INTEGER UNIQUE, ")
				.append(DownloadRecordColumn.TITLE).append(" TEXT, ")
				.append(DownloadRecordColumn.PACKAGE_NAME).append(" TEXT UNIQUE, ")
				.append(DownloadRecordColumn.VERSION_NAME).append(" TEXT, ")
				.append(DownloadRecordColumn.VERSION_CODE).append(" INTEGER, ")
				.append(DownloadRecordColumn.DOWNLOAD_URL).append(" TEXT, ")
				.append(DownloadRecordColumn.STATUS).append(" INTEGER, ")
				.append(DownloadRecordColumn.DOWNLOADED_LENGTH).append(" INTEGER, ")
				.append(DownloadRecordColumn.FILE_LENGTH).append(" INTEGER, ")
				.append(DownloadRecordColumn.FILE_DEST_PATH).append(" TEXT, ")
				.append(DownloadRecordColumn.SIGNATURE).append(" TEXT, ")
				.append(DownloadRecordColumn.CONDITIONS).append(" INTEGER, ")
				.append(DownloadRecordColumn.DOWNLOAD_SPEED).append(" INTEGER, ")
				.append(DownloadRecordColumn.ICON_URL).append(" TEXT, ")
				.append(DownloadRecordColumn.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT ") // 记录id自增
				.append(")");

		db.execSQL(sb.toString());
	}

	/**
	 * Returns the stored records in cursor order, deleting and skipping rows whose file is gone,
	 * and hands each kept row's cursor to recordFetcher right after converting it. Any exception,
	 * such as a null file_dest_path in a checked row, ends the scan and returns the records
	 * gathered so far.
	 */
	public List<DownloadRecord> queryAllDownloadTask(DBRecordFetcher recordFetcher) {
		List<DownloadRecord> listDownloadRecord = new ArrayList<DownloadRecord>();
		Cursor c = null;
		try {
			SQLiteDatabase db = getReadableDB();
			String sql = "select * from " + TABLE_DOWNLOAD_LIST;
			c = db.rawQuery(sql, null);
			DownloadRecord record = null;
			while (c.moveToNext()) {
				// Rows still in STATE_PREPARE are kept without a file check; every other status
				// needs the file at file_dest_path to exist.
				if (c.getInt(DownloadRecordColumn.INDEX_STATUS) != DownloadRecord.STATE_PREPARE) {
					File file = new File(
							c.getString(DownloadRecordColumn.INDEX_FILE_DEST_PATH));
					if (!file.exists()) {
						// Column 0 is gameid, so this removes the very row being read before
						// moving on.
						deleteDownloadTask(c.getLong(DownloadRecordColumn.GAME_ID));// 文件不存在，删除记录
						continue;
					}
				}
				record = cursor2DownloadRecord(c);
				listDownloadRecord.add(record);
				if (recordFetcher != null) {
					recordFetcher.fetch(c);
				}
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return listDownloadRecord;
	}

	/**
	 * gameId is written as a quoted number, e.g. 42 gives gameid = '42', and the column's INTEGER
	 * affinity makes SQLite compare it as the number 42. Because gameid is UNIQUE at most one row
	 * comes back; the map lookup returns it, or null when no row matches or anything throws.
	 */
	public DownloadRecord queryDownloadRecord(long gameId) {
		Cursor c = null;
		DownloadRecord downloadRecord = null;
		try {
			SQLiteDatabase db = getReadableDB();
			String sql = String.format("select * from %s where %s = '%d'",
					TABLE_DOWNLOAD_LIST,
					DownloadRecordColumn.GAMEID, gameId);

			c = db.rawQuery(sql, null);
			ArrayMap<Long, DownloadRecord> download = cursor2DownloadArray(c);
			downloadRecord = download.get(gameId);
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return downloadRecord;
	}

	public int insertDownloadRecord(DownloadRecord downloadRecord) {
		// Runs before the try, so a null downloadRecord throws NullPointerException to the caller
		// instead of returning DB_FAILED.
		Logger.debug("download", "insert :" + downloadRecord.toString());
		int result = DB_FAILED;
		try {
			SQLiteDatabase db = getWritableDB();
			ContentValues values = convert2Values(downloadRecord);
			// SQLiteDatabase.insert returns -1 on failure, for example a UNIQUE conflict on gameid
			// or package_name, which leaves result at DB_FAILED.
			if (db.insert(TABLE_DOWNLOAD_LIST, null, values) != -1) {
				result = DB_SUCCESS;
			}

		}catch (Exception e) {
		}
		return result;
	}

	/**
	 * Maps all fourteen data columns; a null version name is stored as "0" and a null signature as
	 * an empty string, other values are stored as returned, and _id is left out so SQLite assigns
	 * it on insert and an update keeps it.
	 */
	private ContentValues convert2Values(DownloadRecord downloadRecord) {
		ContentValues valuesRecord = new ContentValues();
		valuesRecord.put(DownloadRecordColumn.GAMEID, downloadRecord.getGameId());
		valuesRecord.put(DownloadRecordColumn.TITLE, downloadRecord.getGameName());
		valuesRecord.put(DownloadRecordColumn.PACKAGE_NAME, downloadRecord.getPackageName());
		valuesRecord.put(DownloadRecordColumn.VERSION_NAME, downloadRecord.getVersionName() == null ? "0" : downloadRecord.getVersionName());
		valuesRecord.put(DownloadRecordColumn.VERSION_CODE, downloadRecord.getVersionCode());
		valuesRecord.put(DownloadRecordColumn.DOWNLOAD_URL, downloadRecord.getDownloadUrl());
		valuesRecord.put(DownloadRecordColumn.STATUS, downloadRecord.getStatus());
		valuesRecord.put(DownloadRecordColumn.DOWNLOADED_LENGTH, downloadRecord.getDownloadedLength());
		valuesRecord.put(DownloadRecordColumn.FILE_LENGTH, downloadRecord.getFileLength());
		valuesRecord.put(DownloadRecordColumn.FILE_DEST_PATH, downloadRecord.getFileDestPath());
		valuesRecord.put(DownloadRecordColumn.SIGNATURE, downloadRecord.getSignature() == null ? "" : downloadRecord.getSignature());
		valuesRecord.put(DownloadRecordColumn.CONDITIONS, downloadRecord.getDowloadConditions());
		valuesRecord.put(DownloadRecordColumn.DOWNLOAD_SPEED, downloadRecord.getDownloadSpeed());
		valuesRecord.put(DownloadRecordColumn.ICON_URL, downloadRecord.getIconUrl());
		return valuesRecord;
	}

	/**
	 * Overwrites every mapped column of the row whose gameid equals the record's gameId;
	 * DB_SUCCESS only when a row matched, DB_FAILED when none did or anything threw, and no row is
	 * inserted in that case.
	 */
	public int updateDownloadRecord(DownloadRecord downloadRecord) {
		int result = DB_FAILED;
		try {
			SQLiteDatabase db = getWritableDB();

			ContentValues valuesRecord = convert2Values(downloadRecord);
			String where = DownloadRecordColumn.GAMEID + "='" + downloadRecord.getGameId() + "'";
			if (db.update(TABLE_DOWNLOAD_LIST, valuesRecord, where, null) > 0) {
				result =  DB_SUCCESS;
			}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * 更新多个字段 DownloadRecordColumn.DOWNLOADED_LENGTH， .FILE_LENGTH , .STATUS,
	 * DOWNLOAD_SPEED
	 * 
	 * @param gameId
	 * @param completeSize
	 * @param fileSize
	 * @param status
	 * @param downloadSpeed
	 * @return
	 */
	public int updateDownloadRecord(long gameId, long completeSize,
			long fileSize, int status, long downloadSpeed) {
		// Changes only these four columns and leaves title, URLs, path and the rest as stored.
		ContentValues values = new ContentValues();
		values.put(DownloadRecordColumn.DOWNLOADED_LENGTH, completeSize);
		values.put(DownloadRecordColumn.FILE_LENGTH, fileSize);
		values.put(DownloadRecordColumn.STATUS, status);
		values.put(DownloadRecordColumn.DOWNLOAD_SPEED, downloadSpeed);
		return updateDownloadRecord(gameId, values);
	}

	/**
	 * 更新多个字段 DownloadRecordColumn.DOWNLOADED_LENGTH， .FILE_LENGTH , .STATUS
	 * 
	 * @param gameId
	 * @param completeSize
	 * @param fileSize
	 * @param status
	 */
	public int updateDownloadRecord(long gameId, long completeSize,
			long fileSize, int status) {
		ContentValues values = new ContentValues();
		values.put(DownloadRecordColumn.DOWNLOADED_LENGTH, completeSize);
		values.put(DownloadRecordColumn.FILE_LENGTH, fileSize);
		values.put(DownloadRecordColumn.STATUS, status);
		return updateDownloadRecord(gameId, values);
	}

	/**
	 * 按gameId更新给定的字段
	 * 
	 * @param gameId
	 * @param values
	 */
	public int updateDownloadRecord(long gameId, ContentValues values) {
		int result = DB_FAILED;
		try {
			SQLiteDatabase db = getWritableDB();

			String where = DownloadRecordColumn.GAMEID + "='" + gameId + "'";
			if (db.update(TABLE_DOWNLOAD_LIST, values, where, null) > 0) {
				result = DB_SUCCESS;
			}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Also used by queryAllDownloadTask to drop rows whose file is missing; returns DB_SUCCESS
	 * only when at least one row was removed.
	 */
	public int deleteDownloadTask(long gameId) {
		int result = DB_FAILED;
		try {
			SQLiteDatabase db = getWritableDB();
			String where = DownloadRecordColumn.GAMEID + "='" + gameId + "'";
			if (db.delete(TABLE_DOWNLOAD_LIST, where, null) > 0) {
				result = DB_SUCCESS;
			}
		} catch (Exception e) {
		}

		return result;
	}


	/**
	 * Does nothing, so raising VERSION leaves an existing download_list table and its data
	 * unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Reads the row the cursor currently points at, without moving it, by column position, so the
	 * cursor must come from select * on download_list; _id at position 14 is not copied.
	 */
	public DownloadRecord cursor2DownloadRecord(Cursor c) {
		DownloadRecord downloadRecord = new DownloadRecord();

		downloadRecord.setGameId(c.getLong(DownloadRecordColumn.GAME_ID));
		downloadRecord.setGameName(c.getString(DownloadRecordColumn.INDEX_TITLE));
		downloadRecord.setPackageName(c.getString(DownloadRecordColumn.INDEX_PACKAGE_NAME));
		downloadRecord.setVersionName(c.getString(DownloadRecordColumn.INDEX_VERSION_NAME));
		downloadRecord.setVersionCode(c.getLong(DownloadRecordColumn.INDEX_VERSION_CODE));
		downloadRecord.setDownloadUrl(c.getString(DownloadRecordColumn.INDEX_DOWNLOAD_URL));
		downloadRecord.setStatus(c.getInt(DownloadRecordColumn.INDEX_STATUS));
		downloadRecord.setDownloadedLength(c.getLong(DownloadRecordColumn.INDEX_DOWNLOADED_LENGTH));
		downloadRecord.setFileLength(c.getLong(DownloadRecordColumn.INDEX_FILE_LENGTH));
		downloadRecord.setFileDestPath(c.getString(DownloadRecordColumn.INDEX_FILE_DEST_PATH));
		downloadRecord.setSignature(c.getString(DownloadRecordColumn.INDEX_SIGNATURE));
		downloadRecord.setDowloadConditions(c.getInt(DownloadRecordColumn.INDEX_CONDITIONS));
		downloadRecord.setDownloadSpeed(c.getLong(DownloadRecordColumn.INDEX_DOWNLOAD_SPEED));
		downloadRecord.setIconUrl(c.getString(DownloadRecordColumn.INDEX_ICON_URL));

		return downloadRecord;
	}

	/**
	 * Advances the cursor from its current position to the end and keys each record by its gameid;
	 * a repeated key would replace the earlier record, which the UNIQUE gameid column rules out.
	 */
	private ArrayMap<Long, DownloadRecord> cursor2DownloadArray(Cursor c) {
		ArrayMap<Long, DownloadRecord> arrayDownload = new ArrayMap<Long, DownloadRecord>();

		while (c.moveToNext()) {
			DownloadRecord downloadRecord = cursor2DownloadRecord(c);
			arrayDownload.put(c.getLong(DownloadRecordColumn.GAME_ID),
					downloadRecord);
		}

		return arrayDownload;
	}

}
