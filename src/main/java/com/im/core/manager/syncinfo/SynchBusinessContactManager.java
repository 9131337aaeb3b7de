/*
 * Builds a contact for a business-scoped chat partner, fills it from a business user-info request
 * and stores it locally. execute() wraps getBusinessContact in an Observable through
 * IMBaseLoader.observe and forwards the stored contact or any error to the optional listener.
 * getBusinessContact can also be called directly, and it returns the contact.
 */
package com.im.core.manager.syncinfo;

import com.im.core.entity.BusinessContact;
import com.im.core.entity.Contacts;
import com.im.core.manager.IMManager;
import com.im.core.manager.database.ContactsDbManager;
import com.im.core.manager.request.IMLoader;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.core.utils.IMStringUtils;

import io.reactivex.Observable;

import java.util.concurrent.Callable;

public class SynchBusinessContactManager {
    public interface SynchListener {
        void succeed(Contacts pojo);

        void failed(String msg);
    }

    private String businessid;
    private String businesstype;
    private String othername;
    private SynchListener listener;

    public SynchBusinessContactManager(String businessid, String businesstype, String othername, SynchListener listener) {
        super();
        this.businessid = businessid;
        this.businesstype = businesstype;
        this.othername = othername;
        this.listener = listener;
    }

    /**
     * Constructor with no listener; the third argument is the other party's username and is used
     * as othername.
     */
    public SynchBusinessContactManager(String businessid, String businesstype, String imusername) {
        this(businessid, businesstype, imusername, null);
    }

    public void execute() {
        IMBaseLoader.observe(Observable.fromCallable(new Callable<Contacts>() {
            @Override
            public Contacts call() throws Exception {
                return getBusinessContact(businessid, businesstype, othername);
            }
        })).subscribe(new IMBaseObserver<Contacts>() {
            @Override
            public void onNext(Contacts contacts) {
                super.onNext(contacts);
                if (listener != null) listener.succeed(contacts);
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // Every error, from the request or from a database write, reports the same fixed
                // message.
                if (listener != null) listener.failed("获取店铺联系人失败");
            }
        });
    }

    public static Contacts getBusinessContact(String businessid, String businesstype, String imusername){
        ContactsDbManager manager = IMManager.getInstance().getContactsDbManager();
        Contacts pojo = new Contacts();
        // The local key joins the business id and username with '|', e.g. business 88 and user abc
        // give 88|abc; the same key is used for every lookup below.
        pojo.imusername = businessid + "|" + imusername;
        pojo.contacttype = 1;
        pojo.busiId = businessid;
        pojo.busiType = businesstype;
        pojo.prefixlessname = IMStringUtils.deleteMH(imusername);
        BusinessContact bussiness = IMLoader.getUserInfoBussiness(businessid, businesstype, imusername);
        // When the request returns null, only the key, type and business fields are set, and the
        // contact is stored with just those.
        if (bussiness != null) {
            pojo.nickname = bussiness.nickname;
            pojo.remarkname = bussiness.remark;
            if (!IMStringUtils.isNullOrEmpty(pojo.remarkname)) {
                String[] sepellArrary = IMStringUtils.synchInfoSepellAndAcronym(pojo.remarkname);
                pojo.remarkspell = sepellArrary[0];
                pojo.remarkacronym = sepellArrary[1];
            }
            if (!IMStringUtils.isNullOrEmpty(pojo.nickname)) {
                String[] sepellArrary = IMStringUtils.synchInfoSepellAndAcronym(pojo.nickname);
                pojo.nickspell = sepellArrary[0];
                pojo.nickacronym = sepellArrary[1];
            }
            pojo.avatar = bussiness.avatar;
            pojo.focus = bussiness.star;
            pojo.relationship = bussiness.groupname;
        }
        // A friend row is written only when the response gave a non-empty group name as
        // relationship; the user row is written in every case.
        if (!IMStringUtils.isNullOrEmpty(pojo.relationship)) {
            if (manager.hasContactsInfo(businessid + "|" + imusername))
                manager.updateFriend(pojo);
            else manager.inserFriend(pojo);
        }
        //更新或者插入用户信息
        if (manager.hasUser(businessid + "|" + imusername)) manager.updateUserInfo(pojo);
        else manager.insertUserInfo(pojo);
        return pojo;
    }
}
