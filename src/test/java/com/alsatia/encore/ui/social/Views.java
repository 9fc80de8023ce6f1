package com.alsatia.encore.ui.social;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.encore.AppHost;

/** What the social tests share: finding a list row by its text. */
final class Views {

    private Views() {
    }

    /** Scrolls the shown lists under root, as a user does, until a row shows the text and holds a view with the id; returns it. */
    static View scrollTo(View root, String text, int id) {
        View[] found = new View[1];
        AppHost.waitFor(5000, () -> (found[0] = row(root, text, id, true)) != null);
        return found[0];
    }

    /** The shown list row under root that shows the text and holds a view with the id (0: any), or null; else scrolls on if asked. */
    static View row(View root, String text, int id, boolean scroll) {
        if (root instanceof RecyclerView && root.isShown()) {
            RecyclerView list = (RecyclerView) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (AppHost.visibleTexts(child).contains(text) && (id == 0 || child.findViewById(id) != null)) {
                    return child;
                }
            }
            if (scroll) {
                list.scrollBy(0, list.getHeight() / 2);
            }
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = row(((ViewGroup) root).getChildAt(i), text, id, scroll);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of the type under root, or null. */
    static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The signed-in user's social info on the item, as the backend holds it. */
    static String social(String type, String id) {
        return AppHost.backend("POST", "/api/activity/social", "[{\"type\":\"" + type + "\",\"id\":\"" + id + "\"}]");
    }
}
