/*
 * Four button identifiers, whose declaration order fixes each constant's ordinal.
 */
package com.talvatia.solutionist.artistry2.base;

/**
 * The camera's buttons.
 */
public enum KEY_ID {
    KEY_ID_MENU_CAMERA,
    KEY_ID_MENU_MODE,
    KEY_ID_MENU_UP,
    KEY_ID_MENU_DOWN
}
