package live.module.core.data.model;

import java.io.Serializable;

/**
 * The live tab's running campaign (red bag): its activity and model.
 */
public class LiveActivityData implements Serializable {
    public ActivityInfo activity;
    public String model;

    /** The campaign: icon, pop-up image, page URL, seconds before it shows, and whether it needs login. */
    public static class ActivityInfo implements Serializable {
        public String img;
        public String popWindowImg;
        public String url;
        public String howlongtoshow;
        public String isNeedLogin;
    }
}
