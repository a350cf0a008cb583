package app.text;

/**
 * String building helpers shared by the loader, the SDK and the platform layer.
 */
public class ActionLogger {
    public static StringBuilder newStringBuilder(String s) {
        return new StringBuilder(s);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static StringBuilder concatToBuilder(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    public static String buildPath(StringBuilder base, String part, String tail) {
        // Appends into base itself, so the caller's builder keeps part and tail afterwards.
        return base.append(part).append(tail).toString();
    }

    /** Appends the length of s modulo mod, the digit a device fingerprint is built from. */
    public static void appendPart(String s, int mod, StringBuilder builder) {
        // A string of length 23 with mod 10 appends 3. A mod of 0 throws ArithmeticException.
        builder.append(s.length() % mod);
    }

    public static String join(String a, String separator, String b) {
        return a + separator + b;
    }
}
