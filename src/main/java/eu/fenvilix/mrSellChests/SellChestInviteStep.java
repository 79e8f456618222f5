/*
 * Marks which chat input an invite awaits: player name or profit percentage.
 */
package eu.fenvilix.mrSellChests;

public enum SellChestInviteStep {
    WAITING_FOR_PLAYER_NAME,
    WAITING_FOR_PROFIT_PERCENTAGE
}
