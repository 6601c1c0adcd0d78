/*
 * Immutable event pairing an int code with an untyped payload. Receivers must cast data according
 * to the code; for example, UserService posts a UserInfoBean with code 2.
 */
package com.xm.ark.base.common.account;

/**
 * An account event on the EventBus: 2 user info, 12 coin added, 13 an action, 22 user info
 * updated, 23 coin cleared.
 */
public class AccountEvent {
    private final int what;
    private final Object data;

    public AccountEvent(int what, Object data) {
        this.what = what;
        this.data = data;
    }

    public int getWhat() {
        return what;
    }

    public Object getData() {
        return data;
    }
}
