package live.module.core.data.model;

import java.util.ArrayList;
import java.io.Serializable;

/**
 * A live category of the Live tab, with its sub categories (childList).
 */
public class HomeCategory implements Serializable {
    public String id;
    public String name;
    public String identifycode;
    public String param;
    public String isSelected;
    public String PlaceID;
    public ArrayList<SubCategory> childList;
}
