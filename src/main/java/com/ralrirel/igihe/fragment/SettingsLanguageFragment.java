/*
 * Language picker with one radio button per language, each tagged with its language code. The
 * button whose tag matches the saved default starts checked. Checking another button saves its tag
 * as the new default and relaunches the settings screen.
 */
package com.ralrirel.igihe.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralrirel.igihe.R;
import com.ralrirel.igihe.SettingsActivity;
import com.ralrirel.igihe.view.RalewayTypefaceSpan;

import rw.ralrirel.mobitlanguagelibrary.RalrirelLanguage;

/**
 * A simple {@link Fragment} subclass.
 */
public class SettingsLanguageFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected void setupRootView() {
        setRootViewId(R.layout.fragment_settings_language);
    }

    @Override
    protected void onInitiate() {
        // Checked before any listener is attached, so marking the current language does not
        // trigger a save and relaunch.
        findCurrentLanguageRadioButton().setChecked(true);
        getKinyarwandaRadioButton().setOnCheckedChangeListener(this);
        getKirundiRadioButton().setOnCheckedChangeListener(this);
        getEnglishRadioButton().setOnCheckedChangeListener(this);
        getFrenchRadioButton().setOnCheckedChangeListener(this);
    }

    @Override
    protected void onUpdateUI() {
        String title = getString(R.string.language);
        SpannableString spannableString = new SpannableString(title);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "Raleway-Bold.ttf");
        spannableString.setSpan(new RalewayTypefaceSpan("", typeface), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        getActionBar().setTitle(spannableString);
    }

    private RadioButton getKinyarwandaRadioButton() {
        return        (RadioButton) getRootView().findViewById(R.id.fragment_settings_language_rw);
    }

    private RadioButton getKirundiRadioButton() {
        return (RadioButton) getRootView().findViewById(R.id.fragment_settings_language_rn);
    }

    private RadioButton getEnglishRadioButton() {
        return (RadioButton) getRootView().findViewById(R.id.fragment_settings_language_en);
    }

    private RadioButton getFrenchRadioButton() {
        return (RadioButton) getRootView().findViewById(R.id.fragment_settings_language_fr);
    }

    private RadioButton findCurrentLanguageRadioButton()  {
        // Matches by tag, so each button's tag in the layout has to equal the code
        // RalrirelLanguage stores.
        return (RadioButton) getLanguageGroup().findViewWithTag(RalrirelLanguage.getDefaultLanguage(getContext()));
    }

    private RadioGroup getLanguageGroup() {
        return (RadioGroup) getRootView().findViewById(R.id.fragment_settings_languages_check);

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Calls with checked false are ignored; only a newly checked button acts.
        if (checked){

            RalrirelLanguage.setDefaultLanguage(getContext(), compoundButton.getTag().toString());
            // A new SettingsActivity is started with a fade, and the current one is finished.
            Intent settingsIntent = new Intent(getContext(), SettingsActivity.class);
            startActivity(settingsIntent);
            getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            getActivity().finish();
        }
    }

}
