/*
 * Cache durations counted in seconds: MIN is 60 SEC, DAY is 24 HOUR.
 */
package com.dalsazo.lib.constants;

/**
 * Description: 缓存相关信息
 */

public interface ICacheConstants {
    int SEC = 1;
    int MIN = 60;
    int HOUR = 3600;
    int DAY = 86400;
}
