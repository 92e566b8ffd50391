/*
 * Unchecked exception with an optional message and cause. Its four constructors pass straight to
 * RuntimeException, so callers need not declare it.
 */
package sk.zalriro.kassandra.synchro;

public class FromServerException extends RuntimeException{

    public FromServerException() {
        super();
    }

    public FromServerException(String detailMessage) {
        super(detailMessage);
    }

    public FromServerException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public FromServerException(Throwable throwable) {
        super(throwable);
    }
}
