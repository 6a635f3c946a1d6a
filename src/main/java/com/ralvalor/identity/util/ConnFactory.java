/*
 * Keeps a commons-pool of framed Thrift socket transports to a single host and port. Callers
 * borrow a transport with getConnection and hand it back through releaseConnection, which may
 * empty the idle set right after the return. The inner factory opens each transport when it is
 * created, reopens closed ones on activation, reports closed ones invalid during validation and
 * closes them on destruction.
 */
package com.ralvalor.identity.util;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.apache.thrift.transport.layered.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnFactory {
    private GenericObjectPool<TTransport> pool;
    private static Logger logger = LoggerFactory.getLogger(ConnFactory.class);
    /**
     * The timeout goes to each TSocket, while borrow limits and validation settings come from
     * config.
     */
    public ConnFactory(GenericObjectPoolConfig config, String host, int port, int timeout) {
        ConnectionFactory objFactory = new ConnectionFactory(host,port,timeout);
        pool = new GenericObjectPool<>(objFactory, config);
    }

    /**
     * Blocks or throws according to config when the pool is exhausted, and the transport comes
     * back already open.
     */
    public TTransport getConnection() throws Exception {
        return pool.borrowObject();
    }

    public void releaseConnection(TTransport transport) {
        pool.returnObject(transport);
        // drop the idle connections once they are at least as many as the ones in use
        if (pool.getNumIdle() >= pool.getNumActive()) {
            pool.clear();
        }
    }


    private class ConnectionFactory extends BasePooledObjectFactory<TTransport> {
        private String host;
        private int port;
        private int timeout;
        public ConnectionFactory(String host ,int port,int timeout){
            this.host = host;
            this.port = port;
            this.timeout = timeout;
        }
        @Override
        public TTransport create() throws Exception {
            // TFramedTransport prefixes each message with its length, so the peer must read framed
            // transport too.
            TTransport transport = new TFramedTransport(new TSocket(host,port,timeout));
            if (!transport.isOpen()) {
                transport.open();
            }
            return transport;
        }

        @Override
        public PooledObject<TTransport> wrap(TTransport obj) {
            return new DefaultPooledObject<TTransport>(obj);
        }
        @Override
        public void activateObject(PooledObject<TTransport> p) throws Exception {
            TTransport transport = p.getObject();
            if(!transport.isOpen()){
               transport.open();
            }
        }

        @Override
        public boolean validateObject(PooledObject<TTransport> p) {
            TTransport transport = p.getObject();
            if (transport != null) {
                if (transport.isOpen()) {
                    return true;
                }else{
                    // try to reopen; the object is still reported invalid this time
                    try {
                        transport.open();
                    } catch (TTransportException e) {
                        logger.warn("open transport exception in validateObject",e);
                    }
                }
            }
            return false;
        }

        @Override
        public void passivateObject(PooledObject<TTransport> p) throws Exception {
            super.passivateObject(p);
        }

        @Override
        public void destroyObject(PooledObject<TTransport> p) throws Exception {
            // Passivation is a no-op in the base class, so destruction amounts to closing the
            // underlying socket.
            passivateObject(p);
            p.getObject().close();
            p.markAbandoned();
        }
    }
}
