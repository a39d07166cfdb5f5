/*
 * Opens an article's details fragment from a JSON node and shares it through the toolbar's share
 * action. The share chooser lists every installed app that accepts a plain-text send, ordered by
 * label. Tapping one starts a send intent aimed at that app, with the title as subject and the
 * title plus link as text.
 */
package com.ralrirel.igihe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.ralrirel.igihe.dialog.ShareChooserDialog;
import com.ralrirel.igihe.fragment.DetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends Host {

    @Test
    public void shareSendsTheTitleAndLinkToTheChosenApp() throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        // Both apps register the same filter, so the chooser must list both; the first app's
        // component is kept to check where the send goes.
        ComponentName messenger = installApp("org.example.messenger", "Messenger", filter);
        installApp("org.example.mail", "Mail", filter);
        // The title carries markup that must come out as plain text; the other fields are empty
        // because the shared text uses only the title and url.
        DetailsFragment article = article(new Intent().putExtra("node", "{\"id\":\"5\",\"title\":\"A <b>title</b>\","
                + "\"url\":\"http://localhost:18080/article/5\",\"lead\":\"\",\"body\":\"\",\"date\":\"\",\"author\":\"\",\"image\":\"x\"}"));

        ((Toolbar) article.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_share, 0);
        settle();
        ShareChooserDialog dialog = (ShareChooserDialog) article.getFragmentManager()
                .findFragmentByTag(ShareChooserDialog.class.getSimpleName());
        RecyclerView apps = (RecyclerView) ((android.view.ViewGroup) dialog.getView().findViewById(R.id.fragment_dialog_base_body)).getChildAt(0);
        // Ordered by label, so Mail comes before Messenger even though it was installed second.
        assertEquals("Mail", text(row(apps, 0)));
        assertEquals("Messenger", text(row(apps, 1)));

        row(apps, 1).performClick();
        Intent sent = shadowOf(article.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The intent names the chosen component directly instead of leaving the choice to the
        // system.
        assertEquals(messenger, sent.getComponent());
        assertEquals("A title", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the title with its markup stripped, a newline, then the article URL.
        assertEquals("A title\nhttp://localhost:18080/article/5", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
