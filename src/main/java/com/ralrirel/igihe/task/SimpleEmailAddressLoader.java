/*
 * Collects the contact email addresses on a background thread and hands the list to a listener on
 * the main thread. doInBackground queries the contacts email table through the Context passed to
 * execute and keeps values that match the platform email pattern. onPostExecute then passes the
 * result to the listener given at construction.
 */
package com.ralrirel.igihe.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Patterns;

import com.ralrirel.igihe.callback.EmailAddressLoaderListener;

import java.util.ArrayList;
import java.util.List;

public class SimpleEmailAddressLoader extends AsyncTask<Context, Void, List<String>> {

    /**
     * Receives the finished list; set once in the constructor and read only in onPostExecute.
     */
    private EmailAddressLoaderListener emailAddressLoaderListener;

    public SimpleEmailAddressLoader(EmailAddressLoaderListener emailAddressLoaderListener) {
        this.emailAddressLoaderListener = emailAddressLoaderListener;
    }

    /**
     * Only params[0] is read, so execute must be given at least one Context.
     */
    @Override
    protected List<String> doInBackground(Context... params) {

        ArrayList<String> emailAddressCollection = new ArrayList<String>();

        //Get all email
        ContentResolver contentResolver = params[0].getContentResolver();
        // Null projection, selection and sort order return every column of every email row.
        Cursor emailCursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, null, null, null);
        try {
            while (emailCursor.moveToNext()) {

                String email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                // Rows without an address or not matching the email pattern are dropped, but
                // duplicates are kept, so an address stored on two contacts appears twice.
                if (email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailAddressCollection.add(email);
                }
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            emailCursor.close();
        }

        return emailAddressCollection;
    }

    @Override
    protected void onPostExecute(List<String> emailAddressCollection) {
        emailAddressLoaderListener.onEmailAddressCollected(emailAddressCollection);
    }
}
