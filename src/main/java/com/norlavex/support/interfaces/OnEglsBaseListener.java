/*
 * One callback, onInitOK, run when start-up may go on.
 */
package com.norlavex.support.interfaces;

/**
 * Told once EglsBase (and, on a first run, the permission screen) has finished its start-up.
 */
public interface OnEglsBaseListener {
    void onInitOK();
}
