/*
 * Names the three groups that each GalleryDialog constant is assigned to alongside its priority.
 */
package com.velvitra.stash.gallery.dialogs.controller;

public enum Category {
    PREMIUM,
    NORMAL,
    REACTIVE
}
