package com.dalsazo.lib.base.mvp;

/**
 * Description：MVP-M层基础接口
 */

public interface IBaseModel {
}
