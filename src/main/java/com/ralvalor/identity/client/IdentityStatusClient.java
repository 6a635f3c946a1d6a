/*
 * Sends a list of identity strings with the app credentials to a remote Thrift service and turns
 * the reply into IdentityVerifyBean objects. The connection comes from ClientFactory, which gives
 * every instance the same process-wide client, so calls lock on that client while they use it. No
 * connection, a non-success code or a TException all make the method return null, while success
 * with no data returns an empty list.
 */
package com.ralvalor.identity.client;

import com.ralvalor.identity.bean.IdentityVerifyBean;
import com.ralvalor.identity.service.IdentityStatusService;
import com.ralvalor.identity.service.ResultBean;
import com.ralvalor.identity.service.StatusBean;
import com.ralvalor.identity.util.ClientFactory;
import com.ralvalor.identity.util.ResultCode;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdentityStatusClient {

    private static Logger logger = LoggerFactory.getLogger(IdentityStatusClient.class);

    /**
     * Passed to ClientFactory on every call, though only the values of the call that first opens
     * the shared connection take effect.
     */
    private String host;
    private int port;
    private int timeout;

    /**
     * 构造函数
     * @param host(服务地址)
     * @param port（端口号）
     * @param timeout（超时时间）
     */
    public IdentityStatusClient(String host, int port, int timeout) {
        this.host = host;
        this.port = port;
        this.timeout = timeout;
    }

    /**
     * 公私钥状态查询
     * @param appId（应用的appId）
     * @param appSecret（应用密钥）
     * @param identitys（待查询的公私钥hash list 集合）
     * @return IdentityVerifyBean（公私钥状态查询结果 list 集合）
     */
    public ArrayList<IdentityVerifyBean> identityVerify(String appId, String appSecret, List<String> identitys) {
        IdentityStatusService.Client client = ClientFactory.getClient(host, port, timeout);
        if(client == null) {
            // the connection could not be opened; the next call tries again
            return null;
        }
        try {
            ResultBean res;
            // the shared client carries one request at a time
            synchronized (client) {
                res = client.identityVerify(appId, appSecret, identitys);
            }
            if(res.code == ResultCode.SUCCESS) {
                ArrayList<IdentityVerifyBean> result = new ArrayList<>();
                List<StatusBean> list = res.getData();
                // A null or empty data list still counts as success and yields an empty list, so
                // callers can tell an empty answer from a failure, which returns null.
                if(list != null && list.size() > 0) {
                    for (StatusBean status : list) {
                        // Each StatusBean becomes one bean in reply order, keeping its identity
                        // and status together.
                        result.add(new IdentityVerifyBean(status.getIdentity(), status.getStatus()));
                    }
                }
                logger.info("identityVerify success! code:{}", res.getCode());
                return result;
            }else {
                logger.info("identityVerify fail! code:{}, msg:{}", res.getCode(), res.getMsg());
                return null;
            }
        } catch (TException e) {
            // Transport and protocol errors are logged and reported as null, the same as a failed
            // result code.
            logger.warn("identityVerify interface call exception", e);
            return null;
        }
    }

}
