package checks;

/**
 * Checks on the parameters that a public method is handed.
 */
public final class ParameterChecks {
    private ParameterChecks() {}

    /**
     * Throws a NullPointerException that names the parameter when its value is null.
     */
    public static void requireNonNullParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }
}
