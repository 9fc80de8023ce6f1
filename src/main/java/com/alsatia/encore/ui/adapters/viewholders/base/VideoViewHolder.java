/*
 * Shows one video in a list with its title, premium badge, preview image and a details line of
 * view count and duration. bind picks an available video stream. If one exists it writes the plays
 * and duration into the details line and loads the best-sized thumbnail. If none exists it clears
 * the details and shows the placeholder. The placeholder is fixed per holder from the appearance
 * theme or a subclass hook. Play taps start the item in the player; options taps post an event.
 */
package com.alsatia.encore.ui.adapters.viewholders.base;

import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsatia.android.encoreui.sdk.ImageHelper;
import com.alsatia.android.encoreui.utils.FontManager;
import com.alsatia.android.encoreui.view_holders.RecyclerViewHolder;
import com.alsatia.android.encoreui.views.text.BabushkaText;
import com.alsatia.android.sdk.rest.pojo.AppearancePojo;
import com.alsatia.android.sdk.rest.pojo.ExternalVideoStreamPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.StreamPojo;
import com.alsatia.android.sdk.rest.pojo.VideoStreamPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.PlayableOptionClickEv;
import com.alsatia.encore.core.music.player.PlayerManager;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.TimeUtils;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.picasso.PicassoHelper;
import com.alsatia.encore.utils.sdk.FansAvailabilityHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;

public class VideoViewHolder extends RecyclerViewHolder<PlayablePojo> implements View.OnClickListener {

    /**
     * Goes after the view count so the count and the duration read as one line.
     */
    private static final String VIEWS_DURATION_SEPARATOR = " \u2022 "; /*Filled bullet*/
    @ColorInt
    private static int sGreenTextColor = -1;

    TextView title;
    BabushkaText details;
    ImageView videoPreview;
    ImageView premiumView;
    private Typeface mTypeface;
    @DrawableRes
    private final int mPhResId;

    private PlayablePojo mItem;

    public VideoViewHolder(View itemView, int viewType, @Nullable AppearancePojo appearance) {
        super(itemView, viewType);

        title = (TextView) itemView.findViewById(R.id.title);
        details = (BabushkaText) itemView.findViewById(R.id.details);
        videoPreview = (ImageView) itemView.findViewById(R.id.video_preview);
        premiumView = (ImageView) itemView.findViewById(R.id.badge_premium);

        if (sGreenTextColor == -1)
            sGreenTextColor = itemView.getResources().getColor(R.color.green_00bd9b);

        // The regular typeface is applied to both parts of the details line.
        if (mTypeface == null)
            mTypeface = FontManager.getInstance().getTypeface(itemView.getContext(), "SourceSansPro-Regular.otf");

        // Without an appearance the subclass hook decides; otherwise a dark theme gets the dark
        // video placeholder and any other theme the light one.
        if (appearance == null)
            mPhResId = getDefaultVideoPhResId();
        else
            mPhResId = FansSdkHelper.Appearance.isDarkTheme(appearance) ? R.drawable.ph_video_dark : R.drawable.ph_video_light;

        // clicks
        itemView.findViewById(R.id.video_play_toggle).setOnClickListener(this);
        itemView.findViewById(R.id.video_options).setOnClickListener(this);
    }

    @Override
    public boolean isClickable() {
        return true;
    }

    @Override
    public boolean isLongClickable() {
        return false;
    }

    @Override
    public void bind(PlayablePojo item) {
        mItem = item;

        title.setText(FansSdkHelper.Playable.getDisplayTitle(item));
        premiumView.setVisibility(FansAvailabilityHelper.requiresPremiumLabel(item) ? View.VISIBLE : View.GONE);

        StreamPojo videoStream = FansSdkHelper.Streams.getAvailableVideoStream(item.stream, true, true);

        if (videoStream != null) {
            updateDetails(videoStream.plays, videoStream.duration);

            Uri cover = null;
            // Only these two stream types carry a thumbnail here. For any other type cover stays
            // null and goes to the loader as it is.
            if (videoStream instanceof VideoStreamPojo) {
                VideoStreamPojo vsp = (VideoStreamPojo) videoStream;
                // The thumbnail best matching the configured size list is chosen.
                cover = ImageHelper.getBestMatch(vsp.thumbnail, FansSdkHelper.Playable.getVideoThumbnailSizeList());
            }
            else if (videoStream instanceof ExternalVideoStreamPojo) {
                ExternalVideoStreamPojo evsp = (ExternalVideoStreamPojo) videoStream;
                cover = ImageHelper.getBestMatch(evsp.thumbnail, FansSdkHelper.Playable.getVideoThumbnailSizeList());
            }

            PicassoHelper.loadVideoPreviewUriOrPlaceholder(EncorePicasso.get(), cover, mPhResId)
                    .placeholder(mPhResId).error(mPhResId)
                    .into(videoPreview);
        }
        else {
            // Reset clears details left over from the item this recycled holder showed before.
            details.reset();
            EncorePicasso.get().load(mPhResId).into(videoPreview);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_play_toggle:
                onVideoPlayClicked(mItem, getAdapterPosition());
                break;

            case R.id.video_options:
                onVideoOptionsClicked(mItem, getAdapterPosition());
                break;

            default:
                // Only the play toggle and options views have this listener, so any other id means
                // the layout or the wiring is out of step.
                throw new RuntimeException("Unexpected view clicked: " + v);
        }
    }

    private void updateDetails(int plays, long ms) {
        // Reset comes first so pieces from an earlier bind do not pile up, and display renders
        // what was added. For example, 3 plays and 185000 ms give the green plural string for 3
        // plus the separator, followed by the white time string for 185000 ms.
        details.reset();
        details.addPiece(getGreenText(plays));
        details.addPiece(getRegularText(TimeUtils.getTimeStringFromMillis(ms)));
        details.display();
    }

    private BabushkaText.Piece getGreenText(int plays) {
        return new BabushkaText.Piece.Builder(
                itemView.getResources().getQuantityString(R.plurals.common_android_views_num, plays, plays) +
                        VIEWS_DURATION_SEPARATOR)
                .textColor(sGreenTextColor)
                .font(mTypeface)
                .build();
    }

    private BabushkaText.Piece getRegularText(String text) {
        return new BabushkaText.Piece.Builder(text)
                .textColor(Color.WHITE)
                .font(mTypeface)
                .build();
    }

    //------------------------------------------------------------------
    // Protected methods
    //------------------------------------------------------------------

    protected void onVideoPlayClicked(PlayablePojo item, int position) {
        // A negative position, such as a holder no longer bound to an adapter row, goes to
        // AppUtils.throwOrLog instead of starting playback.
        if (position < 0)
            AppUtils.throwOrLog("VideoViewHolder", "onVideoPlayClicked pos < 0: " + position);
        else
            PlayerManager.get().play(item);
    }

    protected void onVideoOptionsClicked(PlayablePojo item, int position) {
        // The event carries true as its second argument, unlike the song row's options event.
        EventBus.get().post(new PlayableOptionClickEv(item, true));
    }

    @DrawableRes
    protected int getDefaultVideoPhResId() {
        return R.drawable.ph_video_dark;
    }

}
