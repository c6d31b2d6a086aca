// Stand-in for the Weex host: the engine's module type whose destroy() the host calls when the page goes.
package com.taobao.weex;

public class WXSDKEngine {
    public abstract static class DestroyableModule extends WXModule {
        public abstract void destroy();
    }
}
