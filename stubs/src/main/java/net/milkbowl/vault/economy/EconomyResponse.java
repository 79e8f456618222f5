// Stand-in of Vault's EconomyResponse: whether a withdrawal or deposit went through.
package net.milkbowl.vault.economy;

public class EconomyResponse {
    private final boolean success;

    /**
     * Vault's response also holds the amount, balance and error text.
     */
    public EconomyResponse(boolean success) {
        this.success = success;
    }

    public boolean transactionSuccess() {
        return success;
    }
}
