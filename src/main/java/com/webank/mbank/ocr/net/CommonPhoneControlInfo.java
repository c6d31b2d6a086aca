/*
 * Serializable holder of six public string values used as the other_phones entry of
 * GetCdnInfoResponse; other code fills and reads them. toString prints each value in quotes for
 * logging, so a missing value appears as 'null'.
 */
package com.webank.mbank.ocr.net;

import java.io.Serializable;

public
class CommonPhoneControlInfo implements Serializable {

    public String idCardBlur;
    public String bankCardBlur;
    public String sizePercent;
    public String frameCount;
    public String timeLimit;
    public String autofocus;

    @Override
    public String
    toString() {
        return "CommonPhoneControlInfo{"
                + "idCardBlur='"
                + idCardBlur
                + '\''
                + ", bankCardBlur='"
                + bankCardBlur
                + '\''
                + ", sizePercent='"
                + sizePercent
                + '\''
                + ", frameCount='"
                + frameCount
                + '\''
                + ", timeLimit='"
                + timeLimit
                + '\''
                + ", autofocus='"
                + autofocus
                + '\''
                + '}';
    }
}
