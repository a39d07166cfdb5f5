/*
 * Lists apps that can receive a share, one row per ResolveInfo in list order, each showing the app
 * label with its icon above it. All rows use the single click listener from the constructor.
 */
package com.ralrirel.igihe.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrirel.igihe.R;
import com.ralrirel.igihe.holder.ChooserHolder;

import java.util.List;

public class ShareChooserAdapter extends RecyclerView.Adapter<ChooserHolder> {
    private Context context;
    private List<ResolveInfo> resolveInfoList;
    private View.OnClickListener onClickListener;

    public ShareChooserAdapter(List<ResolveInfo> resolveInfoList, View.OnClickListener onClickListener) {
        this.resolveInfoList = resolveInfoList;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        return resolveInfoList.size();
    }

    @Override
    public ChooserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_list_item, parent, false);
        // Only the row view is passed to the listener; nothing here records which app the row
        // shows.
        view.setOnClickListener(onClickListener);

        return new ChooserHolder(view);
    }

    @Override
    public void onBindViewHolder(ChooserHolder holder, int position) {
        try {
            // Positions map straight onto the list, with no header or footer offset.
            ResolveInfo resolveInfo = resolveInfoList.get(position);

            PackageManager packageManager = context.getPackageManager();
            CharSequence appName = packageManager.getApplicationLabel(resolveInfo.activityInfo.applicationInfo);
            Drawable appIcon = packageManager.getApplicationIcon(resolveInfo.activityInfo.packageName);

            holder.getAppNameTextView().setText(appName);
            holder.getAppNameTextView().setCompoundDrawablesWithIntrinsicBounds(null, appIcon, null, null);
        } catch (Exception e) {
            Log.e(getClass().getName(), "Error", e);
        }
    }
}
