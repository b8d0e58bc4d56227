package dorneno.ddrx.client.config;

import net.minecraft.client.Minecraft;

import dorneno.ddrx.client.ui.UiTranslations;

/**
 * Switches the language <em>DorneNo</em> translates into, independent of Minecraft's
 * own language.
 *
 * <p>{@link DorneNoConfig#uiLanguage} holds the choice - {@link DorneNoLanguage#AUTO}
 * follows the Minecraft language, anything else pins DorneNo to one language whatever
 * the rest of the game shows.
 */
public final class LanguageSwitcher {

    private LanguageSwitcher() {}

    public static DorneNoLanguage current(Minecraft client) {
        // The client argument is not used; the choice comes only from the config.
        return DorneNoLanguage.fromCode(ConfigManager.get().uiLanguage);
    }

    /** The language strings will actually be translated into, resolving {@code auto}. */
    public static DorneNoLanguage effective(Minecraft client) {
        DorneNoLanguage selected = current(client);
        if (selected != DorneNoLanguage.AUTO) {
            return selected;
        }
        // With no client or language manager, auto resolves to English.
        String game = client == null || client.getLanguageManager() == null
                ? null : client.getLanguageManager().getSelected();
        // Any Minecraft language code starting with "de" picks German; everything else becomes
        // English.
        return game != null && game.startsWith("de") ? DorneNoLanguage.GERMAN : DorneNoLanguage.ENGLISH;
    }

    /**
     * Store the choice, drop the cached translations, and hand control back so the
     * open screen can rebuild in the new language.
     */
    public static void apply(Minecraft client, DorneNoLanguage language, Runnable onComplete) {
        DorneNoConfig config = ConfigManager.get();
        // An unchanged language skips the cache drop and the save, but onComplete still runs.
        if (!language.code().equals(config.uiLanguage)) {
            config.uiLanguage = language.code();
            // Drop translations cached for the previous language.
            UiTranslations.invalidate();
            try {
                ConfigManager.save();
            } catch (Throwable ignored) {
                // A lost preference must not prevent the language from applying in-memory.
            }
        }
        if (onComplete != null) {
            onComplete.run();
        }
    }
}
