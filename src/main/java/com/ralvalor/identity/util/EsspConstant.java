/*
 * Integer codes for an identity's state: missing, normal or expired.
 */
package com.ralvalor.identity.util;

public class EsspConstant {
    public static final Integer IDENTITY_NO_EXISTS = -1;
    public static final Integer IDENTITY_NORMAL = 1;
    public static final Integer IDENTITY_EXPIRE = 2;
}
