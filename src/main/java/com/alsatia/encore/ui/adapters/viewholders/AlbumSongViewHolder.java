/*
 * Song row that adds a track number, drawn in a colour fixed at construction, on top of the song
 * binding done by its base class.
 */
package com.alsatia.encore.ui.adapters.viewholders;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.ui.adapters.viewholders.base.SongViewHolder;

public class AlbumSongViewHolder extends SongViewHolder {

    public TextView songNumber;
    /**
     * Chosen once in the constructor and applied on every bind.
     */
    @ColorInt protected int mNumberColor;

    public AlbumSongViewHolder(View itemView, int selectionViewId) {
        this(itemView, selectionViewId, -1);
    }

    public AlbumSongViewHolder(View itemView, int selectionViewId, @ColorInt int numberColor) {
        super(itemView, selectionViewId);

        songNumber = (TextView) itemView.findViewById(R.id.song_number);

        // A value of -1 falls back to the text view's current colour, so songNumber must be
        // looked up before this line.
        mNumberColor = numberColor == -1 ? getDefaultNumberColor() : numberColor;
    }

    /**
     * Reads the colour the layout gives the number text; it is only called from the constructor,
     * before any bind has changed that colour, and subclasses can override it.
     */
    protected int getDefaultNumberColor() {
        return songNumber.getCurrentTextColor();
    }

    @Override
    public void bind(@NonNull PlayablePojo song) {
        super.bind(song);

        // Setting the colour on every bind keeps the number in mNumberColor whatever was done to
        // the view before.
        songNumber.setTextColor(mNumberColor);
        songNumber.setText(String.valueOf(song.getNumber()));
    }
}
