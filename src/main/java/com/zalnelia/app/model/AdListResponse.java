/*
 * Holds a list of HomeCategory entries under the field named ad, serializable as a whole.
 */
package com.zalnelia.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AdListResponse implements Serializable {

    public static final long serialVersionUID = 7741033638881447413L;

    public ArrayList<HomeCategory> ad;

}
