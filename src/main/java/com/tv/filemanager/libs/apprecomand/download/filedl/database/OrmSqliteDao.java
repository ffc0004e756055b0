/*
 * Empty generic marker interface implemented by the download record DAO.
 */
package com.tv.filemanager.libs.apprecomand.download.filedl.database;

public interface OrmSqliteDao<T> {
}
