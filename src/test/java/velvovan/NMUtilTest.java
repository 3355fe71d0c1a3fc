/*
 * Checks NMUtil.xToTheI exactly for exponents -3 through 3, including negative bases, and against
 * Math.pow within 1e-12 for exponent 11.
 */
package velvovan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NMUtilTest {

    @Test
    public void xToTheIForHandCodedAndGenericPowers() {
        assertEquals(1, NMUtil.xToTheI(5, 0), 0);
        assertEquals(-5, NMUtil.xToTheI(-5, 1), 0);
        assertEquals(25, NMUtil.xToTheI(-5, 2), 0);
        assertEquals(0.5, NMUtil.xToTheI(2, -1), 0);
        assertEquals(0.25, NMUtil.xToTheI(2, -2), 0);
        assertEquals(-8, NMUtil.xToTheI(-2, 3), 0);
        assertEquals(0.125, NMUtil.xToTheI(2, -3), 0);
        assertEquals(Math.pow(1.5, 11), NMUtil.xToTheI(1.5, 11), 1e-12);
    }
}
