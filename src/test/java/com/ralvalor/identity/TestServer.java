/*
 * start binds a server socket, wraps the handler in the generated Processor behind a
 * TThreadPoolServer, and runs serve() on a new thread. It returns the bound port for the test to
 * connect to.
 */
package com.ralvalor.identity;

import com.ralvalor.identity.service.IdentityStatusService;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.layered.TFramedTransport;

/**
 * Serves a handler in-process on an ephemeral loopback port, in a daemon thread.
 */
public class TestServer {

    public static int start(IdentityStatusService.Iface handler, boolean framed) throws Exception {
        // Port 0 lets the operating system choose a free port. That lets many servers, such as one
        // per ConnFactoryTest test, run without clashing.
        TServerSocket socket = new TServerSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        TThreadPoolServer.Args args = new TThreadPoolServer.Args(socket)
                .processor(new IdentityStatusService.Processor<>(handler));
        // The client must use the same transport: ConnFactoryTest passes true, and
        // IdentityStatusClientTest passes false.
        if (framed) {
            args.transportFactory(new TFramedTransport.Factory());
        }
        Thread thread = new Thread(new TThreadPoolServer(args)::serve);
        thread.setDaemon(true);
        thread.start();
        // The socket is bound when it is constructed, so the port is known at once. Clients that
        // connect before serve() starts wait in the accept backlog.
        return socket.getServerSocket().getLocalPort();
    }
}
