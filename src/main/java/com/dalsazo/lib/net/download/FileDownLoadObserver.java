package com.dalsazo.lib.net.download;

/**
 * Download callbacks, all called on the main thread.
 */
public abstract class FileDownLoadObserver<T> {

    public abstract void onDownLoadSuccess(T t);

    public abstract void onDownLoadFail(Throwable e);

    /**
     * progress is 0..100 (0 while the size is unknown); downLoadCount is the bytes read so far.
     */
    public abstract void onProgress(int progress, long downLoadCount);
}
