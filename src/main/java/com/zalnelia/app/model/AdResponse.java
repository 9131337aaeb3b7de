/*
 * Mirrors a nested ad payload: adroot holds a list of AdGroup, each AdGroup holds a list of
 * AdPlaceInfo, and each place holds a list of AdInfo.
 */
package com.zalnelia.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.zalnelia.app.base.model.AdInfo;

public class AdResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	public AdRoot adroot;

	public static class AdRoot  implements Serializable {

		public List<AdGroup> root;

		public static class AdGroup  implements Serializable {
			/**
			 * The nested classes are static, so each level can be built without an enclosing
			 * instance.
			 */
			public String NewADId;

			public List<AdPlaceInfo> PlaceInfo;

			public static class AdPlaceInfo  implements Serializable {
				public String PlaceName;

				public String PlaceID;

				public ArrayList<AdInfo> AdInfo;

			}
		}
	}
}
