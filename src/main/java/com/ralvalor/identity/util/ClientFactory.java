/*
 * Lazily opens one Thrift binary-protocol socket connection and caches its client in a static
 * field shared by every caller in the process. Double-checked locking on the class, with a
 * volatile field, lets the first caller build the client while later callers read it without
 * locking. A failed open leaves the field null, so the next call tries again.
 */
package com.ralvalor.identity.util;

import com.ralvalor.identity.service.IdentityStatusService;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientFactory {

    private static Logger logger = LoggerFactory.getLogger(ClientFactory.class);

    private ClientFactory() {}

    private static volatile IdentityStatusService.Client client = null;

    /**
     * Only the host, port and timeout of the first call that opens it are used; later arguments have no effect.
     */
    public static IdentityStatusService.Client getClient(String host, int port, int timeout) {
        if(client == null){
            synchronized (ClientFactory.class) {
                if(client == null){
                    try {
                        TTransport transport = new TSocket(host, port, timeout);
                        TProtocol protocol = new TBinaryProtocol(transport);
                        // The connection is opened before the field is assigned, so the field only
                        // holds a client whose open succeeded; if open throws, nothing is cached.
                        transport.open();
                        client = new IdentityStatusService.Client(protocol);
                    } catch (TTransportException e) {
                        logger.warn("thrift client init exception", e);
                    }
                }
            }
        }
        return client;
    }

}
