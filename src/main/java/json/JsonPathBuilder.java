/*
 * Turns a list of segment kinds into a path string that starts at the root '$'.
 */
package json;

public final class JsonPathBuilder {
    public static final int indexAccess = 1;
    public static final int indexRange = 2;
    public static final int fieldAccess = 3;
    public static final int propertyAccess = 4;
    public static final int keyAccess = 5;
    public static final int recursiveDescent = 6;
    public static final int filterExpression = 7;
    public static final int scriptExpression = 8;

    /**
     * Walks only the first size entries of the parallel arrays, so every array must be at least
     * that long. Kinds 1–2 emit [index[i]], kinds 3–5 emit '.' plus the key, and any other kind
     * adds nothing. For example, kinds {3,1}, keys {"a",null} and index {0,2} give $.a[2].
     */
    public static String buildPath(int size, int[] paths, String[] segmentKey, int[] index) {
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append('$');
        for (int i = 0; i < size; ++i) {
            switch (paths[i]) {
                case indexAccess:
                case indexRange: {
                    pathBuilder.append('[').append(index[i]).append(']');
                }
                break;
                case fieldAccess:
                case propertyAccess:
                case keyAccess: {
                    pathBuilder.append('.');
                    // A null key still leaves the dot, producing a bare '.' segment.
                    if (segmentKey[i] != null) pathBuilder.append(segmentKey[i]);
                }
            }
        }
        return pathBuilder.toString();
    }
}
