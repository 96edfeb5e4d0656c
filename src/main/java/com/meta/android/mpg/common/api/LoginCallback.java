/*
 * Login outcome: success passes uid, sid, name and icon; failure an EventResult.
 */
package com.meta.android.mpg.common.api;

import com.meta.android.mpg.common.EventResult;

public interface LoginCallback {

    void loginSuccess(String uid, String sid, String userName, String userIcon);

    void loginFail(EventResult eventResult);
}
