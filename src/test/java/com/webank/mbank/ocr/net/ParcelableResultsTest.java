/*
 * Writes each OCR result into a Parcel, reads it back through its CREATOR, and checks which fields
 * survive. The ID-card result loses both warnings, and the bank-card result loses clarity. A
 * string written after each result must read back intact, so a mismatch between what is written
 * and what is read shows up.
 */
package com.webank.mbank.ocr.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelableResultsTest {

    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.writeString("after");
        // Rewinds to the start so the CREATOR reads from the first written value. recycle below
        // returns the parcel once the trailing string has been checked.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // what follows the result in the parcel is read where it was written
        assertEquals("after", parcel.readString());
        parcel.recycle();
        return copy;
    }

    @Test
    public void idCardResultKeepsItsFieldsButTheWarnings() {
        EXIDCardResult result = new EXIDCardResult();
        result.type = 2;
        result.name = "name";
        result.office = "office";
        result.backClarity = "90";
        result.frontWarning = "w1";
        result.backWarning = "w2";

        EXIDCardResult copy = roundTrip(result, EXIDCardResult.CREATOR);

        assertEquals(2, copy.type);
        assertEquals("name", copy.name);
        assertEquals("office", copy.office);
        assertEquals("90", copy.backClarity);
        // The warnings are set on the original but come back null, so they are not part of the
        // parcel.
        assertNull(copy.frontWarning);
        assertNull(copy.backWarning);
    }

    @Test
    public void bankCardResultKeepsSixStrings() {
        EXBankCardResult result = new EXBankCardResult();
        result.bankcardNo = "6222020000000000";
        result.warningCode = "0";
        result.clarity = "88";

        EXBankCardResult copy = roundTrip(result, EXBankCardResult.CREATOR);

        assertEquals("6222020000000000", copy.bankcardNo);
        assertEquals("0", copy.warningCode);
        // clarity is not among the strings carried, so the copy has null there.
        assertNull(copy.clarity);
    }
}
