/*
 * Marks which chat input a chest edit awaits: percentage or currency.
 */
package eu.fenvilix.mrSellChests;

public enum SellChestEditStep {
    WAITING_FOR_NEW_PERCENTAGE,
    WAITING_FOR_CURRENCY
}
