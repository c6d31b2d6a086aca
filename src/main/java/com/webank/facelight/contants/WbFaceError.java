/*
 * Plain holder of an error's four strings, filled through setters and printed by toString in the
 * logs.
 */
package com.webank.facelight.contants;

import java.io.Serializable;

/**
 * An error reported to the caller: where it arose (domain), its code, a short desc and the reason.
 */
public class WbFaceError implements Serializable {
    /**
     * Values used here: WBFaceErrorDomainNativeProcess for local steps, and
     * WBFaceErrorDomainCompareServer or WBFaceErrorDomainCompareNetwork for the upload.
     */
    private String domain;
    /**
     * Kept as a String, e.g. "41000" for a user cancel or "31100" for a network failure during
     * upload.
     */
    private String code;
    private String desc;
    private String reason;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "WbFaceError{domain='" + domain + "', code='" + code + "', desc='" + desc + "', reason='" + reason + "'}";
    }
}
