// Stand-in for the network library's common answer: a code, a message and a typed result.
package com.webank.normal.net;

import java.io.Serializable;

public class BaseResponse<T> implements Serializable {
    public String code;
    public String msg;
    public T result;
}
