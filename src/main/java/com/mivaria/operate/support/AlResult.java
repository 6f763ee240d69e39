/*
 * Immutable wrapper of one value, handed to an AlListener.
 */
package com.mivaria.operate.support;

/**
 * 异步结果，data 为空表示失败
 */
public class AlResult<T> {
    private final T data;

    public AlResult(T data) {
        this.data = data;
    }

    public T data() {
        return data;
    }
}
