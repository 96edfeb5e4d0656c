/*
 * Two no-argument notifications about a server stop: received and confirmed.
 */
package com.meta.android.mpg.common.api;

public interface ServerStatusListener {

    void onReceiveServerStop();

    void onConfirmServerStop();
}
