/*
 * Builds the database name from app_name plus ".db" when this interface is first used.
 */
package com.dalsazo.lib.constants;

import com.dalsazo.lib.R;
import com.dalsazo.lib.base.BaseApplication;

public interface IDBConfig {

    //默认数据库名
    String DB_NAME = BaseApplication.getApp().getString(R.string.app_name) + ".db";
}
