/*
 * Login result that carries the logged-in user's info along with the status code and message kept
 * by DkmBaseResult.
 */
package com.obbenex.sdk.result;

import cc.sylerel.DkmUserInfo;

public class DkmLoginResult extends DkmBaseResult{
    private DkmUserInfo userInfo;
    public DkmLoginResult(int statusCode, String statusMsg
                           ,DkmUserInfo userInfo) {
        super(statusCode,statusMsg);
        this.userInfo = userInfo;

    }

    public DkmUserInfo getUserInfo(){
        return userInfo;
    }
}
