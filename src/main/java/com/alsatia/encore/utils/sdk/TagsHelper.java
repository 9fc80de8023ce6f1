/*
 * Defines the fixed set of supported hashtags and what is derived from it: a FansTagPojo per tag
 * with its disc and full drawables and a tint color, the server list id for a tag, and a regex
 * alternation of all tags. SUPPORTED_HASHTAG_SELECTIONS drives both the trending list and the
 * regex, while createTag holds one case per entry, so adding a tag means touching both.
 */
package com.alsatia.encore.utils.sdk;

import android.graphics.Color;

import com.alsatia.encore.R;
import com.alsatia.encore.utils.AppUtils;

import java.util.ArrayList;

public class TagsHelper {

    private static final String TAG = TagsHelper.class.getSimpleName();
    /**
     * Alpha byte placed before each RGB hex, forming #AARRGGBB for Color.parseColor; hex B3 is 179
     * of 255, about 70% opaque.
     */
    private static final String TINT_ALPHA = "B3";
    /**
     * Order here is the order of the trending list and of the regex alternatives.
     */
    private static final String[] SUPPORTED_HASHTAG_SELECTIONS = {"pop",
            "electronic",
            "edmnetwork",
            "hiphop",
            "soul",
            "chill",
            "rock",
            "jazz"};

    public static ArrayList<FansTagPojo> buildTrendingTagsArray() {
        // Capacity 8 matches the array's eight entries.
        ArrayList<FansTagPojo> list = new ArrayList<>(8);
        for (String tag : SUPPORTED_HASHTAG_SELECTIONS) {
            list.add(createTag(tag));
        }

        return list;
    }

    public static String getTagListId(FansTagPojo tag) {
        // Example: tag "rock" maps to list id "tags_rock".
        return "tags_" + tag.getTag();
    }

    public static FansTagPojo createTag(String hashtag) {
        FansTagPojo tagPojo;
        switch (hashtag) {
            case "pop":
                // The color string becomes "#B3671600", the pop RGB under the shared alpha.
                tagPojo = new FansTagPojo("pop", R.drawable.tag_disc_pop, R.drawable.tag_pop, Color.parseColor("#" + TINT_ALPHA + "671600"));
                break;
            case "electronic":
                tagPojo = new FansTagPojo("electronic", R.drawable.tag_disc_electronic, R.drawable.tag_electronic, Color.parseColor("#" + TINT_ALPHA + "072839"));
                break;
            case "edmnetwork":
                tagPojo = new FansTagPojo("edmnetwork", R.drawable.tag_disc_edmnetwork, R.drawable.tag_edmnetwork, Color.parseColor("#" + TINT_ALPHA + "725900"));
                break;
            case "hiphop":
                tagPojo = new FansTagPojo("hiphop", R.drawable.tag_disc_hiphop, R.drawable.tag_hiphop, Color.parseColor("#" + TINT_ALPHA + "105B53"));
                break;
            case "soul":
                tagPojo = new FansTagPojo("soul", R.drawable.tag_disc_soul, R.drawable.tag_soul, Color.parseColor("#"+TINT_ALPHA+"570016"));
                break;
            case "chill":
                tagPojo = new FansTagPojo("chill", R.drawable.tag_disc_chill, R.drawable.tag_chill, Color.parseColor("#" + TINT_ALPHA + "3A133B"));
                break;
            case "rock":
                tagPojo = new FansTagPojo("rock", R.drawable.tag_disc_rock, R.drawable.tag_rock, Color.parseColor("#" + TINT_ALPHA + "142941"));
                break;
            case "jazz":
                tagPojo = new FansTagPojo("jazz", R.drawable.tag_disc_jazz, R.drawable.tag_jazz, Color.parseColor("#" + TINT_ALPHA + "371900"));
                break;

            default:
                // If throwOrLog returns instead of throwing, the unknown name falls back to the
                // full pop tag, so the caller still receives a complete pojo.
                AppUtils.throwOrLog(TAG, "unknown hashtag selection requested: " + hashtag);
                tagPojo = new FansTagPojo("pop", R.drawable.tag_disc_pop, R.drawable.tag_pop, Color.parseColor("#" + TINT_ALPHA + "671600"));
        }

        return tagPojo;
    }

    public static String getSupportedHashtagsRegexHelper() {
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        // Separators go only between entries, so the eight tags yield
        // "(pop|electronic|edmnetwork|hiphop|soul|chill|rock|jazz)"; an empty array would yield
        // "()".
        for (int i=0; i<SUPPORTED_HASHTAG_SELECTIONS.length; i++) {
            builder.append(SUPPORTED_HASHTAG_SELECTIONS[i]);
            if (i + 1 < SUPPORTED_HASHTAG_SELECTIONS.length) {
                builder.append("|");
            }
        }
        builder.append(")");
        return builder.toString();
    }
}
