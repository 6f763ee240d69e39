/*
 * Single-method callback that receives an AlResult.
 */
package com.mivaria.operate.support;

/**
 * 异步结果监听
 */
public interface AlListener<T> {
    void onFinished(AlResult<T> result);
}
