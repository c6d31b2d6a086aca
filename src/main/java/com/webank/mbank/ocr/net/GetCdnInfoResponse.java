/*
 * Serializable holder pairing a special_phones array of SpecialPhoneControlInfo with one
 * other_phones CommonPhoneControlInfo.
 */
package com.webank.mbank.ocr.net;

import java.io.Serializable;

public
class GetCdnInfoResponse implements Serializable {

    public
    GetCdnInfoResponse() {
    }

    public
    SpecialPhoneControlInfo[]  special_phones;
    public
    CommonPhoneControlInfo other_phones;

}
