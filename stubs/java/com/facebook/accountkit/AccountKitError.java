// Stand-in for an Account Kit error: its type and that type's message.
package com.facebook.accountkit;

public class AccountKitError {

    public enum Type {
        NO_ACCOUNT("No account is logged in"),
        CONFIGURATION_ERROR("The login screen was started without a configuration");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type errorType;

    AccountKitError(Type errorType) {
        this.errorType = errorType;
    }

    public Type getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return "AccountKitError{" + errorType + ": " + errorType.getMessage() + "}";
    }
}
