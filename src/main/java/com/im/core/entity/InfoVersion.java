/*
 * Tracks a version record number for a type string together with a disturber value.
 */
package com.im.core.entity;

import java.io.Serializable;

/**
 * 信息版本
 */
public class InfoVersion implements Serializable {

	private static final long serialVersionUID = -1684098325984359807L;
	public String type;
	public long versionRecord;
	public String disturber;
}
