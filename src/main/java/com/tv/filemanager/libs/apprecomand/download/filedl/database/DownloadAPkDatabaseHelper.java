/*
 * Keeps one shared ORMLite open-helper for the download log database, whose single table is mapped
 * from DownloadApkEntity. getHelper creates the instance on first use and counts each call. close
 * counts down, and only the close that matches the last outstanding getHelper really closes the
 * connection and drops the cached DAO and instance. Any schema version change drops the table and
 * recreates it.
 */
package com.tv.filemanager.libs.apprecomand.download.filedl.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadAPkDatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Number of getHelper calls not yet matched by close; when it reaches zero the helper is torn
     * down.
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);

    private static DownloadAPkDatabaseHelper helper = null;
    //数据库名称
    private static final String DATABASE_NAME = "downloadapklog.db";
    //数据库版本号
    private static final int DATABASE_VERSION = 4;

    private Dao<DownloadApkEntity, Integer> simpleDao = null;

    private DownloadAPkDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //单列模式获取DownloadAPkDatabaseHelper
    public static synchronized DownloadAPkDatabaseHelper getHelper(Context context) {
        // The context is used only when no instance exists, so later calls get the existing helper
        // whatever context they pass.
        if (helper == null) {
            helper = new DownloadAPkDatabaseHelper(context);
        }
        usageCounter.incrementAndGet();
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            Log.i(DownloadAPkDatabaseHelper.class.getName(), "onCreate");
            TableUtils.createTable(connectionSource, DownloadApkEntity.class);
        } catch (SQLException e) {
            Log.e(DownloadAPkDatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(DownloadAPkDatabaseHelper.class.getName(), "onUpgrade");
            // An upgrade discards every stored download record: the table is dropped, with errors
            // ignored if it is absent, and rebuilt through onCreate.
            TableUtils.dropTable(connectionSource, DownloadApkEntity.class, true);
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            Log.e(DownloadAPkDatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    public Dao<DownloadApkEntity, Integer> getDownloadApkEntityDao() throws SQLException {
            // The DAO is looked up once and stays cached until the final close clears it.
            if (simpleDao == null) {
                simpleDao = getDao(DownloadApkEntity.class);
            }
        return simpleDao;
    }


    /**
     * Close the database connections and clear any cached DAOs.
     */
    @Override
    public void close() {
        synchronized (DownloadAPkDatabaseHelper.class) {// 与 getHelper 同一把锁
            if (usageCounter.decrementAndGet() == 0) {
                super.close();
                simpleDao = null;

                // Clearing the instance makes the next getHelper build a fresh helper instead of
                // returning the closed one.
                helper = null;
            }
        }
    }
}
