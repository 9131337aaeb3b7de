/*
 * Wraps a HouseList of ProjectEntity items under houses; HouseList is an inner class tied to an
 * outer instance.
 */
package com.zalnelia.app.model;

import java.io.Serializable;
import java.util.List;

import com.zalnelia.app.activity.zalnelia.entity.ProjectEntity;

public class HousesResponse implements Serializable
{
	public HouseList houses;


	public class HouseList implements Serializable {
		public List<ProjectEntity> houseinfo;
	}

	
}
