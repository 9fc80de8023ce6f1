/*
 * Builds each view in code, with attributes from Robolectric's AttributeSet builder in place of
 * XML, then checks the children the view inflated. The views are created in a real, set-up
 * activity, so they get its theme and resources.
 */
package com.alsatia.android.encoreui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alsatia.android.encoreui.R;
import com.alsatia.android.encoreui.progress.EdgeProgressView;
import com.alsatia.android.encoreui.views.placeholder.EncoreEmptyView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The library's compound views build themselves from their layouts and take their XML attributes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncoreViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void emptyViewShowsTheTextsAndColourGivenInXml() {
        // Values are given in their XML form, so the colour is a hex string the view has to parse.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.empty_title, "No songs")
                .addAttribute(R.attr.empty_subtitle, "Add some from the catalogue")
                .addAttribute(R.attr.empty_text_color, "#FF123456")
                .build();

        EncoreEmptyView view = new EncoreEmptyView(activity, attrs);

        // The title text is expected in the child with id empty_title_icon.
        TextView title = (TextView) view.findViewById(R.id.empty_title_icon);
        TextView subtitle = (TextView) view.findViewById(R.id.empty_subtitle);
        assertEquals("No songs", title.getText().toString());
        assertEquals("Add some from the catalogue", subtitle.getText().toString());
        // 0xFF123456 is the int form of the colour string above, alpha included.
        assertEquals(0xFF123456, subtitle.getCurrentTextColor());
    }

    @Test
    public void edgeProgressViewInflatesTheContentLayoutItIsGiven() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.content_layout_id, "@layout/encoreui_sign_in_up_button")
                .build();

        EdgeProgressView view = new EdgeProgressView(activity, attrs);

        // That layout's root is a Button, which becomes the content view.
        assertTrue(view.getContentView() instanceof Button);
        // The content is added as a direct child of the view itself.
        assertEquals(view, view.getContentView().getParent());
    }

    @Test
    public void placeholderSwitchesBetweenItsLayoutChildren() {
        EncorePlaceholderView view = new EncorePlaceholderView(activity);
        // A new placeholder starts in loading mode: the loading view is visible and the error view
        // is gone.
        assertEquals(View.VISIBLE, view.loadingView.getVisibility());
        assertEquals(View.GONE, view.errorView.getVisibility());

        view.switchToMode(EncorePlaceholderView.MODE_ERROR);

        assertEquals(View.GONE, view.loadingView.getVisibility());
        assertEquals(View.VISIBLE, view.errorView.getVisibility());
        // Switching away from loading also stops the spinner rather than only hiding it.
        assertFalse(view.loadingView.isSpinning());
    }
}
