/*
 * Binds an event ticket into a list row. The constructor looks up the title, time, location and
 * date views once, and bind fills them from the ticket's start date and location and then loads
 * the event image behind them. The tint transformation and the solid placeholder use the same
 * color, so the row shows that color while the image loads and a tinted image once it arrives.
 * Taps are handled, but long presses are not.
 */
package com.alsatia.encore.ui.adapters.viewholders;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.android.encoreui.picasso.ColorFilterTransformation;
import com.alsatia.android.encoreui.sdk.SdkHelper;
import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.sdk.rest.pojo.LocationPojo;
import com.alsatia.android.sdk.rest.pojo.events.TicketPojo;
import com.alsatia.android.sdk.utils.DateUtils;
import com.alsatia.encore.R;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.picasso.RequestCreator;

import org.joda.time.DateTime;

public class TicketViewHolder extends RecyclerViewHolder<TicketPojo> {

    public TextView eventTitle;

    public ImageView eventBgImage;

    public TextView eventTime;

    public TextView eventLocation;

    public TextView eventDay;

    public TextView eventMonth;

    public TextView eventYear;

    private final ColorFilterTransformation mColorFilterTransformation;

    private final Drawable mTicketDefaultBg;

    @Override public boolean isClickable() {
        return true;
    }

    @Override public boolean isLongClickable() {
        return false;
    }

    public TicketViewHolder(final View ticketView, final int viewType) {
        super(ticketView, viewType);

        eventTitle = (TextView) ticketView.findViewById(R.id.event_title);
        eventBgImage = (ImageView) ticketView.findViewById(R.id.bg_container);
        eventTime = (TextView) ticketView.findViewById(R.id.event_time);
        eventLocation = (TextView) ticketView.findViewById(R.id.event_location);
        eventDay = (TextView) ticketView.findViewById(R.id.event_day);
        eventMonth = (TextView) ticketView.findViewById(R.id.event_month);
        eventYear = (TextView) ticketView.findViewById(R.id.event_year);

        // This is built once per holder and reused by every bind, so recycling the row does not
        // create new filter objects; the final true argument is passed through to
        // ColorFilterTransformation unchanged.
        mColorFilterTransformation = new ColorFilterTransformation(new PorterDuffColorFilter(
                Color.parseColor("#01957A"),
                PorterDuff.Mode.MULTIPLY), true);

        mTicketDefaultBg = new ColorDrawable(Color.parseColor("#01957A"));
    }

    public void bind(final TicketPojo item) {
        final DateTime eventStartDate = FansSdkHelper.Ticket.getEventStartDateTime(item);
        final LocationPojo location = item.getEventLocation();

        eventTitle.setText(item.getEventTitle());
        eventTime.setText(DateUtils.getTimeString(eventTime.getContext(), eventStartDate));

        // Rows are recycled, so the visibility has to be set on both branches. INVISIBLE keeps the
        // location's space, so the other texts do not shift when a ticket has no location.
        if (location == null) {
            eventLocation.setVisibility(View.INVISIBLE);
        } else {
            eventLocation.setVisibility(View.VISIBLE);
            eventLocation.setText(SdkHelper.Location.getDisplayString(location));
        }

        eventDay.setText(String.valueOf(eventStartDate.getDayOfMonth()));
        // Joda months run from 1 to 12, so one is subtracted to pass a zero-based index; for
        // example, March (3) becomes 2.
        eventMonth.setText(DateUtils.getAbbreviatedMonth(eventStartDate.getMonthOfYear() - 1));
        eventYear.setText(String.valueOf(eventStartDate.getYear()));

        final RequestCreator ticketBg = PicassoHelper
                .loadUriOrPlaceholder(EncorePicasso.get(), FansSdkHelper.Ticket.getEventImage(item, FansSdkHelper.Ticket.getSizeForListImg()), -1);
        // The flat color drawable fills the image view until the load finishes, and the same tint
        // as that color is then multiplied into the loaded picture.
        ticketBg.placeholder(mTicketDefaultBg)
                .transform(mColorFilterTransformation)
                .into(eventBgImage);
    }
}
