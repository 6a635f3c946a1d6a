// Stand-in for the real identity status server, which cannot be had here. It answers
// identityVerify from a plain data file (see identities.txt beside it), on the loopback address.
// Run: java -cp "$(cat target/classpath.txt):target/classes" stubs/IdentityStatusServer.java PORT DATA_FILE [framed]
import com.ralvalor.identity.service.IdentityStatusService;
import com.ralvalor.identity.service.ResultBean;
import com.ralvalor.identity.service.StatusBean;
import com.ralvalor.identity.util.EsspConstant;
import com.ralvalor.identity.util.ResultCode;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.layered.TFramedTransport;

public class IdentityStatusServer implements IdentityStatusService.Iface {

    private Map<String, String> secrets = new HashMap<>();
    private Map<String, LocalDate> expiries = new HashMap<>();

    public IdentityStatusServer(String dataFile) throws Exception {
        for (String line : Files.readAllLines(Paths.get(dataFile))) {
            String[] words = line.trim().split("\\s+");
            if (words.length < 3 || words[0].startsWith("#")) {
                continue;
            }
            if (words[0].equals("app")) {
                secrets.put(words[1], words[2]);
            } else if (words[0].equals("key")) {
                expiries.put(words[1], LocalDate.parse(words[2]));
            }
        }
    }

    @Override
    public ResultBean identityVerify(String appId, String appSecret, List<String> identitys) {
        if (!secrets.containsKey(appId)) {
            return new ResultBean(0, "unknown appId: " + appId, null);
        }
        if (!secrets.get(appId).equals(appSecret)) {
            return new ResultBean(0, "wrong appSecret for appId: " + appId, null);
        }
        List<StatusBean> data = new ArrayList<>();
        for (String hash : identitys == null ? new ArrayList<String>() : identitys) {
            LocalDate expiry = expiries.get(hash);
            Integer status = expiry == null ? EsspConstant.IDENTITY_NO_EXISTS
                    : expiry.isBefore(LocalDate.now()) ? EsspConstant.IDENTITY_EXPIRE : EsspConstant.IDENTITY_NORMAL;
            data.add(new StatusBean(hash, status));
        }
        return new ResultBean(ResultCode.SUCCESS, "success", data);
    }

    public static void main(String[] args) throws Exception {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0]));
        TThreadPoolServer.Args serverArgs = new TThreadPoolServer.Args(new TServerSocket(address))
                .processor(new IdentityStatusService.Processor<>(new IdentityStatusServer(args[1])));
        boolean framed = args.length > 2 && args[2].equals("framed");
        if (framed) {
            serverArgs.transportFactory(new TFramedTransport.Factory());
        }
        System.out.println("identity status stand-in on " + address + (framed ? " (framed)" : ""));
        new TThreadPoolServer(serverArgs).serve();
    }
}
