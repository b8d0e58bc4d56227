// Stand-in for Minecraft 26.1.2 (not the real game): only what the DorneNo mod calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/** Fixed-metric font: every code point is 6 px wide, lines are 9 px high. */
public class Font {
    /**
     * Every code point counts the same width here; the vanilla font measures each glyph, so widths
     * and line breaks differ.
     */
    public static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return text == null ? 0 : width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(plain(text));
    }

    /** Longest prefix of the text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        int count = text.codePointCount(0, text.length());
        return chars >= count ? text : text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** Word-wraps the text to lines no wider than maxWidth (a single long word is cut); lines keep their styles. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        int maxChars = Math.max(1, maxWidth / CHAR_WIDTH);
        FormattedCharSequence styled = text.getVisualOrderText();
        List<FormattedCharSequence> lines = new ArrayList<>();
        int at = 0;
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (rest.length() > maxChars) {
                int cut = rest.lastIndexOf(' ', maxChars);
                if (cut <= 0) {
                    lines.add(slice(styled, at, at + maxChars));
                    rest = rest.substring(maxChars);
                    at += maxChars;
                } else {
                    lines.add(slice(styled, at, at + cut));
                    rest = rest.substring(cut + 1);
                    at += cut + 1;
                }
            }
            lines.add(slice(styled, at, at + rest.length()));
            at += rest.length() + 1;
        }
        return lines;
    }

    /** The chars from {@code from} to {@code to} of a sequence, indexed from 0. */
    private static FormattedCharSequence slice(FormattedCharSequence text, int from, int to) {
        return sink -> {
            int[] at = {0};
            boolean[] stopped = {false};
            text.accept((index, style, codePoint) -> {
                int here = at[0];
                at[0] += Character.charCount(codePoint);
                if (here >= from && here < to && !sink.accept(here - from, style, codePoint)) {
                    stopped[0] = true;
                }
                return here < to && !stopped[0];
            });
            return !stopped[0];
        };
    }

    /** The code points of a sequence as a string. */
    public static String plain(FormattedCharSequence text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    /** A plain string as an unstyled sequence. */
    public static FormattedCharSequence sequence(String text) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                if (!sink.accept(i, Style.EMPTY, cp)) {
                    return false;
                }
                i += Character.charCount(cp);
            }
            return true;
        };
    }
}
