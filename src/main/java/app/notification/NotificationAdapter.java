/*
 * Fills each row of a RecyclerView from one NotificationData in the public notifications list,
 * which callers assign and which may be null. onCreateViewHolder inflates the item layout and
 * wraps it in NotificationViewHolder, which looks up the icon, the texts and the three action
 * buttons once. onBindViewHolder then sets content, visibility and text colour. Each shown action
 * button gets a NotificationButtonClickListener that opens the button's URL through this adapter's
 * context.
 */
package app.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.calvovo.util.DeviceHelper;

import com.velnedor.controlcenter.freegg.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class NotificationAdapter extends RecyclerView.Adapter
{
    public final Context context;

    /**
     * A null list counts as zero rows in getItemCount and is skipped by onBindViewHolder.
     */
    public List<NotificationData> notifications;

    public NotificationAdapter(Context context) {
        this.context = context;
    }

    /**
     * Caches the row's child views so the findViewById lookups run once per inflated row, not on
     * every bind.
     */
    public final class NotificationViewHolder extends RecyclerView.ViewHolder
    {
        public final ImageView iconView;
        public final TextView appVersionView;
        public final TextView timeView;
        public final TextView titleView;
        public final TextView bodyView;
        public final TextView extraDataView;
        public final Button action1Button;
        public final Button action2Button;
        public final Button action3Button;

        public NotificationViewHolder(View view)
        {
            super(view);
            iconView = view.findViewById(R.id.imgv_notification_icon);
            appVersionView = view.findViewById(R.id.txt_notification_app_version);
            timeView = view.findViewById(R.id.txt_notification_time);
            titleView = view.findViewById(R.id.txt_notification_title);
            bodyView = view.findViewById(R.id.txt_notification_body);
            extraDataView = view.findViewById(R.id.txt_notification_extra_data);
            action1Button = view.findViewById(R.id.btn_notification_action_1);
            action2Button = view.findViewById(R.id.btn_notification_action_2);
            action3Button = view.findViewById(R.id.btn_notification_action_3);
        }
    }

    @Override
    public final NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's own size parameters are applied.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        return new NotificationViewHolder(itemView);
    }

    @Override
    public final int getItemCount()
    {
        return notifications != null ? notifications.size() : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index)
    {
        // The cast holds because onCreateViewHolder only ever creates NotificationViewHolder.
        NotificationViewHolder holder = (NotificationViewHolder) viewHolder;
        if (notifications != null)
        {
            NotificationData notiData = notifications.get(index);
            if (notiData != null)
            {
                // Title, body and extra text are white when DeviceHelper.isDarkMode reports true
                // and black otherwise; the version and time texts keep their layout colours.
                int textColor = Color.BLACK;
                if (DeviceHelper.isDarkMode(context)) textColor = Color.WHITE;

                // Large icon bitmap
                Bitmap bm = null;
                String iconFileName = NotificationHelper.getIconFileName(notiData);
                // Reads the bitmap stored under the name getIconFileName builds from the id; with
                // no id, no file or an undecodable file, the app icon is shown instead.
                if (iconFileName != null)
                    bm = NotificationUtil.loadLocalBitmap(context, iconFileName);
                if (bm != null)
                {
                    holder.iconView.setImageBitmap(bm);
                }
                else
                {
                    holder.iconView.setImageResource(R.drawable.icon_app);
                }

                // Rows are reused, so each optional view is set visible or hidden on every bind;
                // otherwise a recycled row would keep the previous item's state.
                if (notiData.appVersion != null)
                {
                    holder.appVersionView.setVisibility(View.VISIBLE);
                    holder.appVersionView.setText(notiData.appVersion);
                }
                else
                {
                    holder.appVersionView.setVisibility(View.GONE);
                }

                // A zero or negative time hides the date with INVISIBLE, which keeps its space,
                // while the version and extra text use GONE and collapse. The pattern gives an
                // abbreviated month, a two-digit day and a four-digit year in the default locale.
                if (notiData.time > 0L)
                {
                    holder.timeView.setVisibility(View.VISIBLE);
                    holder.timeView.setText(new SimpleDateFormat("MMM dd, yyyy").format(new Date(notiData.time)));
                }
                else
                {
                    holder.timeView.setVisibility(View.INVISIBLE);
                }

                holder.titleView.setText(notiData.title);
                holder.titleView.setTextColor(textColor);

                // Body
                holder.bodyView.setVisibility(View.VISIBLE);
                holder.bodyView.setText(notiData.getBodyText());
                holder.bodyView.setTextColor(textColor);

                // Extra
                if (notiData.extraData != null)
                {
                    holder.extraDataView.setVisibility(View.VISIBLE);
                    holder.extraDataView.setText(notiData.extraData);
                }
                else
                {
                    holder.extraDataView.setVisibility(View.GONE);
                }
                holder.extraDataView.setTextColor(textColor);

                // Buttons
                Button[] buttons = new Button[] {holder.action1Button, holder.action2Button, holder.action3Button};
                // Non-null buttons are packed to the front, so an item with only button2 and
                // button3 shows them on the first two buttons and hides the third.
                List<NotificationData.NotificationButton> actions = new ArrayList<NotificationData.NotificationButton>();
                if (notiData.button1 != null) actions.add(notiData.button1);
                if (notiData.button2 != null) actions.add(notiData.button2);
                if (notiData.button3 != null) actions.add(notiData.button3);

                // actionCount is at most three, matching the length of the buttons array.
                int actionCount = actions.size();
                for (int i=0; i<actionCount; i++)
                {
                    NotificationData.NotificationButton action = actions.get(i);
                    Button button = buttons[i];
                    if (action != null)
                    {
                        button.setVisibility(View.VISIBLE);
                        button.setText(action.name);
                        // A new listener replaces whatever a recycled row had attached.
                        button.setOnClickListener(new NotificationButtonClickListener(this, action));
                    }
                }
                // Slots after the last action become INVISIBLE, so they keep their space in the
                // row.
                for (int i=actionCount; i<3; i++)
                {
                    Button button = buttons[i];
                    button.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

}
