/*
 * Lists two media kinds, photo and video, as enum constants.
 */
package com.velvitra.stash.media;

public enum MediaType
{
    PHOTO,
    VIDEO
}
