package com.talvatia.solutionist.artistry2.base;

/**
 * Whether a camera button went down or came up.
 */
public enum KEY_STATE {
    KEY_STATE_DOWN,
    KEY_STATE_UP
}
