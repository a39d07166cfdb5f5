/*
 * Lists, in a RecyclerView in the dialog body, the apps that accept a multi-item send of
 * message/rfc822 content, sorted by label. The sorted list is kept in a field so that a tapped
 * row's adapter position picks the same ResolveInfo that was shown. That ResolveInfo is handed to
 * the OnEmailChooserClicked listener after the dialog closes.
 */
package com.ralrirel.igihe.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.ralrirel.igihe.R;
import com.ralrirel.igihe.adapter.ShareChooserAdapter;
import com.ralrirel.igihe.callback.OnEmailChooserClicked;
import com.ralrirel.igihe.view.MarginDecoration;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SendEmailChooserDialog extends BaseDialog implements View.OnClickListener {

    private RecyclerView recyclerView;
    /**
     * Holds the same order as the adapter rows, and onClick indexes it directly by position.
     */
    private List<ResolveInfo> resolveInfoList;
    private OnEmailChooserClicked onEmailChooserClicked;

    @Override
    protected void onInitiate() {
        super.onInitiate();
        final Intent emailSenderIntent = new Intent();
        emailSenderIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        // The message/rfc822 type narrows the matches to apps that handle email messages.
        emailSenderIntent.setType("message/rfc822");
        resolveInfoList = getActivity().getPackageManager()
                .queryIntentActivities(emailSenderIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Sorting is case-insensitive by app label, so "mail" and "Mail" tie. Labels are fetched
        // on every comparison.
        Collections.sort(resolveInfoList, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo first, ResolveInfo second) {
                final String firstName = getActivity().getPackageManager().getApplicationLabel(first.activityInfo.applicationInfo).toString();
                final String secondName = getActivity().getPackageManager().getApplicationLabel(second.activityInfo.applicationInfo).toString();
                return firstName.compareToIgnoreCase(secondName);
            }
        });
        recyclerView = (RecyclerView) LayoutInflater.from(getContext()).inflate(R.layout.dialog_list, getRootView(), false);
        setContentView(recyclerView);
        recyclerView.addItemDecoration(new MarginDecoration(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new ShareChooserAdapter(resolveInfoList, this));
    }

    @Override
    public void onClick(View view) {
        // Closes first, then reports the choice. The listener must have been set through
        // setOnEmailChooserClicked.
        dismiss();
        final int position = recyclerView.getChildAdapterPosition(view);
        final ResolveInfo resolveInfo = resolveInfoList.get(position);
        onEmailChooserClicked.onEmailChooser(resolveInfo);
    }

    public SendEmailChooserDialog setOnEmailChooserClicked(OnEmailChooserClicked onEmailChooserClicked) {
        this.onEmailChooserClicked = onEmailChooserClicked;
        return SendEmailChooserDialog.this;
    }
}
