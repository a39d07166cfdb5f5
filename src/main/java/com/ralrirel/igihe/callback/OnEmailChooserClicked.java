/*
 * Receives the ResolveInfo of the email app picked from a chooser list.
 */
package com.ralrirel.igihe.callback;

import android.content.pm.ResolveInfo;

public interface OnEmailChooserClicked {

    void onEmailChooser(ResolveInfo resolveInfo);

}
