package com.zenvetro.sdk.pay.util;

/**
 * Exception thrown when something goes wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 */
public class IabException extends Exception {


    /**
     * The failure result this exception carries. Every constructor ends in the two-argument one,
     * so it is always set there.
     */
    IabResult mResult;

    /**
     * 不包含异常对象构造
     *
     * @param r the IabResult (failure result).
     */
    public IabException(IabResult r) {
        this(r, null);
    }

    /**
     * 不包含异常对象构造
     *
     * @param response The IAB response code.
     * @param message  A message about the error.
     */
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * 包含异常原因构造
     *
     * @param response The IAB response code.
     * @param message  A message about the error.
     * @param cause    The cause of the error.
     */
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * 完整构造方法
     *
     * @param r     the IabResult (failure result).
     * @param cause the cause (if any) of the exception.
     */
    public IabException(IabResult r, Exception cause) {
        // The message is read from the result, so r must not be null. cause may be null, as the
        // single-argument constructor passes.
        super(r.getMessage(), cause);
        mResult = r;
    }

    /**
     * Returns the IabResult (failure result) that caused this exception.
     */
    public IabResult getResult() {
        return mResult;
    }
}
