package com.elvavo.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateTableManagerTest {

    /** Rates are cut, never rounded up: 1.239 dollars shows as 1.23. */
    @Test
    public void amountsAreCutToThePrecision() {
        assertEquals("US$ 1.23", RateTableManager.formatAmount(1.239f, 840, false, 2));
    }

    /** Below one unit the amount is shown in cents, and the shorter form drops trailing zeros. */
    @Test
    public void amountsBelowOneAreShownInCents() {
        assertEquals("US 25 \u00A2", RateTableManager.formatAmount(0.25f, 840, true, 2));
    }

    /** Currencies without a minor unit stay in the major unit even below one. */
    @Test
    public void currencyWithoutMinorUnitStaysInMajorUnit() {
        assertEquals("IRR \uFDFC 0.50", RateTableManager.formatAmount(0.5f, 364, false, 2));
    }
}
