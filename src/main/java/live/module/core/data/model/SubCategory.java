package live.module.core.data.model;

import java.io.Serializable;

/**
 * A sub category (tab) under a HomeCategory.
 */
public class SubCategory implements Serializable {
    public String id;
    public String name;
    public String param;
    public String isSelected;
}
