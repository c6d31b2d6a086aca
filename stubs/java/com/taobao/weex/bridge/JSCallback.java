// Stand-in for the Weex host: a JS callback that a module answers once.
package com.taobao.weex.bridge;

public interface JSCallback {
    /**
     * Weex's JSCallback also has invokeAndKeepAlive; this stub has only invoke.
     */
    void invoke(Object data);
}
