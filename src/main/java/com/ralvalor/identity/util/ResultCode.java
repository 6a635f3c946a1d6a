/*
 * Holds the integer result code the program treats as success.
 */
package com.ralvalor.identity.util;

public class ResultCode {
    public static int SUCCESS = 1;
}
