package app.nav;

/**
 * Where HomeActivity.navigate can go.
 */
public enum NavActions {
    /**
     * The only value, so every navigate call targets PURCHASE_EXITS.
     */
    PURCHASE_EXITS
}
