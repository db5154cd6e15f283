/*
 * Receives the outcome of one UserRepository request: a result or the exception that ended it.
 */
package me.wcy.music.api;

/**
 * 请求结果，在主线程回调
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(Exception e);
}
