/*
 * Immutable holder of protocol text, which ConfirmDialog renders as HTML.
 */
package com.mivaria.operate.protocol;

/**
 * 协议文本（html）
 */
public class ProtocolEntity {
    private final String content;

    public ProtocolEntity(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
