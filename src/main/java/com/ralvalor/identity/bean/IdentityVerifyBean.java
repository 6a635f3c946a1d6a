/*
 * Holds one key hash with its status code for IdentityStatusClient callers; both values are set
 * only by the constructor.
 */
package com.ralvalor.identity.bean;

public class IdentityVerifyBean {

    private String identity;
    private Integer status;

    public IdentityVerifyBean(String identity, Integer status) {
        this.identity = identity;
        this.status = status;
    }

    public String getIdentity() {
        return identity;
    }

    public Integer getStatus() {
        return status;
    }
}
