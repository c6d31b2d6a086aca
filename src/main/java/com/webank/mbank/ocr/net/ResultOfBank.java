/*
 * Fields of a single bank card answer. CaptureActivity.fillBankCard copies them one by one into
 * EXBankCardResult, together with the saved photo path.
 */
package com.webank.mbank.ocr.net;

import java.io.Serializable;

/**
 * The bank card fields the recognition answer carries; they fill EXBankCardResult.
 */
public class ResultOfBank implements Serializable {
    public String ocrId;
    public String orderNo;
    public String bankcardNo;
    public String bankcardValidDate;
    public String clarity;
    public String warningCode;
    public String warningMsg;
    public String multiWarningCode;
    public String multiWarningMsg;
}
