/*
 * Data-management screen with four buttons: queue one random library song for offline storage,
 * cancel all downloads, refresh the offline-storage summary and reset the local database. The
 * summary text is refreshed on start and whenever its own view is tapped. onStart also schedules
 * the player bar to show 500 ms later on the app's UI handler, and onStop removes that callback so
 * it cannot fire after the fragment stops. The toolbar overrides declare no search mode, no
 * options menu, no highlighted item and no click listener.
 */
package com.alsatia.encore.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsatia.android.encoreui.views.popups.EncoreMenuItem;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.core.data_source.user_library.SongsDataSource;
import com.alsatia.encore.core.persistence.PersistenceManager;
import com.alsatia.encore.core.persistence.StorageUtils;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.fragments.abstracts.GlobalUiFragment;
import com.alsatia.encore.ui.toolbar.ToolbarItem;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.ToolbarMenuHelper;

import java.util.List;
import java.util.Random;

public class DataManagementFragment extends GlobalUiFragment {
    public static final String TAG = "DataManagementFragment";

    /**
     * Casts the host to MainActivity, so this fragment must be hosted there and still be attached
     * when the runnable fires.
     */
    private final Runnable mShowPlayerBarRunnable = new Runnable() {
        @Override
        public void run() {
            ((MainActivity)getActivity()).getPlayerBar().show(true);
        }
    };

    public static DataManagementFragment newInstance() {
        return new DataManagementFragment();
    }

    public DataManagementFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup root = null;

        // With no container the fragment returns a null view and no button listeners are
        // installed.
        if (container == null) {
            Logger.d(TAG, "onCreateView returned null because container is null");
        } else {
            root = (ViewGroup) inflater.inflate(R.layout.fragment_data_management, container, false);

            root.findViewById(R.id.download_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SongsDataSource songsDS = LibraryDataManager.get().getSongsDS();
                    int numSongs = songsDS.getItemCount();

                    // Random.nextInt throws on a zero bound, so the count check keeps an empty
                    // library from crashing. With 10 songs the index falls in 0 to 9.
                    if (numSongs > 0) {
                        Random random = new Random();
                        int randomIndex = random.nextInt(numSongs);
                        PlayablePojo randomPlayable = songsDS.getDataset().get(randomIndex);
                        // Only one song is queued per tap.
                        PersistenceManager.getInstance().saveForOffline(randomPlayable);
                    }
                }
            });

            root.findViewById(R.id.cancel_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersistenceManager.getInstance().cancelAllDownloads();
                }
            });

            root.findViewById(R.id.offline_size).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateOfflineInfo();
                }
            });

            root.findViewById(R.id.debug_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the current activity to the database reset.
                    DbHelper.resetDatabase(getActivity());
                }
            });
        }

        return root;
    }

    /**
     * Produces text such as "Synced: <size> (3 songs, 1 playlists)". It reads the view through
     * getView, so it only works after onCreateView has returned a root.
     */
    @SuppressLint("SetTextI18n")
    private void updateOfflineInfo() {
        ((TextView)getView().findViewById(R.id.offline_size)).setText("Synced: " + StorageUtils.readableFileSize(PersistenceManager.getInstance().getSizeOfOfflinePlayables()) + " (" + PersistenceManager.getInstance().getNumberOfOfflinePlayables() + " songs, " + DbHelper.getSyncedPlaylistsCount() + " playlists)");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Delayed by 500 ms on the shared UI handler. The same Runnable instance is what onStop
        // removes.
        Encore.get().getUiHandler().postDelayed(mShowPlayerBarRunnable, 500);

        updateOfflineInfo();
    }

    @Override
    public void onStop() {
        // Removed before super.onStop so a pending show cannot reach the activity once the
        // fragment has stopped.
        Encore.get().getUiHandler().removeCallbacks(mShowPlayerBarRunnable);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getToolbarTitle(Context ctx) {
        return ctx.getString(R.string.fans_settings_data_management);
    }

    @Override
    public String getTagText() {
        return TAG;
    }

    @Override
    public ToolbarMenuHelper getToolbarHelper() {
        // Uses the activity's toolbar helper instead of its own, which also assumes the host is
        // MainActivity.
        return ((MainActivity) getActivity()).getToolbarMenuHelper();
    }

    @Override
    public boolean requiresSearchMode() {
        return false;
    }

    /**
     * A null list means the toolbar shows no options items for this screen.
     */
    @Override @Nullable
    public List<EncoreMenuItem> getOptionsItems() {
        return null;
    }

    @Override
    public @Nullable ToolbarItem getHighlightedToolbarItem() {
        return null;
    }

    @Override
    public int getDrawerLabelId() {
        return -1;
    }

    @Nullable
    @Override
    public View.OnClickListener getToolbarItemClickListener() {
        return null;
    }
}
