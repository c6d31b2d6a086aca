// Stand-in for the Weex host: the base of a module, bound by the host to its page instance.
package com.taobao.weex;

public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
