/*
 * Overrides the other_phones defaults for the single matching model.
 */
package com.webank.mbank.ocr.net;

/**
 * Settings for one phone model, matched against Build.MODEL.
 */
public class SpecialPhoneControlInfo extends CommonPhoneControlInfo {
    public String model;
}
