/*
 * Holds a fixed default database file name as a compile-time constant.
 */
package com.dalsazo.lib.constants;

public interface DBConfig {

    //默认数据库名
    String DB_NAME = "hoolink_iot.db";
}
