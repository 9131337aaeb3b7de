/*
 * VideoBase subtype whose equals first compares ten fields with == and otherwise defers to the
 * inherited equals.
 */
package com.zalnelia.app.model;

import androidx.annotation.Nullable;

public class LiveAnchor extends VideoBase {

	@Override
	public boolean equals(@Nullable Object obj) {
		if(obj instanceof LiveAnchor) {
			LiveAnchor anchor = (LiveAnchor)obj;
			// For reference-typed fields, == compares identity, not contents; any mismatch falls
			// through to super.equals.
			if(this.hostUserName == anchor.hostUserName && this.nickName == anchor.nickName &&
					this.avatar == anchor.avatar && this.bid == anchor.bid && this.liveStatus == anchor.liveStatus &&
					this.heat == anchor.heat &&  this.hostUserId == anchor.hostUserId && this.zhiboid == anchor.zhiboid &&
					this.multitype == anchor.multitype && this.liveurl == anchor.liveurl)
			{
				return true;
			}
		}
		return super.equals(obj);
	}
}
