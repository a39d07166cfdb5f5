/*
 * Drives the comment section of DetailsFragment against the NewsServer that Host starts: the
 * stored comments shown on opening, the confirmation and thank-you dialogs around a post, the
 * field checks that stop a post, the failure dialog when the server is down, and email suggestions
 * read from the contacts provider. Each test opens the article from an intent carrying the NODE
 * JSON, so no feed has to load first. The helpers fill the form, press submit and settle, and the
 * tests then read the screen back as texts joined with " | ".
 */
package com.ralrirel.igihe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.ralrirel.igihe.dialog.MessageDialog;
import com.ralrirel.igihe.fragment.DetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Comments under an article: listed from the server, posted through the form, and the contacts'
 * email addresses suggested in it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends Host {

    /**
     * The node carries every field an opened article reads; its title reappears in the thank-you
     * message checked below.
     */
    private static final String NODE = "{\"id\":\"101\",\"title\":\"Heavy rain closes the northern road\",\"lead\":\"\","
            + "\"body\":\"\",\"date\":\"2026-12-01\",\"author\":\"Desk\",\"image\":\"x\"}";

    private static DetailsFragment open() throws InterruptedException {
        // The node extra opens this one article without a feed, as a notification does.
        return article(new Intent().putExtra("node", NODE));
    }

    private static String comments(DetailsFragment article) {
        return text(article.getView().findViewById(R.id.comment_view_content));
    }

    private static void type(DetailsFragment article, String name, String email, String body) throws InterruptedException {
        ((TextView) article.getView().findViewById(R.id.comment_view_name)).setText(name);
        ((TextView) article.getView().findViewById(R.id.comment_view_email)).setText(email);
        ((TextView) article.getView().findViewById(R.id.comment_view_body)).setText(body);
        // Submit runs the form checks; settle then lets any network work and the resulting dialog
        // finish before the caller looks.
        article.getView().findViewById(R.id.comment_view_submit).performClick();
        settle();
    }

    private static MessageDialog dialog(DetailsFragment article) {
        // Dialogs are found by their class's simple name as tag, and null means none was shown.
        return (MessageDialog) article.getFragmentManager().findFragmentByTag(MessageDialog.class.getSimpleName());
    }

    @Test
    public void storedCommentsThenAPostedOne() throws Exception {
        grantStorage();
        DetailsFragment article = open();
        // The heading comes first, then the author, time and text of each stored comment in the
        // order shown.
        assertEquals("Comments | Jean | 2026-12-01 12:00 | Thank you for the warning. | Alice | 2026-12-01 13:30 | "
                + "The road was open again by evening.", comments(article));

        type(article, "Ann", "ann@example.org", "Stay safe");
        // Posting goes through a confirmation first, and only its positive button sends the
        // comment.
        assertTrue(text(dialog(article).getView()).startsWith("Before you send"));
        dialog(article).getView().findViewById(R.id.fragment_dialog_base_positive_button).performClick();
        settle();
        // After a successful post the same tag holds a message naming the commenter and the
        // article title, with only a Cancel button.
        assertEquals("Thank you Ann, your comment on \"Heavy rain closes the northern road\" was received. | Cancel",
                text(dialog(article).getView()));

        // Opening the article again loads the list anew, so the posted comment must now come back
        // from the server as the last entry.
        String reopened = comments(open());
        assertTrue(reopened, reopened.contains(" | Ann | ") && reopened.endsWith(" | Stay safe"));
    }

    @Test
    public void fieldErrorsSendNothing() throws Exception {
        DetailsFragment article = open();
        // Each bad field gets its own error text: an empty name, a value without an email form,
        // and a body of one space, which counts as empty.
        type(article, "", "ann@example.org", "Hello");
        assertEquals(article.getString(R.string.settings_pop_error),
                ((TextView) article.getView().findViewById(R.id.comment_view_name)).getError().toString());
        type(article, "Ann", "not an address", "Hello");
        assertEquals(article.getString(R.string.settings_email_error),
                ((TextView) article.getView().findViewById(R.id.comment_view_email)).getError().toString());
        type(article, "Ann", "ann@example.org", " ");
        assertEquals(article.getString(R.string.settings_pop_error),
                ((TextView) article.getView().findViewById(R.id.comment_view_body)).getError().toString());
        // No dialog at all means no post reached the confirmation step.
        assertNull(dialog(article));
    }

    @Test
    public void failedPostShowsTheFailureDialog() throws Exception {
        DetailsFragment article = open();
        // Stopping the server before the post makes the send fail after confirmation.
        server.stop();
        type(article, "Ann", "ann@example.org", "Hello");
        dialog(article).getView().findViewById(R.id.fragment_dialog_base_positive_button).performClick();
        settle();
        // The failure message replaces the confirmation under the same tag, with only Cancel.
        assertEquals(article.getString(R.string.error_view_network_failed) + " | Cancel", text(dialog(article).getView()));
        // The name field is empty afterwards, so the form is cleared even when the post fails.
        assertEquals("", ((TextView) article.getView().findViewById(R.id.comment_view_name)).getText().toString());
    }

    @Test
    public void contactsEmailsSuggestedOnceAllowed() throws Exception {
        DetailsFragment article = open();
        // Opening the article asks for the contacts permission while it is not held.
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(article.getActivity()).getLastRequestedPermission().requestedPermissions[0]);

        // Registers Contacts as the provider for the contacts authority, so the fragment's query
        // reaches it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // A second opening, with the permission now held, loads the suggestions.
        article = open();
        MultiAutoCompleteTextView email = (MultiAutoCompleteTextView) article.getView().findViewById(R.id.comment_view_email);
        // The provider gives three rows: the one that is not an address is left out, and the two
        // kept stay in provider order.
        assertEquals(2, email.getAdapter().getCount());
        assertEquals("ann@example.org", email.getAdapter().getItem(0));
        assertEquals("bob@example.org", email.getAdapter().getItem(1));

        // A tap on a suggestion fills the field with that address alone, which the form accepts.
        email.requestFocus();
        email.showDropDown();
        // The dropdown list is read from the widget's private mPopup field through
        // ReflectionHelpers, since the widget offers no public getter for it.
        ListView suggestions = ((ListPopupWindow) ReflectionHelpers.getField(email, "mPopup")).getListView();
        // Clicking position 0 picks the first suggestion.
        suggestions.performItemClick(null, 0, 0);
        assertEquals("ann@example.org", email.getText().toString());
        ((TextView) article.getView().findViewById(R.id.comment_view_name)).setText("Ann");
        ((TextView) article.getView().findViewById(R.id.comment_view_body)).setText("Hello");
        article.getView().findViewById(R.id.comment_view_submit).performClick();
        settle();
        assertNull(email.getError());
        assertTrue(text(dialog(article).getView()).startsWith("Before you send"));
    }

    /**
     * The phone's contacts provider, answering the Email query with two addresses and a bad one.
     */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true reports the provider as loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] arguments, String order) {
            // The uri, projection, selection and order are ignored: every query gets the same
            // single-column cursor of email data.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DATA});
            cursor.addRow(new Object[]{"ann@example.org"});
            // A row that is not an address, which the suggestions must drop.
            cursor.addRow(new Object[]{"no address"});
            cursor.addRow(new Object[]{"bob@example.org"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Type lookups and writes are answered with null or zero rows changed.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] arguments) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] arguments) {
            return 0;
        }
    }
}
