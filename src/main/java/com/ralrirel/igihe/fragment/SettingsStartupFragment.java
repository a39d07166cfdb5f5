/*
 * Lets the user choose which navigation drawer entry opens at startup. onUpdateUI inflates the
 * drawer menu into a standalone Menu, takes the submenu of its first item and adds one radio
 * button per entry. Each button shows the entry's icon on the left and a radio selector on the
 * right, and its view id is set to the menu item id. Checking a button stores that id as the
 * startup preference.
 */
package com.ralrirel.igihe.fragment;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralrirel.igihe.R;
import com.ralrirel.igihe.util.IgihePreferences;
import com.ralrirel.igihe.util.IgiheUtil;
import com.ralrirel.igihe.view.RalewayTypefaceSpan;

public class SettingsStartupFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    /* Override */
    @Override
    protected void setupRootView() {
        setRootViewId(R.layout.fragment_settings_startup);
    }

    @Override
    protected void onInitiate() {

    }

    @Override
    protected void onUpdateUI() {

        String title = getString(R.string.settings_startup_label);
        SpannableString spannableString = new SpannableString(title);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "Raleway-Bold.ttf");
        spannableString.setSpan(new RalewayTypefaceSpan("", typeface), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getActionBar().setTitle(spannableString);

        try {

            // The menu is used only to read the drawer entries; it is not shown.
            Menu menu = IgiheUtil.newMenuInstance(getContext());
            MenuInflater menuInflater = new MenuInflater(getContext());
            menuInflater.inflate(R.menu.activity_main_drawer, menu);
            // Only the first item's submenu is read. If that item has no submenu, the
            // NullPointerException is caught below and no buttons are added.
            SubMenu subMenu = menu.getItem(0).getSubMenu();

            for (int i = 0; i < subMenu.size(); i++) {

                MenuItem menuItem = subMenu.getItem(i);
                Drawable leftDrawable = menuItem.getIcon();
                Drawable rightDrawable = ContextCompat.getDrawable(getContext(), R.drawable.radio_button_selector);
                // setCompoundDrawables needs bounds, so each drawable gets its intrinsic size. An
                // entry with no icon throws here and ends the loop, keeping the buttons added
                // before it.
                leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
                rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());

                title = menuItem.getTitle().toString();
                spannableString = new SpannableString(title);
                typeface = Typeface.createFromAsset(getContext().getAssets(), "Raleway-Regular.ttf");
                spannableString.setSpan(new RalewayTypefaceSpan("", typeface), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                RadioButton radioButton = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.fragment_settings_startup_item, null);
                radioButton.setText(spannableString);
                radioButton.setCompoundDrawables(leftDrawable, null, rightDrawable, null);
                // Using the menu item id as the view id lets the stored preference be compared
                // with the id and written back directly.
                radioButton.setId(menuItem.getItemId());
                // The checked state is set before the listener is attached, so the initial state
                // does not write the preference.
                radioButton.setChecked(IgihePreferences.getStartup(getContext()) == menuItem.getItemId());
                radioButton.setOnCheckedChangeListener(this);
                getRadioGroup().addView(radioButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            }

        } catch (Exception exception) {
            Log.d(getClass().getName(), "Error while parsing menus", exception);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean mIsChecked) {
        // In a RadioGroup, checking one button unchecks the previous one, which fires with false.
        // Only the true call is stored.
        if (mIsChecked) {
            IgihePreferences.setStartup(getContext(), buttonView.getId());
        }
    }

    /* Private */
    private RadioGroup getRadioGroup() {
        return (RadioGroup) getRootView().findViewById(R.id.fragment_settings_startup_radioGroup);
    }
}
