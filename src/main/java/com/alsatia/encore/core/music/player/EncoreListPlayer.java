/*
 * Keeps one process-wide play queue over a single EncoreMediaPlayer and moves through it in order
 * or in a shuffled order. setPlayables fills the plain queue and builds a shuffled copy;
 * mCurrentIndex points into the first and mShuffleIndex into the second, and mShuffle picks which
 * one playFrom, next, previous and the completion listener use. Two concurrent maps from id to
 * position speed up lookups and are refilled on a single background thread; a generation counter
 * under mPosCacheLock keeps an outdated refill from writing. Each play is announced on the event
 * bus before the player loads it, and the snapshot producer lets new bus subscribers read the
 * current player state.
 */
package com.alsatia.encore.core.music.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.Nullable;
import android.view.Surface;

import com.alsatia.android.encoreui.utils.ExecutorsHelper;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.encore.constants.Constants;
import com.alsatia.encore.core.Encore;
import com.alsatia.encore.core.bus.EventBus;
import com.alsatia.encore.core.bus.events.PlayMediaEv;
import com.alsatia.encore.core.bus.events.PlayerSnapshotEv;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.squareup.otto.Produce;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

public class EncoreListPlayer {

	private static final String TAG = EncoreListPlayer.class.getSimpleName();
	
	/**
	 * Not read anywhere in this class.
	 */
	private static final boolean GENERATE_NEW_SHUFFLE_QUEUE_EVERY_TIME = true;
	
	private boolean mShuffle = false;
	private boolean mRepeatAll = true;
    
	private int mCurrentIndex = 0;
	private int mShuffleIndex = 0;
	
    private final Random mRandom = new Random();
	   
    private EncoreMediaPlayer mMediaPlayer;

    private static EncoreListPlayer sInstance;
    
    private ArrayList<PlayablePojo> mPlayQueue =  new ArrayList<PlayablePojo>(1);
    private ArrayList<PlayablePojo> mShuffledQueue =  new ArrayList<PlayablePojo>(mPlayQueue.size());

    private ConcurrentMap<String,Integer> mPlayQueuePosCache = new ConcurrentHashMap<String,Integer>(mPlayQueue.size());
    private ConcurrentMap<String,Integer> mShuffledQueuePosCache = new ConcurrentHashMap<String,Integer>(mShuffledQueue.size());

    private ExecutorService mExecutor = ExecutorsHelper.newSingleThreadExecutor(new ThreadPoolExecutor.DiscardOldestPolicy());

    private final Object mPosCacheLock = new Object();
    private int mPosCacheGeneration = 0;

    /**
     * When the player finishes a track and may go on, playback stops at the end of the queue if
     * the track failed or repeat is off; otherwise playNext runs, and it wraps to index 0 after
     * the last item. If the player says not to load the next track, it always stops.
     */
    private final EncoreMediaPlayer.EncoreCompletionListener mOnCompletionListener = new EncoreMediaPlayer.EncoreCompletionListener() {
		
		@Override
		public void onCompletion(boolean isInErrorState, boolean shouldLoadNext) {
			Logger.i(TAG, "OnCompletion. error? " + isInErrorState + "; load next? " + shouldLoadNext);
			
			if (shouldLoadNext) {				
				if (!hasNext() && (isInErrorState || !isRepeatAll())) {
					Logger.i(TAG, "Reached end of queue (" + mPlayQueue.size() + " items)");
					mMediaPlayer.stop();
				}
				else {					
					Logger.d(TAG, "Song finished, loading next..");
					playNext();
				}
			}
			else {
				Logger.d(TAG, "Not loading next song due to error state..");
				mMediaPlayer.stop();
			}
		}
	};
    
    /**
     * Built lazily on first call from the app context; the constructor registers it on the bus, so
     * it can produce snapshots from then on.
     */
    public static EncoreListPlayer getInstance() {
        if (sInstance == null) {
            sInstance = new EncoreListPlayer(Encore.getInstance().getAppContext());
        }
        return sInstance;
    }
    
    public static boolean isInit() {
    	return sInstance != null;
    }
    
    /**
     * Stops playback, leaves the bus and stops the cache thread before clearing the singleton, so
     * the next getInstance builds a fresh player.
     */
    public static void destroyInstance() {
    	if (sInstance != null) {
    		
    		if (sInstance.mMediaPlayer != null) {
    			sInstance.mMediaPlayer.stop();
    		}
    		
            EventBus.get().unregister(sInstance);
            sInstance.mExecutor.shutdownNow();
            sInstance = null;
        }
    }
    
    private EncoreListPlayer(Context ctx) {
    	initMediaPlayer(ctx);
        EventBus.get().register(this);
    }

	private void initMediaPlayer(Context ctx) {
        HashMap<String,String> headers = new HashMap<String,String>(2);
        mMediaPlayer = new EncoreMediaPlayer(ctx, headers);
        mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
	}
	
    /**
     * With forceCurrentFirst, currentPlayingIndex must be below the queue size, because the item
     * at that index is read and placed first. Example: queue A B C D and index 2 give C followed
     * by a shuffle of A B D. Without it the whole queue is shuffled and any item may come first.
     */
    private void updateShuffledIndexes(ArrayList<PlayablePojo> playQueue, boolean forceCurrentFirst, int currentPlayingIndex, boolean fillPosCache) {
    	
    	mShuffledQueue = new ArrayList<PlayablePojo>(playQueue.size());
  
    	if (!forceCurrentFirst) {
    		
    		// Shuffle the whole queue.
    		mShuffledQueue = new ArrayList<PlayablePojo>(playQueue);
    		Collections.shuffle(mShuffledQueue);
    	}
    	else {
    		
    		// Shuffle everything but the current item, then put the current item first.
    		mShuffledQueue = new ArrayList<PlayablePojo>(playQueue.size());
       		if (playQueue.size() > 0) {
    			for (int i = 0; i < playQueue.size(); i++) {
    				if (i != currentPlayingIndex)
    					mShuffledQueue.add(playQueue.get(i));
    			}

    			Collections.shuffle(mShuffledQueue);
    			mShuffledQueue.add(0, playQueue.get(currentPlayingIndex));
    		}
    	}
    	
    	// Asynchronously fill pos cache
    	if (fillPosCache) {
    		// The plain queue is unchanged here, so only the shuffled cache is refilled.
    		updatePositionCaches(null, mShuffledQueue, true);
    	}
    	
    	// since we reshuffled, always reset shuffle index to 0.
    	mShuffleIndex = 0;
    }
   
    /**
     * A non-negative shuffleIndex names the item that must lead the shuffled queue; -1 shuffles
     * everything. A null or empty list returns false and leaves the old queue in place.
     */
    private boolean setPlayables(ArrayList<PlayablePojo> playQueue, int shuffleIndex) {
    	boolean success = true;
    	if (playQueue == null || playQueue.size() == 0) {
    		success = false;
    	}
    	else {
    		mPlayQueue.clear();
    		mPlayQueue.addAll(playQueue);
    		
    		mCurrentIndex = 0;
    		
    		// The shuffled order is built for every new list even when shuffle is off, so turning
    		// it on later starts from a ready order.
    		updateShuffledIndexes(mPlayQueue, shuffleIndex >= 0, shuffleIndex, false);
    		updatePositionCaches(mPlayQueue, mShuffledQueue, false);
    		Logger.i(TAG, "New list has " + mPlayQueue.size() + " items");
    	}
    	
    	return success;
	}

    public void setPlayablesAndPlayFrom(ArrayList<PlayablePojo> playQueue, int playFromPos) {
		if (setPlayables(playQueue, playFromPos)) {
			// In shuffle mode the chosen item was just placed first in the shuffled queue and
			// mShuffleIndex is 0. Example: playFromPos 3 plays shuffled[0], which is queue[3].
			playFrom(isShuffle() ? mShuffleIndex : playFromPos);
		}
	}
    
	public void setPlayablesAndShufflePlay(ArrayList<PlayablePojo> playQueue) {
		if (setPlayables(playQueue, -1)) {
			mShuffle = true;
			playFrom(0);
		}
	}
	
	/**
	 * The plain queue appends the item, while the shuffled queue takes it at a random slot after
	 * the current one, so the playing item and both indexes stay where they are.
	 */
	public void queuePlayable(PlayablePojo playablePojo) {
	    mPlayQueue.add(playablePojo);
	    mShuffledQueue.add(getRandomIndexToInsertToShuffleIndexes(), playablePojo);
	    updatePositionCaches(mPlayQueue, mShuffledQueue, false);
        
        Logger.d(TAG, "Added " + FansSdkHelper.Playable.getDisplayTitle(playablePojo) + " to queue");
        
        // index does not need to be modified since we're appending to the queue.
	}
	
	/**
	 * The new item lands after the current position and never on it. Example: 5 shuffled items and
	 * index 2 give a range of 3 and a slot from 3 to 5, where 5 appends. The current index must be
	 * below the size, because nextInt rejects a bound of zero or less. An empty queue takes the
	 * item at 0.
	 */
	private int getRandomIndexToInsertToShuffleIndexes() {
		
		if (mShuffledQueue.isEmpty()) return 0;
		int generationRange  = mShuffledQueue.size() - mShuffleIndex;
		int index = mShuffleIndex + 1 + mRandom.nextInt(generationRange); // add 1 because we don't overwrite what's playing.
		return index;
	}

	public void queuePlayables(ArrayList<PlayablePojo> playables) {
		if (playables != null) {
			for (PlayablePojo pojo : playables) {
				queuePlayable(pojo);
			}
		    Logger.i(TAG, "Queued " + playables.size() + " items. New total: " + mPlayQueue.size());
		}
	}
		
    public ArrayList<PlayablePojo> getPlayQueue() {
    	return mPlayQueue;
    }
    
    public ArrayList<PlayablePojo> getShuffledQueue() {
    	return mShuffledQueue;
    }
    
    /**
     * Reads from whichever queue the shuffle flag selects; returns null when the index is past the
     * end, such as on an empty queue.
     */
    @Nullable
    public PlayablePojo getCurrentPlayable() {
    	PlayablePojo playable = null;
    	if (mShuffle) {
    		if (mShuffleIndex <= mShuffledQueue.size() - 1)
    			playable = mShuffledQueue.get(mShuffleIndex);
    	}
    	else if (mCurrentIndex <= mPlayQueue.size() - 1)
    		playable = mPlayQueue.get(mCurrentIndex);
    	
    	return playable;
    }
    
    public int getCurrentQueueIndex() {
    	return mCurrentIndex;
    }
    
    public int getCurrentShuffleIndex() {
    	return mShuffleIndex;
    }
    
    public PlayerSnapshotEv getPlayerSnapshot() {
    	return mMediaPlayer.buildSnapshot();
    }

    public void play(PlayablePojo playable) {
        ArrayList<PlayablePojo> list = new ArrayList<PlayablePojo>(1);
        list.add(playable);
        setPlayables(list, -1);
        playFromTop();
    }

    public void playFromTop() {
    	mShuffleIndex = 0;
    	mCurrentIndex = 0;
    	playFrom(0);
    }
    
    public void playFrom(int startIndex) {
    	if (isShuffle()) {
    		playFromInternal(startIndex, true);
    	}
    	else {
    		playFromInternal(startIndex, false);
    	}
    }

    /**
     * An index past the end is clamped to the last item and a negative one to 0, but in both cases
     * nothing is loaded or announced; only an in-range index plays.
     */
    private void playFromInternal(int startIndex, boolean useShuffledQueue) {
        ArrayList<PlayablePojo> queue;
    	
    	if (useShuffledQueue) {
    		queue = mShuffledQueue;
    	}
    	else {
    		queue = mPlayQueue;
    	}
    	
    	boolean shouldPlay = false;
		if (startIndex >= queue.size()) {
			int index = Math.max(0, queue.size() - 1);
			updateIndexInternal(index, useShuffledQueue);

			Logger.w(TAG, "playFrom called with > size index: " + startIndex + " (" + queue.size() + ")");
		}
		else if (startIndex < 0) {
			
			updateIndexInternal(0, useShuffledQueue);
			Logger.w(TAG, "playFrom called with < 0 index: " + startIndex);
		}
		else {
			updateIndexInternal(startIndex, useShuffledQueue);
			shouldPlay = true;
		}
		
		if (shouldPlay) {
			
			PlayablePojo playable = queue.get(startIndex);
			Logger.i(TAG, "Loading playable @ " + startIndex + ": " + playable);
			
			// Announce the playable on the event bus.
			EventBus.get().postOnMainThread(new PlayMediaEv(playable, getShuffleAwareIndex()));
			
			// Load the player.
			mMediaPlayer.load(playable, true);
		}
	}

	private void updateIndexInternal(int startIndex, boolean isShuffle) {
		if (isShuffle) {
			mShuffleIndex = startIndex;
		}
		else {
			mCurrentIndex = startIndex;
		}
	}
	
	private int getShuffleAwareIndex() {
		int index;
		if (mShuffle) {
			index = mShuffleIndex;
		}
		else {
			index = mCurrentIndex;
		}
		return index;
	}
    
    public void playPrevious() {
    	playFrom(getPreviousIndex());
    }
    
    public void playNext() {
    	playFrom(getNextIndex());
    }
    
    public void pausePlayer() {
    	mMediaPlayer.pause();
    }
    
    public void stopAndReleasePlayer() {
    	mMediaPlayer.stop();
    }
    
    public void resumePlayer() {
    	mMediaPlayer.start();
    }
    
	/**
	 * A track that is still preparing counts as playing here, so a toggle during preparation
	 * pauses it.
	 */
	public void togglePlay() {
		if (mMediaPlayer.isPlayingOrPreparingToPlay())
			mMediaPlayer.pause();
		else
			mMediaPlayer.start();
	}
	
	public boolean toggleVideo(boolean showVideo) {
	    return mMediaPlayer.toggleVideo(showVideo);
	}

	public void seekPlayerTo(int positionMilis) {
		mMediaPlayer.seekTo(positionMilis);
	}
	
	public void setVideoSurface(@Nullable Surface surface,
	                            @Nullable MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener) {
        mMediaPlayer.setVideoSizeChangedListener(videoSizeChangedListener);
	    mMediaPlayer.setVideoSurface(surface);
	}
	
	public boolean isInPlaybackState() {
		return mMediaPlayer.isInPlaybackState();
	}
	
    public boolean isShuffle() {
		return mShuffle;
	}

	public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }
	
	public boolean isPlayingOrPreparingToPlay() {
        return mMediaPlayer.isPlayingOrPreparingToPlay();
    }

    /**
     * Sets the shuffle mode
     * @param shuffle true to shuffle current queue.
     */
    public void setShuffle(boolean shuffle) {
        setShuffleInternal(shuffle, true);
    }
    
    /**
     * Turning shuffle on reshuffles with the current play-queue item first. Turning it off finds
     * the playing shuffled item in the plain queue; this must happen before mShuffle changes,
     * because getCurrentPlayable reads the flag to choose the queue. Setting the same value again
     * does nothing.
     */
    private void setShuffleInternal(boolean shuffle, boolean forceCurrentFirst) {
        if (mShuffle != shuffle) {
            if (shuffle) {
            	updateShuffledIndexes(mPlayQueue, forceCurrentFirst, mCurrentIndex, true);
            }
            else {
            	PlayablePojo currPlayable = getCurrentPlayable();
            	if (currPlayable != null) mCurrentIndex = getPlayablePos(currPlayable, false);
            }
            mShuffle = shuffle;
        }
    }

    public boolean isRepeatAll() {
        return mRepeatAll;
    }

    public void setRepeatAll(boolean repeatAll) {
        mRepeatAll = repeatAll;
    }
    
    /**
     * Returns the position of the given playable, or -1 if not found.
     * @param playable the playable we're looking for
     * @param shuffledQueue true to look in the shuffled queue, false for the play queue
     * @return the position of the playable, -1 if not found
     */
    public int getPlayablePos(PlayablePojo playable, boolean shuffledQueue) {

    	// The cache may be empty while a background refill is pending, so a miss falls back to a
    	// linear scan of the queue.
    	int pos = quickFindPos(playable.getId(), shuffledQueue);
    	if (pos == -1) pos = slowFindPos(playable, shuffledQueue);
    	return pos;
    }
    
    private int quickFindPos(String playableId, boolean isShuffle) {
    	Integer pos;
    	if (isShuffle) {
    		pos = mShuffledQueuePosCache.get(playableId);
    	}
    	else {
    		pos = mPlayQueuePosCache.get(playableId);
    	}
    	return pos != null ? pos : -1;
    }
    
    /**
     * Compares with equals and returns the first match, while the caches keep the last position
     * stored for an id.
     */
    private int slowFindPos(PlayablePojo playable, boolean isShuffle) {
        ArrayList<PlayablePojo> queue;
    	
    	if (isShuffle) {
    		queue = mShuffledQueue;
    	}
    	else {
    		queue = mPlayQueue;
    	}
   
    	for (int pos = 0; pos < queue.size(); pos++) {
    		
    		if (playable.equals(queue.get(pos))) {
    			return pos;
    		}
    	}
    	
    	return -1;
    }
    
    /**
     * The counter is raised and the maps cleared under the lock before the task is queued, so
     * lookups miss until the refill lands. The task gets copies of the lists, so later edits to
     * the queues do not change what it writes.
     */
    private void updatePositionCaches(ArrayList<PlayablePojo> playQueue, ArrayList<PlayablePojo> shuffleQueue, boolean onlyFillShuffle) {
    	
    	synchronized (mPosCacheLock) {
    		mPosCacheGeneration++;
    		// Invalidate cache
    		mShuffledQueuePosCache.clear();
    		if (!onlyFillShuffle) mPlayQueuePosCache.clear();
    	}
    	
    	// fill cache
        mExecutor.submit(new UpdatePosCacheRunnable(playQueue == null ? null : new ArrayList<PlayablePojo>(playQueue),
                new ArrayList<PlayablePojo>(shuffleQueue), onlyFillShuffle));
    }
    
    private class UpdatePosCacheRunnable implements Runnable {
    	
    	ArrayList<PlayablePojo> playQueue;
    	ArrayList<PlayablePojo> shuffledQueue;
    	boolean shuffleOnly;
    	/**
    	 * Captured when the runnable is built, right after the increment above, so only the most
    	 * recently queued task matches the counter and older ones return without writing.
    	 */
    	int generation = mPosCacheGeneration;
    	
		public UpdatePosCacheRunnable(ArrayList<PlayablePojo> playQueue, ArrayList<PlayablePojo> shuffleQueue, boolean onlyFillShuffle) {
			super();
			this.playQueue = playQueue;
			this.shuffledQueue = shuffleQueue;
			this.shuffleOnly = onlyFillShuffle;
		}

		@Override
		public void run() {
			
			// In shuffle-only mode the plain queue may be null, so its size is read only when both
			// maps are filled.
			int size = shuffledQueue.size();
			
			synchronized (mPosCacheLock) {
			if (generation != mPosCacheGeneration) return;
	    	// Invalidate cache
	    	mShuffledQueuePosCache.clear();
	    	if (!shuffleOnly) {
	    		mPlayQueuePosCache.clear();
	    		size = playQueue.size();	    		
	    	}
			
			// Both lists must be the same length when both maps are filled; the exception stays
			// inside the Future that submit returns and is not seen by the caller.
			if (size != shuffledQueue.size()) {
				throw new IllegalArgumentException("play queue and shuffle queue must be of same size: " + size + "/" + shuffledQueue.size());
			}

			// fill cache
			for (int pos = 0; pos < size; pos++) {
				
				if (!shuffleOnly) {
					mPlayQueuePosCache.put(playQueue.get(pos).getId(), pos);
				}
				
				// A duplicate id overwrites the earlier entry. Example: the same id at positions 1
				// and 4 is cached as 4.
				mShuffledQueuePosCache.put(shuffledQueue.get(pos).getId(), pos);
			}
			}
		}
    	
    }
    
    /**
     * False on an empty queue, since 0 is not below -1.
     */
    private boolean hasNext() {
		boolean hasNext = true;
		if (isShuffle()) {
			hasNext = mShuffleIndex < mShuffledQueue.size() - 1;
		}
		else {
			hasNext = mCurrentIndex < mPlayQueue.size() - 1;
		}
		return hasNext;
	}
    
    private boolean hasPrevious() {
		boolean hasPrevious = true;
		if (isShuffle()) {
			hasPrevious = mShuffleIndex > 0;
		}
		else {
			hasPrevious = mCurrentIndex > 0;
		}
		return hasPrevious;
	}
	
	/**
	 * Moves the active index forward and returns it. At the end both indexes reset to 0, so the
	 * queue wraps even when repeat is off; the completion listener checks for the end first.
	 */
	private int getNextIndex() {
		
		int nextIndex;
		if (hasNext()) {
			if (isShuffle()) {
				nextIndex = ++mShuffleIndex;
			}
			else {
				nextIndex = ++mCurrentIndex;
			}
		}
		else {
			mShuffleIndex = 0;
			mCurrentIndex = 0;
			nextIndex = 0;
		}

		return nextIndex;
	}
	
	private int getPreviousIndex() {
		int previousIndex;
		
		if (hasPrevious()) {
			if (isShuffle()) {
				 previousIndex = --mShuffleIndex;
			}
			else {
				previousIndex =  --mCurrentIndex;
			}
		}
		else {
			
			// Wraps to the last item of each queue. Example: 5 items give index 4, and an empty
			// queue gives 0.
			mShuffleIndex = Math.max(0, mShuffledQueue.size() - 1);
			mCurrentIndex = Math.max(0, mPlayQueue.size() - 1);
			previousIndex = isShuffle() ? mShuffleIndex : mCurrentIndex;
		}

		return previousIndex;
	}

	/**
	 * Otto calls this when a subscriber registers, so it gets the current state at once; a missing
	 * player is reported as not initialised with zero values.
	 */
	@Produce
    public PlayerSnapshotEv produceSnapshot() {
		PlayerSnapshotEv snapshot;
		
		if (mMediaPlayer == null) { 
			snapshot = new PlayerSnapshotEv(null, Constants.Player.PlayState.NON_INIT, 0, 0, mRepeatAll, mShuffle);
		}
		else {
			snapshot = mMediaPlayer.buildSnapshot();
		}
		
		return snapshot;
	}

}
