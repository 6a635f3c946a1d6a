// Asks an identity status server for the status of key hashes through the library.
// Run: java -cp "$(cat target/classpath.txt):target/classes" example/IdentityVerifyExample.java [--pooled] HOST PORT APP_ID APP_SECRET HASH [HASH ...]
import com.ralvalor.identity.bean.IdentityVerifyBean;
import com.ralvalor.identity.client.IdentityStatusClient;
import com.ralvalor.identity.service.IdentityStatusService;
import com.ralvalor.identity.service.ResultBean;
import com.ralvalor.identity.service.StatusBean;
import com.ralvalor.identity.util.ConnFactory;
import com.ralvalor.identity.util.ResultCode;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TTransport;

/**
 * Runs one status query from the command line in one of two ways. Without --pooled it calls
 * IdentityStatusClient, which gives back a list of IdentityVerifyBean, or null on any failure.
 * With --pooled it borrows a TTransport from ConnFactory and calls the generated Thrift client
 * directly. On that path the caller must check the result code and read StatusBean data itself.
 * The borrowed connection is always handed back in finally.
 */
public class IdentityVerifyExample {

    public static void main(String[] args) throws Exception {
        // The flag is looked for only in args[0], and a shifts every later index by one. For
        // example, "--pooled h 9090 id sec x" gives a=1, so host is args[1] and the app id is
        // args[3].
        boolean pooled = args[0].equals("--pooled");
        int a = pooled ? 1 : 0;
        String host = args[a];
        int port = Integer.parseInt(args[a + 1]);
        // Every argument after host, port, app id and secret is a hash. With a=0 and six
        // arguments, hashes are args[4] and args[5].
        List<String> hashes = Arrays.asList(args).subList(a + 4, args.length);
        if (!pooled) {
            // The wrapping client turns both a failure code and a thrown server error into null,
            // so this branch cannot tell the two apart.
            List<IdentityVerifyBean> beans = new IdentityStatusClient(host, port, 3000).identityVerify(args[a + 2], args[a + 3], hashes);
            if (beans == null) {
                System.out.println("query failed");
                return;
            }
            for (IdentityVerifyBean bean : beans) {
                System.out.println(bean.getIdentity() + " " + bean.getStatus());
            }
            return;
        }
        ConnFactory factory = new ConnFactory(new GenericObjectPoolConfig(), host, port, 3000);
        TTransport connection = factory.getConnection();
        try {
            ResultBean res = new IdentityStatusService.Client(new TBinaryProtocol(connection)).identityVerify(args[a + 2], args[a + 3], hashes);
            // The raw generated client does not turn a failure code into an exception, so the code
            // has to be compared here.
            if (res.getCode() != ResultCode.SUCCESS) {
                System.out.println("query failed: " + res.getMsg());
                return;
            }
            for (StatusBean status : res.getData()) {
                System.out.println(status.getIdentity() + " " + status.getStatus());
            }
        } finally {
            // Releasing in finally also covers the early return and any exception from
            // identityVerify. ConnFactoryTest shows that a release may close the connection rather
            // than keep it idle.
            factory.releaseConnection(connection);
        }
    }
}
