/*
 * Callbacks a view exposes so a presenter can report errors, empty results and tips, drive a
 * loading indicator and get a Context.
 */
package com.dalsazo.lib.base.mvp;

import android.content.Context;

/**
 * Description:MVP-V层基础接口
 */

public interface IBaseView {
    void onError(Object err, String source);

    void onEmpty(String source);

    void onEmpty(String source, int r);

    void onTip(String content);

    void onTip(String content, int duration);

    void showLoading();

    void showLoading(String msg);

    void dismissLoading();

    Context getContext();
}
