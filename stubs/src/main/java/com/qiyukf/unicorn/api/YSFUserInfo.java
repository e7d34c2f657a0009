/* Stand-in for NetEase Qiyu's customer-service SDK (outside code that can't be had here): the visitor's info handed to
   Unicorn.setUserInfo. */
package com.qiyukf.unicorn.api;

public class YSFUserInfo {

    public String userId;
    public String data;
}
