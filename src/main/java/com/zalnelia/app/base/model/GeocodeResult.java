package com.zalnelia.app.base.model;

import java.io.Serializable;

public class GeocodeResult implements Serializable{
	/**
	 * May be null, so check it before calling locationDesc().
	 */
	public AddressInfo result;
}
