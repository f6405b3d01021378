package ralvovex;

/**
 * Formats one number with a printf-style format string, e.g. "%.6f".
 */
public class PrintfFormat {
    private String format;
    public PrintfFormat(String format) {
        this.format = format;
    }
    public String sprintf(double x) {
        return String.format(format, x);
    }
}
