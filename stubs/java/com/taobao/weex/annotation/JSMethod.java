// Stand-in for the Weex host: marks a module method that JS may call, and the thread it runs on.
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    /**
     * Weex's JSMethod also has alias(); this stub has only uiThread.
     */
    boolean uiThread() default true;
}
