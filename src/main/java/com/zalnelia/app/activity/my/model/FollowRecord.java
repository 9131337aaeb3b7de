/*
 * Serializable follow relation; the constructor fills source, destination and bid and leaves state
 * null.
 */
package com.zalnelia.app.activity.my.model;

import java.io.Serializable;

public class FollowRecord implements Serializable {
	public String source;
	public String destination;
	public String bid;
	public String state;

	public FollowRecord(String source, String destination, String bid) {
		this.source = source;
		this.destination = destination;
		this.bid = bid;
	}
}
