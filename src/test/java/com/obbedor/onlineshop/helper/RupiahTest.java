/*
 * Tests Rupiah: toRibuan groups thousands with dots, and toRupiah adds an "Rp " prefix. A fraction
 * is rounded, with 15000.50 giving 15.001. Null or empty input counts as 0, and non-numeric text
 * comes back unchanged.
 */
package com.obbedor.onlineshop.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RupiahTest {

    private final Rupiah rupiah = new Rupiah();

    @Test
    public void groupsThousandsWithDots() {
        assertEquals("1.250.000", rupiah.toRibuan("1250000"));
        assertEquals("500", rupiah.toRibuan("500"));
        assertEquals("Rp 15.000", rupiah.toRupiah("15000"));
        assertEquals("Rp -5.000", rupiah.toRupiah("-5000"));
        assertEquals("15.001", rupiah.toRibuan("15000.50"));
    }

    @Test
    public void emptyCountsAsZeroAndOtherTextStays() {
        assertEquals("Rp 0", rupiah.toRupiah(null));
        assertEquals("0", rupiah.toRibuan(""));
        assertEquals("gratis", rupiah.toRibuan("gratis"));
    }
}
