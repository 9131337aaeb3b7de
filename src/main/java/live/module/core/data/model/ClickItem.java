package live.module.core.data.model;

import java.io.Serializable;

/**
 * A clickable text of a card label row.
 */
public class ClickItem implements Serializable {
    public String text;
    public String url;
}
