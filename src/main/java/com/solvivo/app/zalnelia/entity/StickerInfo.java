package com.solvivo.app.zalnelia.entity;

/**
 * A sticker of the edit (kept by TimelineData; this editor adds none).
 */
public class StickerInfo {
}
