/*
 * Checks that IdentifyCardValidate.validate_effective returns its input unchanged for a valid 15-
 * or 18-character identity number and returns anything else for an invalid one. Each bad number
 * breaks one rule, named beside it.
 */
package com.webank.facelight.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class IdentifyCardValidateTest {
    @Test
    public void acceptsValidNumbersAndRefusesEachBrokenRule() {
        // These are 18-character numbers with a correct check character, one of them X, plus one
        // 15-digit number.
        for (String ok : new String[]{"11010519491231002X", "440304199003070018", "110105491231002"}) {
            assertEquals(ok, IdentifyCardValidate.validate_effective(ok));
        }
        String[] bad = {
                "440304199003070019", // check digit
                "110105194902300020", // 30 February, check digit right
                "110105209901010020", // born in the future
                "110105491331002",    // month 13, 15 digits
                "990105194912310023", // no such region, check digit right
                "1101051949123100",   // length 16
                "11010519491231002x", // lower case: the caller upper-cases first
                "1101A5491231002"};
        for (String id : bad) {
            // The id doubles as the failure message, so a failing run names the number that was
            // wrongly accepted.
            assertNotEquals(id, id, IdentifyCardValidate.validate_effective(id));
        }
    }
}
