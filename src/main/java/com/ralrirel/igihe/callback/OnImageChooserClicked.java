/*
 * Receives the picked ResolveInfo plus the intent action string it was listed under.
 */
package com.ralrirel.igihe.callback;

import android.content.pm.ResolveInfo;

public interface OnImageChooserClicked {

    void onImageChooser(String action, ResolveInfo resolveInfo);

}
