package live.module.core.data.model;

import java.io.Serializable;

/**
 * A label under a live card: its type, keyword, image or house names.
 */
public class LiveLabelItem implements Serializable {
    public String type;
    public String keyword;
    public String lableImage;
    public String housenames;
}
