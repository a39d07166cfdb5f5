/*
 * Hosts the article detail pager. It sets the window pixel format and the app language, then
 * inflates its layout. From API level 11 it turns on hardware acceleration, and on a fresh start
 * it adds a DetailsPaginationFragment into R.id.content_details.
 */
package com.ralrirel.igihe;

import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.ralrirel.igihe.fragment.DetailsPaginationFragment;
import com.ralrirel.igihe.util.IgiheUtil;

import rw.ralrirel.mobitlanguagelibrary.RalrirelLanguage;

public class DetailsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        RalrirelLanguage.changeLanguage(this, RalrirelLanguage.getDefaultLanguage(this));
        setContentView(R.layout.activity_details);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // On recreation the fragment manager restores the pager fragment, so adding it again would
        // put a second copy on top.
        if (savedInstanceState == null)
            IgiheUtil.addFragment(this, new DetailsPaginationFragment(), R.id.content_details,
                    false);
    }
}
