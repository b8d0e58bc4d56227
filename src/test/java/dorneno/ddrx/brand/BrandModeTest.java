/*
 * Checks that the test JVM, started without any CloudClient signs, reports the DORNENO brand mode.
 */
package dorneno.ddrx.brand;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BrandModeTest {
    @Test
    void brandDefaultsToDorneNoWithoutCloudClientSigns() {
        assertEquals(BrandMode.DORNENO, Branding.mode());
    }
}
