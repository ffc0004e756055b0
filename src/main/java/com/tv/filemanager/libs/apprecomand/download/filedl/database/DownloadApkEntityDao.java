/*
 * Wraps the DownloadApkEntity ORMLite DAO with record operations for multi-threaded APK downloads.
 * It creates per-thread rows when a download starts or waits, writes per-thread progress, reads
 * progress back as a thread-to-length map, changes state for an app and deletes rows. The
 * constructor takes the DAO from the shared helper. Most methods catch SQLException and report
 * failure through a false or null result instead of throwing.
 */
package com.tv.filemanager.libs.apprecomand.download.filedl.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 数据库添加更新删除
 */

public class DownloadApkEntityDao implements OrmSqliteDao<DownloadApkEntity> {
    private Dao<DownloadApkEntity, Integer> simpleDao = null;

    public DownloadApkEntityDao(Context context) {
        DownloadAPkDatabaseHelper helper;
        try {
            helper = DownloadAPkDatabaseHelper.getHelper(context);
            simpleDao = helper.getDownloadApkEntityDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存数据
     */
    public boolean save(DownloadApkEntity entity) {
        try {
            // createIfNotExists inserts only when no row with the entity's id exists, so true is
            // returned even when nothing new was written.
            this.simpleDao.createIfNotExists(entity);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 更新数据
     */
    public boolean update(DownloadApkEntity entity) {
        try {
            simpleDao.update(entity);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean delete(DownloadApkEntity entity){
        try {
            simpleDao.delete(entity);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean deleteAll(){
        List<DownloadApkEntity> downloadingEntities = null;
        try {
            // Rows are removed one at a time through delete, which swallows its own errors, so
            // true means only that the initial query succeeded.
            downloadingEntities = simpleDao.queryForAll();
            for (DownloadApkEntity d : downloadingEntities) {
                delete(d);
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void deleteForEq(String column,Object data) {
        try {
            DeleteBuilder<DownloadApkEntity, Integer> build = simpleDao.deleteBuilder();
            try {
                // Removes every row whose column equals data; SQL errors are printed and are not
                // reported to the caller.
                build.where().eq(column, data);
                build.delete();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            throw e;
        }
    }

    public List<DownloadApkEntity> queryForEq(String column, Object value) {
        List<DownloadApkEntity> list = null;
        try {
            // Returns null rather than an empty list when the query fails.
            list = simpleDao.queryForEq(column, value);
        } catch (SQLException e) {

        }
        return list;
    }

    //获取指定文件的下载记录
    public Map getFilePauseData(String column,Object value) {
        List<DownloadApkEntity> downloadingEntities = null;
        Map map = null;
        try {
            downloadingEntities =  queryForEq(column,value);

            // The map exists before the loop runs, so a failed query (null list) ends in the
            // caught exception and an empty map is returned.
            map = new HashMap<>();
            for (DownloadApkEntity d : downloadingEntities) {
                // Rows with threadId 0 are left out; for example, rows with threadIds 1 and 2 and
                // lengths 500 and 300 give {1=500, 2=300}.
                if (d.getThreadId() != 0) {
                    map.put(d.getThreadId(), d.getDownloadLength());
                }
            }
        } catch (Exception e) {

        } finally {
            if (downloadingEntities != null) {
                downloadingEntities.clear();
            }
        }
        return map;
    }
    //更新已有线程的下载记录
    public void insertOrUpdateData(Map<Integer, Integer> map, String downloadUrl, int fileSize, int appId, String packName) {
        try {
            // Only rows already stored for packName whose threadId is a key of map are changed; no
            // row is created.
            List<DownloadApkEntity> downloadingEntities = queryForEq("packName", packName);
            Set<Map.Entry<Integer, Integer>> entrySet = map.entrySet();

            for (Map.Entry<Integer, Integer> entry : entrySet) {
                int threadId = entry.getKey();
                for (DownloadApkEntity e : downloadingEntities) {
                    // Each map entry updates at most the first matching row, setting its length
                    // from the entry value and its file length to fileSize.
                    if (e.getThreadId() == threadId) {
                        e.setDownloadLength(entry.getValue());
                        e.setFileLength(fileSize);
                        simpleDao.update(e);
                        break;
                    }
                }
            }

        } catch (SQLException e) {

        }
    }

    //更新下载状态时的数据
    public void updateDownloadingProgressData(String column,Object data, Map<Integer, Integer> map) {
        List<DownloadApkEntity> downloadingEntities = null;
        try {

            downloadingEntities = queryForEq(column,data);
            if (downloadingEntities == null) {// 查询失败
                return;
            }
            Set<Map.Entry<Integer, Integer>> entrySet;
            entrySet = map.entrySet();
            // Matches rows the same way as insertOrUpdateData, but writes only the downloaded
            // length and leaves the file length unchanged.
            for (Map.Entry<Integer, Integer> entry : entrySet) {
                int threadId = entry.getKey();
                for (DownloadApkEntity e : downloadingEntities) {
                    if (e.getThreadId() == threadId) {
                        e.setDownloadLength(entry.getValue());
                        simpleDao.update(e);
                        break;
                    }
                }
            }

        } catch (SQLException e) {

        }
    }

    public void saveInDownloadingState(String downloadUrl, int appId, String packName, int threadCount, boolean isSilentDownload) {
        // Writes threadCount rows, with the second constructor argument numbered 1 to threadCount;
        // threadCount 3 gives three rows, and zero or less gives none.
        int count = 1;
        while (count <= threadCount) {
            try {
                save(new DownloadApkEntity(appId, count, 0, 0, downloadUrl, 0, packName, isSilentDownload));
                count += 1;
            } catch (Exception e) {
                return;
            }
        }
    }

    //保存下载等待数据
    public void saveInWaitingState(String downloadUrl, int appId, String packName, int threadCount, boolean isSilentDownload) {
        int count = 1;
        while (count <= threadCount) {
            try {
                // Unlike saveInDownloadingState, the second argument stays 1 while the count goes
                // into the third, and the sixth argument is 1 instead of 0.
                save(new DownloadApkEntity(appId, 1, count, 0, downloadUrl, 1, packName, isSilentDownload));
                count += 1;
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Synchronized on this DAO object, so state changes made through it do not interleave. Every
     * row for appId gets the new state, and nothing happens when the query fails or finds no rows.
     */
    public synchronized void updateState(int appId, int state) {
        List<DownloadApkEntity> downloadingEntities = queryForEq("appId", appId);
        if(downloadingEntities!=null&&!downloadingEntities.isEmpty()) {
        for (DownloadApkEntity d : downloadingEntities) {
            d.setState(state);
            this.update(d);
        }
        }
    }
}
