// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.resources.language;

/** Holds the selected language code; selecting one loads its table into ClientLanguage. */
public class LanguageManager {
    private String selected;

    public LanguageManager(String selected) {
        setSelected(selected);
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String code) {
        this.selected = code;
        // The game loads the table only at its next resource reload.
        ClientLanguage.inject(ClientLanguage.loadFrom(code));
    }
}
