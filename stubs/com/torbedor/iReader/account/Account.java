// 宿主 App 的替身（host app stand-in, not the real host）：账号，只有用户名，不重建登录。
package com.torbedor.iReader.account;

public final class Account {

    private static final Account sInstance = new Account();

    private Account() {
    }

    public static Account getInstance() {
        return sInstance;
    }

    /** 用户名来自 host.userName 设置，默认 guest */
    public String getUserName() {
        return System.getProperty("host.userName", "guest");
    }
}
