// Stand-in for the device SDK's USER_INFO_EX: a user record for OperateUserInfoEx (type 6: change password).
package com.company.NetSDK;

import java.io.Serializable;

public class USER_INFO_EX implements Serializable {
    private static final long serialVersionUID = 1L;
    public char[] name = new char[128];             // user name, 0-padded
    public char[] passWord = new char[128];         // password, 0-padded
}
