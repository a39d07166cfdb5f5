/*
 * Lists, in a RecyclerView in the dialog body, the installed apps that can pick an image from
 * external storage and, when the device has a camera, the apps that can capture one. Each app's
 * ResolveInfo is stored in an insertion-ordered map with the intent action it answers: gallery
 * apps come first and camera apps after, each group sorted by label. A tapped row's adapter
 * position indexes into the map's key order. The chosen ResolveInfo and its action then go to the
 * listener set through setOnImageChooserClicked, which must be set before a row is tapped.
 */
package com.ralrirel.igihe.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.ralrirel.igihe.R;
import com.ralrirel.igihe.adapter.ImageChooserAdapter;
import com.ralrirel.igihe.callback.OnImageChooserClicked;
import com.ralrirel.igihe.view.MarginDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class ImageChooserDialog extends BaseDialog implements View.OnClickListener {

    private RecyclerView recyclerView;
    private OnImageChooserClicked onImageChooserClicked;
    /**
     * Insertion order is the display order. The value records which action, ACTION_PICK or
     * ACTION_IMAGE_CAPTURE, the app was found for.
     */
    private LinkedHashMap<ResolveInfo, String> resolveInfoStringLinkedHashMap;

    @Override
    protected void onInitiate() {
        super.onInitiate();

        // The map is rebuilt on every onInitiate, so entries from an earlier view are not kept.
        resolveInfoStringLinkedHashMap = new LinkedHashMap<>();

        /** populated the map hash gallery package manager **/
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which are the
        // ones an implicit start could launch.
        List<ResolveInfo> resolveInfoList = getActivity().getPackageManager().queryIntentActivities(galleryIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Sorting is case-insensitive by application label, so "gallery" and "Gallery" compare
        // equal. Labels are looked up again on each comparison.
        Collections.sort(resolveInfoList, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo first, ResolveInfo second) {
                final String firstName = getActivity().getPackageManager().getApplicationLabel(first.activityInfo.applicationInfo).toString();
                final String secondName = getActivity().getPackageManager().getApplicationLabel(second.activityInfo.applicationInfo).toString();
                return firstName.compareToIgnoreCase(secondName);
            }
        });
        for (ResolveInfo resolveInfo : resolveInfoList) {
            resolveInfoStringLinkedHashMap.put(resolveInfo, Intent.ACTION_PICK);
        }

        /** populated the map hash camera package manager **/
        if (hasCameraHardware()) {
            // Camera apps are queried only on devices that report the camera feature, and their
            // entries go after all gallery entries.
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            resolveInfoList = getActivity().getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
            Collections.sort(resolveInfoList, new Comparator<ResolveInfo>() {
                @Override
                public int compare(ResolveInfo first, ResolveInfo second) {
                    final String firstName = getActivity().getPackageManager().getApplicationLabel(first.activityInfo.applicationInfo).toString();
                    final String secondName = getActivity().getPackageManager().getApplicationLabel(second.activityInfo.applicationInfo).toString();
                    return firstName.compareToIgnoreCase(secondName);
                }
            });
            for (ResolveInfo resolveInfo : resolveInfoList) {
                resolveInfoStringLinkedHashMap.put(resolveInfo, MediaStore.ACTION_IMAGE_CAPTURE);
            }
        }

        recyclerView = (RecyclerView) LayoutInflater.from(getContext()).inflate(R.layout.dialog_list, getRootView(), false);
        setContentView(recyclerView);
        recyclerView.addItemDecoration(new MarginDecoration(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new ImageChooserAdapter(resolveInfoStringLinkedHashMap, this));

    }

    @Override
    public void onClick(View view) {
        dismiss();
        // Example: with two gallery apps and one camera app, position 2 maps to the third key,
        // which is the camera app, and yields ACTION_IMAGE_CAPTURE.
        final int position = recyclerView.getChildAdapterPosition(view);
        // The map has no index access, so copying keySet into a list is how a position becomes a
        // key.
        final ResolveInfo resolveInfo = new ArrayList<>(resolveInfoStringLinkedHashMap.keySet()).get(position);
        final String action = resolveInfoStringLinkedHashMap.get(resolveInfo);
        onImageChooserClicked.onImageChooser(action, resolveInfo);
    }

    private boolean hasCameraHardware() {
        return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public ImageChooserDialog setOnImageChooserClicked(OnImageChooserClicked onImageChooserClicked) {
        this.onImageChooserClicked = onImageChooserClicked;
        return ImageChooserDialog.this;
    }
}
