package com.solvivo.app.zalnelia.entity;

/**
 * A caption of the edit (kept by TimelineData; this editor adds none).
 */
public class CaptionInfo {
}
