namespace java com.ralvalor.identity.service

struct StatusBean {
    1: string identity,
    2: i32 status
}

struct ResultBean {
    1: i32 code,
    2: string msg,
    3: list<StatusBean> data
}

service IdentityStatusService {
    ResultBean identityVerify(1: string appId, 2: string appSecret, 3: list<string> identitys)
}
