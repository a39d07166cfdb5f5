/*
 * Row holder for a comment list that caches the comment, date and name text views of one item.
 * ListHolder's constructor runs the lookups once, so an adapter can read the getters for each bind
 * without searching the row again.
 */
package com.ralrirel.igihe.holder;

import android.view.View;
import android.widget.TextView;

import com.ralrirel.igihe.R;

public class CommentHolder extends ListHolder {
    private TextView nameView,commentView,dateView;
    public CommentHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void setupItemView(View itemView) {
        commentView=(TextView) itemView.findViewById(R.id.comment_view_item_comment);
        dateView=(TextView) itemView.findViewById(R.id.comment_view_item_date);
        nameView=(TextView) itemView.findViewById(R.id.comment_view_item_name);
    }

    public TextView getCommentView(){
        return commentView;
    }

    public TextView getDateView(){
        return dateView;
    }

    public TextView getNameView(){
        return nameView;
    }
}
