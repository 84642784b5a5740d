/*
 * Receives the logged-in account on success, or an error message on failure.
 */
package com.pellatro.sdk.common.callback;

import com.pellatro.sdk.entity.AccountBean;

public interface IQdLoginCallback {
    void success(AccountBean mAccountBean);

    void fail(String error);
}
