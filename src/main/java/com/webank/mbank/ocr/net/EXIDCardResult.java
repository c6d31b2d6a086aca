/*
 * Holds recognized ID card data for the front and back sides and moves it between components as a
 * Parcelable. type decides which side's fields getText reports. writeToParcel and the private
 * Parcel constructor must list fields in the same order. frontWarning and backWarning are not part
 * of that list. toString gives an unlabeled layout of the values, separated by tabs and newlines.
 */
package com.webank.mbank.ocr.net;

import android.os.Parcel;
import android.os.Parcelable;

public class EXIDCardResult implements Parcelable {
    /**
     * 证件类型
     */
    public int type;

    /**
     * 号码
     */
    public String cardNum;

    public String birth;

    public String name;

    public String sex;

    /**
     * 地址
     */
    public String address;

    /**
     * 民族
     */
    public String nation;

    /**
     * 证件正面图片
     */
    public String frontFullImageSrc;


    /**
     * Builds a newline-separated summary chosen by type. Type 1 gives the front fields, type 2 the
     * back fields and type 0 both; any other type returns an empty string. Example: type 2 yields
     * lines for office:, ValDate: and sign:, followed by orderNo, ocrId, backWarning,
     * backMultiWarning and backClarity.
     */
    public String getText() {
        String text = "";
        if (type == 1) {
            text += "\nname:" + name;
            text += "\nnumber:" + cardNum;
            text += "\nsex:" + sex;
            text += "\nnation:" + nation;
            text += "\naddress:" + address;
            text += "\nsign" + this.sign;
            text += "\norderNo" + this.orderNo;
            text += "\nocrId" + this.ocrId;
            text += "\nfrontWarning" + frontWarning;
            text += "\nfrontMultiWarning" + frontMultiWarning;
            text += "\nfrontClarity" + frontClarity;

        } else if (type == 2) {
            text += "\noffice:" + office;
            text += "\nValDate:" + validDate;
            text += "\nsign:" + this.sign;
            text += "\norderNo" + this.orderNo;
            text += "\nocrId" + this.ocrId;
            text += "\nbackWarning" + backWarning;
            text += "\nbackMultiWarning" + backMultiWarning;
            text += "\nbackClarity" + backClarity;
        } else if (type == 0) {
            text += "\nname:" + name;
            text += "\nnumber:" + cardNum;
            text += "\nsex:" + sex;
            text += "\nnation:" + nation;
            text += "\naddress:" + address;
            text += "\nsign" + this.sign;
            text += "\noffice:" + office;
            text += "\nValDate:" + validDate;
            text += "\norderNo" + this.orderNo;
            text += "\nocrId" + this.ocrId;
            text += "\nfrontWarning" + frontWarning;
            text += "\nbackWarning" + backWarning;
            text += "\nfrontMultiWarning" + frontMultiWarning;
            text += "\nbackMultiWarning" + backMultiWarning;
            text += "\nfrontClarity" + frontClarity;
            text += "\nbackClarity" + backClarity;
        }
        return text;
    }

    /**
     * Nulls the card number, name, sex, address, nation, birth, office, validity, both image
     * fields, sign, orderNo and ocrId; type and the warning and clarity fields keep their values.
     */
    public void reset() {
        cardNum = null;
        name = null;
        sex = null;
        address = null;
        nation = null;
        birth = null;
        office = null;
        validDate = null;
        if (frontFullImageSrc != null) {
            frontFullImageSrc = null;
        }
        if (backFullImageSrc != null) {
            backFullImageSrc = null;
        }
        sign = null;
        orderNo = null;
        ocrId = null;
    }

    public EXIDCardResult() {
        super();
    }

    /**
     * Reads type as an int and then seventeen strings, in writeToParcel's order; adding a field to
     * only one of the two methods shifts every later value.
     */
    private EXIDCardResult(Parcel in) {
        type = in.readInt();
        cardNum = in.readString();
        birth = in.readString();
        name = in.readString();
        sex = in.readString();
        address = in.readString();
        nation = in.readString();
        frontFullImageSrc = in.readString();
        office = in.readString();
        validDate = in.readString();
        backFullImageSrc = in.readString();
        sign = in.readString();
        orderNo = in.readString();
        ocrId = in.readString();
        // read back everything writeToParcel wrote, so following parcel data stays aligned
        frontMultiWarning = in.readString();
        backMultiWarning = in.readString();
        frontClarity = in.readString();
        backClarity = in.readString();
    }

    public static final Creator<EXIDCardResult> CREATOR = new Creator<EXIDCardResult>() {
        @Override
        public EXIDCardResult createFromParcel(Parcel in) {
            return new EXIDCardResult(in);
        }

        @Override
        public EXIDCardResult[] newArray(int size) {
            return new EXIDCardResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract for the Parcel constructor; frontWarning and backWarning are
        // not written, so a parceled copy holds them as null.
        dest.writeInt(type);
        dest.writeString(cardNum);
        dest.writeString(birth);
        dest.writeString(name);
        dest.writeString(sex);
        dest.writeString(address);
        dest.writeString(nation);
        dest.writeString(frontFullImageSrc);
        dest.writeString(office);
        dest.writeString(validDate);
        dest.writeString(backFullImageSrc);
        dest.writeString(sign);
        dest.writeString(orderNo);
        dest.writeString(ocrId);

        dest.writeString(frontMultiWarning);
        dest.writeString(backMultiWarning);
        dest.writeString(frontClarity);
        dest.writeString(backClarity);
    }

    /**
     * 签发机关
     */
    public String office;

    /**
     * 有效期限
     */
    public String validDate;

    /**
     * 证件背面图片
     */
    public String backFullImageSrc;

    public String sign;
    public String orderNo;
    public String ocrId;

    /**
     * Per-side warning and clarity strings; getText shows the front ones for type 1, the back ones
     * for type 2 and all of them for type 0.
     */
    public String frontWarning;
    public String backWarning;
    public String frontMultiWarning;
    public String backMultiWarning;
    public String frontClarity;
    public String backClarity;

    /**
     * Values appear without labels; type and ocrId are left out, and null fields print as "null".
     */
    @Override
    public String toString() {
        return name + "\t" + sex + "\t" + nation + "\t" + birth + "\n" + address + "\t" + cardNum + "\n" + office + "\t" + validDate
                + "\n" + sign + "\n" + orderNo + "\n" + frontWarning + "\n" + backWarning
                + "\n" + frontMultiWarning + "\n" + backMultiWarning + "\n" + frontClarity + "\n" + backClarity;
    }

}
