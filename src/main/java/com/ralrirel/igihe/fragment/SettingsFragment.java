/*
 * Settings screen that shows the notification switch, the name of the startup section and how much
 * the file cache holds. onInitiate wires the switch. onUpdateUI sets the title and fills both text
 * summaries each time it runs.
 */
package com.ralrirel.igihe.fragment;

import android.graphics.Typeface;
import android.support.v7.widget.SwitchCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralrirel.igihe.R;
import com.ralrirel.igihe.util.IgihePreferences;
import com.ralrirel.igihe.util.IgiheUtil;
import com.ralrirel.igihe.view.RalewayTypefaceSpan;
import com.ralrirel.igihe.webservice.CacheManager;

import java.text.MessageFormat;

/**
 * A simple {@link Fragment} subclass.
 */
public class SettingsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected void setupRootView() {
        setRootViewId(R.layout.fragment_settings);
    }

    @Override
    protected void onInitiate() {

        // The switch shows the saved setting; each toggle of it is written straight to preferences.
        getNotificationSummary().setChecked(IgihePreferences.isNotificationEnabled(getContext()));
        getNotificationSummary().setOnCheckedChangeListener(this);
    }

    @Override
    protected void onUpdateUI() {
        String title = getString(R.string.settings_label);
        SpannableString spannableString = new SpannableString(title);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "Raleway-Bold.ttf");
        spannableString.setSpan(new RalewayTypefaceSpan("", typeface), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getActionBar().setTitle(spannableString);

        // The count is formatted with MessageFormat. The size is the cache amount divided by 1024
        // and rounded, so 5120 gives 5.
        String fileNumber = MessageFormat.format(getString(R.string.settings_memory_x_file), CacheManager.fileNumber(getContext()));
        String fileAmount = getString(R.string.settings_memory_x_kilo, Math.round(CacheManager.fileAmount(getContext()) / 1024));

        getMemorySummary().setText(fileNumber + " ( ~ " + fileAmount + " )");


        try {
            // Inflates the drawer menu into a standalone menu only to find the item whose id is
            // the saved startup choice and show its title. If no item matches, findItem returns
            // null, the exception is logged and the summary keeps its old text.
            Menu menu = IgiheUtil.newMenuInstance(getContext());
            MenuInflater menuInflater = new MenuInflater(getContext());
            menuInflater.inflate(R.menu.activity_main_drawer, menu);
            MenuItem menuItem = menu.findItem(IgihePreferences.getStartup(getContext()));

            getStartupSummary().setText(menuItem.getTitle());

        } catch (Exception e) {
            Log.d(getClass().getName(), "Error while parsing menus", e);
        }
    }
    private SwitchCompat getNotificationSummary() {
        return (SwitchCompat) getRootView().findViewById(R.id.fragment_settings_notification_summary);
    }

    private TextView getStartupSummary() {
        return (TextView) getRootView().findViewById(R.id.fragment_settings_startup_summary);
    }

    private TextView getMemorySummary() {
        return (TextView) getRootView().findViewById(R.id.fragment_settings_memory_summary);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The new state is stored at once, with no confirmation step.
        IgihePreferences.setNotificationEnabled(getContext(), isChecked);
    }
}
