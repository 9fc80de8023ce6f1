/*
 * Shows one ticket passed in the launching intent: fills the header and info rows from it, shows a
 * QR code (encoded locally first, else loaded from a remote image) and lets the user download the
 * ticket PDF through the system DownloadManager. onCreate runs initViews before loadTicketInfo,
 * because the latter writes into the views, and initToolbar after, because it reads mTicket. The
 * flags mIsQrLoaded, mIsTicketAttachmentsLoaded and mTicketUpdateInProgress coordinate the QR
 * load, the delayed attachments request and the retries started by error taps or a regained
 * connection. A scroll listener switches the toolbar look once scrolling crosses the measured QR
 * container height. A broadcast receiver, registered between onStart and onStop, follows the one
 * download this screen enqueued.
 */
package com.alsatia.encore.ui;

import android.animation.TimeInterpolator;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.android.encoreui.interpolators.InterpolatorsHelper;
import com.alsatia.android.encoreui.picasso.ColorFilterTransformation;
import com.alsatia.android.encoreui.sdk.SdkHelper;
import com.alsatia.android.encoreui.views.EncoreImageView;
import com.alsatia.android.encoreui.views.NotifyingScrollView;
import com.alsatia.android.encoreui.views.SquaredImageView;
import com.alsatia.android.encoreui.views.placeholder.EncoreErrorView;
import com.alsatia.android.encoreui.views.progress.ProgressWheel;
import com.alsatia.android.encoreui.views.text.BabushkaText;
import com.alsatia.android.encoreui.views.toasts.EncoreToastView;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.AttachmentsPojo;
import com.alsatia.android.sdk.rest.pojo.ErrorPojo;
import com.alsatia.android.sdk.rest.pojo.LocationPojo;
import com.alsatia.android.sdk.rest.pojo.events.TicketPojo;
import com.alsatia.android.sdk.utils.DateUtils;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.ConnectionChangeEv;
import com.alsatia.encore.core.currency.Price;
import com.alsatia.encore.core.sdk.EncoreCallback2;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.dbflow.models.UserTicketDb;
import com.alsatia.encore.ui.base_ui.EncoreActivity;
import com.alsatia.encore.utils.ToastHelper;
import com.alsatia.encore.utils.ToolbarHelper;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.alsatia.encore.utils.qr.QrCodeHelper;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Target;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TicketDetailsActivity extends EncoreActivity implements View.OnClickListener {

    private final static boolean ANIMATE_TICKET_ENTRY = false; //disable transition
    private final static boolean POST_DOWNLOAD_ATTENTION_SEEKER = false;

    public static final String TAG = TicketDetailsActivity.class.getSimpleName();
    /**
     * Intent extra key under which callers must put a parcelable TicketPojo. loadTicketInfo throws
     * if it is absent. The value is built from the simple class name plus ".ticket_key".
     */
    public static final String EXTRA_KEY_TICKET = TAG + ".ticket_key";

    ProgressWheel mLoading;
    EncoreErrorView mErrorView;
    SquaredImageView mQrCode;
    TextView mTicketCode;
    EncoreImageView mEventCover;
    TextView mEventDay;
    TextView mEventMonth;
    TextView mEventYear;
    TextView mEventTitle;
    BabushkaText mStarringSpan;
    BabushkaText mLocationSpan;
    BabushkaText mTimeSpan;
    BabushkaText mDescriptionSpan;
    TextView mTicketPrice;
    BabushkaText mOrderDateSpan;
    BabushkaText mOrderIdSpan;
    Toolbar mToolbar;
    NotifyingScrollView mScrollView;
    ImageView mQrCodeButton;
    ImageView mDownloadButton;
    ViewGroup mTicketInfo;

    /**
     * Set to true once a QR image is on screen, whether encoded locally or loaded from the URL.
     * Later failures show the error UI only while this is false, and a regained connection retries
     * the full load only while it is false.
     */
    private boolean mIsQrLoaded = false;
    /**
     * True when the ticket already carries its PDF and QR URLs, or after the attachments request
     * succeeds. While true, updateTicketUrls does nothing.
     */
    private boolean mIsTicketAttachmentsLoaded = false;
    /**
     * Stops a second attachments request from starting while one is pending. It is cleared only in
     * onPostResultCallback.
     */
    private boolean mTicketUpdateInProgress = false;

    ColorFilterTransformation mColorFilterTransformation;
    ToolbarHelper mToolbarHelper;

    Interpolator mAnimInterpolator;

    TicketPojo mTicket;
    /**
     * -1 means the QR container has not been measured yet, and the scroll listener ignores scroll
     * events until then. The post runnable in initViews sets the real height after layout.
     */
    int mQrContainerHeight = -1;

    // downloads
    DownloadManager mDownloadManager;
    /**
     * Holds the DownloadManager id returned by enqueue, or -1 when no download from this screen is
     * pending. The completion receiver compares broadcasts against it.
     */
    private long mDownloadId = -1;
    /**
     * Once true, tapping the download button opens the system downloads list instead of enqueuing
     * the PDF again.
     */
    private boolean mDownloaded = false;

    // ---------------------------------------------------
    // Lifecycle
    // ---------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_details);

        // Picasso transformation that multiplies the event cover by the green colour. It is built
        // before loadTicketInfo runs, because that method passes it to the cover image request.
        mColorFilterTransformation = new ColorFilterTransformation(
                new PorterDuffColorFilter(Color.parseColor("#01957A"), PorterDuff.Mode.MULTIPLY), true);

        // The order matters: loadTicketInfo sets text on the views found here, and initToolbar
        // reads mTicket, which only loadTicketInfo assigns.
        initViews();
        loadTicketInfo();

        initToolbar();

        initDownloadManager();
    }

    private void initDownloadManager() {
        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private void initToolbar() {
        mToolbarHelper = new ToolbarHelper(mToolbar);

        final String ticketType = mTicket.getTicketTypeName();
        // Falls back to the generic ticket string when the ticket type name is null or empty.
        mToolbarHelper.updateTitle(!TextUtils.isEmpty(ticketType) ? ticketType : getString(R.string.common_common_ticket));
        mToolbarHelper.setOnDrawerIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // After 500 ms the drawer icon morphs to an X with animation; onBackPressed morphs it back
        // before finishing.
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                mToolbarHelper.updateDrawerIconState(MaterialMenuDrawable.IconState.X, true);
            }
        }, 500);
    }

    private void initViews() {
        mLoading = (ProgressWheel) findViewById(R.id.loading);
        mQrCode = (SquaredImageView) findViewById(R.id.qr_code);

        mTicketCode = (TextView) findViewById(R.id.ticket_code);

        mEventCover = (EncoreImageView) findViewById(R.id.background);
        mEventCover.setFadeFromCache(false); // this image uses a transform, that needs to be applied either way!
        mEventCover.setFadeTime(800);

        mEventDay = (TextView) findViewById(R.id.event_day);
        mEventMonth = (TextView) findViewById(R.id.event_month);
        mEventYear = (TextView) findViewById(R.id.event_year);

        mEventTitle = (TextView) findViewById(R.id.event_title);
        mStarringSpan = (BabushkaText) findViewById(R.id.artists_span);

        mLocationSpan = (BabushkaText) findViewById(R.id.location_span);
        findViewById(R.id.location_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a maps view only when the ticket has a location and some installed app can
                // handle ACTION_VIEW. The resolveActivity check avoids ActivityNotFoundException
                // when no app can.
                LocationPojo location = mTicket.getEventLocation();
                if (location != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(SdkHelper.Location.getMapsUri(location));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
            }
        });

        mTimeSpan = (BabushkaText) findViewById(R.id.time_span);

        mDescriptionSpan = (BabushkaText) findViewById(R.id.description_span);

        mTicketPrice = (TextView) findViewById(R.id.ticket_price);

        mOrderDateSpan = (BabushkaText) findViewById(R.id.order_date_span);
        mOrderIdSpan = (BabushkaText) findViewById(R.id.order_id_span);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mScrollView = (NotifyingScrollView) findViewById(R.id.scroll_view);
        // init this to false, setting to true when hitting the threshold
        mQrCodeButton = (ImageView) findViewById(R.id.action_qr_code);
        // The button's enabled state also serves as the flag for "toolbar in overlapping mode"
        // that the scroll listener tests.
        mQrCodeButton.setEnabled(false);

        mDownloadButton = (ImageView) findViewById(R.id.action_download);

        mQrCodeButton.setOnClickListener(this);
        mDownloadButton.setOnClickListener(this);
        findViewById(R.id.ticket_title_container).setOnClickListener(this);

        mErrorView = (EncoreErrorView) findViewById(R.id.error_view);
        // Retry path: tapping the error view shows the loading wheel again and reruns the whole QR
        // and attachments load.
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadTicketQrCodeAndData();
            }
        });

        // toggle the toolbar state when scrolling past the qr code container
        mScrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int x, int y, int oldX, int oldY) {
                if (mQrContainerHeight != -1) {
                    // Example with mQrContainerHeight 400: scrolling from oldY 390 to y 410 while
                    // the button is disabled enables it and makes the toolbar opaque; scrolling
                    // from 410 back to 390 reverses this. Checking the enabled state means the
                    // animation runs once per crossing, not on every scroll event beyond the
                    // threshold.
                    if (mQrCodeButton.isEnabled() == false && oldY <= mQrContainerHeight && y >= mQrContainerHeight) {
                        mQrCodeButton.setEnabled(true);
                        animateToolbarState(true);
                    } else if (mQrCodeButton.isEnabled() && oldY >= mQrContainerHeight && y <= mQrContainerHeight) {
                        mQrCodeButton.setEnabled(false);
                        animateToolbarState(false);
                    }
                }
            }
        });

        mTicketInfo = (ViewGroup) findViewById(R.id.ticket_info);
        // Posting defers this until after layout, so getHeight returns measured sizes rather than
        // 0.
        findViewById(R.id.ticket_code_container).post(new Runnable() {
            @Override
            public void run() {
                mQrContainerHeight = findViewById(R.id.ticket_code_container).getHeight();
                // The ticket info block gets a minimum height of the content layout height plus
                // one pixel.
                mTicketInfo.setMinimumHeight(findViewById(R.id.content_layout).getHeight() + 1);

                // also prepare space layout to add click action
                View space = findViewById(R.id.space);
                // The space view is sized to the QR container height and takes taps for that area.
                space.getLayoutParams().height = mQrContainerHeight;
                space.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Allow click only when error view is "activated"
                        if (mErrorView.getVisibility() == View.VISIBLE && mErrorView.getAlpha() > 0.5) {
                            mErrorView.performClick();
                        }
                    }
                });
            }
        });
    }

    private void loadTicketInfo() {
        // Precondition: the ticket extra must be present. Every later step reads mTicket, so the
        // activity fails fast instead of continuing without one.
        if (getIntent().hasExtra(EXTRA_KEY_TICKET)) {
            mTicket = getIntent().getParcelableExtra(EXTRA_KEY_TICKET);
        } else {
            // if no ticket is passed, we can't recover
            throw new IllegalArgumentException("Missing ticket extra");
        }

        // set the top
        mTicketCode.setText(com.alsatia.android.encoreui.utils.TextUtils.toHumanReadableCode(mTicket.getCode()));

        // A single start date feeds the day, month and year labels and also the "starts" row
        // below.
        final DateTime startDate = FansSdkHelper.Ticket.getEventStartDateTime(mTicket);
        mEventDay.setText(String.valueOf(startDate.getDayOfMonth()));
        mEventMonth.setText(DateUtils.getAbbreviatedMonth(startDate.getMonthOfYear() - 1)); // the month starts with January = 0!
        mEventYear.setText(String.valueOf(startDate.getYear()));

        mEventTitle.setText(mTicket.getEventTitle());

        final String artists = FansSdkHelper.Ticket.getEventArtistsDisplayString(mTicket);
        // The artists row is hidden entirely when there is no display string. Otherwise it shows a
        // label piece followed by a content piece. The description row below follows the same
        // pattern.
        if (TextUtils.isEmpty(artists)) {
            findViewById(R.id.artists_row).setVisibility(View.GONE);
        } else {
            findViewById(R.id.artists_row).setVisibility(View.VISIBLE);
            mStarringSpan.addPiece(getLabelPiece(getString(R.string.fans_tickets_starring)));
            mStarringSpan.addPiece(getContentPiece(artists));
            mStarringSpan.display();
        }

        // The location row is always shown, unlike the artists and description rows.
        mLocationSpan.addPiece(getLabelPiece(getString(R.string.common_common_location)));
        mLocationSpan.addPiece(getContentPiece(SdkHelper.Location.getDisplayString(mTicket.getEventLocation())));
        mLocationSpan.display();

        mTimeSpan.addPiece(getLabelPiece(getString(R.string.fans_tickets_starts)));
        mTimeSpan.addPiece(getContentPiece(DateUtils.getOrderDateString(this, startDate, 23)));
        mTimeSpan.display();

        final String ticketDescription = FansSdkHelper.Ticket.getTicketTypeDescription(mTicket);
        if (TextUtils.isEmpty(ticketDescription)) {
            findViewById(R.id.description_row).setVisibility(View.GONE);
        } else {
            findViewById(R.id.description_row).setVisibility(View.VISIBLE);
            mDescriptionSpan.addPiece(getLabelPiece(getString(R.string.common_common_description)));
            mDescriptionSpan.addPiece(getContentPiece(ticketDescription));
            mDescriptionSpan.display();
        }

        Price price = new Price(mTicket.getPrice());
        // A price of exactly zero shows the "free" string instead of a formatted currency amount.
        if (price.value == 0.0) {
            mTicketPrice.setText(getString(R.string.common_common_free));
        } else {
            mTicketPrice.setText(Encore.get().getCurrencyHelper().getDisplayString(price));
        }

        mOrderDateSpan.addPiece(getLabelPiece(getString(R.string.fans_tickets_order_date)));
        mOrderDateSpan.addPiece(getContentPiece(DateUtils.getOrderDateString(this, FansSdkHelper.Ticket.getPurchasedDateTime(mTicket), 23)));
        mOrderDateSpan.display();

        mOrderIdSpan.addPiece(getLabelPiece(getString(R.string.fans_tickets_order_id)));
        mOrderIdSpan.addPiece(getContentPiece(com.alsatia.android.encoreui.utils.TextUtils.toHumanReadableCode(mTicket.getOrderId())));
        mOrderIdSpan.display();

        // now load the top image
        Uri imageUrl = FansSdkHelper.Ticket.getEventImage(mTicket, FansSdkHelper.Ticket.getSizeForBackgroundImg());
        // The cover is loaded only when an image URL exists. The cast hands the image to
        // EncoreImageView as a Picasso Target, so that view applies its own fade setup to the
        // transformed bitmap.
        if (imageUrl != null) {
            EncorePicasso.get()
                    .load(imageUrl)
                    .noPlaceholder()
                    .transform(mColorFilterTransformation)
                    .into((Target) mEventCover);
        }

        // and the QR Code
        mIsTicketAttachmentsLoaded = FansSdkHelper.Ticket.hasPdfAndQrUrlsData(mTicket);
        // When the ticket already has PDF and QR URLs, this call requests no network refresh; it
        // only shows the QR code.
        loadTicketQrCodeAndData();
    }

    /**
     * Label pieces end in a newline, so the content piece added next to the same span starts on
     * the line below. They use semi-transparent white at the label text size.
     */
    private BabushkaText.Piece getLabelPiece(String label) {
        return new BabushkaText.Piece.Builder(label + '\n')
                .textColor(Color.parseColor("#CCFFFFFF"))
                .textSize(getResources().getDimensionPixelSize(R.dimen.ticket_info_label_text_size))
                .build();
    }

    /**
     * Content pieces are opaque white at the content text size and always follow a label piece in
     * the same span.
     */
    private BabushkaText.Piece getContentPiece(String content) {
        return new BabushkaText.Piece.Builder(content)
                .textColor(Color.parseColor("#FFFFFF"))
                .textSize(getResources().getDimensionPixelSize(R.dimen.ticket_info_content_text_size))
                .build();
    }

    /**
     * Created lazily and cached, so every toolbar animation shares one interpolator instance.
     */
    private Interpolator getAnimInterpolator() {
        if (mAnimInterpolator == null) {
            mAnimInterpolator = InterpolatorsHelper.getFastInSlowOutInterpolator();
        }

        return mAnimInterpolator;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Keeps the ticket info block at its laid-out position once creation has finished.
        mTicketInfo.setTranslationY(0);
    }

    /**
     * Two independent steps. The QR code is encoded from the ticket code; on success it is shown
     * at once without animation, and if encoding yields nothing the remote QR image is loaded
     * instead. Separately, when the ticket lacks attachment URLs, a refresh is scheduled after 500
     * ms.
     */
    private void loadTicketQrCodeAndData() {
        // first try to generate the qr code locally from the ticket code
        Bitmap bitmap = QrCodeHelper.encodeAsBitmap(mTicket.getCode());
        if (bitmap != null) {
            mQrCode.setImageBitmap(bitmap);
            mIsQrLoaded = true;
            dismissLoading(true, false);
        } else {
            // no local qr code image, fall back to the remote one
            loadTicketQrCodeFromUrl(false);
        }

        if (!mIsTicketAttachmentsLoaded) {
            // only update the ticket if we haven't stored local data
            updateTicketUrls(500L);
        }
    }

    /**
     * animateModeChanges is false on the first load and true when called after attachments arrive,
     * so only a late QR image fades in. A successful load sets mIsQrLoaded.
     */
    private void loadTicketQrCodeFromUrl(final boolean animateModeChanges) {
        EncorePicasso.get()
                .load(FansSdkHelper.Ticket.getQrUrl(mTicket))
                .into(mQrCode, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        mIsQrLoaded = true;
                        dismissLoading(true, animateModeChanges);
                    }

                    @Override
                    public void onError() {
                        dismissLoading(false, animateModeChanges);
                        // Runs after dismissLoading, so the QR view ends up invisible and the
                        // error view takes its place.
                        showQrCodeErrorUi();
                    }
                });
    }

    private void updateTicketUrls(long delay) {
        // Example: on the first load the request fires after 500 ms. After a reconnect with the QR
        // already shown, it fires with no delay. The loading wheel appears only if no QR is on
        // screen yet.
        if (!mIsTicketAttachmentsLoaded && !mTicketUpdateInProgress) { // ignore if we have ticket, or we're updating it already
            mTicketUpdateInProgress = true;

            if (!mIsQrLoaded) {
                showLoading();
            }

            // request the attachments after the given delay
            mTicketInfo.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EncoreSdk.get()
                            .getRestClient()
                            .getEvents()
                            .getUserEvents()
                            .getEventTicketAttachments(mTicket.getEventId(), mTicket.getId(), new EncoreCallback2<AttachmentsPojo>() {
                                @Override
                                public void onOkResponse(AttachmentsPojo data) {
                                    // On success the attachments are stored on the ticket and the
                                    // ticket is saved through DbHelper. The remote QR is then
                                    // loaded only if no QR is showing yet.
                                    mIsTicketAttachmentsLoaded = true;
                                    mTicket.setAttachments(data);
                                    DbHelper.saveUserTicketHelper(new UserTicketDb(mTicket), true); //save ticket

                                    if (!mIsQrLoaded) {
                                        loadTicketQrCodeFromUrl(true);
                                    }
                                }

                                @Override
                                public void onNotOkResponse(ErrorPojo error) {
                                    // Each of the three failure callbacks shows the error UI only
                                    // when no QR is showing, so a QR that is already displayed is
                                    // never covered by the error view.
                                    if (!mIsQrLoaded) {
                                        dismissLoading(false);
                                        showQrCodeErrorUi();
                                    }
                                }

                                @Override
                                public void onResponseFailure(int statusCode, @NotNull Response response) {
                                    if (!mIsQrLoaded) {
                                        dismissLoading(false);
                                        showQrCodeErrorUi();
                                    }
                                }

                                @Override
                                public void onRequestFailure(@NotNull RetrofitError retrofitError) {
                                    if (!mIsQrLoaded) {
                                        dismissLoading(false);
                                        showQrCodeErrorUi();
                                    }
                                }

                                @Override
                                public void onPostResultCallback() {
                                    // Clearing the flag here, rather than in each branch, lets a
                                    // later reconnect or retry start a fresh request whichever
                                    // result arrived.
                                    mTicketUpdateInProgress = false;
                                }
                            });
                }
            }, delay);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The receiver is registered only while the activity is started. Completions that arrive
        // while it is stopped are not seen, but mDownloadId keeps its value.
        registerReceiver(mDownloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // listen for network changes
        EventBus.get().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unregistering in onStop pairs with the register call in onStart, so connectivity events
        // stop arriving while the screen is not visible.
        EventBus.get().unregister(this);

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so that case is swallowed here.
        try {
            unregisterReceiver(mDownloadCompleteReceiver);
        } catch (IllegalArgumentException e) {
            // was not registered
        }
    }

    /**
     * The error view is faded out only when visible, then the loading wheel fades in over 500 ms.
     */
    private void showLoading() {
        // show loading
        if (mErrorView.getVisibility() == View.VISIBLE) {
            AnimHelper.fadeOut(mErrorView, 350);
        }
        AnimHelper.fadeIn(mLoading, 500);
    }

    private void dismissLoading(boolean showQr) {
        dismissLoading(showQr, true);
    }

    /**
     * The animated path fades the wheel out over 350 ms and, when showQr is true, fades the QR
     * view in over 800 ms. The other path sets alpha values directly with no animation.
     */
    private void dismissLoading(boolean showQr, boolean animated) {
        // hide loading, show qr image
        if (animated) {
            AnimHelper.fadeOut(mLoading, 350);

            if (showQr) {
                mQrCode.setVisibility(View.VISIBLE);

                // no need to explicitly use a different interpolator, use the default, works fine
                AnimHelper.fadeIn(mQrCode, 800);
            }
        } else {
            // set values instead of animating
            mLoading.setAlpha(0);
            mQrCode.setAlpha(1);
            mQrCode.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the QR area's size, so the error view appears in the same
     * place. The view then takes taps directly or through the space view.
     */
    private void showQrCodeErrorUi() {
        mQrCode.setVisibility(View.INVISIBLE);
        mErrorView.setVisibility(View.VISIBLE);
        AnimHelper.fadeIn(mErrorView, 800);
    }

    /**
     * The overlapping state uses the opaque green, a 6 dp elevation and fades in the QR shortcut
     * button. The other state uses the transparent green, zero elevation and fades the button out.
     * Both run for 300 ms with the shared interpolator.
     */
    private void animateToolbarState(boolean showOverlappingContent) {
        int color;
        if (showOverlappingContent) {
            color = getResources().getColor(R.color.green_01957a);
        } else {
            color = getResources().getColor(R.color.green_01957a_00);
        }

        // Converts the dp elevation to pixels for the current density; for example, 6 dp becomes
        // 18 px at density 3.0.
        float translationZ = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                showOverlappingContent ? 6.0f : 0,
                getResources().getDisplayMetrics());

        Interpolator interpolator = getAnimInterpolator();
        long duration = 300;
        animateToolbarColorTo(color, duration, interpolator);
        ViewCompat.animate(mToolbar).translationZ(translationZ).setDuration(duration).setInterpolator(interpolator);

        if (showOverlappingContent) {
            AnimHelper.fadeIn(mQrCodeButton, duration, interpolator);
        } else {
            AnimHelper.fadeOut(mQrCodeButton, duration, interpolator);
        }
    }

    /**
     * Starts from the toolbar's current ColorDrawable colour, so an animation that reverses
     * mid-way continues from the colour on screen. When the background is not a ColorDrawable, it
     * starts from the transparent green.
     */
    private void animateToolbarColorTo(int toBackgroundColor, long duration, TimeInterpolator interpolator) {
        int currentColor;
        Drawable background = mToolbar.getBackground();
        if (background != null && background instanceof ColorDrawable) {
            currentColor = ((ColorDrawable) background).getColor();
        } else {
            currentColor = getResources().getColor(R.color.green_01957a_00);
        }

        AnimHelper.setViewBackgroundColorAnimated(
                mToolbar,
                currentColor,
                toBackgroundColor,
                duration,
                interpolator);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the title scrolls to the QR threshold, which lets the scroll listener switch
            // the toolbar. The QR button scrolls back to the top, which reverses it.
            case R.id.ticket_title_container:
                mScrollView.smoothScrollTo(0, mQrContainerHeight);
                break;
            case R.id.action_qr_code:
                mScrollView.smoothScrollTo(0, 0);
                break;
            case R.id.action_download:
                onDownloadClick();
                break;
        }
    }

    private void onDownloadClick() {
        // If a download is pending or has finished, the downloads list opens instead of enqueuing
        // a duplicate request.
        if (mDownloaded || mDownloadId != -1L) {
            showDownloads();
        } else {
            downloadTicket();
        }
    }

    private void downloadTicket() {
        final String url = FansSdkHelper.Ticket.getPdfUrl(mTicket);
        if (url != null) {
            // The request keeps its notification after completion and is titled from the ticket
            // label, event title and type name. The returned id is stored so the completion
            // broadcast can be matched. With no PDF URL, a connectivity-aware error toast is shown
            // instead.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setTitle("[" + getString(R.string.common_common_ticket) + "] " + mTicket.getEventTitle() + ": " + mTicket.getTicketTypeName());
            request.setDescription(FansSdkHelper.Ticket.getTicketTypeDescription(mTicket));

            mDownloadId = mDownloadManager.enqueue(request);
        } else {
            // if we don't have the url, check for connectivity
            ToastHelper.showConnectivityAwareError(0);
        }
    }

    public void showDownloads() {
        // Opens the system downloads list, where a finished or pending ticket PDF can be found.
        Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Default back handling is replaced: the icon morphs back to a burger and finish runs
        // after 250 ms on the app UI handler. The toolbar icon's click handler routes through here
        // too.
        mToolbarHelper.updateDrawerIconState(MaterialMenuDrawable.IconState.BURGER, true);
        Encore.get().getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish(); // delayed so the drawer icon animation can play
            }
        }, 250);
    }

    /**
     * Looks up the download by id. It counts as valid only when a row exists and its status is
     * STATUS_SUCCESSFUL; a missing row is treated as a failure. The cursor is closed on both
     * paths.
     */
    private boolean wasValidDownload(long downloadId) {
        boolean isValidDownload = true;

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = mDownloadManager.query(query);

        if (cursor.moveToFirst()) {
            int statusColumnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(statusColumnIndex);

            if (status != DownloadManager.STATUS_SUCCESSFUL) {
                isValidDownload = false;
            }
        } else {
            isValidDownload = false;
        }
        cursor.close();

        return isValidDownload;
    }

    private final BroadcastReceiver mDownloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ignore downloads that were not started here
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != mDownloadId) {
                return;
            }

            // On success the screen marks the ticket downloaded, resets the id to -1 and swaps the
            // button icon with a 300 ms fade. On failure it shows an error toast but keeps
            // mDownloadId, so the next tap opens the downloads list rather than enqueuing again.
            boolean success = wasValidDownload(mDownloadId);

            if (success) {
                mDownloaded = true;
                mDownloadId = -1;

                // Download succeeded, set the icon
                AnimHelper.setImageDrawableFaded(mDownloadButton, R.drawable.ic_tickets_dld, 300);
            } else {
                ToastHelper.show(EncoreToastView.ToastType.ERROR,
                        getString(R.string.common_common_error_oops),
                        getString(R.string.common_android_download_failed), 0);
            }
        }
    };

    // ---------------------------------------------------
    // Event bus
    // ---------------------------------------------------

    @Subscribe
    public void onConnectivityChange(ConnectionChangeEv ev) {
        // Only reconnects are handled. Without a QR on screen, the full load reruns (local encode,
        // remote fallback and any missing attachments). With a QR shown but attachments missing,
        // they are requested at once with zero delay.
        if (ev.isConnected()) {
            if (!mIsQrLoaded) {
                loadTicketQrCodeAndData();
            } else if (!mIsTicketAttachmentsLoaded) {
                updateTicketUrls(0);
            }
        }
    }
}
