package dorneno.ddrx.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DorneNoLanguageTest {
    @Test
    void codesNameTheBundledTablesAndUnknownMeansAuto() {
        assertEquals("auto", DorneNoLanguage.AUTO.code());
        assertEquals(DorneNoLanguage.ENGLISH, DorneNoLanguage.fromCode("en_us"));
        assertEquals(DorneNoLanguage.GERMAN, DorneNoLanguage.fromCode("de_de"));
        assertEquals(DorneNoLanguage.AUTO, DorneNoLanguage.fromCode(null));
        assertEquals(DorneNoLanguage.AUTO, DorneNoLanguage.fromCode("fr_fr"));
    }

    @Test
    void nextAndPreviousCycleThroughAllLanguages() {
        assertEquals(DorneNoLanguage.ENGLISH, DorneNoLanguage.AUTO.next());
        assertEquals(DorneNoLanguage.AUTO, DorneNoLanguage.GERMAN.next());
        assertEquals(DorneNoLanguage.GERMAN, DorneNoLanguage.AUTO.previous());
        for (final DorneNoLanguage language : DorneNoLanguage.values()) {
            assertEquals(language, language.next().previous());
        }
    }
}
