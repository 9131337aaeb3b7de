package com.solvivo.app.zalnelia.utils;

/**
 * The album picker's helper field type; the picker reads the album through LocalMediaLoader.
 */
public class AlbumHelper {
}
