/*
 * Shows one article, supplied through setObject, together with its comments and a form for posting
 * a comment. onUpdateUI reads the article's fields from the JSON and puts the title and date line
 * in text views. It formats a raw HTML template with the title, lead and rewritten body for the
 * WebView, loads the picture with Picasso, and shows any cached comments. The comment list is
 * rebuilt by loadNodes, both from that cache and from broadcasts whose action is the article's
 * comment URL. The receiver for these broadcasts is registered in onResume and unregistered in
 * onPause. Submitting the form validates the three fields, asks for confirmation, then posts
 * through CommentService, whose callbacks drive the progress and result dialogs.
 */
package com.ralrirel.igihe.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.ralrirel.igihe.R;
import com.ralrirel.igihe.callback.CommentConnectionCallback;
import com.ralrirel.igihe.callback.EmailAddressLoaderListener;
import com.ralrirel.igihe.dialog.MessageDialog;
import com.ralrirel.igihe.dialog.ProgressDialog;
import com.ralrirel.igihe.dialog.ShareChooserDialog;
import com.ralrirel.igihe.task.SimpleEmailAddressLoader;
import com.ralrirel.igihe.util.IgiheUtil;
import com.ralrirel.igihe.webservice.CacheManager;
import com.ralrirel.igihe.webservice.CommentService;
import com.ralrirel.igihe.webservice.HttpUrlParameter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.MessageFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rw.ralrirel.mobitlanguagelibrary.RalrirelLanguage;

public class DetailsFragment extends BaseFragment implements View.OnLongClickListener, View.OnClickListener, CommentConnectionCallback, Toolbar.OnMenuItemClickListener, EmailAddressLoaderListener {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult compares against it to
     * recognise the answer to this request.
     */
    private final int REQUEST_READ_CONTACTS = 100;
    private final String READ_CONTACTS_PERMISSION = "android.permission.READ_CONTACTS";
    private final String[] READ_CONTACTS_PERMISSION_ARRAY = new String[] { READ_CONTACTS_PERMISSION };

    // Progress Dialog
    private ProgressDialog progressDialog;

    // Broadcast receiver
    private BroadcastReceiver broadcastReceiver;

    // JSON object detail
    private JSONObject object;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the article set by the pager's adapter survives a rotation.
        this.setRetainInstance(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onInitiate() {
        // Get toolbar
        Toolbar toolbar = (Toolbar) this.getRootView().findViewById(R.id.toolbar);
        // Inflate menu
        toolbar.inflateMenu(R.menu.details);
        // Set navigation icon
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);
        // Set toolbar menu listener
        toolbar.setOnMenuItemClickListener(this);
        // Set toolbar navigation listener (Back action)
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // Enable Java script
        getWebView().getSettings().setJavaScriptEnabled(true);
        // Set web view client
        getWebView().setWebViewClient(new WebViewClient());
        // Web view Long Clickable
        getWebView().setLongClickable(true);
        // Set web view long click listener
        getWebView().setOnLongClickListener(this);

        // Set comment view submit click listener
        getCommentButtonSubmit().setOnClickListener(this);

        // Suggest the contacts' email addresses in the comment form, once they may be read
        if (IgiheUtil.requirePermission(this.getContext(), READ_CONTACTS_PERMISSION)) {
            // When the helper reports the permission is still needed, the address loader is
            // deferred until onRequestPermissionsResult sees it granted; otherwise it starts at
            // once.
            this.requestPermissions(READ_CONTACTS_PERMISSION_ARRAY, REQUEST_READ_CONTACTS);
        } else {
            // The loader receives this fragment as its listener, so the collected addresses arrive
            // in onEmailAddressCollected.
            new SimpleEmailAddressLoader(this).execute(this.getContext());
        }

        // Broadcast receiver for comments
        broadcastReceiver = new BroadcastReceiver() {
            // Only created here; onInitiate runs from onViewCreated, before onResume, so the
            // receiver exists by the time onResume registers it.
            @Override
            public void onReceive(Context context, Intent intent) {
                // The "nodes" extra carries the same JSON shape loadNodes parses: an object whose
                // "nodes" array holds entries wrapping a "node" object.
                String data = intent.getStringExtra("nodes");
                loadNodes(data);
            }
        };
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            IntentFilter intentFilter = new IntentFilter();
            // The action is the comment URL built from this article's id, the same string
            // onUpdateUI uses as cache key, so only broadcasts for this article reach the
            // receiver; a missing id or object skips registration and is just logged.
            intentFilter.addAction(IgiheUtil.buildCommentUrl(this.getContext(), this.getObject().getString(this.getString(R.string.field_article_id))));
            this.getActivity().registerReceiver(broadcastReceiver, intentFilter);
        } catch (Exception e) {
            Log.d(this.getClass().getName(), "Error while parsing JSON object", e);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            this.getActivity().unregisterReceiver(this.broadcastReceiver);
        } catch (IllegalArgumentException e) {
            // onResume registers nothing for an article without an id
            Log.d(this.getClass().getName(), "Receiver not registered", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setupRootView() {
        this.setRootViewId(R.layout.fragment_details);
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onUpdateUI() {
        // Every field is read with getString, which throws when a key is absent, so one missing
        // field skips everything after it, including the cached comments.
        try {
            String image = this.getObject().getString(this.getString(R.string.field_article_image));
            String title = this.getObject().getString(this.getString(R.string.field_article_title));
            // The lead is shown only when the default language equals the Kinyarwanda ISO string;
            // in every other language an empty lead is formatted into the template.
            String lead = RalrirelLanguage.getDefaultLanguage(this.getContext()).equals(this.getString(R.string.language_rw_iso)) ? this.getObject().getString(this.getString(R.string.field_article_lead)) : "";
            String date = this.getObject().getString(this.getString(R.string.field_article_date));
            // The author field holds markup, so Html.fromHtml turns it into plain text before it
            // goes into the date line.
            String author = Html.fromHtml(this.getObject().getString(this.getString(R.string.field_article_author))).toString();
            String template = this.getString(R.string.details_author_date);
            // Date fills argument {0} of the resource template and author fills {1}.
            String date_author = MessageFormat.format(template, date, author);
            String body = this.getObject().getString(this.getString(R.string.field_article_body))
                    .replace("width=", "alt=").replace("height=", "usemap=")
                    .replace("src=\"//www", "src=\"http://www")
                    .replace("<img ", "<img onError=\"hideImage();\" ");
            // The raw template is formatted with title as {0}, lead as {1} and body as {2}. Braces
            // and single quotes in the template are MessageFormat syntax, while the arguments are
            // inserted as given.
            template = IgiheUtil.openRawFile(this.getContext(), R.raw.template);
            String html = MessageFormat.format(template, title, lead, body);

            // The title field is treated as HTML, so entities and tags are rendered instead of
            // being shown literally.
            this.getTitleTextView().setText(Html.fromHtml(title));
            this.getDateTextView().setText(date_author);
            this.getWebView().loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            // The thumbnail drawable serves as both placeholder and error image. The callback then
            // shows the view on success or removes it from the layout on failure.
            Picasso.with(this.getContext()).load(image).placeholder(R.drawable.ic_thumb).error(R.drawable.ic_thumb).into(this.getImageView(), new Callback() {
                @Override
                public void onSuccess() {
                    getImageView().setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    getImageView().setVisibility(View.GONE);
                }
            });

            // Set defaults comment
            String url = IgiheUtil.buildCommentUrl(this.getContext(), this.getObject().getString(this.getContext().getString(R.string.field_article_id)));
            // The cached comment JSON is displayed immediately; a newer list may replace it later
            // through the broadcast receiver registered for the same URL.
            String data = CacheManager.findCacheEntry(this.getContext(), url);
            // With no cache entry, the comment section stays as the layout first defines it.
            if (data != null) {
                this.loadNodes(data);
            }

        } catch (Exception e) {
            Log.e(this.getClass().getCanonicalName(), "Error while reading json object", e);
        }
    }

    /**
     * Rebuilds the comment list from scratch, inflating one item view per node into the list
     * container. A parse error before removeAllViews keeps the old list; one in the middle leaves
     * the items added so far and skips the visibility update.
     */
    @SuppressWarnings("deprecation")
    private void loadNodes(String data) {
        try {
            // This local object is the comments response and shadows the article field of the same
            // name.
            JSONObject object = new JSONObject(data);
            JSONArray nodesArray = object.getJSONArray("nodes");

            // Clear Main content
            this.getMainContent().removeAllViews();
            for (int i = 0; i < nodesArray.length(); i++) {
                // Get node object
                JSONObject node = nodesArray.getJSONObject(i).getJSONObject("node");
                // Node view
                View view = LayoutInflater.from(this.getContext()).inflate(R.layout.comment_view_item, this.getMainContent(), false);
                TextView nameTextView = (TextView) view.findViewById(R.id.comment_view_item_name);
                TextView dateTextView = (TextView) view.findViewById(R.id.comment_view_item_date);
                TextView commentTextView = (TextView) view.findViewById(R.id.comment_view_item_comment);

                nameTextView.setText(node.getString(this.getString(R.string.field_comment_nom)));
                dateTextView.setText(node.getString(this.getString(R.string.field_comment_date)));
                // Comment bodies are HTML, converted to plain text and trimmed of the surrounding
                // whitespace and line breaks that conversion can leave.
                commentTextView.setText(Html.fromHtml(node.getString(this.getString(R.string.field_comment_body))).toString().trim());
                this.getMainContent().addView(view);
            }

            // An empty "nodes" array hides the whole comment section rather than showing an empty
            // list.
            if (this.getMainContent().getChildCount() < 1) {
                this.getCommentContent().setVisibility(View.GONE);
            } else {
                this.getCommentContent().setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Log.d(this.getClass().getName(), "Error while parsing JSON object", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is empty when the request is interrupted, hence the length check; a denial
        // simply leaves the email field without suggestions.
        if (requestCode == REQUEST_READ_CONTACTS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new SimpleEmailAddressLoader(this).execute(this.getContext());
        }
    }

    @Override
    public void onEmailAddressCollected(List<String> addresses) {
        // Each delivery replaces the adapter, so the suggestions are always the latest collected
        // list.
        this.getCommentViewEmail().setAdapter(new ArrayAdapter<>(this.getContext(), android.R.layout.simple_dropdown_item_1line, addresses));
        // The field holds one address: a picked one goes in as it is, with no separator after it.
        this.getCommentViewEmail().setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer() {
            @Override
            public CharSequence terminateToken(CharSequence text) {
                return text;
            }
        });
    }

    /**
     * Returning true consumes the long press, so the WebView never starts its own text selection
     * or context menu.
     */
    @Override
    public boolean onLongClick(View view) {
        // Disable long click of the web view
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_view_submit:
                // The && chain short-circuits, so one tap flags only the first invalid field. For
                // example, an empty name with a bad email shakes the name field alone.
                if (this.checkCommentName() && this.checkCommentEmail() && this.checkCommentBody()) {
                    this.sendCommentRequest();
                }
                break;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                this.share();
                break;
        }
        // Reports every item as handled, including ones other than share.
        return true;
    }

    /**
     * CommentService calls these three callbacks. Each does nothing while the fragment is
     * detached. The progress dialog shown here is kept in a field, so the success or failure
     * callback can dismiss it; they rely on this one having run first.
     */
    @Override
    public void onCommentConnectionStarted() {
        if (!this.isDetached()) {
            // Show progress dialog
            this.progressDialog = new ProgressDialog();
            this.progressDialog.show(this.getFragmentManager(), ProgressDialog.class.getSimpleName());
            // Not cancelable, so the user cannot close it while the post is still in progress.
            this.progressDialog.setCancelable(false);
        }
    }

    @Override
    public void onCommentConnectionSucceeded(String comments) {
        // The server's response text is shown as the message as it is. The form is cleared only
        // when the user closes this dialog.
        if (!this.isDetached()) {
            // Hide progress dialog
            this.progressDialog.dismiss();
            try {
                // Show dialog information
                final MessageDialog messageDialog = new MessageDialog();
                messageDialog.setMessage(comments).setNegativeButton(this.getString(R.string.dialog_button_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        messageDialog.dismiss();
                        getCommentViewName().setText("");
                        getCommentViewEmail().setText("");
                        getCommentViewBody().setText("");
                    }
                }).show(this.getFragmentManager(), MessageDialog.class.getSimpleName());

            } catch (Exception e) {
                Log.e(this.getClass().getCanonicalName(), "Error while reading json object", e);
            }
        }
    }

    @Override
    public void onCommentConnectionFailed() {
        // Unlike success, failure clears the form immediately, while the error dialog is still
        // showing.
        if (!this.isDetached()) {
            // Show error dialog
            final MessageDialog messageDialog = new MessageDialog();
            messageDialog.setMessage(this.getString(R.string.error_view_network_failed)).setNegativeButton(this.getString(R.string.dialog_button_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    messageDialog.dismiss();
                }
            }).show(this.getFragmentManager(), MessageDialog.class.getSimpleName());
            progressDialog.dismiss();

            getCommentViewName().setText("");
            getCommentViewEmail().setText("");
            getCommentViewBody().setText("");
        }
    }

    /**
     * Posting is two-step: a warning dialog appears first, and sendRequest runs only from its
     * continue button.
     */
    private void sendCommentRequest() {
        try {
            final MessageDialog messageDialog = new MessageDialog();
            messageDialog.setMessage(getString(R.string.comments_warning_body)).setTitle(getString(R.string.comments_warning_title))
                    .setNegativeButton(getString(R.string.dialog_button_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            messageDialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.dialog_button_continue), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    messageDialog.dismiss();
                    sendRequest();
                }
            }).show(getFragmentManager(), MessageDialog.class.getSimpleName());

        } catch (Exception e) {
            Log.e(this.getClass().getCanonicalName(), "Error while reading json object", e);
        }
    }

    /**
     * Sends name, email and body from the form, plus the article's title and id and a fixed submit
     * value from resources. If the article lacks either field, the exception is logged and nothing
     * is sent.
     */
    private void sendRequest() {
        try {
            HttpUrlParameter parameter = new HttpUrlParameter();
            parameter.put(this.getResources().getString(R.string.field_comment_name), this.getCommentName());
            parameter.put(this.getResources().getString(R.string.field_comment_email), this.getCommentEmail());
            parameter.put(this.getResources().getString(R.string.field_comment_comment), this.getCommentBody());
            parameter.put(this.getResources().getString(R.string.field_comment_title), this.getObject().getString(this.getString(R.string.field_article_title)));
            parameter.put(this.getResources().getString(R.string.field_comment_article_id), this.getObject().getString(this.getString(R.string.field_article_id)));
            parameter.put(this.getResources().getString(R.string.field_comment_submit), this.getResources().getString(R.string.comment_submit));
            String url = this.getString(R.string.web_service_comments_post);
            // Passing this fragment as the callback routes progress and results back to the
            // onCommentConnection methods above.
            new CommentService(this, url, parameter).execute();
        } catch (Exception e) {
            Log.e(this.getClass().getCanonicalName(), "Error while reading json object", e);
        }
    }

    private void share() {
        final ShareChooserDialog shareChooserDialog = new ShareChooserDialog();
        // The whole article object goes to the chooser, which builds the shared content from it.
        shareChooserDialog.setObject(this.getObject()).setTitle(this.getString(R.string.dialog_chooser_title))
                .setNegativeButton(this.getString(R.string.dialog_button_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareChooserDialog.dismiss();
                    }
                }).show(this.getFragmentManager(), ShareChooserDialog.class.getSimpleName());
    }

    /**
     * Check if the name of the user to post the comment is correct
     * @return true if true otherwise false
     */
    protected boolean checkCommentName() {
        boolean isValid = true;
        // The field is trimmed before the check, so a name made only of spaces also fails.
        if (TextUtils.isEmpty(this.getCommentName())) {
            isValid = false;
            this.getCommentViewName().startAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.shake));
            this.getCommentViewName().setError(this.getString(R.string.settings_pop_error));
        }
        return isValid;
    }

    /**
     * Check if the email of the user to post the comment is correct
     * @return true if true otherwise false
     */
    protected boolean checkCommentEmail() {
        boolean isValid = true;
        if (TextUtils.isEmpty(this.getCommentEmail()) || !Patterns.EMAIL_ADDRESS.matcher(this.getCommentEmail()).matches()) {
            isValid = false;
            this.getCommentViewEmail().startAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.shake));
            // An empty field gets the generic required-field message; a non-empty, malformed one
            // gets the email-format message.
            this.getCommentViewEmail().setError(this.getCommentEmail().isEmpty() ? this.getString(R.string.settings_pop_error) : this.getString(R.string.settings_email_error));
        }
        return isValid;
    }

    /**
     * Check if the comment to post is valid
     * @return true if true otherwise false
     */
    protected boolean checkCommentBody() {
        boolean isValid = true;
        if (TextUtils.isEmpty(this.getCommentBody())) {
            isValid = false;
            this.getCommentViewBody().startAnimation(AnimationUtils.loadAnimation(this.getActivity(), R.anim.shake));
            this.getCommentViewBody().setError(this.getString(R.string.settings_pop_error));
        }
        return isValid;
    }

    /**
     * Set JSON object to the details activity
     * @param object a json object {@link JSONObject}
     */
    public void setObject(JSONObject object) {
        // Must be called before the fragment reaches onActivityCreated and onResume, which both
        // read it. The retained instance keeps it across rotation.
        this.object = object;
    }

    /**
     * Returns a json object {@link JSONObject}
     * @return a json object {@link JSONObject}
     */
    private JSONObject getObject() {
        return this.object;
    }

    private String getCommentName() {
        return this.getCommentViewName().getText().toString().trim();
    }

    private String getCommentEmail() {
        return this.getCommentViewEmail().getText().toString().trim();
    }

    private String getCommentBody() {
        return this.getCommentViewBody().getText().toString().trim();
    }

    /**
     * Returns reference of the article image
     * @return article image {@link ImageView}
     */
    private ImageView getImageView() {
        // Each of these lookups searches the root view on every call and works only after
        // onCreateView has stored it.
        return (ImageView) this.getRootView().findViewById(R.id.fragment_details_imageView);
    }

    /**
     * Returns reference of the article title
     * @return article title {@link TextView}
     */
    private TextView getTitleTextView() {
        return (TextView) this.getRootView().findViewById(R.id.fragment_details_title);
    }

    /**
     * Returns article's date
     * @return article's date {@link TextView}
     */
    private TextView getDateTextView() {
        return (TextView) this.getRootView().findViewById(R.id.fragment_details_date);
    }

    /**
     * Returns article's web view
     * @return web view {@link WebView}
     */
    private WebView getWebView() {
        return (WebView) this.getRootView().findViewById(R.id.fragment_details_webView);
    }

    /**
     * Returns comment's name view
     * @return comment's name {@link TextView}
     */
    private EditText getCommentViewName() {
        return (EditText) this.getRootView().findViewById(R.id.comment_view_name);
    }

    /**
     * Returns comment's email view
     * @return comment's email {@link TextView}
     */
    private MultiAutoCompleteTextView getCommentViewEmail() {
        return (MultiAutoCompleteTextView) this.getRootView().findViewById(R.id.comment_view_email);
    }

    /**
     * Returns comment's body view
     * @return comment's body {@link TextView}
     */
    private EditText getCommentViewBody() {
        return (EditText) this.getRootView().findViewById(R.id.comment_view_body);
    }

    /**
     * Returns comment's submit button
     * @return comment's submit button {@link View}
     */
    private View getCommentButtonSubmit() {
        return this.getRootView().findViewById(R.id.comment_view_submit);
    }

    /**
     * Returns comment's main content
     * @return main content {@link ViewGroup}
     */
    protected ViewGroup getMainContent() {
        // Container that loadNodes empties and fills with one comment item view per node.
        return (ViewGroup) this.getRootView().findViewById(R.id.comment_view_list);
    }

    /**
     * Returns comment's content
     * @return comment's content {@link View}
     */
    protected View getCommentContent() {
        // Wrapper around the comment list that loadNodes hides when there are no comments.
        return this.getRootView().findViewById(R.id.comment_view_content);
    }
}
