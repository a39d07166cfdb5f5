/*
 * Builds a dialog of every activity that can receive a plain-text send, and shares the article
 * given through setObject with the activity of the tapped row. onInitiate queries the package
 * manager, sorts that result in place, and hands the same list to ShareChooserAdapter, so row n is
 * always entry n of resolveInfoList. setObject must be called before a row is tapped, since
 * onClick reads the article's title and link from the stored object.
 */
package com.ralrirel.igihe.dialog;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.ralrirel.igihe.R;
import com.ralrirel.igihe.adapter.ShareChooserAdapter;
import com.ralrirel.igihe.view.MarginDecoration;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists the apps that take shared text, sorted by label ignoring case, and sends the article's
 * title and link to the one tapped. Clicks are mapped by position, so the list order must match
 * the adapter's.
 */
public class ShareChooserDialog extends BaseDialog implements View.OnClickListener {

    private RecyclerView recyclerView;
    private List<ResolveInfo> resolveInfoList;
    private JSONObject object;

    @Override
    protected void onInitiate() {
        super.onInitiate();
        final PackageManager packageManager = getActivity().getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities whose filters carry the DEFAULT category, the
        // ones startActivity can reach with this intent.
        resolveInfoList = packageManager.queryIntentActivities(newShareIntent(), PackageManager.MATCH_DEFAULT_ONLY);
        Collections.sort(resolveInfoList, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo first, ResolveInfo second) {
                // Labels are looked up on every comparison; apps with equal labels keep the
                // package manager's order, since Collections.sort is stable.
                return packageManager.getApplicationLabel(first.activityInfo.applicationInfo).toString()
                        .compareToIgnoreCase(packageManager.getApplicationLabel(second.activityInfo.applicationInfo).toString());
            }
        });
        // Inflated against the root view with attachToRoot false so the layout's parameters apply,
        // then set as the dialog's content.
        recyclerView = (RecyclerView) LayoutInflater.from(getContext()).inflate(R.layout.dialog_list, getRootView(), false);
        setContentView(recyclerView);
        recyclerView.addItemDecoration(new MarginDecoration(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new ShareChooserAdapter(resolveInfoList, this));
    }

    /**
     * Sends the title as the subject, and the title with the article's link as the text, to the
     * app of the tapped row.
     */
    @Override
    public void onClick(View view) {
        // Dismissed first, so the dialog closes even when building or starting the share fails.
        dismiss();
        // getChildAdapterPosition gives the row's adapter position, which indexes the sorted list
        // directly.
        final ResolveInfo resolveInfo = resolveInfoList.get(recyclerView.getChildAdapterPosition(view));
        try {
            // Html.fromHtml strips markup and decodes entities in the stored title.
            String title = Html.fromHtml(object.getString(getString(R.string.field_article_title))).toString();
            Intent shareIntent = newShareIntent();
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + object.getString(getString(R.string.field_article_url)));
            // The explicit component sends the intent straight to the chosen activity instead of
            // showing the system chooser.
            shareIntent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
            startActivity(shareIntent);
        } catch (Exception e) {
            // A missing article field or a failed start is only logged, and the user sees nothing.
            Log.d(getClass().getName(), "Error while sharing", e);
        }
    }

    private Intent newShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        return shareIntent;
    }

    public ShareChooserDialog setObject(JSONObject object) {
        this.object = object;
        // Returns the dialog so the setter can be chained.
        return ShareChooserDialog.this;
    }
}
