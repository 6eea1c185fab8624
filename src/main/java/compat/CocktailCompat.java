/*
 * Probes once for a vendor class by name and keeps the answer for the rest of the process. The
 * method is synchronized, so the probe runs only once even when threads race.
 */
package compat;

/**
 * Whether the Samsung Edge panel host (the cocktail bar manager) can be reached from this process.
 */
public final class CocktailCompat {
    private static Boolean supported;

    private CocktailCompat() {
    }

    /** True when com.samsung.android.cocktailbar.SemCocktailBarManager can be loaded. */
    public static synchronized boolean isSupported() {
        if (supported == null) {
            boolean found;
            try {
                Class.forName("com.samsung.android.cocktailbar.SemCocktailBarManager");
                found = true;
            } catch (ClassNotFoundException | LinkageError e) {
                found = false;
            }
            supported = found;
        }
        return supported;
    }
}
