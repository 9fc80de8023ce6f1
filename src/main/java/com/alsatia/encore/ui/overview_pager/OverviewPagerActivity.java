/*
 * A paged overview screen in two variants, account creation and premium fans, picked by an intent
 * extra. The type drives the title text, the accent colour, the page set built by
 * OverviewPagerAdapter, and when a ViewSwitcher swaps its next button for a finishing button.
 * onCreate reads the extras first, then finds the views, then fills them, because initContent uses
 * both the type and the views. For account creation the page listener swaps the button on and off
 * the last page. The premium variant shows the finishing button from the start.
 */
package com.alsatia.encore.ui.overview_pager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ViewSwitcher;

import com.alsatia.android.encoreui.pagers.CirclePageIndicator;
import com.alsatia.android.encoreui.utils.FontManager;
import com.alsatia.android.encoreui.views.text.BabushkaText;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.base_ui.EncoreActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Activity showing a paged overview of either account creation or premium fan features.
 */
public class OverviewPagerActivity extends EncoreActivity {
    private static final String TAG = OverviewPagerActivity.class.getSimpleName();

    /**
     * Intent extra keys. A missing type defaults to TYPE_CREATE_ACCOUNT, and a missing last-page
     * flag defaults to false.
     */
    public static final String EXTRA_KEY_OVERVIEW_TYPE = TAG + ".extra_key_overview_type";
    public static final String EXTRA_KEY_START_ON_LAST_PAGE = TAG + ".extra_key_start_on_last_page";

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_CREATE_ACCOUNT, TYPE_PREMIUM_FANS})
    public @interface PopupPagerType{
    }
    public static final int TYPE_CREATE_ACCOUNT = 0;
    public static final int TYPE_PREMIUM_FANS = 1;

    PagerAdapter mPagerAdapter;
    ViewPager mPager;
    CirclePageIndicator mPageIndicator;
    ViewSwitcher mBtnSwitcher;
    BabushkaText mTitle;
    View mTitleDivider;

    @PopupPagerType int mType;
    boolean mStartOnLastPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_overview_pager);

        initConfigs(getIntent());

        initViews();
        initContent();
    }

    private void initConfigs(Intent intent) {
        mType = intent.getIntExtra(EXTRA_KEY_OVERVIEW_TYPE, TYPE_CREATE_ACCOUNT);
        mStartOnLastPage = intent.getBooleanExtra(EXTRA_KEY_START_ON_LAST_PAGE, false);
    }

    private void initViews() {
        mTitle = (BabushkaText)findViewById(R.id.title);

        mTitleDivider = findViewById(R.id.title_divider);

        mPager = (ViewPager) findViewById(R.id.view_pager);
        mPageIndicator = (CirclePageIndicator)findViewById(R.id.page_indicator);
        mBtnSwitcher = (ViewSwitcher)findViewById(R.id.btn_switcher);
    }

    private void initContent() {
        // The premium variant has no next button phase. It switches to the finishing button at
        // once. Account creation keeps the next button until the listener below reaches the last
        // page.
        switch (mType) {
            case TYPE_CREATE_ACCOUNT:
                updateTitleWithString(getString(R.string.common_signinup_html_welcome_alsatia));
                break;
            case TYPE_PREMIUM_FANS:
                showGotItButton();
                updateTitleWithString(getString(R.string.common_signinup_html_premium_fans));
                break;
        }

        mTitleDivider.setBackgroundColor(getTypeColor());

        mPagerAdapter = new OverviewPagerAdapter(getSupportFragmentManager(), mType);

        mPager.setAdapter(mPagerAdapter);

        mPageIndicator.setViewPager(mPager);
        mPageIndicator.setFillColor(getTypeColor());
        mPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Only account creation swaps buttons on page changes. With its 3 pages, selecting
                // position 2 shows the finishing button, and going back to 0 or 1 restores the
                // next button.
                if (mType == TYPE_CREATE_ACCOUNT) {
                    int count = mPagerAdapter.getCount();
                    if (!mShowingGotItBtn && position == count - 1) {
                        showGotItButton();
                    } else if (position < count - 1 && mShowingGotItBtn) {
                        showGoNextButton();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int position) { }
        });

        // For example, 4 premium pages give index 3.
        if (mStartOnLastPage) {
            mPager.setCurrentItem(mPagerAdapter.getCount() - 1);
        }
    }

    private void goToNextPage() {
        mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
    }

    /*
    OnClickListener's
     */

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:

                goToNextPage();

                break;
            // finish waits 200 ms, posted on the switcher's handler, instead of running straight
            // away.
            case R.id.btn_last:

                // finish after a short delay
                mBtnSwitcher.postDelayed(new Runnable() {
                    @Override()
                    public void run() {
                        finish();
                    }
                }, 200);

                break;
        }
    }

    /*
    Private methods
    */

    private void updateTitleWithString(String htmlString) {
        mTitle.reset();

        int start = 0;
        while (start < htmlString.length()) {
            int boldStartAt = htmlString.indexOf("<b>", start);
            int boldEndAt = htmlString.indexOf("</b>", start);

            if (boldStartAt > start) { // standard piece
                mTitle.addPiece(getBookPiece(htmlString.substring(start, boldStartAt)));
                start = boldStartAt;
            } else if (boldStartAt == -1) { // standard piece
                mTitle.addPiece(getBookPiece(htmlString.substring(start)));
                start = htmlString.length();
            } else { // bold piece
                mTitle.addPiece(getBoldPiece(htmlString.substring(boldStartAt + 3, boldEndAt)));
                start = boldEndAt + 4;
            }
        }

        mTitle.display();
    }

    /**
     * Bold and book pieces share colour, size and uppercase, and differ only in the font file.
     */
    private BabushkaText.Piece getBoldPiece(String text) {
        return new BabushkaText.Piece.Builder(text)
                .textColor(getTypeColor())
                .textSize((int) mTitle.getTextSize())
                .font(FontManager.getInstance().getTypeface(this, "Uni-Sans-Bold.otf"))
                .uppercase(true)
                .build();
    }

    private BabushkaText.Piece getBookPiece(String text) {
        return new BabushkaText.Piece.Builder(text)
                .textColor(getTypeColor())
                .textSize((int) mTitle.getTextSize())
                .font(FontManager.getInstance().getTypeface(this, "Uni-Sans-Book.otf"))
                .uppercase(true)
                .build();
    }

    /**
     * The purple resource is used for premium fans, and the green one for any other type.
     */
    private int getTypeColor() {
        return  mType == TYPE_PREMIUM_FANS ? getResources().getColor(R.color.purple_6f428f) : getResources().getColor(R.color.green_00bd9b);
    }

    /*
    Button switcher
     */

    boolean mShowingGotItBtn;

    private void showGotItButton() {
        if (!mShowingGotItBtn) {
            mShowingGotItBtn = true;
            mBtnSwitcher.showNext();
        }
    }

    private void showGoNextButton() {
        if (mShowingGotItBtn) {
            mShowingGotItBtn = false;
            mBtnSwitcher.showPrevious();
        }
    }
}
