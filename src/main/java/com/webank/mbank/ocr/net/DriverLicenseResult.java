/*
 * Plain holder of the text fields of a recognized driver license; each field is a public String
 * set by other code.
 */
package com.webank.mbank.ocr.net;

/**
 *  驾驶证档对象
 */
public class DriverLicenseResult {

    public String ocrId;
    public String orderNo;
    public String name;
    public String sex;
    public String nationality;
    public String birth;
    public String address;
    public String fetchDate;
    public String driveClass;
    public String validDateFrom;
    public String validDateTo;
    public String licenseStamp;
    public String licenseNo;


    /**
     * Lists all thirteen fields in declaration order, each quoted, with nulls printed as 'null'; a
     * new field needs its own append line here to appear.
     */
    @Override public String toString() {
        StringBuffer sb = new StringBuffer("DriverLicenseResult{");
        sb.append("ocrId='").append(ocrId).append('\'');
        sb.append(", orderNo='").append(orderNo).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", sex='").append(sex).append('\'');
        sb.append(", nationality='").append(nationality).append('\'');
        sb.append(", birth='").append(birth).append('\'');
        sb.append(", address='").append(address).append('\'');
        sb.append(", fetchDate='").append(fetchDate).append('\'');
        sb.append(", driveClass='").append(driveClass).append('\'');
        sb.append(", validDateFrom='").append(validDateFrom).append('\'');
        sb.append(", validDateTo='").append(validDateTo).append('\'');
        sb.append(", licenseStamp='").append(licenseStamp).append('\'');
        sb.append(", licenseNo='").append(licenseNo).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
