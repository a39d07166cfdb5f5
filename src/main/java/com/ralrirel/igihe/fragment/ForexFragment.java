/*
 * Shows forex entries from a MainService request in a RecyclerView inside a pull-to-refresh
 * layout, and swaps loading, error and empty overlays into the content view as the request goes.
 * onInitiate builds the list, adapter and overlays and sets the first-load flags. onUpdateUI sets
 * the toolbar title and starts a request; its callbacks place the overlays and feed the response
 * to loadNodes. onRefresh and retry set three flags before calling onUpdateUI again, and those
 * flags decide which overlays the callbacks may show. When MainService asks for a storage
 * permission, the fragment requests it, then loads the cached response for the url or writes the
 * current response.
 */
package com.ralrirel.igihe.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralrirel.igihe.R;
import com.ralrirel.igihe.adapter.ForexAdapter;
import com.ralrirel.igihe.callback.HttpGetUrlConnectionCallback;
import com.ralrirel.igihe.dialog.MessageDialog;
import com.ralrirel.igihe.util.IgiheUtil;
import com.ralrirel.igihe.view.RalewayTypefaceSpan;
import com.ralrirel.igihe.webservice.CacheManager;
import com.ralrirel.igihe.webservice.HttpUrlParameter;
import com.ralrirel.igihe.webservice.MainService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForexFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        HttpGetUrlConnectionCallback {

    /**
     * Rows shown by forexAdapter. Only onInitiate assigns it, and loadNodes clears and refills
     * this same instance in place, notifying the adapter after each change.
     */
    private List<JSONObject> objectList;
    private ForexAdapter forexAdapter;

    private ViewGroup errorView;
    private ViewGroup emptyView;
    private ViewGroup loadingView;

    /**
     * The request most recently started by onUpdateUI, kept so onStop can cancel it.
     */
    private MainService httpGetUrlConnection;

    private HttpUrlParameter parameters;
    /**
     * Stored by onPermissionRequired and read later when the write permission is granted, as the
     * target of the cache write.
     */
    private String fileName;
    private String url;
    /**
     * The last successful response. loadNodes reads it, and the write-permission branch serialises
     * it into the cache.
     */
    private JSONObject response;

    /**
     * Decide whether the request callbacks may cover the content with the error or loading
     * overlay. shouldLoadFromCache is handed to each new MainService. onInitiate and retry set all
     * three to true; onRefresh clears them.
     */
    private boolean shouldShowErrorView;
    private boolean shouldShowLoadingView;
    private boolean shouldLoadFromCache;

    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult.
     * They must differ so each result reaches its own branch.
     */
    private final int REQUEST_READ_EXTERNAL_STORAGE = 100;
    private final int REQUEST_WRITE_EXTERNAL_STORAGE = 102;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the list, response and flags
        // survive a rotation instead of being rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onStop() {
        // Null when onUpdateUI has not run yet, so there is nothing to cancel.
        if (httpGetUrlConnection != null) {
            httpGetUrlConnection.cancel(true);
        }
        super.onStop();
    }

    @Override
    protected void onInitiate() {
        // The adapter is built over this exact list; later updates mutate it rather than replace
        // it.
        objectList = new ArrayList<>();
        forexAdapter = new ForexAdapter(objectList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Rows scroll sideways in landscape and downward in portrait.
        linearLayoutManager.setOrientation(IgiheUtil.isLandscape(getContext()) ?
                LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL);
        getRecyclerView().setLayoutManager(linearLayoutManager);
        getRecyclerView().setAdapter(forexAdapter);

        getRootView().setOnRefreshListener(this);

        // Inflated with no parent, so the root layout params from XML are dropped. The explicit
        // MATCH_PARENT by WRAP_CONTENT params below replace them before the views are added to the
        // content view.
        errorView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.error_view, null);
        emptyView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.empty_view, null);
        loadingView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.loading_view, null);
        errorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The error and empty overlays share one retry path, which resets all flags to first-load
        // values.
        errorView.findViewById(R.id.error_view_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });
        emptyView.findViewById(R.id.empty_view_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });
        // First load: overlays may be shown and the cache may be used.
        setShouldShowLoadingView(true);
        setShouldShowErrorView(true);
        setShouldLoadFromCache(true);
    }

    @Override
    protected void onUpdateUI() {
        // The title comes from the arguments under the key named by the field_category_name string
        // resource. The Raleway-Bold typeface is loaded from assets on every call, including each
        // refresh and retry.
        String title = getArguments().getString(getString(R.string.field_category_name));
        SpannableString spannableString = new SpannableString(title);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "Raleway-Bold.ttf");
        spannableString.setSpan(new RalewayTypefaceSpan("", typeface), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A collapsing toolbar takes the plain title plus typefaces for both states. Without one,
        // the action bar gets the span-styled title instead.
        if (getCollapsingToolbarLayout() != null) {
            getCollapsingToolbarLayout().setTitle(title);
            getCollapsingToolbarLayout().setCollapsedTitleTypeface(typeface);
            getCollapsingToolbarLayout().setExpandedTitleTypeface(typeface);
        } else {
            getActionBar().setTitle(spannableString);
        }

        // Each call builds a new request from the current url, parameters and cache flag.
        // Whichever flags are set at this moment are the ones the callbacks will see.
        httpGetUrlConnection = new MainService(getContext(), this, getUrl(), getParameters(), isShouldLoadFromCache());
        httpGetUrlConnection.execute();
    }

    @Override
    public void onHttpUrlConnectionStarted() {
        // Callbacks may arrive after the fragment is detached. The guard keeps them from touching
        // views then.
        if (!isDetached()) {
            showLoadingView();
        }
    }

    @Override
    public void onHttpUrlConnectionSucceeded(JSONObject response) {
        if (!isDetached()) {
            // Overlays are removed first. The response is stored before loadNodes because
            // loadNodes reads it through getResponse.
            showMainView();
            setResponse(response);
            loadNodes();
            getRootView().setRefreshing(false);
        }
    }

    @Override
    public void onHttpUrlConnectionFailed() {
        if (!isDetached()) {
            // The error overlay appears only when shouldShowErrorView is true. The refresh spinner
            // is stopped either way.
            showErrorView();
            getRootView().setRefreshing(false);
        }
    }

    @Override
    public void onPermissionRequired(String permission, String fileName) {
        // fileName is saved before the request because the result arrives later in
        // onRequestPermissionsResult. Permissions other than the two storage ones are ignored.
        setFileName(fileName);
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
                break;
        }
    }

    @Override
    protected void setupRootView() {
        setRootViewId(R.layout.fragment_forex);
    }

    protected void loadNodes() {
        try {
            // Expects {"nodes":[{"node":{...}}, ...]} and keeps only each inner "node" object. For
            // example, two entries give two rows; an empty array gives none and shows the empty
            // overlay.
            JSONArray nodes = getResponse().getJSONArray("nodes");
            objectList.clear();
            forexAdapter.notifyDataSetChanged();
            for (int i = 0; i < nodes.length(); i++) {
                JSONObject jsonObject = nodes.getJSONObject(i).getJSONObject("node");
                objectList.add(jsonObject);
                forexAdapter.notifyDataSetChanged();
            }
            // The empty overlay is added without a flag check, unlike the loading and error
            // overlays.
            if (objectList.isEmpty()) {
                showEmptyView();
            }
        } catch (Exception e) {
            // A missing "nodes" key or a null response fails before the clear, so the old rows
            // stay. A bad entry mid-loop leaves the rows read so far, and no empty overlay is
            // shown.
            Log.d(getClass().getName(), "Error while parsing JSON object", e);
        }
    }

    @Override
    public void onRefresh() {
        if (!objectList.isEmpty()) {
            // The new request is told not to load from the cache. These cleared flags stay false
            // until retry sets them back to true.
            setShouldLoadFromCache(false);
            // Pull-to-refresh only acts once rows are shown; with an empty list it starts no
            // request and only stops the spinner. Inside this branch both flags below are always
            // false, so a refresh never covers the existing rows with the loading or error view,
            // and a failed refresh leaves them in place.
            setShouldShowLoadingView(objectList.isEmpty());
            setShouldShowErrorView(objectList.isEmpty());
            onUpdateUI();
        } else {
            getRootView().setRefreshing(false);
        }
    }

    private RecyclerView getRecyclerView() {
        // Looked up from the root view on every call; nothing is cached.
        return (RecyclerView) getRootView().findViewById(R.id.fragment_forex_recyclerView);
    }

    protected ViewGroup getMainContent() {
        return (ViewGroup) getRootView().findViewById(R.id.fragment_forex_content);
    }

    @Override
    protected SwipeRefreshLayout getRootView() {
        // Relies on the layout set in setupRootView having a SwipeRefreshLayout at its root; any
        // other root fails this cast with a ClassCastException.
        return (SwipeRefreshLayout) super.getRootView();
    }

    protected void retry() {
        // Restores all three flags to their first-load values, undoing what onRefresh cleared, so
        // a retry can show the loading and error overlays again.
        setShouldLoadFromCache(true);
        setShouldShowLoadingView(true);
        setShouldShowErrorView(true);
        onUpdateUI();
    }

    private void showLoadingView() {
        if (isShouldShowLoadingView()) {
            // Removing first keeps each overlay a child at most once; adding a view that already
            // has a parent throws IllegalStateException.
            showMainView();
            getMainContent().addView(getLoadingView());
        }
    }

    private void showErrorView() {
        if (isShouldShowErrorView()) {
            showMainView();
            getMainContent().addView(getErrorView());
        }
    }

    protected void showEmptyView() {
        // Also clears any loading or error overlay, so only the empty overlay remains.
        showMainView();
        getMainContent().addView(getEmptyView());
    }

    protected void showMainView() {
        // Removing a view that is not a child does nothing, so this can be called whatever the
        // current overlay state is.
        getMainContent().removeView(getErrorView());
        getMainContent().removeView(getEmptyView());
        getMainContent().removeView(getLoadingView());
    }

    public HttpUrlParameter getParameters() {
        return parameters;
    }

    public void setParameters(HttpUrlParameter parameters) {
        this.parameters = parameters;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public JSONObject getResponse() {
        return response;
    }

    public void setResponse(JSONObject response) {
        this.response = response;
    }

    public boolean isShouldShowErrorView() {
        return shouldShowErrorView;
    }

    public void setShouldShowErrorView(boolean shouldShowErrorView) {
        this.shouldShowErrorView = shouldShowErrorView;
    }

    public boolean isShouldShowLoadingView() {
        return shouldShowLoadingView;
    }

    public void setShouldShowLoadingView(boolean shouldShowLoadingView) {
        this.shouldShowLoadingView = shouldShowLoadingView;
    }

    public boolean isShouldLoadFromCache() {
        return shouldLoadFromCache;
    }

    public void setShouldLoadFromCache(boolean shouldLoadFromCache) {
        this.shouldLoadFromCache = shouldLoadFromCache;
    }

    protected ViewGroup getErrorView() {
        return errorView;
    }

    protected ViewGroup getLoadingView() {
        return loadingView;
    }

    protected ViewGroup getEmptyView() {
        return emptyView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results that arrive while detached are dropped, so no list update or dialog happens
        // then.
        if (!isDetached()) {
            switch (requestCode) {
                case REQUEST_READ_EXTERNAL_STORAGE:
                    // An empty grantResults array means the request was interrupted, so neither
                    // branch runs.
                    if (grantResults.length > 0) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            // The cache entry is looked up by the request url. When it exists it
                            // is parsed and loaded like a network response, and a toast says the
                            // data came from the cache.
                            String cacheEntry = CacheManager.findCacheEntry(getContext(), getUrl());
                            if (cacheEntry != null) {
                                try {
                                    JSONObject response = new JSONObject(cacheEntry);
                                    setResponse(response);
                                    loadNodes();
                                    Toast.makeText(getContext(), R.string.error_view_network_load_from_cache, Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    Log.d(getClass().getName(), "Error while parsing JSON object", e);
                                }
                            }
                        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                            // True when the user denied without choosing not to be asked again.
                            // The dialog then offers to retry the request; otherwise the else
                            // branch offers the app settings screen.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                final MessageDialog messageDialog = new MessageDialog();
                                messageDialog
                                        .setMessage(getString(R.string.permission_sure_read_storage))
                                        .setTitle(getString(R.string.permission_sure))
                                        .setNegativeButton(getString(R.string.dialog_button_retry), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                messageDialog.dismiss();
                                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
                                            }
                                        })
                                        .setPositiveButton(getString(R.string.dialog_button_sure), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                messageDialog.dismiss();
                                            }
                                        });
                                // commitAllowingStateLoss lets the dialog be added even after the
                                // host saved its state; the cost is that the dialog may be lost on
                                // restore.
                                getFragmentManager().beginTransaction().add(messageDialog, MessageDialog.class.getSimpleName()).commitAllowingStateLoss();
                            } else {
                                // Denied with no rationale to show: asking again would not bring
                                // up the system prompt, so the dialog's positive button opens the
                                // app's permission settings.
                                final MessageDialog messageDialog = new MessageDialog();
                                messageDialog
                                        .setMessage(getString(R.string.permission_app_settings_read_storage))
                                        .setTitle(getString(R.string.permission_app_settings))
                                        .setNegativeButton(getString(R.string.dialog_button_cancel), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                messageDialog.dismiss();
                                            }
                                        })
                                        .setPositiveButton(getString(R.string.dialog_button_go_to_settings), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                messageDialog.dismiss();
                                                IgiheUtil.openPermissionPreference(getContext());
                                            }
                                        });
                                getFragmentManager().beginTransaction().add(messageDialog, MessageDialog.class.getSimpleName()).commitAllowingStateLoss();
                            }
                        }
                    }
                    break;
                case REQUEST_WRITE_EXTERNAL_STORAGE:
                    if (grantResults.length > 0) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            // Writes the stored response to the file named in the earlier
                            // onPermissionRequired call.
                            CacheManager.putCacheEntry(getContext(), getFileName(), getResponse().toString());
                        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                            // Same rationale-or-settings choice as the read branch, with the retry
                            // button asking for the write permission again.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                final MessageDialog messageDialog = new MessageDialog();
                                messageDialog
                                        .setMessage(getString(R.string.permission_sure_write_storage))
                                        .setTitle(getString(R.string.permission_sure))
                                        .setNegativeButton(getString(R.string.dialog_button_retry), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                messageDialog.dismiss();
                                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
                                            }
                                        })
                                        .setPositiveButton(getString(R.string.dialog_button_sure), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                messageDialog.dismiss();
                                            }
                                        });
                                getFragmentManager().beginTransaction().add(messageDialog, MessageDialog.class.getSimpleName()).commitAllowingStateLoss();
                            } else {
                                final MessageDialog messageDialog = new MessageDialog();
                                messageDialog
                                        .setMessage(getString(R.string.permission_app_settings_write_storage))
                                        .setTitle(getString(R.string.permission_app_settings))
                                        .setNegativeButton(getString(R.string.dialog_button_cancel), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                messageDialog.dismiss();
                                            }
                                        })
                                        .setPositiveButton(getString(R.string.dialog_button_go_to_settings), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                messageDialog.dismiss();
                                                IgiheUtil.openPermissionPreference(getContext());
                                            }
                                        });
                                getFragmentManager().beginTransaction().add(messageDialog, MessageDialog.class.getSimpleName()).commitAllowingStateLoss();
                            }
                        }
                    }
                    break;
            }
        }
    }
}
