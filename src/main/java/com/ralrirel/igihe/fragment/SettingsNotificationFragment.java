/*
 * Shows the notification settings screen: a sound checkbox and a vibrate checkbox backed by stored
 * preferences, and a list of categories fetched from a GCM web service, each of which can be
 * switched on or off. onInitiate wires the list, the checkboxes, pull-to-refresh and three overlay
 * views (loading, error and empty). onUpdateUI then sets the title, reads the preferences and
 * starts a category-display request. Each request reports back through the three
 * HttpUrlConnectionCallback methods, which swap overlays inside the main content container and, on
 * success, rebuild the list from the "nodes" array. The two shouldShow flags decide whether a
 * request may cover the screen with the loading or error overlay; retry, refresh and category
 * registration set them differently before starting a request.
 */
package com.ralrirel.igihe.fragment;

import android.graphics.Typeface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.ralrirel.igihe.R;
import com.ralrirel.igihe.adapter.NotificationAdapter;
import com.ralrirel.igihe.callback.HttpUrlConnectionCallback;
import com.ralrirel.igihe.util.IgihePreferences;
import com.ralrirel.igihe.view.RalewayTypefaceSpan;
import com.ralrirel.igihe.webservice.GcmService;
import com.ralrirel.igihe.webservice.HttpUrlParameter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsNotificationFragment extends
		BaseFragment
		implements
		OnCheckedChangeListener,
		OnRefreshListener,
		HttpUrlConnectionCallback {
	/**
	 * Holds only the request started most recently, by onUpdateUI or updateRegistry, so onStop can
	 * cancel just that one.
	 */
	private GcmService httpNotificationUrlConnection;
	private NotificationAdapter notificationAdapter;
	/**
	 * Shared with the adapter by reference, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<JSONObject> objectList;
	/**
	 * The last successful response, whose "nodes" array loadNodes reads.
	 */
	private JSONObject response;
	private ViewGroup errorView;
	private ViewGroup emptyView;
	private ViewGroup loadingView;
	private String url;
	/**
	 * Read by showErrorView and showLoadingView. Retry and the first load set both flags to true,
	 * registration sets them to false, and refresh sets them to true only while the list is empty.
	 */
	private boolean shouldShowErrorView;
	private boolean shouldShowLoadingView;

	@Override
	public void onStop() {
		// Still null if onStop runs before onUpdateUI has started a request.
		if (httpNotificationUrlConnection != null) {
			httpNotificationUrlConnection
					.cancel(true);
		}
		super.onStop();
	}

	@Override
	protected void setupRootView() {
		setRootViewId(
				R.layout.fragment_settings_notification);
	}

	@Override
	protected void onInitiate() {
		objectList = new ArrayList<JSONObject>();
		// The fragment is passed as the adapter's listener; category checkboxes reach
		// onCheckedChanged through its default branch.
		notificationAdapter = new NotificationAdapter(
				objectList,
				this);
		getRecyclerView()
				.setAdapter(
						notificationAdapter);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getContext());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		getRecyclerView()
				.setLayoutManager(
						linearLayoutManager);
		getSoundCheckBox()
				.setOnCheckedChangeListener(
						this);
		getVibrateCheckBox()
				.setOnCheckedChangeListener(
						this);
		getSwipeRefreshLayout()
				.setOnRefreshListener(
						this);
		// The overlays are inflated once with no parent and later added to or removed from the
		// main content. Inflating with a null parent drops the root's layout params, so
		// MATCH_PARENT is set by hand below.
		errorView = (ViewGroup) LayoutInflater
				.from(getContext())
				.inflate(
						R.layout.error_view,
						null);
		emptyView = (ViewGroup) LayoutInflater
				.from(getContext())
				.inflate(
						R.layout.empty_view,
						null);
		loadingView = (ViewGroup) LayoutInflater
				.from(getContext())
				.inflate(
						R.layout.loading_view,
						null);
		errorView
				.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
		emptyView
				.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
		loadingView
				.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
		// The error and empty overlays both rerun the full category load.
		errorView
				.findViewById(
						R.id.error_view_retry)
				.setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(
									View v) {
								retry();
							}
						});
		emptyView
				.findViewById(
						R.id.empty_view_retry)
				.setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(
									View v) {
								retry();
							}
						});
		// On the first load, either the loading overlay or the error overlay may cover the screen.
		setShouldShowLoadingView(true);
		setShouldShowErrorView(true);
	}

	@Override
	protected void onUpdateUI() {
		String title = getString(R.string.settings_notification_label);
		SpannableString spannableString = new SpannableString(title);
		Typeface typeface = Typeface.createFromAsset(
				getContext()
						.getAssets(),
				"Raleway-Bold.ttf");
		spannableString
				.setSpan(
						new RalewayTypefaceSpan(
								"",
								typeface),
						0,
						spannableString.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		getActionBar()
				.setTitle(
						spannableString);
		// The listeners are already attached, so setChecked fires onCheckedChanged only when the
		// state actually changes, and then it writes back the value just read.
		getSoundCheckBox()
				.setChecked(
						IgihePreferences
								.isNotificationSoundEnabled(
										getContext()));
		getVibrateCheckBox()
				.setChecked(
						IgihePreferences
								.isNotificationVibrateEnabled(
										getContext()));
		// The display request carries the device id and the request type. Its response is expected
		// to hold a "nodes" array.
		HttpUrlParameter httpUrlParameter = new HttpUrlParameter();
		httpUrlParameter.put(
				getString(R.string.field_push_device_id),
				IgihePreferences
						.getDeviceId(getActivity()));
		httpUrlParameter
				.put(
						getString(R.string.field_request),
						getString(R.string.request_gcm_category_display));
		httpNotificationUrlConnection = new GcmService(
				getContext(),
				this,
				httpUrlParameter);
		httpNotificationUrlConnection
				.execute();
	}

	protected void retry() {
		// Both flags are restored because an earlier refresh or registration may have cleared
		// them.
		setShouldShowLoadingView(true);
		setShouldShowErrorView(true);
		onUpdateUI();
	}

	@Override
	public void onHttpUrlConnectionStarted() {
		// The request can finish after the fragment is detached; the callback then does nothing.
		if (!isDetached()) {
			showLoadingView();
		}
	}

	@Override
	public void onHttpUrlConnectionSucceeded(
			JSONObject response) {
		if (!isDetached()) {
			// On success, any overlay is removed whatever the flags say.
			showMainView();
			// Responses to registration requests also come through this path, so they too replace
			// response and reach loadNodes.
			setResponse(response);
			loadNodes();
		}
	}

	@Override
	public void onHttpUrlConnectionFailed() {
		if (!isDetached()) {
			showErrorView();
			getSwipeRefreshLayout()
					.setRefreshing(
							false);
		}
	}

	protected void loadNodes() {
		try {
			// The array is read before the list is cleared. If the response has no "nodes" array,
			// the exception is thrown here and the rows already shown remain.
			JSONArray jsonArray = getResponse().getJSONArray("nodes");
			objectList.clear();
			notificationAdapter
					.notifyDataSetChanged();
			// Each element wraps its data under "node". For example,
			// {"nodes":[{"node":{…}},{"node":{…}}]} yields two rows. A malformed element stops the
			// loop, and the rows added before it stay in the list.
			for (int i = 0; i < jsonArray
					.length(); i++) {
				JSONObject jsonObject = jsonArray
						.getJSONObject(i)
						.getJSONObject(
								"node");
				objectList
						.add(jsonObject);
				notificationAdapter
						.notifyDataSetChanged();
			}
			// The empty overlay is added only when the array has no elements; the shouldShow flags
			// are not consulted here.
			if (objectList.isEmpty()) {
				showEmptyView();
			}
			getSwipeRefreshLayout()
					.setRefreshing(
							false);
		} catch (Exception exception) {
			Log.d(getClass()
							.getName(),
					"Error while parsing JSON object",
					exception);
		}
	}

	@Override
	public void onCheckedChanged(
			CompoundButton buttonView,
			boolean isChecked) {
		switch (buttonView
				.getId()) {
		case R.id.fragment_settings_notification_sound:
			IgihePreferences
					.setNotificationSoundEnabled(
							getContext(),
							isChecked);
			break;
		case R.id.fragment_settings_notification_vibrate:
			IgihePreferences
					.setNotificationVibrateEnabled(
							getContext(),
							isChecked);
			break;
		default:
			// Any checkbox that is not one of the two fixed ones is treated as a category row, and
			// its adapter position is used as its index in objectList.
			int position = getRecyclerView()
					.getChildAdapterPosition(
							buttonView);
			updateRegistry(
					position,
					isChecked);
			break;
		}
	}

	@Override
	public void onRefresh() {
		// With three rows loaded, both flags become false, so the rows stay visible and only the
		// swipe spinner shows progress. With zero rows, both flags become true.
		setShouldShowLoadingView(objectList
				.isEmpty());
		setShouldShowErrorView(objectList
				.isEmpty());
		onUpdateUI();
	}

	/**
	 * Sends one registration request for the category at mPosition. If mPosition is not a valid
	 * index, for example -1, objectList.get throws, and the failure is only logged.
	 */
	private void updateRegistry(
			int mPosition,
			boolean isChecked) {
		// The flags are cleared so the list stays on screen while the registration request runs.
		setShouldShowLoadingView(false);
		setShouldShowErrorView(false);
		getSwipeRefreshLayout()
				.setRefreshing(
						true);
		try {
			JSONObject jsonObject = objectList
					.get(mPosition);
			HttpUrlParameter httpUrlParameter = new HttpUrlParameter();
			httpUrlParameter
					.put(
							getString(R.string.field_push_device_id),
							IgihePreferences
									.getDeviceId(getActivity()));
			// The category id is copied from the row's own field of the same name.
			httpUrlParameter
					.put(
							getString(R.string.field_category_id),
							jsonObject
									.getString(getString(R.string.field_category_id)));
			// Sent as the string "true" or "false".
			httpUrlParameter
					.put(
							getString(R.string.field_push_register_notify),
							String.valueOf(
									isChecked));
			httpUrlParameter
					.put(
							getString(R.string.field_request),
							getString(R.string.request_gcm_category_register));
			httpNotificationUrlConnection = new GcmService(
					getContext(),
					this,
					httpUrlParameter);
			httpNotificationUrlConnection
					.execute();
		} catch (Exception exception) {
			Log.d(getClass()
							.getName(),
					"Error while parsing JSON object",
					exception);
		}
	}

	private void showLoadingView() {
		// showMainView runs first so no overlay is added twice. Adding a view that already has a
		// parent throws IllegalStateException.
		if (isShouldShowLoadingView()) {
			showMainView();
			getMainContent()
					.addView(
							getLoadingView());
		}
	}

	private void showErrorView() {
		if (isShouldShowErrorView()) {
			showMainView();
			getMainContent()
					.addView(
							getErrorView());
		}
	}

	protected void showEmptyView() {
		// Unlike the loading and error overlays, the empty overlay does not depend on a flag.
		showMainView();
		getMainContent()
				.addView(
						getEmptyView());
	}

	protected void showMainView() {
		// removeView has no effect on a view that is not currently a child, so all three overlays
		// can be removed unconditionally.
		getMainContent()
				.removeView(
						getErrorView());
		getMainContent()
				.removeView(
						getEmptyView());
		getMainContent()
				.removeView(
						getLoadingView());
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(
			String url) {
		this.url = url;
	}

	public JSONObject getResponse() {
		return response;
	}

	public void setResponse(
			JSONObject response) {
		this.response = response;
	}

	public boolean isShouldShowErrorView() {
		return shouldShowErrorView;
	}

	public void setShouldShowErrorView(
			boolean shouldShowErrorView) {
		this.shouldShowErrorView = shouldShowErrorView;
	}

	public boolean isShouldShowLoadingView() {
		return shouldShowLoadingView;
	}

	public void setShouldShowLoadingView(
			boolean shouldShowLoadingView) {
		this.shouldShowLoadingView = shouldShowLoadingView;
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

	/**
	 * Looked up from the root view on each call instead of being cached.
	 */
	private CheckBox getSoundCheckBox() {
		return (CheckBox) getRootView()
				.findViewById(
						R.id.fragment_settings_notification_sound);
	}

	private CheckBox getVibrateCheckBox() {
		return (CheckBox) getRootView()
				.findViewById(
						R.id.fragment_settings_notification_vibrate);
	}

	private RecyclerView getRecyclerView() {
		return (RecyclerView) getRootView()
				.findViewById(
						R.id.fragment_settings_notification_recyclerView);
	}

	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return (SwipeRefreshLayout) getRootView()
				.findViewById(
						R.id.fragment_settings_notification_swipeRefreshLayout);
	}

	protected ViewGroup getMainContent() {
		return (ViewGroup) getRootView()
				.findViewById(
						R.id.fragment_settings_notification_mainContent);
	}
}
