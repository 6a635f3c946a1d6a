/*
 * Each test starts its own framed test server and a fresh ConnFactory with the default pool
 * config. The tests check that a borrowed connection is already open and can carry a call. They
 * also check when a released connection is closed rather than kept idle for reuse, and that a
 * failed connect shows up as TTransportException.
 */
package com.ralvalor.identity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ralvalor.identity.TestServer;
import com.ralvalor.identity.service.IdentityStatusService;
import com.ralvalor.identity.service.ResultBean;

import java.net.ServerSocket;
import java.util.Arrays;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.junit.Before;
import org.junit.Test;

public class ConnFactoryTest {

    private ConnFactory factory;

    @Before
    public void startServer() throws Exception {
        // The message echoes appId and the list's toString, so a reply of "app:[h1]" proves both
        // arguments reached the server.
        int port = TestServer.start((appId, appSecret, identitys) ->
                new ResultBean(ResultCode.SUCCESS, appId + ":" + identitys, null), true);
        factory = new ConnFactory(new GenericObjectPoolConfig(), "localhost", port, 3000);
    }

    @Test
    public void borrowedConnectionIsOpenAndServes() throws Exception {
        TTransport connection = factory.getConnection();
        assertTrue(connection.isOpen());
        ResultBean res = new IdentityStatusService.Client(new TBinaryProtocol(connection))
                .identityVerify("app", "secret", Arrays.asList("h1"));
        assertEquals("app:[h1]", res.getMsg());
        factory.releaseConnection(connection);
    }

    @Test
    public void releaseClearsIdleOnlyWhenNotFewerThanActive() throws Exception {
        TTransport first = factory.getConnection();
        // Traced by counts: after this release there is 1 idle connection and 0 active. Since 1 >=
        // 0, the idle one is closed.
        factory.releaseConnection(first);
        assertFalse(first.isOpen());
        TTransport second = factory.getConnection();
        assertNotSame(first, second);

        // one idle beside one in use is cleared too
        TTransport third = factory.getConnection();
        factory.releaseConnection(third);
        TTransport fourth = factory.getConnection();
        assertNotSame(third, fourth);

        // This borrow is never released, so the active count rises to 3 with second, fourth and
        // this one.
        factory.getConnection();
        factory.releaseConnection(fourth);
        // fourth's release leaves 1 idle against 2 active. Since 1 < 2, it is kept idle and the
        // next borrow returns the same object.
        assertSame(fourth, factory.getConnection());
    }

    @Test(expected = TTransportException.class)
    public void borrowFailsWithNothingListening() throws Exception {
        int port;
        // Binding port 0 and closing at once gives a port with nothing listening. The connect
        // attempt is then refused, and getConnection lets that surface as TTransportException.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        new ConnFactory(new GenericObjectPoolConfig(), "localhost", port, 3000).getConnection();
    }
}
