/*
 * Shows one ticket passed in the launching intent: it fills the event, price and order details
 * from the parceled ticket, fetches the ticket again to get its QR image, and lets the user
 * download the ticket PDF. onCreate binds views, fills the text, then builds the toolbar from the
 * ticket, so loadTicketInfo must run before initToolbar. onPostCreate starts the QR request unless
 * it already succeeded; a spinner covers the wait and an error view offers a retry. A scroll
 * listener swaps the toolbar colour and shows the QR button once the scroll passes the code
 * container height, which is only measured after the first layout. The download id and downloaded
 * flag are shared between the click handler and a completion receiver that is registered only
 * between onStart and onStop.
 */
package com.alsatia.encore.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.android.encoreui.anims.AttentionSeekers;
import com.alsatia.android.encoreui.interpolators.InterpolatorsHelper;
import com.alsatia.android.encoreui.sdk.SdkHelper;
import com.alsatia.android.encoreui.views.NotifyingScrollView;
import com.alsatia.android.encoreui.views.SquaredImageView;
import com.alsatia.android.encoreui.views.placeholder.EncoreErrorView;
import com.alsatia.android.encoreui.views.progress.ProgressWheel;
import com.alsatia.android.encoreui.views.text.BabushkaText;
import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.pojo.ErrorPojo;
import com.alsatia.android.sdk.rest.pojo.LocationPojo;
import com.alsatia.android.sdk.rest.pojo.events.TicketPojo;
import com.alsatia.android.sdk.utils.DateUtils;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.EncoreApp;
import com.alsatia.encore.core.sdk.EncoreCallback2;
import com.alsatia.encore.ui.views.EncoreToastView;
import com.alsatia.encore.utils.ToastHelper;
import com.alsatia.encore.utils.ToolbarHelper;
import com.alsatia.encore.utils.picasso.EncorePicasso;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.picasso.Callback;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TicketInfoActivity extends FragmentActivity implements View.OnClickListener {

    public static final String TAG = TicketInfoActivity.class.getSimpleName();
    /**
     * Intent key under which the caller must put a parcelable TicketPojo; without it
     * loadTicketInfo throws and the activity cannot start.
     */
    public static final String EXTRA_KEY_TICKET = TAG + ".ticket_key";

    ViewGroup mTicketInfo;

    ImageView mQrCodeButton;

    ImageView mDownloadButton;

    NotifyingScrollView mScrollView;

    Toolbar mToolbar;

    TextView mTicketCode;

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

    SquaredImageView mQrCode;

    ProgressWheel mLoading;

    EncoreErrorView mErrorView;


    TicketPojo mTicket;
    /**
     * Set true as soon as the server returns the ticket info, before the QR image itself has
     * loaded.
     */
    private boolean mIsQrLoaded = false;
    /**
     * Stays -1 until the post-layout runnable measures the code container; the scroll listener
     * does nothing while it is -1.
     */
    int mQrContainerHeight = -1;
    ToolbarHelper mToolbarHelper;


    /**
     * -1 means no download is queued; holds the DownloadManager id from enqueue until a successful
     * completion resets it.
     */
    private long mDownloadId = -1;
    /**
     * Set once the ticket PDF has downloaded successfully; from then on the download button opens
     * the system downloads list.
     */
    private boolean mDownloaded = false;

    DownloadManager mDownloadManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_info);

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
        // Uses mTicket, so the ticket must already be read from the intent; an empty type name
        // falls back to the generic ticket title.
        String ticketType = mTicket.getTicketTypeName();
        mToolbarHelper.updateTitle(TextUtils.isEmpty(ticketType) ? getString(R.string.ticket) : ticketType);
        mToolbarHelper.setOnActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Morphs the menu icon into an X after 550 ms, once the activity is on screen;
        // onBackPressed turns it back into a burger.
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                mToolbarHelper.updateMenuState(MaterialMenuDrawable.IconState.X, true);
            }
        }, 550);
    }

    private void initViews() {
        mLoading = (ProgressWheel) findViewById(R.id.loading);
        mQrCode = (SquaredImageView) findViewById(R.id.qr_code);
        mTicketCode = (TextView) findViewById(R.id.ticket_code);
        mEventDay = (TextView) findViewById(R.id.event_day);
        mEventMonth = (TextView) findViewById(R.id.event_month);
        mEventYear = (TextView) findViewById(R.id.event_year);
        mEventTitle = (TextView) findViewById(R.id.event_title);
        mStarringSpan = (BabushkaText) findViewById(R.id.starring_span);
        mLocationSpan = (BabushkaText) findViewById(R.id.location_span);
        // Opens the event location in a maps app; the resolveActivity check skips the launch when
        // no app can handle the uri, since startActivity would otherwise throw.
        mLocationSpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationPojo addressPojo = mTicket.getEventLocation();
                if (addressPojo != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(SdkHelper.Location.getMapsUri(addressPojo));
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
        mQrCodeButton = (ImageView) findViewById(R.id.action_qr_code);
        mDownloadButton = (ImageView) findViewById(R.id.action_download);

        mQrCodeButton.setOnClickListener(this);
        mDownloadButton.setOnClickListener(this);
        findViewById(R.id.ticket_title_container).setOnClickListener(this);
        mErrorView = (EncoreErrorView) findViewById(R.id.error_view);
        // Retry path: fades the error view out, shows the spinner and issues the QR request again.
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                requestTicketQrCode();
            }
        });

        // Acts only when a scroll crosses the code container height. With a height of 400,
        // scrolling from 390 to 410 takes the first branch (info colour, QR button shown and
        // enabled); scrolling from 410 back to 380 takes the second and hides and disables it.
        mScrollView.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                if (mQrContainerHeight != -1) {
                    if (oldt <= mQrContainerHeight && t >= mQrContainerHeight) {
                        animateToolbarColorTo(getResources().getColor(R.color.tickets_list_info_bg));
                        AnimHelper.fadeIn(mQrCodeButton, 350);
                        AnimHelper.fadeIn(findViewById(R.id.top_line), 350);
                        mQrCodeButton.setEnabled(true);
                    } else if (oldt >= mQrContainerHeight && t <= mQrContainerHeight) {
                        animateToolbarColorTo(getResources().getColor(R.color.tickets_list_code_bg));
                        AnimHelper.fadeOut(mQrCodeButton, 350);
                        AnimHelper.fadeOut(findViewById(R.id.top_line), 350);
                        mQrCodeButton.setEnabled(false);
                    }
                }
            }
        });

        mTicketInfo = (ViewGroup) findViewById(R.id.ticket_info);

        // wait until layout has occurred so the heights are known
        findViewById(R.id.ticket_code_container).post(new Runnable() {
            @Override
            public void run() {
                // Heights are read here because they are zero before layout; this sets the
                // threshold the scroll listener and the title click both use.
                mQrContainerHeight = findViewById(R.id.ticket_code_container).getHeight();
                // Gives the info panel one pixel more than the visible root height, so the content
                // is always taller than the screen and can scroll.
                mTicketInfo.setMinimumHeight(findViewById(R.id.root_layout).getHeight() + 1);

                View spaceLayout = findViewById(R.id.space);
                spaceLayout.getLayoutParams().height = mQrContainerHeight;

                spaceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) { // while the error view is shown, a click here retries
                        // Retries only when the error view is shown and more than half faded in,
                        // so taps during its fade do nothing.
                        if (mErrorView.getVisibility() == View.VISIBLE && mErrorView.getAlpha() > .5)
                            mErrorView.performClick();
                    }
                });
            }
        });

    }

    private void loadTicketInfo() {
        if (!getIntent().hasExtra(EXTRA_KEY_TICKET)) {
            throw new IllegalArgumentException("Missing ticket extra");
        }

        // Every later field and method reads mTicket, so it must be set before initToolbar and the
        // QR request run.
        mTicket = getIntent().getParcelableExtra(EXTRA_KEY_TICKET);

        // qr code container
        mTicketCode.setText(mTicket.getCode());

        // event date block
        DateTime startDate = mTicket.getEventStartDate();
        mEventDay.setText(String.valueOf(startDate.getDayOfMonth()));
        // For example, Joda month 3 becomes index 2 for the abbreviated month lookup.
        mEventMonth.setText(DateUtils.getAbbreviatedMonth(startDate.getMonthOfYear() - 1)); // - 1 because Joda months start from 1
        mEventYear.setText(String.valueOf(startDate.getYear()));
        mEventTitle.setText(mTicket.getEventTitle());

        // starring span
        String artists = mTicket.getArtistsDisplayString();
        // Both the span and its separator line are hidden when there are no artists, so no empty
        // row is left.
        if (TextUtils.isEmpty(artists)) {
            mStarringSpan.setVisibility(View.GONE);
            findViewById(R.id.starring_line).setVisibility(View.GONE);
        } else {
            mStarringSpan.setVisibility(View.VISIBLE);
            findViewById(R.id.starring_line).setVisibility(View.VISIBLE);

            // Pieces are appended to the span, and display() renders everything added so far; this
            // method runs once, from onCreate.
            mStarringSpan.addPiece(getLabelPiece(getString(R.string.fans_tickets_starring)));
            mStarringSpan.addPiece(getContentPiece(mTicket.getArtistsDisplayString()));
            mStarringSpan.display();
        }

        // location span
        mLocationSpan.addPiece(getLabelPiece(getString(R.string.location)));
        mLocationSpan.addPiece(getContentPiece(SdkHelper.Location.getDisplayString(mTicket.getEventLocation())));
        mLocationSpan.display();

        // time span
        mTimeSpan.addPiece(getLabelPiece(getString(R.string.fans_tickets_starts)));
        mTimeSpan.addPiece(getContentPiece(DateUtils.getTimeString(this, startDate)));
        mTimeSpan.display();

        // description
        String ticketDescription= mTicket.getTicketTypeDescription();
        // Same pattern as the starring span: an empty description hides the span and its
        // separator.
        if (TextUtils.isEmpty(ticketDescription)) {
            mDescriptionSpan.setVisibility(View.GONE);
            findViewById(R.id.description_line).setVisibility(View.GONE);
        } else {
            mDescriptionSpan.setVisibility(View.VISIBLE);
            findViewById(R.id.description_line).setVisibility(View.VISIBLE);
            mDescriptionSpan.addPiece(getLabelPiece(getString(R.string.description)));
            mDescriptionSpan.addPiece(getContentPiece(mTicket.getTicketTypeDescription()));
            mDescriptionSpan.display();
        }

        // price
        BigDecimal price = mTicket.getPrice();
        // signum ignores scale, so a price of 0.00 still shows as free; a price of 12.50 shows the
        // currency string followed by 12.50.
        if (price.signum() == 0) {
            mTicketPrice.setText(getString(R.string.free));
        } else {
            mTicketPrice.setText(getString(R.string.currency) + mTicket.getPrice());
        }

        // order data
        mOrderDateSpan.addPiece(getLabelPiece(getString(R.string.fans_tickets_order_date)));
        mOrderDateSpan.addPiece(getContentPiece(DateUtils.getOrderDateString(this, mTicket.getPurchasedTimestamp())));
        mOrderDateSpan.display();

        // order ID
        mOrderIdSpan.addPiece(getLabelPiece(getString(R.string.fans_tickets_order_id)));
        mOrderIdSpan.addPiece(getContentPiece(mTicket.getOrderId()));
        mOrderIdSpan.display();
    }

    private BabushkaText.Piece getLabelPiece(String label) {
        // The trailing newline puts the content piece on the line under its label; the label
        // colour is white at about 80% opacity (alpha 0xCC).
        return new BabushkaText.Piece.Builder(label + "\n")
                .textColor(Color.parseColor("#CCFFFFFF"))
                .textSize(getResources().getDimensionPixelSize(R.dimen.ticket_info_label_text_size))
                .build();
    }

    private BabushkaText.Piece getContentPiece(String content) {
        // Content text is fully opaque white, so it stands out from the dimmer label above it.
        return new BabushkaText.Piece.Builder(content)
                .textColor(Color.parseColor("#FFFFFF"))
                .textSize(getResources().getDimensionPixelSize(R.dimen.ticket_info_content_text_size))
                .build();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // On the first create the QR is not loaded yet, so after 500 ms the spinner appears and
        // the info panel slides into place while the request runs.
        if (!mIsQrLoaded) {
            mTicketInfo.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                    // slide the ticket info back to its untranslated position
                    mTicketInfo.animate().translationY(0).setDuration(750).setInterpolator(InterpolatorsHelper.getFastInSlowOutInterpolator()).start();
                }
            }, 500);

            requestTicketQrCode();
        }
    }

    private void requestTicketQrCode() {
        // the request is started after a short delay
        mQrCode.postDelayed(new Runnable() {
            @Override
            public void run() {
                EncoreSdk.get().getRestClient().getEvents().getUserEvents().getEventTicketInfo(mTicket.getEventId(), mTicket.getId(), new EncoreCallback2<TicketPojo>() {

                    @Override
                    public void onOkResponse(TicketPojo data) {
                        // The returned ticket only supplies the image; it is copied into mTicket
                        // before getQrUrl is read, so the Picasso load sees the fresh value.
                        mIsQrLoaded = true;
                        mTicket.setImage(data.getImage());
                        EncorePicasso.get().load(mTicket.getQrUrl()).into(mQrCode, new Callback() {
                            @Override
                            public void onSuccess() {
                                dismissLoading(true);
                            }

                            @Override
                            public void onError() {
                                // An image load failure is handled like a failed request: the
                                // spinner goes and the error view, whose click retries, appears.
                                dismissLoading(false);
                                showQrCodeErrorUi();
                            }
                        });
                    }

                    @Override
                    public void onNotOkResponse(ErrorPojo error) {
                        // All three server and network failure callbacks end the same way: spinner
                        // hidden without showing the QR, error UI shown.
                        dismissLoading(false);
                        showQrCodeErrorUi();
                    }

                    @Override
                    public void onResponseFailure(int statusCode, @NotNull Response response) {
                        dismissLoading(false);
                        showQrCodeErrorUi();
                    }

                    @Override
                    public void onRequestFailure(@NotNull RetrofitError error) {
                        dismissLoading(false);
                        showQrCodeErrorUi();
                    }

                });
            }
        }, 1000);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Completion broadcasts are received only while the activity is started; a download that
        // finishes while it is stopped is not seen here.
        this.registerReceiver(mDownloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        EncoreApp.setIsAppUiDrawing(true);
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; that case is ignored.
            this.unregisterReceiver(mDownloadCompleteReceiver);
        } catch (IllegalArgumentException e) {/* ignore */}
    }

    private void showLoading() {
        // The error view is faded out only if it is showing, so a first load does not animate an
        // already hidden view.
        if (mErrorView.getVisibility() == View.VISIBLE)
            AnimHelper.fadeOut(mErrorView, 350);
        AnimHelper.fadeIn(mLoading, 500);
    }

    private void dismissLoading(boolean showQr) {
        AnimHelper.fadeOut(mLoading, 350);
        if (showQr) {
            // The QR view may have been made INVISIBLE by the error UI, so it is made visible
            // again before the fade in.
            mQrCode.setVisibility(View.VISIBLE);
            AnimHelper.fadeIn(mQrCode, 800);
        }
    }

    private void showQrCodeErrorUi() {
        mQrCode.setVisibility(View.INVISIBLE); // keeps its layout space
        mErrorView.setVisibility(View.VISIBLE);
        AnimHelper.fadeIn(mErrorView, 800);
    }


    private void animateToolbarColorTo(int color) {
        // Animates from the toolbar's current background colour over 350 ms; the cast requires
        // that background to be a plain ColorDrawable.
        AnimHelper.setViewBackgroundColorAnimated(mToolbar, ((ColorDrawable) mToolbar.getBackground()).getColor(), color, 350);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ticket_title_container:
                // Scrolling to the threshold moves the title to the top, which makes the scroll
                // listener switch to the info colour and show the QR button.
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
        // Because a queued download keeps mDownloadId set, a second tap while it runs opens the
        // downloads list rather than queueing it again.
        if (!mDownloaded && mDownloadId == -1) // start a download unless one is running or done, otherwise open the downloads
            downloadTicket();
        else
            showDownloads();
    }

    private void downloadTicket() {
        String pdfUrl = mTicket.getPdfUrl();

        // With no PDF url nothing is queued and a default error toast is shown instead.
        if (pdfUrl != null) {
            DownloadManager.Request req = new DownloadManager.Request(Uri.parse(pdfUrl));
            req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The notification title reads "[" plus the ticket string plus "] ", then the event
            // title, ": " and the ticket type name.
            req.setTitle("[" + getString(R.string.ticket) + "] " + mTicket.getEventTitle() + ": " + mTicket.getTicketTypeName());
            req.setDescription(mTicket.getTicketTypeDescription());

            // The returned id is what the completion receiver later checks through
            // wasValidDownload.
            mDownloadId = mDownloadManager.enqueue(req);
        } else {
            ToastHelper.showDefaultError(0);
        }
    }

    public void showDownloads() {
        startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
    }

    private final BroadcastReceiver mDownloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Success is judged by querying the status of mDownloadId; on success the id goes back
            // to -1 and mDownloaded is set, so later taps open the downloads list.
            boolean isValid = wasValidDownload(mDownloadId);
            if (isValid) {
                mDownloaded = true;
                mDownloadId = -1;

                AnimHelper.setImageDrawableFaded(mDownloadButton, R.drawable.l_downloaded, 200);
                // The 200 ms delay matches the icon cross-fade, so the attention animation starts
                // once the downloaded icon is in place.
                mDownloadButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AttentionSeekers.lookAtMe(mDownloadButton, 1).start();
                    }
                }, 200);
            } else {
                ToastHelper.show(EncoreToastView.ToastType.ERROR, getString(R.string.error_oops), getString(R.string.fans_android_download_failed), 0);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The toolbar's action button also ends up here; the X icon morphs back to a burger before
        // the activity finishes.
        mToolbarHelper.updateMenuState(MaterialMenuDrawable.IconState.BURGER, true);
        // finish after a short delay so the menu icon animation can play
        Encore.getInstance().getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 250);
    }

    /**
     * Returns true only when a row exists for the id and its status is successful; a missing row
     * counts as a failure.
     */
    private boolean wasValidDownload(long lDownloadID) {
        boolean isOk = true;
        Cursor c = mDownloadManager.query(new DownloadManager.Query().setFilterById(lDownloadID));

        if (c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            if (c.getInt(columnIndex) != DownloadManager.STATUS_SUCCESSFUL)
                isOk = false; // the download did not finish successfully
        } else {
            isOk = false;
        }
        // The cursor is closed on both the found and not-found paths before the result is
        // returned.
        c.close();
        return isOk;
    }
}
