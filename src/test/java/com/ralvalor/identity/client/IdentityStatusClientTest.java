/*
 * Checks how IdentityStatusClient maps server replies to its result. The tests share one unframed
 * test server whose handler chooses its reply from appId. "two" gives success with two statuses,
 * "empty" gives success with null data, "fail" gives a non-success code, and any other id throws.
 * The expected mappings are an ordered bean list, an empty list, and null for the last two.
 */
package com.ralvalor.identity.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvalor.identity.TestServer;
import com.ralvalor.identity.bean.IdentityVerifyBean;
import com.ralvalor.identity.service.ResultBean;
import com.ralvalor.identity.service.StatusBean;
import com.ralvalor.identity.util.EsspConstant;
import com.ralvalor.identity.util.ResultCode;

import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class IdentityStatusClientTest {

    private static IdentityStatusClient client;

    @BeforeClass
    public static void startServer() throws Exception {
        // ClientFactory keeps its first opened client, so every test here talks to this one server;
        // a first call with nothing listening is not kept.
        assertNull(new IdentityStatusClient("localhost", 1, 3000).identityVerify("two", "s", Arrays.asList("h1")));
        int port = TestServer.start((appId, appSecret, identitys) -> {
            switch (appId) {
                case "two":
                    // This case reads identitys.get(0) and get(1), so a call with appId "two" must
                    // pass at least two hashes.
                    return new ResultBean(ResultCode.SUCCESS, "ok", Arrays.asList(
                            new StatusBean(identitys.get(0), EsspConstant.IDENTITY_NORMAL),
                            new StatusBean(identitys.get(1), EsspConstant.IDENTITY_EXPIRE)));
                case "empty":
                    return new ResultBean(ResultCode.SUCCESS, "ok", null);
                case "fail":
                    // SUCCESS + 1 is just some code other than SUCCESS.
                    return new ResultBean(ResultCode.SUCCESS + 1, "wrong appSecret", null);
                default:
                    throw new IllegalStateException("handler failed");
            }
        }, false);
        // It is stored in a static field because @BeforeClass runs once for the whole class.
        client = new IdentityStatusClient("localhost", port, 3000);
    }

    @Test
    public void successGivesOneBeanPerStatusInOrder() {
        List<IdentityVerifyBean> beans = client.identityVerify("two", "secret", Arrays.asList("h1", "h2"));
        assertEquals(2, beans.size());
        assertEquals("h1", beans.get(0).getIdentity());
        assertEquals(EsspConstant.IDENTITY_NORMAL, beans.get(0).getStatus());
        assertEquals("h2", beans.get(1).getIdentity());
        assertEquals(EsspConstant.IDENTITY_EXPIRE, beans.get(1).getStatus());
    }

    @Test
    public void successWithoutDataGivesEmptyList() {
        // Success with null data must give an empty list, not null, so callers can tell "no
        // statuses" apart from failure.
        assertTrue(client.identityVerify("empty", "secret", Arrays.asList("h1")).isEmpty());
    }

    @Test
    public void failureCodeAndServerErrorGiveNull() {
        assertNull(client.identityVerify("fail", "secret", Arrays.asList("h1")));
        // appId "throw" falls to the default branch, so the handler throws on the server side.
        assertNull(client.identityVerify("throw", "secret", Arrays.asList("h1")));
    }
}
