/*
 * Keeps one helper for the whole process and builds its DaoSession as soon as it is made, so
 * getmSession never returns null. The session's identity scope is Session, so loading the same row
 * twice through it gives the same VideoLocal object.
 */
package com.dp.videoplayer.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dp.videoplayer.data.DaoSession;
import com.dp.videoplayer.data.VideoLocalDao;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the app's database, creating the VideoLocal table on first use, and keeps one DaoSession
 * over it.
 */
public class MyDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "videoplayer.db";
	private static final int DATABASE_VERSION = 1;

	private static MyDatabaseHelper mInstance;

	private DaoSession mSession;

	private MyDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening the database here runs onCreate when the file is new, so the VIDEO_LOCAL table
		// exists before the session is used.
		SQLiteDatabase db = getWritableDatabase();
		Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap = new HashMap<Class<? extends AbstractDao<?, ?>>, DaoConfig>();
		daoConfigMap.put(VideoLocalDao.class, new DaoConfig(db, VideoLocalDao.class));
		// The map holds only VideoLocalDao, so this session has a configuration for that DAO
		// alone.
		mSession = new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	/**
	 * Holds the application context, so the shared instance keeps no Activity alive.
	 */
	public static synchronized MyDatabaseHelper getInstance(Context context) {
		// Synchronized, so two threads calling it at once cannot build two helpers over the same
		// database.
		if (mInstance == null) {
			mInstance = new MyDatabaseHelper(context.getApplicationContext());
		}
		return mInstance;
	}

	public DaoSession getmSession() {
		return mSession;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		VideoLocalDao.createTable(db, false);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
