/**
 * Exception whose message comes from a shared static string table when an error code is set,
 * otherwise from a wrapped exception, otherwise from the standard exception message.
 */
public final class ApiException extends Exception {
    private static StringTable resources;
    public int code = -1;
    private Exception cause = null;

    public static void setResources(StringTable tables) {
        resources = tables;
    }

    public ApiException() {
    }

    public ApiException(int errorCode) {
        code = errorCode;
    }

    public ApiException(Exception wrapped) {
        cause = wrapped;
    }

    public final String getMessage() {
        // Code -1 means no code was given, and if setResources was never called the table lookup
        // is skipped and the fallbacks apply.
        if (code != -1 && resources != null)
            return resources.get(code);
        if (cause != null)
            return cause.getMessage();
        else
            return super.getMessage();
    }
}
