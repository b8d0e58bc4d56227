package dorneno.ddrx.brand;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BrandModeTest {
    @Test
    void splitWordmarkJoinsItsPartsAndTheOtherBrandIsWhole() {
        assertTrue(BrandMode.DORNENO.splitWordmark());
        assertEquals(BrandMode.DORNENO.wordmark(), BrandMode.DORNENO.primaryPart() + BrandMode.DORNENO.accentPart());
        assertEquals("DorneNo", BrandMode.DORNENO.displayName());
        assertFalse(BrandMode.CLOUD_CLIENT.splitWordmark());
        assertEquals("CloudClient", BrandMode.CLOUD_CLIENT.wordmark());
    }

    @Test
    void brandDefaultsToDorneNoWithoutCloudClientSigns() {
        assertEquals(BrandMode.DORNENO, Branding.mode());
    }
}
