/*
 * Lists apps that can supply an image, one row per ResolveInfo key of the map, showing each app's
 * label with its icon above it. Rows appear in the LinkedHashMap's insertion order. Every row
 * shares the click listener given to the constructor, and the map's String values are not read
 * here.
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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ImageChooserAdapter extends RecyclerView.Adapter<ChooserHolder> {
    private Context context;
    private LinkedHashMap<ResolveInfo, String> resolveInfoStringLinkedHashMap;
    private View.OnClickListener onClickListener;

    public ImageChooserAdapter(LinkedHashMap<ResolveInfo, String> resolveInfoStringLinkedHashMap, View.OnClickListener onClickListener) {
        this.resolveInfoStringLinkedHashMap = resolveInfoStringLinkedHashMap;
        this.onClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        return resolveInfoStringLinkedHashMap.size();
    }

    @Override
    public ChooserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_list_item, parent, false);
        // No position or tag is attached to the row, so the clicked View is all the listener
        // receives.
        view.setOnClickListener(onClickListener);

        return new ChooserHolder(view);
    }

    @Override
    public void onBindViewHolder(ChooserHolder holder, int position) {
        try {
            // The keys are copied into a list on each bind so they can be indexed. LinkedHashMap
            // iterates in insertion order, so position 0 is the first entry inserted.
            List<ResolveInfo> resolveInfoList = new ArrayList<>(resolveInfoStringLinkedHashMap.keySet());
            ResolveInfo resolveInfo = resolveInfoList.get(position);

            PackageManager packageManager = context.getPackageManager();
            CharSequence appName = packageManager.getApplicationLabel(resolveInfo.activityInfo.applicationInfo);
            Drawable appIcon = packageManager.getApplicationIcon(resolveInfo.activityInfo.packageName);

            holder.getAppNameTextView().setText(appName);
            // The icon goes in the top slot at its intrinsic size, drawn above the label.
            holder.getAppNameTextView().setCompoundDrawablesWithIntrinsicBounds(null, appIcon, null, null);
        } catch (Exception e) {
            Log.e(getClass().getName(), "Error", e);
        }
    }
}
