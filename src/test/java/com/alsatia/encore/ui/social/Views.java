package com.alsatia.encore.ui.social;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.encore.AppHost;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** What the social tests share: finding a list row by its text, and asking the backend as the signed-in user. */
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

    /** The backend's answer to a GET, as the signed-in user. */
    static String backend(String path) {
        return backend("GET", path, null);
    }

    /** The backend's answer to a request with a JSON body (or none), as the signed-in user. */
    static String backend(String method, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("encore.api.url") + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", "Bearer " + EncoreSdk.get().getAccessToken());
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            }
            try {
                return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The signed-in user's social info on the item, as the backend holds it. */
    static String social(String type, String id) {
        return backend("POST", "/api/activity/social", "[{\"type\":\"" + type + "\",\"id\":\"" + id + "\"}]");
    }
}
