package live.module.core.data.model;

import java.util.ArrayList;
import java.io.Serializable;

/**
 * The Live tab's categories: the top ones, the first ones shown and the rest.
 */
public class CategoryListResponse implements Serializable {
    public ArrayList<HomeCategory> topCategory;
    public ArrayList<HomeCategory> preXCategories;
    public ArrayList<HomeCategory> moreCategories;
}
