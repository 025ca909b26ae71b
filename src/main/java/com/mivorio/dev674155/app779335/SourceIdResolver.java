/*
 * Finds where a screen's own class name stands in the parent list that the screen itself returns.
 */
package com.mivorio.dev674155.app779335;

/**
 * Finds a screen's place among the parent screens it names.
 */
public final class SourceIdResolver {

    private SourceIdResolver() {
    }

    /**
     * The activity's position in its getParentClassNamesArray(), or -1 when it is not there.
     */
    public static int resolve(MivorioActivity activity) {
        // Compares against the runtime class name, so a subclass matches its own entry. For
        // example, names {"a.X", "a.Y"} for class a.Y give 1.
        String[] names = activity.getParentClassNamesArray();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(activity.getClass().getName())) {
                return i;
            }
        }
        return -1;
    }
}
