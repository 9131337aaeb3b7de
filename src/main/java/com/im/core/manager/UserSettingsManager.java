/*
 * Keeps per-user IM settings in one shared instance that is filled in the background from the
 * server. init runs a task through IMBaseLoader that loads the user configuration, then syncs
 * notice settings into the notification state store, then notifies the IM interfaces. Until a load
 * succeeds, the getters return the field defaults: personal messages 1, night reminder 0, template
 * 1. The loaded image rules drive thumbnail URL rewriting, and templateid picks which upload
 * parameters are returned.
 */
package com.im.core.manager;

import com.im.core.entity.GetIMUserConfigureData;
import com.im.core.entity.GetIMUserConfigureEntity;
import com.im.core.entity.NoticeConfigureEntity;
import com.im.core.entity.TencentCloudUploadParams;
import com.im.core.manager.request.IMLoader;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.core.utils.IMStringUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class UserSettingsManager {

    /**
     * volatile lets the double-checked null test in getInstance see a fully constructed instance.
     */
    private static volatile UserSettingsManager instance;
    private int personalmsg = 1;
    private int nightremind = 0;
    private int templateid = 1;
    private String imOtherExplainWord;
    public int autoanswertime;
    private ArrayList<GetIMUserConfigureData.ImageConfig> imageConfig = null;
    private ArrayList<GetIMUserConfigureData.TencentImageConfig> tcimgconfigure = null;
    private int voicetranslate;

    private UserSettingsManager() {
    }

    public static synchronized UserSettingsManager getInstance() {
        if (instance == null) {
            synchronized (UserSettingsManager.class) {
                if (instance == null) {
                    instance = new UserSettingsManager();
                }
            }
        }
        return instance;
    }

    public void init() {
        // fromCallable defers the fetches until this subscription, so nothing loads until init is
        // called.
        IMBaseLoader.observe(Observable.fromCallable(getTask())).subscribe(new IMBaseObserver());
    }

    private Callable<Boolean> getTask() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The order matters: both settings loads finish before listeners are notified, and
                // notification happens even when a load returns null or a failed ret_code.
                getUserConfig();
                getNoticeConfig();
                IMManager.getInstance().getImInterfaces().notifySyncUserConfig();
                return true;
            }
        };
    }

    private void getUserConfig() {
        GetIMUserConfigureEntity entity = IMLoader.getUserConfigure();
        // Only ret_code 1 with non-null data replaces the fields; otherwise every earlier value
        // stays.
        if (entity != null && entity.ret_code == 1 && entity.data != null) {
            try {
                imageConfig = entity.data.imgconfigure;
                tcimgconfigure = entity.data.tcimgconfigure;
                personalmsg = entity.data.personalmsg;
                nightremind = entity.data.nightremind;
                templateid = entity.data.templateid;
                autoanswertime = entity.data.autoanswertime;
                voicetranslate = entity.data.voicetranslate;
                imOtherExplainWord = entity.data.imOtherExplainWord;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void getNoticeConfig() {
        NoticeConfigureEntity entity = IMLoader.getNoticeConfigure();
        if (entity != null && entity.ret_code == 1 && entity.data != null) {
            IMManager.getInstance().getNotificationStateDbManager().synch(entity.data);
        }
    }

    public int getPersonalmsg() {
        return personalmsg;
    }

    public int getNightremind() {
        return nightremind;
    }

    public void setPersonalmsg(int personalmsg) {
        this.personalmsg = personalmsg;
    }

    public void setNightremind(int nightremind) {
        this.nightremind = nightremind;
    }

    public boolean getVoicetranslateVisiable() {
        // Any value other than 1, including the default 0, counts as hidden.
        return this.voicetranslate == 1;
    }

    public int getAutoanswertime() {
        return autoanswertime;
    }

    public String getImOtherExplainWord() {
        return imOtherExplainWord;
    }

    // Maps an original image URL to its thumbnail URL using the configured host rules.
    public String getPictureThumbnail(String originUrl) {
        // Null or empty input skips all rules and comes back unchanged.
        if (!IMStringUtils.isNullOrEmpty(originUrl)) {
            if (imageConfig != null && imageConfig.size() > 0) {
                // The first matching rule wins, and these image rules are tried before the Tencent
                // ones.
                for (GetIMUserConfigureData.ImageConfig config : imageConfig) {
                    if (!IMStringUtils.isNullOrEmpty(config.originalUrl) && !IMStringUtils.isNullOrEmpty(config.thumbUrl)
                            && !IMStringUtils.isNullOrEmpty(config.size) && originUrl.startsWith(config.originalUrl)) {
                        int startIndex = originUrl.lastIndexOf(".");
                        if (startIndex <= originUrl.lastIndexOf("/")) {
                            startIndex = originUrl.length();
                        }
                        return new StringBuilder(originUrl.substring(0, startIndex)).append("/").append(config.size)
                                .append(originUrl.substring(startIndex))
                                .toString().replace(config.originalUrl, config.thumbUrl);

                    }
                }
            }
            if (tcimgconfigure != null && tcimgconfigure.size() > 0) {
                for (GetIMUserConfigureData.TencentImageConfig config : tcimgconfigure) {
                    if (!IMStringUtils.isNullOrEmpty(config.originalUrl) && !IMStringUtils.isNullOrEmpty(config.thumbUrl)
                            && originUrl.startsWith(config.originalUrl)) {
                        // Tencent rules need no size and only append thumbUrl to the unchanged
                        // URL.
                        return originUrl + config.thumbUrl;
                    }
                }
            }
        }
        return originUrl;
    }

    public TencentCloudUploadParams getTencentCloudUploadParams() {
        // Only templateid 2 selects the Dsa parameters; any other value, including the default 1,
        // falls through to the Cos parameters.
        if (templateid == 2) {
            return IMManager.getInstance().getImConfigs().getDsaUploadParams();
        }
        return IMManager.getInstance().getImConfigs().getCosUploadParams();
    }
}
