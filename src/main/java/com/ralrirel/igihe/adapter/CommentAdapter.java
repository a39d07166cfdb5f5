/*
 * Binds comment JSON objects from the inherited getObjectList into comment_view_item rows held by
 * CommentHolder, filling the body, date and author name. Field names come from string resources.
 */
package com.ralrirel.igihe.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrirel.igihe.R;
import com.ralrirel.igihe.holder.CommentHolder;
import com.ralrirel.igihe.holder.ListHolder;

import java.util.List;

import org.json.JSONObject;

public class CommentAdapter extends ListAdapter {
    /**
     * Set in onCreateViewHolder, which RecyclerView runs before any bind, and used while binding
     * to resolve field-name resources.
     */
    private Context context;

    public CommentAdapter(List<JSONObject> objectList) {
        super(objectList);
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view  = LayoutInflater.from(context).inflate(R.layout.comment_view_item, parent, false);

        return new CommentHolder(view);
    }

    @Override
    public void onBindViewHolder(ListHolder holder, int position) {
        CommentHolder commentHolder = (CommentHolder) holder;

        try {
            JSONObject jsonObject = getObjectList().get(position);

            // The body is HTML: fromHtml drops the tags and decodes entities, and trim removes the
            // whitespace left at the ends. For example, "<p>Nice</p>" is shown as "Nice".
            commentHolder.getCommentView().setText(Html.fromHtml(jsonObject.getString(context.getString(R.string.field_comment_body))).toString().trim());
            commentHolder.getDateView().setText(jsonObject.getString(context.getString(R.string.field_comment_date)));
            commentHolder.getNameView().setText(jsonObject.getString(context.getString(R.string.field_comment_nom)));
        } catch (Exception e) {
            Log.d(getClass().getName(), "Error while parsing JSON object", e);
        }
    }
}
