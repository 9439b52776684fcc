// Stand-in for the Facebook sign-in service's login callbacks.
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

public interface OnLoginListener {

    void onThinking();

    void onNotAcceptingPermissions(Permission.Type type);

    void onLogin();

    void onFail(String reason);

    void onException(Throwable throwable);
}
