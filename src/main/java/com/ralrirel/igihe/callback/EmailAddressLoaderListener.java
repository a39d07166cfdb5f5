/*
 * Receives the list of collected email address strings.
 */
package com.ralrirel.igihe.callback;

import java.util.List;

public interface EmailAddressLoaderListener {

    void onEmailAddressCollected(List<String> addresses);
}
