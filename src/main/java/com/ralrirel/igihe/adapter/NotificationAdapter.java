/*
 * Shows one switch per notification-category JSON object, labelled with the category name and
 * checked when its notify field is above zero. The constructor's listener is attached when each
 * holder is created, and again at each bind after the checked state has been restored.
 */
package com.ralrirel.igihe.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ralrirel.igihe.R;
import com.ralrirel.igihe.holder.ListHolder;
import com.ralrirel.igihe.holder.NotificationHolder;

import java.util.List;

import org.json.JSONObject;

public class NotificationAdapter extends ListAdapter {
    private Context context;
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    public NotificationAdapter(List<JSONObject> objectList,
                               CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        super(objectList);
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    @Override
    public NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(
                R.layout.fragment_settings_notification_item, parent, false);

        NotificationHolder notificationHolder = new NotificationHolder(view);
        notificationHolder.getSwitchCompat().setOnCheckedChangeListener(onCheckedChangeListener);

        return notificationHolder;
    }

    @Override
    public void onBindViewHolder(ListHolder holder, int position) {
        NotificationHolder notificationHolder = (NotificationHolder) holder;

        try {
            JSONObject jsonObject = getObjectList().get(position);

            notificationHolder.getSwitchCompat().setText(jsonObject.
                    getString(context.getString(R.string.field_category_name)));
            // Detaching the listener first keeps setChecked on a recycled row from firing it as if
            // the user had toggled the switch. The listener is set back right after.
            notificationHolder.getSwitchCompat().setOnCheckedChangeListener(null);
            notificationHolder.getSwitchCompat().setChecked(jsonObject.
                    getInt(context.getString(R.string.field_push_register_notify)) > 0);
            notificationHolder.getSwitchCompat().
                    setOnCheckedChangeListener(onCheckedChangeListener);
        } catch (Exception e) {
            Log.d(getClass().getName(), "Error while parsing JSON object", e);
        }
    }
}
