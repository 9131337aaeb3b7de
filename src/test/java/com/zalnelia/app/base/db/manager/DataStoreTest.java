/*
 * Checks DataStore through one session: four notices go in through insertIfAbsent, one of them
 * repeating key k1, then queries filtered by NoticeType and ordered by Id must return each system
 * notice once, in insertion order. Read marks changed on the returned objects and saved with
 * insertAll must still read back after close.
 */
package com.zalnelia.app.base.db.manager;

import static org.junit.Assert.assertEquals;

import com.zalnelia.app.base.db.entity.IMMessage;
import com.zalnelia.app.base.main.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Chat notices kept on the device: a notice arriving twice is kept once, each list reads only its
 * own type in arrival order, and the read mark written back survives a reopen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DataStoreTest {

    /**
     * Builds a notice whose purpose the queries below expect NoticeType to filter on and whose key
     * decides duplicates; readmsg starts at "1" so the later change to "2" is visible.
     */
    private static IMMessage notice(String purpose, String key) {
        IMMessage m = new IMMessage();
        m.chatinstruction = "notice";
        m.purpose = purpose;
        m.messagekey = key;
        m.message = "text " + key;
        m.readmsg = "1";
        return m;
    }

    @Test
    public void noticesAreKeptOncePerKeyAndListedByType() {
        DataStore store = DataStore.getInstance();
        store.prepareSession();
        store.insertIfAbsent(notice("system_notice", "k1"));
        store.insertIfAbsent(notice("live_warn", "k2"));
        store.insertIfAbsent(notice("system_notice", "k3"));
        // Same key as the first insert: the expected count of 2 below rests on this one being
        // dropped.
        store.insertIfAbsent(notice("system_notice", "k1"));

        // Ordered by Id, so k1 comes before k3, and k2 is left out by its type.
        List<IMMessage> system = store.queryOrdered(IMMessageDao.Properties.NoticeType.eq("system_notice"),
                IMMessageDao.Properties.Id, IMMessage.class);
        assertEquals(2, system.size());
        assertEquals("k1", system.get(0).messagekey);
        assertEquals("k3", system.get(1).messagekey);

        for (IMMessage m : system) {
            m.readmsg = "2";
        }
        // The same two objects are saved again with the new mark; the count of 2 after close shows
        // this added no rows.
        store.insertAll(system);
        // The query after close must still see "2" on the first notice.
        store.close();
        List<IMMessage> again = store.queryOrdered(IMMessageDao.Properties.NoticeType.eq("system_notice"),
                IMMessageDao.Properties.Id, IMMessage.class);
        assertEquals(2, again.size());
        assertEquals("2", again.get(0).readmsg);
        // The one live_warn notice is listed on its own.
        assertEquals(1, store.queryOrdered(IMMessageDao.Properties.NoticeType.eq("live_warn"),
                IMMessageDao.Properties.Id, IMMessage.class).size());
    }
}
