/*
 * Exercises the CtripPassengerManager singleton against the server that PersonInfoRun.start
 * returns. It covers the load on member login, paging in steps of 50, and add, edit and delete for
 * members and non-members. cachedNames and cached read the manager's cached list, and loadingState
 * reads the download state through the bus. Since the manager is one shared instance, every test
 * depends on the tearDown logout to reset it, and the first test checks that logout returns the
 * state to init.
 */
package ctrip.android.personinfo.passenger;

import android.app.Application;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.personinfo.DownloaderStateEnum;
import ctrip.android.personinfo.PersonInfoRun;
import ctrip.android.personinfo.passenger.model.CtripPassengerModel;
import ctrip.android.view.manager.CtripLoginManager;
import ctrip.business.bus.Bus;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.enumclass.BusinessTypeEnum;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CtripPassengerManagerTest {

    private StandInServer server;
    private Application app;
    /**
     * getInstance gives the same object to every test, so anything left in it carries over unless
     * the logout clears it.
     */
    private final CtripPassengerManager manager = CtripPassengerManager.getInstance();

    @Before
    public void setUp() throws Exception {
        server = PersonInfoRun.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Bus.callData(app, "login/logOut");
    }

    private List<String> cachedNames() {
        List<String> names = new ArrayList<String>();
        // Keeps the manager's order, so comparing with the server's list checks order as well as
        // content.
        for (CtripPassengerModel p : manager.getPassengerList()) {
            names.add(p.nameCN);
        }
        return names;
    }

    private CtripPassengerModel cached(String nameCN) {
        // Returns the first passenger with that nameCN or null, so with duplicate names only the
        // earliest is found.
        for (CtripPassengerModel p : manager.getPassengerList()) {
            if (nameCN.equals(p.nameCN)) {
                return p;
            }
        }
        return null;
    }

    private Object loadingState() {
        return Bus.callData(app, "personinfo/person_loading_state", "Read", null);
    }

    private static CtripPassengerModel passenger(String nameCN) {
        CtripPassengerModel p = new CtripPassengerModel();
        p.nameCN = nameCN;
        return p;
    }

    @Test
    public void memberLoginLoadsTheMembersPassengersWithTheNewTicket() throws Exception {
        // Seeded before login so the download that the login starts already includes this
        // passenger.
        server.signIn.personInfo.addPassenger("M00000001", "张三");
        PersonInfoRun.logIn("advisor", "secret123");
        assertTrue(CtripLoginManager.isMemberLogin());
        assertTrue(cachedNames().contains("张三"));
        assertEquals(server.signIn.personInfo.passengerNames("M00000001"), cachedNames());
        assertEquals(DownloaderStateEnum.isLoadingSuccess, loadingState());
        StandInServer.Request list = null;
        // Keeps the last request on the list path, so the auth checked is from the latest list
        // request.
        for (StandInServer.Request r : server.requests) {
            list = r.path.endsWith("/sotp/95006101") ? r : list;
        }
        // The head.auth field in that request's body must equal the auth_ticket the login stored,
        // which shows the list was fetched with the new ticket.
        assertEquals(CtripLoginManager.getLoginSessionForKey("auth_ticket"),
                JSON.parseObject(list.body).getJSONObject("head").getString("auth"));

        Bus.callData(app, "login/logOut");
        assertEquals(DownloaderStateEnum.init, loadingState());
    }

    @Test
    public void pagesLoadFiftyAtATimeUntilTheLastPage() throws Exception {
        // Tops the member up to 51 passengers from however many already exist, one more than a
        // page of 50.
        for (int i = server.signIn.personInfo.passengerNames("M00000002").size(); i < 51; i++) {
            server.signIn.personInfo.addPassenger("M00000002", "乘客" + i);
        }
        int lists = server.count("/sotp/95006101");
        PersonInfoRun.logIn("customer", "secret456");
        // the login asks for the list twice (person_download and download_passenger)
        for (int i = 0; i < 20 && (server.count("/sotp/95006101") < lists + 2 || loadingState() == DownloaderStateEnum.isLoading); i++) {
            PersonInfoRun.run(500);
        }
        // After the login only the first page of 50 is cached, and hasMore reports that another
        // page remains.
        assertEquals(50, manager.getPassengerList().size());
        assertTrue(manager.hasMore());

        // Waits for any running load to finish first so the next loadMorePassengerList call is not
        // overlapping it.
        for (int i = 0; i < 20 && loadingState() == DownloaderStateEnum.isLoading; i++) {
            PersonInfoRun.run(500);
        }
        manager.loadMorePassengerList(false);
        // Polls until the 51st passenger arrives, then the cache must match the server exactly and
        // hasMore turns false.
        for (int i = 0; i < 20 && cachedNames().size() < 51; i++) {
            PersonInfoRun.run(500);
        }
        assertEquals(server.signIn.personInfo.passengerNames("M00000002"), cachedNames());
        assertFalse(manager.hasMore());

        // With no page left, loadMorePassengerList sends nothing: the request count is unchanged,
        // the state becomes isLoadingFail and the cache keeps 51.
        int requests = server.count("/sotp/95006101");
        manager.loadMorePassengerList(false);
        PersonInfoRun.run(500);
        assertEquals(requests, server.count("/sotp/95006101"));
        assertEquals(DownloaderStateEnum.isLoadingFail, loadingState());
        assertEquals(51, manager.getPassengerList().size());
    }

    @Test
    public void memberAddsEditsAndDeletesOnTheServer() throws Exception {
        PersonInfoRun.logIn("advisor", "secret123");
        manager.sendAddPassenger(passenger("李四"), BusinessTypeEnum.NULL);
        PersonInfoRun.run(1000);
        assertTrue(server.signIn.personInfo.passengerNames("M00000001").contains("李四"));
        CtripPassengerModel added = cached("李四");
        // A positive inforID shows that the id assigned by the server was written back into the
        // cached model.
        assertTrue(added.inforID > 0);

        // The rename goes through a clone so the cached object is not changed before the server
        // answers; the renamed entry must keep the same inforID.
        CtripPassengerModel edited = added.clone();
        edited.nameCN = "李四光";
        manager.sendEditPassenger(edited, BusinessTypeEnum.NULL);
        PersonInfoRun.run(1000);
        assertTrue(server.signIn.personInfo.passengerNames("M00000001").contains("李四光"));
        assertFalse(server.signIn.personInfo.passengerNames("M00000001").contains("李四"));
        assertEquals(added.inforID, cached("李四光").inforID);
        assertNull(cached("李四"));

        manager.sendDeletePassenger(cached("李四光"), BusinessTypeEnum.NULL);
        PersonInfoRun.run(1000);
        assertFalse(server.signIn.personInfo.passengerNames("M00000001").contains("李四光"));
        assertNull(cached("李四光"));
    }

    @Test
    public void nonMemberChangesOnlyTheCache() throws Exception {
        // The state a non-member login leaves (LoginSender.sendNotMemberLogin).
        BusinessController.setAttribute(CacheKeyEnum.user_id, "G00000001");
        CtripLoginManager.updateLoginStatus(2);
        int lists = server.count("/sotp/95006101");
        int saves = server.count("/sotp/95006201");
        // Loads passengers for the guest before any change, giving the counts below a baseline
        // after this call.
        Bus.callData(app, "personinfo/download_passenger", false);

        CtripPassengerModel guest = passenger("王五");
        // isUnSync is false and a positive inforID is set at once, so a non-member's add completes
        // without waiting for the server.
        assertFalse(manager.sendAddPassenger(guest, BusinessTypeEnum.NULL).isUnSync());
        assertTrue(guest.inforID > 0);
        CtripPassengerModel edited = guest.clone();
        edited.nameCN = "王五一";
        manager.sendEditPassenger(edited, BusinessTypeEnum.NULL);
        // The renamed guest sits at index 0 of the cache.
        assertEquals("王五一", cachedNames().get(0));
        manager.sendDeletePassenger(edited, BusinessTypeEnum.NULL);
        PersonInfoRun.run(500);
        assertTrue(manager.getPassengerList().isEmpty());
        // Neither counted path saw a new request, so the guest's changes stayed in the cache only.
        assertEquals(lists, server.count("/sotp/95006101"));
        assertEquals(saves, server.count("/sotp/95006201"));
    }
}
