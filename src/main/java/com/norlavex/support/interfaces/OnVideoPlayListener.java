/*
 * One callback; its int carries the player's status code.
 */
package com.norlavex.support.interfaces;

/**
 * Status of an EglsVideoPlayer: 5 = finished (or skipped), -2 = error.
 */
public interface OnVideoPlayListener {
    void onStatus(int status);
}
