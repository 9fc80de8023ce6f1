/*
 * Shows a popup for naming a new playlist, creates the playlist on the server and, if playables
 * were passed in the intent, adds them to it with a second server call. onCreate reads the extras,
 * and initViews wires the text field's Done action, the Done button's highlight and the keyboard
 * request. createNewPlaylist then calls PlaylistApiHelper, and its callback either finishes at
 * once or chains into addPlayablesToPlaylist. setResultAndFinish records the new playlist locally
 * through the same helper, sets a result code that tells whether the playables were added, and
 * closes the activity. A loading indicator stays up across both server calls and is hidden by
 * whichever callback ends the flow.
 */
package com.alsatia.encore.ui.add_to;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alsatia.android.encoreui.anims.AnimHelper;
import com.alsatia.android.encoreui.anims.AttentionSeekers;
import com.alsatia.android.encoreui.progress.LoadingHelper;
import com.alsatia.android.encoreui.views.text.EncoreEditText;
import com.alsatia.android.encoreui.views.toasts.EncoreToastView;
import com.alsatia.android.sdk.rest.constants.ApiConstants;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.encore.R;
import com.alsatia.encore.constants.Constants;
import com.alsatia.encore.ui.base_ui.EncoreActivity;
import com.alsatia.encore.utils.ToastHelper;

import java.util.List;

public class NewPlaylistActivity extends EncoreActivity
{
   private static final String TAG = NewPlaylistActivity.class.getSimpleName();

   public static final String EXTRA_PLAYABLES_TO_ADD = TAG + ".extra_key_playables_to_add";
   public static final String EXTRA_DIM_BACKGROUND = TAG + ".extra_key_dim_background";
   public static final String EXTRA_NOTIFY_DATASET_CHANGES = TAG + ".extra_notify_dataset_changes";
   public static final String EXTRA_RESULT_NEW_PLAYLIST = TAG + ".extra_result_key_new_playlist";

   /**
    * Request code for callers starting this activity for a result; the two result codes below are
    * distinct from RESULT_CANCELED (0) and RESULT_OK (-1).
    */
   public static final int REQUEST_CODE_NEW_PLAYLIST = 0x34;
   public static final int RESULT_CREATED_PLAYLIST = 10;
   public static final int RESULT_CREATED_PLAYLIST_ADDED_PLAYABLES = 11;

   EncoreEditText mEditText;
   TextView mDoneButton;

   /**
    * Stays null when the intent has no EXTRA_PLAYABLES_TO_ADD; hasPlayablesToAdd treats null and
    * empty the same.
    */
   List<PlayablePojo> mPlayablesToAdd;
   /**
    * These initial values are the defaults used when the intent lacks the matching boolean extra,
    * since onCreate passes the current field value as the fallback.
    */
   boolean mDimBackground = true;
   private boolean mNotifyDatasetChanges = true;

   PlaylistApiHelper mPlaylistApiHelper;

   @Override protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.popup_new_playlist);

      // Initialize the activity
      if(getIntent().hasExtra(EXTRA_PLAYABLES_TO_ADD))
         mPlayablesToAdd = getIntent().getParcelableArrayListExtra(EXTRA_PLAYABLES_TO_ADD);
      mDimBackground = getIntent().getBooleanExtra(EXTRA_DIM_BACKGROUND, mDimBackground);
      mNotifyDatasetChanges = getIntent().getBooleanExtra(EXTRA_NOTIFY_DATASET_CHANGES, mNotifyDatasetChanges);

      mPlaylistApiHelper = new PlaylistApiHelper();

      initViews();
   }

   @Override protected void onStart()
   {
      super.onStart();
   }

   private void initViews()
   {
      if(!mDimBackground)
         findViewById(R.id.background).setBackgroundColor(getResources().getColor(android.R.color.transparent));

      mEditText = (EncoreEditText) findViewById(R.id.edit_text);
      mDoneButton = (TextView) findViewById(R.id.ok);
      // Typing or pasting past the API's maximum playlist name length is cut off here, so the
      // server never receives an overlong name from this field.
      mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(ApiConstants.Library.Playlists.PLAYLIST_NAME_MAX_CHARS)});

      mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
      {
         // Only IME_ACTION_DONE is consumed; returning false for other actions leaves them to the
         // default editor handling.
         @Override public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
         {
            boolean handled = false;
            if(actionId == EditorInfo.IME_ACTION_DONE)
            {
               createNewPlaylist();

               handled = true;
            }

            return handled;
         }
      });

      mEditText.addTextChangedListener(new TextWatcher()
      {
         @Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
         {
         }

         @Override public void onTextChanged(CharSequence s, int start, int before, int count)
         {
         }

         @Override public void afterTextChanged(Editable s)
         {
            boolean enable = s.length() > 0;
            // The button's selected state doubles as the enabled flag, so the 400 ms colour
            // animation runs only when the text switches between empty and non-empty, not on every
            // keystroke.
            if(mDoneButton.isSelected() != enable)
            {
               mDoneButton.setSelected(enable);
               if(enable)
               {
                  AnimHelper.setViewTextColorAnimated(mDoneButton, mDoneButton.getCurrentTextColor(), Color.parseColor("#00BD9B"), 400L);
               }
               else
               {
                  AnimHelper.setViewTextColorAnimated(mDoneButton, mDoneButton.getCurrentTextColor(), Color.parseColor("#99FFFFFF"), 400L);
               }
            }
         }
      });

      // Show the keyboard once the view is laid out, with focus on the edit text
      mEditText.post(new Runnable()
      {
         @Override public void run()
         {
            requestKeyboard();
         }
      });
   }

   /**
    * Handles the ok, background and cancel views; tapping the dimmed background cancels like the
    * cancel button.
    */
   public void onClick(View v)
   {
      switch(v.getId())
      {
         case R.id.ok:
            createNewPlaylist();
            break;
         case R.id.background:
         case R.id.cancel:
            setResultAndFinish(false, false, null);
            break;
      }
   }

   /**
    * The local record is written before the result is set, and the caller receives the playlist
    * under EXTRA_RESULT_NEW_PLAYLIST with code 11 when playables were added and 10 otherwise;
    * without a playlist only RESULT_CANCELED is returned.
    */
   private void setResultAndFinish(boolean createdPlaylist, boolean addedPlayable, PlaylistPojo newPlaylist)
   {
      if(createdPlaylist)
      {
         mPlaylistApiHelper.onCreatedPlaylist(newPlaylist, mPlayablesToAdd, mNotifyDatasetChanges);

         int resultCode = addedPlayable ? RESULT_CREATED_PLAYLIST_ADDED_PLAYABLES : RESULT_CREATED_PLAYLIST;
         setResult(resultCode, new Intent().putExtra(EXTRA_RESULT_NEW_PLAYLIST, newPlaylist));
      }
      else
         setResult(RESULT_CANCELED);
      finish();
   }

   /**
    * Confirm the playlist creation with the server
    */
   private void createNewPlaylist()
   {
      String playlistName = mEditText.getText().toString();
      // An empty name runs the shake animation on the field and sends no request; the Done button
      // stays clickable even when not highlighted, so this check is what blocks empty names.
      if(TextUtils.isEmpty(playlistName))
      {
         AttentionSeekers.forgotMe(mEditText).start();
      }
      else
      {
         LoadingHelper.showLoading(this);

         mPlaylistApiHelper.createNewPlaylist(playlistName, new PlaylistApiHelper.CreatePlaylistCallback()
         {
            // Set by onFailure and read by onPostResultCallback, which therefore relies on running
            // after the outcome callback.
            boolean wasError = false;

            @Override public void onSuccess(PlaylistPojo data)
            {
               // With playables to add, the indicator stays up after creation because the add call
               // follows; without them it was already hidden in onPreResultCallback.
               if(!hasPlayablesToAdd())
                  setResultAndFinish(true, false, data);
               else
                  addPlayablesToPlaylist(mPlayablesToAdd, data);
            }

            @Override public void onFailure()
            {
               wasError = true;
               ToastHelper.showConnectivityAwareError(Toast.LENGTH_SHORT);
            }

            @Override public void onPreResultCallback()
            {
               // Only hide the loading here if no further server calls follow
               if(!hasPlayablesToAdd())
                  LoadingHelper.hideLoading();
            }

            @Override public void onPostResultCallback()
            {
               // When creation fails and playables were pending, onPreResultCallback skipped
               // hiding the indicator, so it is hidden here instead.
               if(wasError && hasPlayablesToAdd())
                  LoadingHelper.hideLoading();
            }
         });
      }
   }

   /**
    * Go to the server and add the list of playables to the playlist
    */
   private void addPlayablesToPlaylist(final List<PlayablePojo> playables, final PlaylistPojo playlist)
   {
      LoadingHelper.showLoading(this);

      // The title is read before the request so the success toast can name the playlist.
      final CharSequence playlistTitle = playlist.getTitle();
      mPlaylistApiHelper.addToPlaylist(playables, playlist, new PlaylistApiHelper.AddToPlaylistCallback()
      {
         @Override public void onSuccess(List<PlayablePojo> data)
         {
            // The activity finishes before the toast is queued, which is why the toast uses the
            // before-finish delay constant.
            setResultAndFinish(true, true, playlist);

            ToastHelper.show(EncoreToastView.ToastType.OK,
                  getString(R.string.fans_collection_added_to), "\n" + playlistTitle,
                  Toast.LENGTH_SHORT,
                  Constants.Toasts.TOAST_DELAY_WHEN_BEFORE_FINISH
            );
         }

         @Override public void onFailure()
         {
            // A failed add still reports the playlist as created, with code 10, because creation
            // already succeeded on the server.
            setResultAndFinish(true, false, playlist);
            ToastHelper.showConnectivityAwareError(Toast.LENGTH_SHORT, Constants.Toasts.TOAST_DELAY_WHEN_BEFORE_FINISH);
         }

         @Override public void onPreResultCallback()
         {
            LoadingHelper.hideLoading();
         }
      });
   }

   public void requestKeyboard()
   {
      // Focus is taken before showSoftInput, since the input method attaches to the focused view.
      mEditText.requestFocus();
      InputMethodManager imm = (InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(mEditText, 0);
   }

   private boolean hasPlayablesToAdd()
   {
      return mPlayablesToAdd != null && !mPlayablesToAdd.isEmpty();
   }
}
