/*
 * Settings screen that shows how many songs are saved offline and their size, lets the user toggle
 * saving on mobile data and push notifications, and pick audio stream, video stream and audio sync
 * quality. Views are bound once in onCreateView, switches are reloaded from user preferences in
 * each onStart, and every choice is written to preferences, with stream qualities also handed to
 * the SDK helper at once. The audio sync quality seen at onStart is kept as a baseline; if it
 * differs at onStop, offline copies are removed and a sync is queued on a lazily created
 * single-thread executor that onDestroy shuts down. Between onStart and onStop the fragment is
 * registered on the event bus, and download and removal events refresh the offline figures.
 */
package com.alsatia.encore.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alsatia.android.encoreui.dialogs.OpenSourceLicensesDialog;
import com.alsatia.android.encoreui.progress.LoadingHelper;
import com.alsatia.android.encoreui.utils.ConversionUtils;
import com.alsatia.android.encoreui.utils.ExecutorsHelper;
import com.alsatia.android.encoreui.views.popups.EncoreMenuItem;
import com.alsatia.encore.R;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.DownloadsStateEv;
import com.alsatia.encore.core.bus.events.MediaFileRemovedEv;
import com.alsatia.encore.core.data_source.LibraryDataManager;
import com.alsatia.encore.core.gcm.GcmManager;
import com.alsatia.encore.core.navigation.Navigation;
import com.alsatia.encore.core.persistence.PersistenceManager;
import com.alsatia.encore.core.persistence.StorageUtils;
import com.alsatia.encore.core.sdk.AuthHelper;
import com.alsatia.encore.core.sdk.FansSdkConstants;
import com.alsatia.encore.storage.dbflow.DbHelper;
import com.alsatia.encore.storage.prefs.UserPrefsWrapper;
import com.alsatia.encore.ui.MainActivity;
import com.alsatia.encore.ui.fragments.abstracts.GlobalUiFragment;
import com.alsatia.encore.ui.fragments.interfaces.ITopContainerActivity;
import com.alsatia.encore.ui.toolbar.ToolbarItem;
import com.alsatia.encore.ui.views.EncoreDialogActivity;
import com.alsatia.encore.ui.views.dialog.DialogItemsChoiceAdapter;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.DeviceInfo;
import com.alsatia.encore.utils.FabricHelper;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.ToolbarMenuHelper;
import com.alsatia.encore.utils.pojo.InterActivityInfo;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SettingsFragment extends GlobalUiFragment {

    public static final String TAG = "SettingsFragment";

    /**
     * Request code that tags the confirm-erase dialog activity, so onActivityResult can tell its
     * result apart from other requests.
     */
    private static final int CONFIRM_ERASE_LOCAL_DATA_CODE = 312;

    /**
     * Set in onCreate and read when the view is built, so onCreate must run before onCreateView.
     */
    PersistenceManager mPersistenceManager;
    /**
     * Set in onAttach, which runs before onCreate and onCreateView, so preferences can be read
     * while the view is initialised.
     */
    UserPrefsWrapper mUserPrefsWrapper;

    private SwitchCompat mSaveOfflineOnMobile;
    private SwitchCompat mPushNotificationsEnabled;
    private TextView mNumOfflineSongsTv;
    private TextView mOfflineSongsSizeTv;
    private TextView mAudioStreamQualityValue;
    private TextView mVideoStreamQualityValue;
    private TextView mAudioSyncQualityValue;
    /**
     * The three current quality values are first loaded from preferences in initQualityValues and
     * are then changed only by the picker dialogs.
     */
    private FansSdkConstants.AudioQltyLvl mCurrentAudioStreamQual;
    private FansSdkConstants.VideoQltyLvl mCurrentVideoStreamQual;
    private FansSdkConstants.AudioQltyLvl mCurrentAudioSyncQual;
    /**
     * Audio sync quality as it was at the last onStart; onStop compares the current value against
     * it to decide whether offline songs must be re-synced.
     */
    private FansSdkConstants.AudioQltyLvl mStartAudioSyncQual;
    /**
     * Stays null until lazyGetSettingsExecutor first needs it, and is reset to null in onDestroy.
     */
    private ScheduledExecutorService mSettingsExecutor;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public int getDrawerLabelId() {
        return R.id.drawer_settings;
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        mUserPrefsWrapper = Encore.get().getUserPrefsWrapper();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPersistenceManager = PersistenceManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a parent container no view is inflated and initSettingsView does not run.
        if (container == null) {
            Logger.d(TAG, "onCreateView returned null because container is null");
            return null;
        }

        ViewGroup rootLayout = (ViewGroup) inflater.inflate(R.layout.fragment_settings, container, false);
        initSettingsView(rootLayout);
        return rootLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the switches pick up preference values changed elsewhere.
        // setChecked only notifies the change listener when the state actually flips, and in that
        // case the value is written back and the push setting is passed on to GcmManager again.
        updateSettings();

        // Captured after the view and quality values exist. Any pick made while the screen is
        // started moves mCurrentAudioSyncQual away from this baseline.
        mStartAudioSyncQual = mCurrentAudioSyncQual;

        // show the player bar after a short delay
        Encore.get().getUiHandler()
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After the 800 ms delay the fragment may no longer be attached, so
                        // getActivity() can return null. The resulting NullPointerException is
                        // caught and dropped.
                        try {
                            ((MainActivity) getActivity()).getPlayerBar().show(true);
                        } catch (NullPointerException npe) {
                            // fail without logging, can't do anything about this..
                        }
                    }
                }, 800);

        // Registered last, so bus events are only handled once the offline text views are bound
        // and filled.
        EventBus.get().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistered first, so no download or removal event refreshes the views after the screen
        // has stopped.
        EventBus.get().unregister(this);

        // Example: baseline HIGH and the user picks LOW, so this is true and a re-sync is queued.
        // If the user picks LOW and then HIGH again before leaving, it is false and nothing is
        // queued.
        if (hasAudioSyncQualityChanged()) {
            Logger.d(TAG, "Audio sync quality has changed from " + mStartAudioSyncQual + " to " + mCurrentAudioSyncQual + ". " + "Updating already synced playables, if any..");
            // This runs off the main thread on the fragment's single-thread executor. The delayed
            // sync waits inside this task, so it only starts after the removal call has returned.
            lazyGetSettingsExecutor()
                    .submit(new Runnable() {
                        @Override
                        public void run() {
                            // Possible quality change: re-sync songs
                            mPersistenceManager.removeFromOffline(
                                    DbHelper.getPlayablePojoList(
                                            DbHelper.getAllNonUploadedPlayables()
                                    )
                            );

                            try {
                                TimeUnit.MILLISECONDS.sleep(5000);
                            } catch (InterruptedException e) {
                                // Restores the interrupt flag and returns without starting the
                                // sync, so an interrupted wait never triggers syncChanges.
                                Thread.currentThread().interrupt();
                                return;
                            }
                            LibraryDataManager.get().syncChanges(true);
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown() stops the executor from accepting new work but still lets an already
        // submitted re-sync run to the end. Resetting the field makes lazyGetSettingsExecutor
        // build a fresh executor if one is needed later.
        if (mSettingsExecutor != null) {
            mSettingsExecutor.shutdown();
            mSettingsExecutor = null;
        }
    }

    private boolean hasAudioSyncQualityChanged() {
        // The quality levels are enum constants, so comparing references is the same as comparing
        // values.
        return (mCurrentAudioSyncQual != mStartAudioSyncQual);
    }

    private void initSettingsView(ViewGroup root) {
        mNumOfflineSongsTv = (TextView) root.findViewById(R.id.title_available_offline);
        mOfflineSongsSizeTv = (TextView) root.findViewById(R.id.title_size_offline);
        mAudioStreamQualityValue = (TextView) root.findViewById(R.id.value_audio_stream_quality);
        mVideoStreamQualityValue = (TextView) root.findViewById(R.id.value_video_stream_quality);
        mAudioSyncQualityValue = (TextView) root.findViewById(R.id.value_audio_sync_quality);

        // Fills the offline count and size once here. Later updates come from the bus handlers at
        // the end of the class.
        updateOfflineSongsInfo();
        initQualityValues();

        mSaveOfflineOnMobile = (SwitchCompat) root.findViewById(R.id.save_on_mobile_switch);
        mSaveOfflineOnMobile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mUserPrefsWrapper.putBoolean("prefs_key_save_offline_cellular", isChecked, true);
            }
        });

        mPushNotificationsEnabled = (SwitchCompat) root.findViewById(R.id.push_notifications_switch);
        mPushNotificationsEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mUserPrefsWrapper.putBoolean("prefs_key_push_notifications_enabled", isChecked, true);
                GcmManager.get(buttonView.getContext()).setPushNotificationEnabled(isChecked);
            }
        });

        // The data reset is only reachable through a long press on this row, handled by
        // mOnLongClickListener.
        root.findViewById(R.id.data_management_row).setOnLongClickListener(mOnLongClickListener);
        root.findViewById(R.id.save_on_mobile_row).setOnClickListener(mSettingsClickListener);
        root.findViewById(R.id.push_notifications_row).setOnClickListener(mSettingsClickListener);
        root.findViewById(R.id.settings_about_row).setOnClickListener(mSettingsClickListener);
        root.findViewById(R.id.settings_privacy_row).setOnClickListener(mSettingsClickListener);
        root.findViewById(R.id.settings_terms_row).setOnClickListener(mSettingsClickListener);
        root.findViewById(R.id.settings_licenses_row).setOnClickListener(mSettingsClickListener);
        root.findViewById(R.id.row_audio_stream_quality).setOnClickListener(mSettingsClickListener);
        root.findViewById(R.id.row_video_stream_quality).setOnClickListener(mSettingsClickListener);
        root.findViewById(R.id.row_audio_sync_quality).setOnClickListener(mSettingsClickListener);

        ((TextView) root.findViewById(R.id.app_version)).setText(
                getString(R.string.settings_version, AppUtils.getAppVersionShort()));
    }

    private void initQualityValues() {
        String audioStreamQualStr = mUserPrefsWrapper.getString("prefs_key_audio_stream_quality", null);
        String audioSyncQualStr = mUserPrefsWrapper.getString("prefs_key_audio_sync_quality", null);
        String videoStreamQualStr = mUserPrefsWrapper.getString("prefs_key_video_stream_quality", null);

        // valueOf only accepts the exact name of an enum constant. A persisted string that matches
        // none of them throws IllegalArgumentException, is logged, and the SDK default is used. A
        // missing preference goes straight to the default without an exception.
        try {
            mCurrentAudioStreamQual = audioStreamQualStr != null
                    ? FansSdkConstants.AudioQltyLvl.valueOf(audioStreamQualStr)
                    : FansSdkConstants.getDefaultAudioStreamQltyLvl();
        } catch (IllegalArgumentException e) {
            FabricHelper.logException(e, "Unknown persisted audio stream quality name: " + audioStreamQualStr);
            mCurrentAudioStreamQual = FansSdkConstants.getDefaultAudioStreamQltyLvl();
        }
        try {
            mCurrentAudioSyncQual = audioSyncQualStr != null
                    ? FansSdkConstants.AudioQltyLvl.valueOf(audioSyncQualStr)
                    : FansSdkConstants.getDefaultAudioSyncQltyLvl();
        } catch (IllegalArgumentException e) {
            FabricHelper.logException(e, "Unknown persisted audio sync quality name: " + audioSyncQualStr);
            mCurrentAudioSyncQual = FansSdkConstants.getDefaultAudioSyncQltyLvl();
        }

        // With no saved video quality, the default is chosen from the screen width and height
        // reported by DeviceInfo.
        if (videoStreamQualStr == null) {
            Pair<Integer, Integer> screenDimens = DeviceInfo.get().getScreenWidthHeight(false);
            mCurrentVideoStreamQual = FansSdkConstants.getDefaultVideoStreamQltyLvl(screenDimens.first, screenDimens.second);
        } else {
            try {
                mCurrentVideoStreamQual = FansSdkConstants.VideoQltyLvl.valueOf(videoStreamQualStr);
            } catch (IllegalArgumentException e) {
                FabricHelper.logException(e, "Unknown persisted video stream quality name: " + videoStreamQualStr);
                // An unreadable saved video value falls back to the fixed Q_480P level, not to the
                // screen-based default used when nothing is saved.
                mCurrentVideoStreamQual = FansSdkConstants.VideoQltyLvl.Q_480P;
            }
        }

        // The labels are filled only after all three values have been resolved, so each text view
        // shows a valid level.
        updateAudioStreamValue(mCurrentAudioStreamQual);
        updateAudioSyncValue(mCurrentAudioSyncQual);
        updateVideoStreamValue(mCurrentVideoStreamQual);
    }

    private void updateAudioStreamValue(FansSdkConstants.AudioQltyLvl value) {
        mAudioStreamQualityValue.setText(getLabelForAudioQlty(value));
    }

    private void updateAudioSyncValue(FansSdkConstants.AudioQltyLvl value) {
        mAudioSyncQualityValue.setText(getLabelForAudioQlty(value));
    }

    private void updateVideoStreamValue(FansSdkConstants.VideoQltyLvl value) {
        mVideoStreamQualityValue.setText(getLabelForVideoQlty(value));
    }

    private void updateOfflineSongsInfo() {
        int numSongsOffline = mPersistenceManager.getNumberOfOfflinePlayables();
        // The count is passed twice: first to pick the plural form, then as the format argument.
        // For example, 1 selects the singular string and 5 the plural one, each showing the
        // number.
        mNumOfflineSongsTv.setText(getResources().getQuantityString(
                R.plurals.common_android_songs_available_offline,
                numSongsOffline,
                numSongsOffline
        ));
        // The byte size from the persistence layer is turned into a readable size string before it
        // is shown.
        mOfflineSongsSizeTv.setText(StorageUtils.readableFileSize(mPersistenceManager.getSizeOfOfflinePlayables()));
    }

    private void showPickerDialog (@ArrayRes int stringArray,
                                   @StringRes int title,
                                   @StringRes int description,
                                   int selectedPos,
                                   @NonNull DialogInterface.OnClickListener onOptionSelectedListener) {
        // The title layout is inflated without a parent because the dialog builder attaches it as
        // its custom title.
        ViewGroup customTitleLayout = (ViewGroup) View.inflate(getActivity(), R.layout.view_dialog_title, null);
        ((TextView) customTitleLayout.findViewById(R.id.dialog_title)).setText(title);
        // -1 means no subtitle
        if (description != -1) {
            TextView subtitle = (TextView) customTitleLayout.findViewById(R.id.dialog_subtitle);
            subtitle.setText(description);
            subtitle.setVisibility(View.VISIBLE);
        }
        // The cancel button has no listener, so it only closes the dialog. A chosen row is
        // reported to onOptionSelectedListener with its position in the string array.
        AlertDialog sortDialog = new AlertDialog.Builder(getActivity())
                .setCustomTitle(customTitleLayout)
                .setNegativeButton(R.string.common_common_cancel, null)
                .setAdapter(
                        new DialogItemsChoiceAdapter(getActivity(), getResources().getStringArray(stringArray), selectedPos),
                        onOptionSelectedListener)
                .create();

        // The list view exists once create() has run, so its divider can be styled before show().
        ListView listView = sortDialog.getListView();
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.dialog_divider)));
        // A 1 dp divider is converted to pixels for the current screen density.
        listView.setDividerHeight(ConversionUtils.convertDpToPx(1, getActivity()));

        sortDialog.show();
    }

    private ScheduledExecutorService lazyGetSettingsExecutor() {
        if (mSettingsExecutor == null) {
            // A single thread runs the re-sync tasks from successive onStop calls one after
            // another, in the order they were submitted.
            mSettingsExecutor = Executors.newSingleThreadScheduledExecutor(
                    ExecutorsHelper.getThreadFactoryHelper(TAG));
        }
        return mSettingsExecutor;
    }

    private FansSdkConstants.AudioQltyLvl getAudioQltyForOpt(int which) {
        // Inverse of getOptPosForAudioQlty. The positions assume the entries of
        // R.array.audio_qualities are listed from maximum to low; for example, position 2 gives
        // MEDIUM.
        switch (which) {
            case 0: return FansSdkConstants.AudioQltyLvl.MAX;
            case 1: return FansSdkConstants.AudioQltyLvl.HIGH;
            case 2: return FansSdkConstants.AudioQltyLvl.MEDIUM;
            case 3: return FansSdkConstants.AudioQltyLvl.LOW;
            default: throw new IllegalArgumentException("Unexpected audio option count: " + which);
        }
    }

    /**
     * Gives the row to pre-select in the audio picker; for example, HIGH gives row 1. Both audio
     * pickers use the same mapping.
     */
    private int getOptPosForAudioQlty(FansSdkConstants.AudioQltyLvl qual) {
        switch (qual) {
            case MAX: return 0;
            case HIGH: return 1;
            case MEDIUM: return 2;
            case LOW: return 3;
            default: throw new IllegalArgumentException("Unexpected audio quality: " + qual);
        }
    }

    /**
     * Inverse of getOptPosForVideoQlty. The positions assume R.array.video_qualities is listed
     * from 1080p down to 360p; for example, position 1 gives Q_720P.
     */
    private FansSdkConstants.VideoQltyLvl getVideoQltyForOpt(int which) {
        switch (which) {
            case 0: return FansSdkConstants.VideoQltyLvl.Q_1080P;
            case 1: return FansSdkConstants.VideoQltyLvl.Q_720P;
            case 2: return FansSdkConstants.VideoQltyLvl.Q_480P;
            case 3: return FansSdkConstants.VideoQltyLvl.Q_360P;
            default: throw new IllegalArgumentException("Unexpected video option count: " + which);
        }
    }

    /**
     * Gives the row to pre-select in the video picker; for example, Q_360P gives row 3.
     */
    private int getOptPosForVideoQlty(FansSdkConstants.VideoQltyLvl qual) {
        switch (qual) {
            case Q_1080P: return 0;
            case Q_720P: return 1;
            case Q_480P: return 2;
            case Q_360P: return 3;
            default: throw new IllegalArgumentException("Unexpected video quality: " + qual);
        }
    }

    /**
     * Maps each audio level to the label shown in the settings row. Any level not handled here
     * throws IllegalArgumentException.
     */
    private String getLabelForAudioQlty(FansSdkConstants.AudioQltyLvl qual) {
        switch (qual) {
            case MAX: return getString(R.string.common_common_audio_maximum_flac);
            case HIGH: return getString(R.string.common_common_audio_high);
            case MEDIUM: return getString(R.string.common_common_audio_medium);
            case LOW: return getString(R.string.common_common_audio_low);
            default: throw new IllegalArgumentException("Unexpected audio quality: " + qual);
        }
    }

    private String getLabelForVideoQlty(FansSdkConstants.VideoQltyLvl qual) {
        switch (qual) {
            case Q_1080P: return getString(R.string.common_common_video_1080p);
            case Q_720P: return getString(R.string.common_common_video_720p);
            case Q_480P: return getString(R.string.common_common_video_480p);
            case Q_360P: return getString(R.string.common_common_video_360p);
            default: throw new IllegalArgumentException("Unexpected video quality: " + qual);
        }
    }

    private void openLicensesScreen() {
        try {
            // Showing a dialog fragment after the state has been saved throws
            // IllegalStateException. It is logged and nothing opens.
            new OpenSourceLicensesDialog().show(getFragmentManager(), "dialog_licenses");
        } catch (IllegalStateException e) {
            Logger.w(TAG, "Fragment transaction attempted after onSaveInstanceState(): ignored");
        }
    }

    /**
     * One listener serves every tappable row and dispatches on the view id. Ids without a case are
     * ignored.
     */
    private final View.OnClickListener mSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.row_audio_stream_quality:
                    showPickerDialog(
                            R.array.audio_qualities,
                            R.string.fans_settings_audio_steaming_quality,
                            -1,
                            getOptPosForAudioQlty(mCurrentAudioStreamQual),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Example: row 1 gives HIGH. The level is passed to the SDK
                                    // helper, persisted, shown in the row, and then the dialog is
                                    // dismissed.
                                    mCurrentAudioStreamQual = getAudioQltyForOpt(which);
                                    FansSdkHelper.Streams.updatePreferredAudioStreamQualities(mCurrentAudioStreamQual);
                                    mUserPrefsWrapper.putString("prefs_key_audio_stream_quality", mCurrentAudioStreamQual.getPersistValue(), true);
                                    updateAudioStreamValue(mCurrentAudioStreamQual);
                                    dialog.dismiss();
                                }
                            }
                    );
                    break;
                case R.id.row_video_stream_quality:
                    showPickerDialog(
                            R.array.video_qualities,
                            R.string.fans_settings_video_steaming_quality,
                            -1,
                            getOptPosForVideoQlty(mCurrentVideoStreamQual),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Like the audio stream pick, the new video level takes effect
                                    // right away through the SDK helper and is persisted before
                                    // the label is refreshed.
                                    mCurrentVideoStreamQual = getVideoQltyForOpt(which);
                                    FansSdkHelper.Streams.updatePreferredVideoStreamQualities(mCurrentVideoStreamQual);
                                    mUserPrefsWrapper.putString("prefs_key_video_stream_quality", mCurrentVideoStreamQual.getPersistValue(), true);
                                    updateVideoStreamValue(mCurrentVideoStreamQual);
                                    dialog.dismiss();
                                }
                            }
                    );
                    break;
                case R.id.row_audio_sync_quality:
                    showPickerDialog(
                            R.array.audio_qualities,
                            R.string.fans_settings_audio_sync_quality,
                            R.string.fans_settings_audio_sync_quality_message,
                            getOptPosForAudioQlty(mCurrentAudioSyncQual),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The new sync level is applied and persisted here, but
                                    // mStartAudioSyncQual is left alone so onStop can detect the
                                    // change.
                                    mCurrentAudioSyncQual = getAudioQltyForOpt(which);
                                    FansSdkHelper.Streams.updatePreferredAudioSyncQualities(mCurrentAudioSyncQual);
                                    mUserPrefsWrapper.putString("prefs_key_audio_sync_quality", mCurrentAudioSyncQual.getPersistValue(), true);
                                    updateAudioSyncValue(mCurrentAudioSyncQual);
                                    dialog.dismiss();
                                    // re-sync happens in onStop() if the preference has changed
                                }
                            }
                    );
                    break;
                case R.id.save_on_mobile_row:
                    // Tapping the row toggles the switch, which fires the switch's own change
                    // listener. That way the row and the switch share one persistence path.
                    mSaveOfflineOnMobile.toggle();
                    break;
                case R.id.push_notifications_row:
                    mPushNotificationsEnabled.toggle();
                    break;
                case R.id.settings_about_row:
                    // The host must implement ITopContainerActivity. The current player bar
                    // visibility is passed along to the modal.
                    ITopContainerActivity activity = (ITopContainerActivity) getActivity();
                    Navigation.openItemDetailsModal(
                            getContext(),
                            "a59ba119-6203-48cb-8be8-3e3083222ccb",
                            4,
                            new InterActivityInfo(
                                    activity.getPlayerBar().isHidden(),
                                    true,
                                    true,
                                    MaterialMenuDrawable.IconState.X
                            )
                    );
                    break;
                case R.id.settings_privacy_row:
                    AppUtils.openWebPage(getActivity(), "https://music-service.example/institutional/privacy", true);
                    break;
                case R.id.settings_terms_row:
                    AppUtils.openWebPage(getActivity(), "https://music-service.example/institutional/terms", true);
                    break;
                case R.id.settings_licenses_row:
                    openLicensesScreen();
                    break;
            }
        }
    };

    private void updateSettings() {
        // When nothing is saved, saving on mobile data defaults to off and push notifications
        // default to on.
        mSaveOfflineOnMobile.setChecked(mUserPrefsWrapper.getBoolean("prefs_key_save_offline_cellular", false));
        mPushNotificationsEnabled.setChecked(mUserPrefsWrapper.getBoolean("prefs_key_push_notifications_enabled", true));
    }

    private final View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Only the data management row consumes the long press. Any other view returns false,
            // so the long click is not consumed.
            switch (v.getId()) {
                case R.id.data_management_row:
                    showResetLocalDataDialog();
                    break;
                default:
                    return false;
            }
            return true;
        }
    };

    private void showResetLocalDataDialog() {
        // The loading overlay is shown before the confirm dialog activity starts and is hidden
        // again in onActivityResult.
        LoadingHelper.showLoading(getActivity());
        startActivityForResult(new Intent(getActivity(), EncoreDialogActivity.class)
                        .putExtra(EncoreDialogActivity.EXTRA_KEY_DIALOG_TYPE,
                                EncoreDialogActivity.DialogType.CONFIRM_CANCEL.name())
                        .putExtra(EncoreDialogActivity.EXTRA_KEY_MESSAGE,
                                getString(R.string.fans_general_confirm_erase_all_saved_data_title))
                        .putExtra(EncoreDialogActivity.EXTRA_KEY_SUB_MESSAGE,
                                getString(R.string.fans_general_confirm_erase_all_saved_data_subtitle)),
                CONFIRM_ERASE_LOCAL_DATA_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hidden for every result, including cancel and other request codes, because the overlay
        // was shown before the activity was launched.
        LoadingHelper.hideLoading();
        if (resultCode == Activity.RESULT_OK && requestCode == CONFIRM_ERASE_LOCAL_DATA_CODE) {
            // Only a confirmed erase with the matching request code asks for a fresh sign-in and
            // then finishes the hosting activity.
            AuthHelper.requestNewSignIn(true, true);
            getActivity().finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved; when the view is recreated, qualities and switches are read back
        // from preferences.
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getToolbarTitle(Context ctx) {
        return ctx.getString(R.string.fans_settings_settings);
    }

    @Override
    public String getTagText() {
        return TAG;
    }

    @Override
    public ToolbarMenuHelper getToolbarHelper() {
        // Assumes the fragment is hosted by MainActivity; the toolbar helper comes from that
        // activity.
        return ((MainActivity) getActivity()).getToolbarMenuHelper();
    }

    @Override
    public boolean requiresSearchMode() {
        return false;
    }

    @Nullable
    @Override
    public List<EncoreMenuItem> getOptionsItems() {
        // Returns null because this screen has no options menu items, no highlighted toolbar item
        // and no toolbar click listener.
        return null;
    }

    @Nullable
    @Override
    public ToolbarItem getHighlightedToolbarItem() {
        return null;
    }

    @Nullable
    @Override
    public View.OnClickListener getToolbarItemClickListener() {
        return null;
    }

    @Subscribe
    public void onDownloadStateChanged(DownloadsStateEv ev) {
        // Snapshot events are ignored; only live progress updates trigger a refresh.
        if (ev.isSnapshot()) {
            return;
        }

        int total = ev.getTotal();
        int finished = ev.getFinished();
        // Refreshes every tenth finished download and when the batch completes. Example: with
        // total 25, finished values 10, 20 and 25 refresh. Finished 0 with a positive total also
        // refreshes, since 0 % 10 is 0.
        if (total > 0 && ((finished % 10 == 0) || total == finished)) {
            updateOfflineSongsInfo();
        }
    }

    @Subscribe
    public void onMediaFilesRemoved(MediaFileRemovedEv ev) {
        // Every removal refreshes both the offline count and the size, with no throttling.
        updateOfflineSongsInfo();
    }
}
