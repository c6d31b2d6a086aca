/*
 * Bank card scan result passed between components as a Parcelable. Six strings cross the parcel:
 * ocrId, bankcardNo, bankcardValidDate, orderNo, warningMsg and warningCode. bankcardNoPhoto,
 * bankcardFullPhoto, clarity and the multi-warning fields are not written, so a parceled copy
 * holds them as null.
 */
package com.webank.mbank.ocr.net;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class EXBankCardResult implements Parcelable{

    public String ocrId;

    public String bankcardNo;

    /**
     * 银行卡卡号照片
     */
    public Bitmap bankcardNoPhoto;
    public String bankcardFullPhoto;

    public String bankcardValidDate;

    public String orderNo;
    public String clarity;
    public String warningMsg;
    public String warningCode;

    public String multiWarningCode;
    public String multiWarningMsg;

    public EXBankCardResult() {
            super();
        }

    @Override
    public String toString() {
        // Includes the same six fields that are parceled.
        return "EXBankCardResult{" + "ocrId='" + ocrId + '\'' + ", bankcardNo='" + bankcardNo + '\'' + ", bankcardValidDate='" + bankcardValidDate + '\'' + ", orderNo='" + orderNo + '\'' + ", warningMsg='" + warningMsg + '\'' + ", warningCode='" + warningCode + '\'' + '}';
    }

    /**
     * Reads in exactly the order writeToParcel writes; the two must change together, or every
     * later value shifts.
     */
    private EXBankCardResult(Parcel in) {
        ocrId = in.readString();
        bankcardNo = in.readString();
        bankcardValidDate = in.readString();
        orderNo = in.readString();

        warningMsg = in.readString();
        warningCode = in.readString();
    }

    public static final Creator<EXBankCardResult> CREATOR = new Creator<EXBankCardResult>() {
        @Override
        public EXBankCardResult createFromParcel(Parcel in) {
            return new EXBankCardResult(in);
        }

        @Override
        public EXBankCardResult[] newArray(int size) {
            return new EXBankCardResult[size];
        }
    };

    @Override
    public int describeContents() {
            return 0;
        }

    /**
     * Write order is the contract for the private Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ocrId);
        dest.writeString(bankcardNo);
        dest.writeString(bankcardValidDate);
        dest.writeString(orderNo);

        dest.writeString(warningMsg);
        dest.writeString(warningCode);
    }
}
