package live.module.core.data.listener;

/**
 * Told when the user picks a live category in a list (the Live tab switches to it).
 */
public interface ListItemListener {
    void onCategoryClick(String categoryId);
}
