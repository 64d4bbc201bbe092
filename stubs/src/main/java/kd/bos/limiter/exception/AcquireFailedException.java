// Stand-in for the platform limiter's rejection: thrown when a concurrency slot is not free.
package kd.bos.limiter.exception;

public class AcquireFailedException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AcquireFailedException(String message) {
        super(message);
    }
}
