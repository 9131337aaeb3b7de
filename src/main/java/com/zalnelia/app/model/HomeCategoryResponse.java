/*
 * Response envelope carrying the search query, the time used and a list of HomeCategory modules.
 */
package com.zalnelia.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeCategoryResponse implements Serializable {

    public static final long serialVersionUID = 7741033638881447413L;

    public String query;

    public String timeused;

    public ArrayList<HomeCategory> zalneliaHomeCategoryResults;

}
