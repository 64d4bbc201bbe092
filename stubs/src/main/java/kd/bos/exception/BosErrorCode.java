// Stand-in for the platform's common error codes (only those the library names).
package kd.bos.exception;

public final class BosErrorCode {

    public static final ErrorCode conversionFailed = new ErrorCode("bos.conversionFailed", "Conversion failed: %s");

    private BosErrorCode() {
    }
}
