/*
 * Checks ColorSystem's output against exact section-code strings: codes and hex colours, a
 * gradient, and text that holds no colour form.
 */
package eu.fenvilix.mrSellChests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.fenvilix.mrSellChests.util.ColorSystem;

import org.junit.jupiter.api.Test;

class ColorRulesTest {

    @Test
    void codesAndHexColoursBecomeSectionCodes() {
        assertEquals("\u00a7a\u00a7lHi", ColorSystem.colorize("&a&lHi"));
        assertEquals("\u00a7x\u00a76\u00a7e\u00a7e\u00a72\u00a7f\u00a7fA\u00a7x\u00a70\u00a78\u00a7a\u00a75\u00a7c\u00a73B",
                ColorSystem.colorize("{#6EE2FF}A<#08A5C3>B"));
    }

    @Test
    void gradientColoursEachLetterAndKeepsFormats() {
        // Two visible letters give t = 0 and then 1, so A takes FF0000 and B takes 0000FF; &l
        // stays on A, while &f, a colour, clears it before B.
        assertEquals("\u00a7x\u00a7f\u00a7f\u00a70\u00a70\u00a70\u00a70\u00a7lA\u00a7x\u00a70\u00a70\u00a70\u00a70\u00a7f\u00a7fB",
                ColorSystem.colorize("{#FF0000>}&lA&fB{#0000FF<}"));
    }

    @Test
    void textThatIsNoCodePassesUnchanged() {
        String text = "Fish & Chips &z {player} [PlayerName] \u00a7cred";
        assertEquals(text, ColorSystem.colorize(text));
    }
}
