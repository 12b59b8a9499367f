package com.velvitra.stash.share;

/**
 * States of the invite entry; ERROR is separate from INVITE_FILLED so an invalid invite can be
 * shown differently.
 */
public enum State {
    // No invite has been entered yet.
    INVITE_EMPTY,

    // An invite has been entered.
    INVITE_FILLED,

    // The entered invite is invalid.
    ERROR
}
