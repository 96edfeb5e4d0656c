/*
 * Handle with fill, taking a string map, and a no-argument timeout.
 */
package com.meta.android.mpg.common.api;

import java.util.HashMap;

public interface PayParams {

    void fill(HashMap<String, String> map);

    void timeout();
}
