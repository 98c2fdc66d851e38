/*
 * Checks user tickets and the kick-out request against the stub server. With no one logged in,
 * kickOut sends nothing. Then, for each of two stub accounts, the test logs in and has
 * getSyncResult with code 401 trigger a ticket renewal. It checks that code 200 returns the
 * renewed ticket and that kickOut sends the user's token. Requests accumulate on the one server,
 * so the kick-out count grows by one per user.
 */
package com.ym.ecpark.logic.kickout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ym.ecpark.logic.base.AppContext;
import com.ym.ecpark.stub.server.Accounts;
import com.ym.ecpark.xmall.AppRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** User tickets (JS getUserTicket, LoginManager.requestUserTicket) and the kick-out check. */
@RunWith(RobolectricTestRunner.class)
public class KickOutManagerTest {

    @Test
    public void ticketsAndKickOut() throws Exception {
        AppRun run = new AppRun();
        try {
            run.launchToMain();
            Accounts.User first = run.server.accounts().addUser("13000000001", "pass001");
            Accounts.User second = run.server.accounts().addUser("13000000002", "pass002");
            // logged out: no check is sent
            AppContext.getInstance().getKickOutManager().kickOut();
            run.idle(300);
            assertTrue(run.server.received("/api/user/kick-out").isEmpty());

            for (Accounts.User user : new Accounts.User[]{first, second}) {
                // The password is rebuilt from the mobile's last digit: "13000000001".charAt(10)
                // is '1', which gives "pass001".
                run.login(user.mobile, "pass00" + user.mobile.charAt(10));
                String ticket = AppContext.getInstance().getUserManager().getUserTicket();
                assertEquals(user.userTicket, ticket);
                // a page whose ticket was refused asks again: the app fetches a new one
                assertNull(AppContext.getInstance().getJavascriptManager().getSyncResult(0, "getUserTicket", null,
                        new JSONObject("{\"code\":401}"), ""));
                // Renewal is asynchronous, so the test polls for up to 10000 ms until the held
                // ticket changes.
                run.waitFor(() -> !ticket.equals(AppContext.getInstance().getUserManager().getUserTicket()), 10000);
                // The stub account's field now holds the renewed ticket.
                assertEquals(user.userTicket, AppContext.getInstance().getUserManager().getUserTicket());
                JSONObject answer = AppContext.getInstance().getJavascriptManager().getSyncResult(0, "getUserTicket", null,
                        new JSONObject("{\"code\":200}"), "");
                assertEquals(user.userTicket, answer.getString("userTicket"));
                // The renewed ticket differs from the one issued at login.
                assertNotEquals(ticket, user.userTicket);

                AppContext.getInstance().getKickOutManager().kickOut();
                // Counts are cumulative: 1 after the first user, 2 after the second.
                run.waitFor(() -> run.server.received("/api/user/kick-out").size() == (user == first ? 1 : 2), 10000);
                // Each kick-out request carries the logged-in user's token.
                assertEquals(user.token, run.server.received("/api/user/kick-out").get(user == first ? 0 : 1).token());
            }
        } finally {
            // The run is stopped even when an assertion fails.
            run.stop();
        }
    }
}
