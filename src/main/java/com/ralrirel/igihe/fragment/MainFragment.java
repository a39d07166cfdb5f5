/*
 * Shows one category's articles in a grid and loads them page by page from a web service. The
 * screen also has pull-to-refresh, a load-more footer, and handling of storage permissions for a
 * file cache. onUpdateUI builds a request from the pagination offset and the three should* flags,
 * then starts a MainService. The service's callbacks swap the loading, error and empty panels in
 * and out of the main content, and on success they rebuild the list through loadNodes. The service
 * can ask for read or write storage access through onPermissionRequired. The answer arrives in
 * onRequestPermissionsResult, which reads or writes the cache entry under the stored file name.
 */
package com.ralrirel.igihe.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ralrirel.igihe.DetailsActivity;
import com.ralrirel.igihe.R;
import com.ralrirel.igihe.adapter.MainAdapter;
import com.ralrirel.igihe.callback.HttpGetUrlConnectionCallback;
import com.ralrirel.igihe.dialog.MessageDialog;
import com.ralrirel.igihe.util.IgiheUtil;
import com.ralrirel.igihe.view.RalewayTextView;
import com.ralrirel.igihe.view.RalewayTypefaceSpan;
import com.ralrirel.igihe.webservice.CacheManager;
import com.ralrirel.igihe.webservice.HttpUrlParameter;
import com.ralrirel.igihe.webservice.MainService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, HttpGetUrlConnectionCallback {

    /**
     * Backing list shared with MainAdapter. It is cleared and refilled in place rather than
     * replaced, so the adapter always sees the same instance.
     */
    private List<JSONObject> objectList;
    private MainAdapter mainAdapter;
    /**
     * The request currently in flight, replaced by each onUpdateUI call and cancelled in onStop.
     */
    private MainService httpGetUrlConnection;
    /**
     * Overlay panels. They are inflated once in onInitiate and then added to or removed from the
     * main content as the request state changes.
     */
    private ViewGroup errorView;
    private ViewGroup emptyView;
    private ViewGroup loadingView;
    /**
     * Last successful response, or a cache entry parsed after read access was granted. loadNodes
     * reads its nodes, item clicks pass it to the details screen, and a granted write permission
     * saves it.
     */
    private JSONObject response;
    // Permissions request code
    private final int REQUEST_READ_EXTERNAL_STORAGE = 100;
    private final int REQUEST_WRITE_EXTERNAL_STORAGE = 102;
    /**
     * File name given by the service with a permission request. It is kept until the answer
     * arrives, so the cache entry can then be read or written under it.
     */
    private String fileName;
    private String url;
    private HttpUrlParameter parameters;
    /**
     * Per-request switches read by showErrorView, showLoadingView and onUpdateUI. onInitiate,
     * retry, loadMoreItems and onRefresh each set all three before a request starts.
     */
    private boolean shouldShowErrorView;
    private boolean shouldShowLoadingView;
    private boolean shouldLoadFromCache;
    private ViewFlipper footerView;
    /**
     * Offset sent as the "pg" parameter. It starts at 0 and grows by 10 per load-more tap, for
     * example 0, 10, 20.
     */
    private int pagination = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the list, response and offset
        // survive a rotation instead of being rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onStop() {
        // The field is null until the first onUpdateUI, so a fragment stopped before any load has
        // nothing to cancel.
        if (httpGetUrlConnection != null) {
            httpGetUrlConnection.cancel(true);
        }
        super.onStop();
    }

    @Override
    protected void onInitiate() {
        objectList = new ArrayList<>();
        mainAdapter = new MainAdapter(objectList, this);
        // The column count comes from a resource, so it can differ by screen configuration.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.main_list_column));
        getRecyclerView().setLayoutManager(gridLayoutManager);
        // The footer spans the whole row and every article takes one cell. With 2 columns, the
        // footer gets span 2 and each item gets span 1.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mainAdapter.isFooter(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        getRecyclerView().setAdapter(mainAdapter);
        getRootView().setOnRefreshListener(this);
        // Inflated without a parent, so layout params are set explicitly below: full width, height
        // wrapping the content.
        errorView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.error_view, null);
        emptyView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.empty_view, null);
        loadingView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.loading_view, null);
        errorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Both retry buttons call retry, which reloads the current offset with cache allowed and
        // both panels enabled.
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
        // Defaults for the next request onUpdateUI starts: loading and error panels enabled, cache
        // allowed.
        setShouldShowLoadingView(true);
        setShouldShowErrorView(true);
        setShouldLoadFromCache(true);
    }

    @Override
    protected void onUpdateUI() {

        // The title is the category name from the fragment arguments, drawn in Raleway Bold
        // through a span over its whole length.
        String title = getArguments().getString(getString(R.string.field_category_name));
        SpannableString spannableString = new SpannableString(title);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "Raleway-Bold.ttf");
        spannableString.setSpan(new RalewayTypefaceSpan("", typeface), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        if (getCollapsingToolbarLayout() != null) {
            getToolBarTitle().setText(spannableString);
        } else {
            getToolBarTitle().setText(spannableString);
        }

        // Fresh parameters each time, holding only the page offset under "pg". For example, after
        // two load-more taps pg is 20.
        HttpUrlParameter parameter = new HttpUrlParameter();

        parameter.put("pg", getPagination());

        setParameters(parameter);

        // The service gets the url last stored by setUrl, these parameters and the cache flag, and
        // reports back through the callback methods below.
        httpGetUrlConnection = new MainService(getContext(), this, getUrl(), getParameters(), isShouldLoadFromCache());
        httpGetUrlConnection.execute();
    }

    @Override
    public void onHttpUrlConnectionStarted() {
        //Check if it still added to activity before making UI operation
        if (!isDetached()) {
            // The loading panel is added only when its flag is set.
            showLoadingView();
        }

    }

    @Override
    public void onHttpUrlConnectionSucceeded(JSONObject response) {
        //Check if it still added to activity before making UI operation
        if (!isDetached()) {
            // Order matters: all overlays are removed first, then the list is rebuilt, and
            // loadNodes may add the empty panel back if no nodes came. The spinner and footer are
            // reset afterwards.
            showMainView();
            setResponse(response);
            loadNodes();
            getRootView().setRefreshing(false);
            // footerView is set only after the footer has been tapped; flipping to child 0 undoes
            // the flip made in onClick.
            if (footerView != null) {
                footerView.setDisplayedChild(0);
            }
        }
    }

    @Override
    public void onHttpUrlConnectionFailed() {
        //Check if it still added to activity before making UI operation
        if (!isDetached()) {
            // Failure leaves objectList and the response untouched. The error panel is added only
            // when its flag is set.
            showErrorView();
            getRootView().setRefreshing(false);
            if (footerView != null) {
                footerView.setDisplayedChild(0);
            }
        }
    }

    @Override
    public void onPermissionRequired(String permission, String fileName) {
        // The file name is stored first because the permission answer arrives later, in
        // onRequestPermissionsResult. Any permission other than the two storage ones is ignored.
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
        setRootViewId(R.layout.fragment_main);
    }

    /**
     * Expects a response shaped {"nodes":[{"node":{...}}, ...]} and replaces the list with each
     * inner node in order; three entries give three items. An entry missing "node" throws, and the
     * catch logs it and keeps the items added before it. An empty array shows the empty panel.
     */
    protected void loadNodes() {

        try {
            JSONArray nodes = getResponse().getJSONArray("nodes");
            objectList.clear();
            mainAdapter.notifyDataSetChanged();
            for (int i = 0; i < nodes.length(); i++) {
                final JSONObject node = nodes.getJSONObject(i).getJSONObject("node");
                objectList.add(node);
                mainAdapter.notifyDataSetChanged();
            }
            if (objectList.isEmpty()) {
                showEmptyView();
            }
        } catch (Exception e) {
            Log.d(getClass().getName(), "Error while parsing JSON object", e);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only stops its spinner while the list is empty; the empty and error views
        // carry their own retry buttons instead. A refresh restarts from offset 0.
        if (!objectList.isEmpty()) {
            // Here the list is non-empty, so both panel flags become false. The request then runs
            // with cache loading off, from offset 0, without the loading or error panel.
            setShouldLoadFromCache(false);
            setShouldShowLoadingView(objectList.isEmpty());
            setShouldShowErrorView(objectList.isEmpty());
            setPagination(0);
            onUpdateUI();
        } else {
            getRootView().setRefreshing(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Adapter position of the tapped view; MainAdapter decides whether that position is the
        // footer.
        int index = getRecyclerView().getChildAdapterPosition(view);
        if (mainAdapter.isFooter(index)) {
            // The footer is a ViewFlipper. It is flipped to its second child while the next page
            // loads, and the success and failure callbacks flip it back.
            loadMoreItems();
            footerView = (ViewFlipper) view;
            footerView.setDisplayedChild(1);
        } else {
            try {
                // Opens the details screen with the article's id and the whole current response as
                // a JSON string under "nodes". If the id field is missing, the error is logged and
                // nothing opens.
                JSONObject item = mainAdapter.getItem(index);
                Intent detailsIntent = new Intent(getContext(), DetailsActivity.class);
                detailsIntent.putExtra(getString(R.string.field_article_id), item.getString(getString(R.string.field_article_id)));
                detailsIntent.putExtra("nodes", getResponse().toString());
                startActivity(detailsIntent);
                getActivity().overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            } catch (Exception e) {
                Log.d(getClass().getName(), "Error while parsing JSON object", e);
            }
        }
    }

    private void loadMoreItems() {
        // Moves the offset 10 further, e.g. from 10 to 20, before the request is built.
        nextPage();

        setShouldLoadFromCache(true);
        setShouldShowLoadingView(false);
        setShouldShowErrorView(false);

        // retry sets all three flags to true before onUpdateUI. So this request runs with cache
        // allowed and both the loading and error panels enabled.
        retry();
    }

    public void nextPage() {
        setPagination(getPagination() + 10);
    }

    public int getPagination() {
        return pagination;
    }

    public void setPagination(int pagination) {
        this.pagination = pagination;
    }

    private RecyclerView getRecyclerView() {
        // Looked up from the root view on every call, not cached.
        return (RecyclerView) getRootView().findViewById(R.id.fragment_main_recyclerView);
    }

    protected ViewGroup getMainContent() {
        return (ViewGroup) getRootView().findViewById(R.id.fragment_main_content);
    }

    @Override
    protected SwipeRefreshLayout getRootView() {
        return (SwipeRefreshLayout) super.getRootView();
    }

    /**
     * Reloads at the current offset without resetting pagination, so after a load-more it requests
     * that same page again.
     */
    protected void retry() {
        setShouldLoadFromCache(true);
        setShouldShowLoadingView(true);
        setShouldShowErrorView(true);
        onUpdateUI();
    }

    /**
     * Each show method first clears every panel. Adding a view that already has a parent throws,
     * and this also keeps at most one panel showing.
     */
    private void showLoadingView() {
        if (isShouldShowLoadingView()) {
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
        showMainView();
        getMainContent().addView(getEmptyView());
    }

    /**
     * Removing a view that is not a child does nothing, so this can be called in any state.
     */
    protected void showMainView() {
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

    private RalewayTextView getToolBarTitle() {
        // The title view belongs to the host activity's layout, not this fragment's.
        return (RalewayTextView) getActivity().findViewById(R.id.toolbar_title);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //Check if it still added to activity before making UI operation

        if (!isDetached()) {
            switch (requestCode) {
                case REQUEST_READ_EXTERNAL_STORAGE:
                    // Only the first result is read, since each request asks for a single
                    // permission.
                    if (grantResults.length > 0) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            // With read access granted, the cached entry for the requested url,
                            // parameters included, is parsed and shown, and a toast says it came
                            // from cache. If there is no entry, nothing changes.
                            String data = CacheManager.findCacheEntry(getContext(), getFileName());
                            if (data != null) {
                                // A cache entry that is not valid JSON is logged and the screen is
                                // left as it was.
                                try {
                                    JSONObject response = new JSONObject(data);
                                    setResponse(response);
                                    loadNodes();
                                    Toast.makeText(getContext(), R.string.error_view_network_load_from_cache, Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    Log.d(getClass().getName(), "Error while parsing JSON object", e);
                                }
                            }

                        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

                            // True after a plain denial. False once the user has chosen not to be
                            // asked again, and then the second dialog offers the app settings
                            // instead.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {

                                final MessageDialog messageDialog = new MessageDialog();
                                messageDialog
                                        .setMessage(getString(R.string.permission_sure_read_storage))
                                        .setTitle(getString(R.string.permission_sure))
                                        .setNegativeButton(getString(R.string.dialog_button_retry), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                messageDialog.dismiss();
                                                // Asking again with the same code brings the answer
                                                // back into this method.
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
                                // fragment's state has been saved.
                                getFragmentManager().beginTransaction().add(messageDialog, MessageDialog.class.getSimpleName()).commitAllowingStateLoss();

                            } else {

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
                                                // Only opens the app's permission settings; nothing
                                                // here reloads afterwards.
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
                            // Saves the last response from setResponse under the file name stored
                            // with the request.
                            CacheManager.putCacheEntry(getContext(), getFileName(), getResponse().toString());
                        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

                            // Same two dialogs as for read access, with write-storage messages and
                            // request code.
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
