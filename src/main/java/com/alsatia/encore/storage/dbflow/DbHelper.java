/*
 * Static helpers over a DBFlow-backed SQLite database named "EncoreDB". The database holds
 * playables, albums, artists, playlists, streams, library info and user tickets. SDK pojos are
 * converted into Db models and saved along with junction rows (playable-artist, album-artist,
 * playlist-playable). When an association changes, its junction rows are deleted and written
 * again. Reads go back through the factory classes to pojos. Most write helpers take an async
 * flag: true hands the statement to DBFlow's transaction queue, and false runs it on the calling
 * thread, with multi-step synchronous writes wrapped in an exclusive SQLite transaction.
 * initDbFlow has to run before any other database call.
 */
package com.alsatia.encore.storage.dbflow;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alsatia.android.sdk.core.RestClient;
import com.alsatia.android.sdk.rest.constants.SdkConstants;
import com.alsatia.android.sdk.rest.pojo.AlbumPojo;
import com.alsatia.android.sdk.rest.pojo.ArtistPojo;
import com.alsatia.android.sdk.rest.pojo.AudioStreamPojo;
import com.alsatia.android.sdk.rest.pojo.AvailabilityDetailsPojo;
import com.alsatia.android.sdk.rest.pojo.ExternalVideoStreamPojo;
import com.alsatia.android.sdk.rest.pojo.PlayablePojo;
import com.alsatia.android.sdk.rest.pojo.StreamsPojo;
import com.alsatia.android.sdk.rest.pojo.VideoStreamPojo;
import com.alsatia.android.sdk.rest.pojo.events.TicketPojo;
import com.alsatia.android.sdk.rest.pojo.media.AlsatiaMedia;
import com.alsatia.android.sdk.rest.pojo.playlists.PlaylistPojo;
import com.alsatia.android.sdk.utils.DateUtils;
import com.alsatia.encore.storage.dbflow.factories.AlbumFactory;
import com.alsatia.encore.storage.dbflow.factories.ArtistFactory;
import com.alsatia.encore.storage.dbflow.factories.PlayableFactory;
import com.alsatia.encore.storage.dbflow.factories.PlaylistFactory;
import com.alsatia.encore.storage.dbflow.factories.TicketFactory;
import com.alsatia.encore.storage.dbflow.models.AlbumArtistsDb;
import com.alsatia.encore.storage.dbflow.models.AlbumDb;
import com.alsatia.encore.storage.dbflow.models.ArtistDb;
import com.alsatia.encore.storage.dbflow.models.EventDb;
import com.alsatia.encore.storage.dbflow.models.LibraryInfoDb;
import com.alsatia.encore.storage.dbflow.models.PlayableArtistsDb;
import com.alsatia.encore.storage.dbflow.models.PlayableDb;
import com.alsatia.encore.storage.dbflow.models.PlaylistDb;
import com.alsatia.encore.storage.dbflow.models.PlaylistPlayablesDb;
import com.alsatia.encore.storage.dbflow.models.StreamDb;
import com.alsatia.encore.storage.dbflow.models.TicketTypeDb;
import com.alsatia.encore.storage.dbflow.models.UserTicketDb;
import com.alsatia.encore.storage.dbflow.pojo.EventArtistDb;
import com.alsatia.encore.storage.dbflow.pojo.EventArtistsArrayDb;
import com.alsatia.encore.storage.dbflow.transactions.SavePlayableTransaction;
import com.alsatia.encore.storage.dbflow.transactions.SaveUserTicketTransaction;
import com.alsatia.encore.utils.AppUtils;
import com.alsatia.encore.utils.AsyncListener;
import com.alsatia.encore.utils.ExecutorMgr;
import com.alsatia.encore.utils.Logger;
import com.alsatia.encore.utils.sdk.FansSdkHelper;
import com.google.gson.Gson;
import com.raizlabs.android.dbflow.DatabaseHelperListener;
import com.raizlabs.android.dbflow.config.BaseDatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.runtime.DBTransactionInfo;
import com.raizlabs.android.dbflow.runtime.TransactionManager;
import com.raizlabs.android.dbflow.runtime.transaction.BaseTransaction;
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListener;
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListenerAdapter;
import com.raizlabs.android.dbflow.runtime.transaction.process.ProcessModelInfo;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.From;
import com.raizlabs.android.dbflow.sql.language.Join;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Update;
import com.raizlabs.android.dbflow.sql.language.Where;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

/**
 * Every member is static and there are no instances; the only mutable state is the cached Gson and
 * the write-ahead flag.
 */
public class DbHelper {

	public static final String TAG = DbHelper.class.getSimpleName();
	/**
	 * Read by associatePlayableToPlaylist: while true, a caller-supplied position becomes the
	 * junction score; otherwise every new junction is scored Integer.MAX_VALUE.
	 */
	public static final boolean ADD_NEW_PLAYABLES_TO_END_OF_PLAYLIST = true;

	public static final boolean ENABLE_DB_WRITE_AHEAD = false;
	public static final boolean ENABLE_NON_EXCLUSIVE_TRANSACTIONS = false;
	private static final boolean SAVE_ALBUM_ARTISTS_DIRECTLY = false;
	private static boolean sWriteAheadEnabled;
	/**
	 * Built on the first getSdkGson call and reused by every later call.
	 */
	private static Gson sGson;

	////////////////////////////////////
	//////////// DBFLOW ////////////////
	////////////////////////////////////

	public static void initDbFlow(Context appContext) {
		// Reset on every init so the flag starts false.
		sWriteAheadEnabled = false;

		// FlowManager.init must come before getDatabase, so that the database definition can be
		// looked up by name.
		FlowManager.init(appContext);

		// This name must match the "EncoreDB" string passed to transactExclusive by the helpers
		// below, so that both target the same database.
		BaseDatabaseDefinition encoreDatabase  = FlowManager.getDatabase("EncoreDB");

		// enableWriteAhead is applied here and again on every later open through the listener. Its
		// body is empty, so neither call changes the connection's journal mode.
		enableWriteAhead(encoreDatabase.getWritableDatabase());

		// The listener only logs create and upgrade events; no schema migration runs from here.
		encoreDatabase.setHelperListener(new DatabaseHelperListener() {
			@Override
			public void onOpen(SQLiteDatabase db) {
				Log.i(TAG, "> on open database");

				enableWriteAhead(db);
			}

			@Override
			public void onCreate(SQLiteDatabase db) {
				Log.i(TAG, "> on create database");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				Log.i(TAG, "> on upgrade database from v" + oldVersion + " to v" + newVersion);
			}
		});
	}

	@TargetApi(16)
	private static void enableWriteAhead(SQLiteDatabase db) {
		// write-ahead logging is disabled
	}

	public static Gson getSdkGson() {
		// Lazily built from the SDK RestClient with a null argument, then cached in sGson.
		if( sGson == null ) {
			sGson = RestClient.buildGson(null);
		}

		return sGson;
	}

	public static void transactExclusive(String databaseName, Runnable runnable) {
		// Resolves the writable SQLite database for the given DBFlow database name and runs the
		// runnable inside one transaction on it.
		SQLiteDatabase db = FlowManager.getDatabase(databaseName).getWritableDatabase();
		transactExclusive(db, runnable);
	}

	private static void transactExclusive(SQLiteDatabase db, Runnable runnable) {
		// setTransactionSuccessful is reached only if run() returns normally. endTransaction sits
		// in finally, so an exception rolls back every write made inside the runnable and then
		// propagates to the caller.
		db.beginTransaction();
		try {
			runnable.run();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public static void transactNonExclusive(String databaseName, Runnable runnable) {
		// Delegates to transactExclusive, so callers of this public entry point get an exclusive
		// transaction.
		transactExclusive(databaseName, runnable);
	}

	private static void transactNonExclusive(SQLiteDatabase db, Runnable runnable) {
		db.beginTransactionNonExclusive();
		try {
			runnable.run();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	////////////////////////////////////////////
	//////// ORDER BY Custom Queries ////////
	////////////////////////////////////////////

	private static String getOrderByStringQuery(String column, boolean ascending) {
		// Builds an ORDER BY fragment that puts non-empty values first, then empty strings, then
		// NULLs, and compares the non-empty values case-insensitively.
		QueryBuilder builder = new QueryBuilder();
		// The CASE expression maps NULL to 1, '' to 2 and any other value to 3. Sorting it DESC
		// therefore puts real values first. Ascending on "name" with values "b", NULL, "", "A"
		// gives "A", "b", "", NULL.
		builder.append("CASE WHEN " + column + " IS NULL THEN 1 WHEN " + column + " = '' THEN 2 ELSE 3 END DESC, ");	// ***** THIS has to be first ORDER BY statement
		// LOWER(column) makes "apple" and "Apple" sort together; ties keep whatever order SQLite
		// produces.
		builder.append("LOWER").appendParenthesisEnclosed(column);
		builder.append(ascending ? " ASC" : " DESC");
		return builder.getQuery();
	}

	private static String getOrderByStringQuery(boolean ascending, @NonNull String... columns) {
		String result;
		// A single column reuses the one-column builder. Otherwise each column gets its own CASE
		// key followed by its LOWER key, joined with ", ". For ("title", "album") this yields
		// CASE…title…DESC, LOWER(title) ASC, CASE…album…DESC, LOWER(album) ASC. An empty array
		// produces an empty string, which is why callers check length > 0 first.
		int size = columns.length;
		if( size == 1 ) {
			result = getOrderByStringQuery(columns[0], ascending);
		} else {
			QueryBuilder builder = new QueryBuilder();
			for(int j = 0; j < size; j++) {
				String column = columns[j];
				builder.append("CASE WHEN " + column + " IS NULL THEN 1 WHEN " + column + " = '' THEN 2 ELSE 3 END DESC, ");
				builder.append("LOWER").appendParenthesisEnclosed(column);
				builder.append(ascending ? " ASC" : " DESC");
				if( j < size - 1 ) {
					builder.append(", ");
				}
			}
			result = builder.getQuery();
		}
		return result;
	}

	/**
	 * DATE() reduces the value to the calendar day, so two rows on the same day compare equal.
	 * NULL and '' still go last through the CASE key.
	 */
	private static String getOrderByDateQuery(String column, boolean ascending) {
		QueryBuilder builder = new QueryBuilder<>();
		builder.append("CASE WHEN " + column + " IS NULL THEN 1 WHEN " + column + " = '' THEN 2 ELSE 3 END DESC, ");	// ***** THIS has to be first ORDER BY statement
		builder.append("DATE").appendParenthesisEnclosed(column);
		builder.appendSpace();
		builder.append(ascending ? "ASC" : "DESC");
		return builder.getQuery();
	}

	/**
	 * DATETIME() compares the full timestamp. SQLite returns NULL for text it cannot parse, so
	 * such rows tie with each other in this key.
	 */
	private static String getOrderByDateTimeQuery(String column, boolean ascending) {
		QueryBuilder builder = new QueryBuilder<>();
		builder.append("CASE WHEN " + column + " IS NULL THEN 1 WHEN " + column + " = '' THEN 2 ELSE 3 END DESC, ");	// ***** THIS has to be first ORDER BY statement
		builder.append("DATETIME").appendParenthesisEnclosed(column);
		builder.appendSpace();
		builder.append(ascending ? "ASC" : "DESC");
		return builder.getQuery();
	}

	/*****************
	 * DB ID HELPERS *
	 *****************/
	public static String getDbIdHelper(AlsatiaMedia media) {
		// The pojo overloads derive the row key through FansSdkHelper; the Db overloads read the
		// model's stored id. Lookups such as getOrCreatePlayable use the pojo form as the primary
		// key.
		return FansSdkHelper.AlsatiaMedia.getCollectionId(media);
	}

	public static String getDbIdHelper(PlaylistPojo item) {
		return FansSdkHelper.Playlist.getCollectionId(item);
	}

	public static String getDbIdHelper(PlayableDb item) {
		return item.id;
	}

	public static String getDbIdHelper(AlbumDb item) {
		return item.id;
	}

	public static String getDbIdHelper(ArtistDb item) {
		return item.id;
	}

	public static String getDbIdHelper(PlaylistDb item) {
		return item.id;
	}

	///////////////////////////////////////
	//////////// LIBRARY INFO /////////////
	///////////////////////////////////////

	public static void resetDatabase(Context context) {
		// Empties the listed model tables synchronously on the calling thread.
		Delete.tables(LibraryInfoDb.class, UserTicketDb.class, EventDb.class, TicketTypeDb.class, PlaylistDb.class,
				PlayableDb.class, ArtistDb.class, AlbumDb.class, StreamDb.class);
	}

	public static LibraryInfoDb getLibraryInfo() {
		// Select.byId returns null when no library row exists yet.
		return Select.byId(LibraryInfoDb.class, 0L); // the library info always has ID 0
	}

	public static LibraryInfoDb getOrCreateLibraryInfo() {
		// A freshly created instance is not saved here; setLibrarySyncedHelper saves it right
		// away.
		LibraryInfoDb libraryInfo = getLibraryInfo();
		if( libraryInfo == null ) {
			libraryInfo = new LibraryInfoDb();
		}
		return libraryInfo;
	}

	public static boolean isLibrarySynced() {
		LibraryInfoDb libraryInfo = getLibraryInfo();
		// A missing library row counts as not synced.
		return libraryInfo != null && libraryInfo.syncedForOffline;
	}

	/**
	 * N.B. This function should run on background thread
	 */
	public static List<PlayableDb> setLibrarySyncedHelper(boolean synced, boolean checkAllPlayables) {
		List<PlayableDb> playablesToDelete;
		// The library flag is saved synchronously before the playables are checked.
		// isLibrarySynced, called inside checkAndUpdateSyncedFlag, then reads the new value.
		LibraryInfoDb libInfo = getOrCreateLibraryInfo();
		libInfo.setSyncedForOffline(synced).save(false);

		if( checkAllPlayables ) {
			// When synced is true, one UPDATE flags every playable and the full playable list is
			// returned. When false, each playable is re-evaluated against its playlists, and only
			// the playables whose flag changed are returned.
			playablesToDelete = getAllPlayables();
			if( synced ) {
				setAllPlayablesAsSyncedForOffline(true);
			} else {
				playablesToDelete = checkAndUpdateSyncedFlag(playablesToDelete);
			}
		} else {
			// Returns an empty list, not null, when the playables are not checked.
			playablesToDelete = new ArrayList<>(0);
		}

		return playablesToDelete;
	}

	////////////////////////////////////////
	//////////// GENERIC CONVERTERS //////////
	////////////////////////////////////////

	public static List<PlayableDb> getPlayableDbList(List<PlayablePojo> playablePojoList) {
		// Null input gives null. Otherwise each pojo maps one-to-one to a new unsaved PlayableDb,
		// in input order.
		List<PlayableDb> list = null;
		if ( playablePojoList != null ) {
			list = new ArrayList<>(playablePojoList.size());

			for(PlayablePojo pojo : playablePojoList) {
				list.add(new PlayableDb(pojo));
			}
		}
		return list;
	}

	public static void getPlayableDbList(final List<PlayablePojo> playablePojoList, final AsyncListener<List<PlayableDb>> listener) {
		// new Handler() binds to the calling thread's Looper, so the caller must be on a thread
		// that has one. Conversion runs on the shared pool, and onSuccess is posted back to the
		// caller's thread; null input delivers null.
		final Handler callerThread = new Handler();
		ExecutorMgr.getThreadPoolExecutor().submit(new Runnable() {
			@Override
			public void run() {
				final List<PlayableDb> resultList = getPlayableDbList(playablePojoList);

				callerThread.post(new Runnable() {
					@Override
					public void run() {
						listener.onSuccess(resultList);
					}
				});
			}
		});
	}

	/**
	 * Null input gives null. Otherwise each model is converted through
	 * PlayableFactory.getPlayablePojo, keeping the order.
	 */
	public static ArrayList<PlayablePojo> getPlayablePojoList(List<PlayableDb> playableList) {
		ArrayList<PlayablePojo> list = null;
		if( playableList != null ) {
			list = new ArrayList<>(playableList.size());

			for(PlayableDb item : playableList) {
				list.add(PlayableFactory.getPlayablePojo(item));
			}
		}
		return list;
	}

	public static void getPlayablePojoList(final List<PlayableDb> playableList, final AsyncListener<ArrayList<PlayablePojo>> listener) {
		// Same threading as the PlayableDb converter above: work on the pool, result posted to the
		// Looper of the thread that called this.
		final Handler callerThread = new Handler();
		ExecutorMgr.getThreadPoolExecutor().submit(new Runnable() {
			@Override
			public void run() {
				final ArrayList<PlayablePojo> resultList = getPlayablePojoList(playableList);

				callerThread.post(new Runnable() {
					@Override
					public void run() {
						listener.onSuccess(resultList);
					}
				});
			}
		});
	}

	/**
	 * Same shape as getPlayablePojoList, but conversion goes through
	 * PlayableFactory.getFansPlayablePojo.
	 */
	public static ArrayList<PlayablePojo> getFansPlayablePojoList(List<PlayableDb> playableList) {
		ArrayList<PlayablePojo> list = null;
		if( playableList != null ) {
			list = new ArrayList<>(playableList.size());

			for(PlayableDb item : playableList) {
				list.add(PlayableFactory.getFansPlayablePojo(item));
			}
		}
		return list;
	}

	public static void getFansPlayablePojoList(final List<PlayableDb> playableList, final AsyncListener<ArrayList<PlayablePojo>> listener) {
		// Converts on the pool thread and posts the result back to the calling thread's Looper.
		final Handler callerThread = new Handler();
		ExecutorMgr.getThreadPoolExecutor().submit(new Runnable() {
			@Override
			public void run() {
				final ArrayList<PlayablePojo> resultList = getFansPlayablePojoList(playableList);

				callerThread.post(new Runnable() {
					@Override
					public void run() {
						listener.onSuccess(resultList);
					}
				});
			}
		});
	}

	//////////////////////////////////////
	//////////// PLAYABLE (ITEM) //////////
	//////////////////////////////////////

	public static List<PlayableDb> getAllPlayables() {
		// This resolves to the varargs overload with zero columns, so it falls through to the
		// unordered Select.all; the true argument has no effect here.
		return getAllPlayables(true);
	}

	public static List<PlayableDb> getAllPlayables(boolean ascending, String... columns) {
		// With columns, the rows are ordered by the null/empty-last, case-insensitive key built
		// for each column in turn.
		if( columns != null && columns.length > 0 ) {
			return new Select().from(PlayableDb.class)
					.where()
					.orderBy(getOrderByStringQuery(ascending, columns))
					.queryList();
		}
		return Select.all(PlayableDb.class);
	}

	public static List<PlayableDb> getAllPlayables(boolean ascending, String propertyName, boolean isDateTime) {
		// isDateTime picks DATETIME() ordering; otherwise the case-insensitive string ordering is
		// used. An empty name gives an unordered select.
		if( !TextUtils.isEmpty(propertyName) ) {
			return new Select().from(PlayableDb.class)
					.where()
					.orderBy(isDateTime ? getOrderByDateTimeQuery(propertyName, ascending) : getOrderByStringQuery(propertyName, ascending))
					.queryList();
		}
		return Select.all(PlayableDb.class);
	}

	public static PlayableDb getPlayable(String bbid, String postId) {
		PlayableDb found = null;
		// Returns null without querying when both keys are empty.
		if( !TextUtils.isEmpty(bbid) || !TextUtils.isEmpty(postId) ) {
			// Only the id column is selected, so the returned model carries its id and leaves the
			// other fields at their defaults.
			From<PlayableDb> query = new Select("id").from(PlayableDb.class);
			Where<PlayableDb> where;
			// With both keys, a row matching either bbid or postid qualifies. If the two keys
			// match different rows, querySingle still returns just one of them.
			if( !TextUtils.isEmpty(bbid) && !TextUtils.isEmpty(postId) ) {
				where = query.where(Condition.column("bbid").is(bbid))
						.or(Condition.column("postid").is(postId));
			} else if( !TextUtils.isEmpty(bbid) ) {
				where = query.where(Condition.column("bbid").is(bbid));
			} else {
				where = query.where(Condition.column("postid").is(postId));
			}
			// Null when no row matches.
			found = where.querySingle();
		}
		return found;
	}

	public static List<PlayableDb> getBorrowedPlayablesWithBbid() {
		// Keeps rows whose bbid is neither NULL nor '' and whose origin equals the lowercase
		// BORROWED constant; stored origins must be lowercase to match.
		return new Select()
				.from(PlayableDb.class)
				.where(Condition.column("bbid").isNotNull())
				.and(Condition.column("bbid").isNot(""))
				.and(Condition.column("origin").is(FansSdkHelper.OriginType.BORROWED.toLowerCase()))
				.queryList();
	}

	public static List<PlayableDb> getAllNonUploadedPlayables() {
		// In SQL, NULL != value is not true, so rows with a NULL origin are excluded along with
		// the uploaded ones.
		return new Select()
				.from(PlayableDb.class)
				.where(Condition.column("origin").isNot(FansSdkHelper.OriginType.UPLOADED.toLowerCase()))
				.queryList();
	}

	public static PlayableDb getPlayableById(String playableId) {
		// Primary-key lookup; null when absent.
		return Select.byId(PlayableDb.class, playableId);
	}

	public static PlayableDb getOrCreatePlayable(PlayablePojo pojo) {
		// Returns the stored row when present. Otherwise it returns a new unsaved model built from
		// the pojo, which the caller must save.
		PlayableDb playable = Select.byId(PlayableDb.class, getDbIdHelper(pojo));
		if( playable == null ) {
			playable = new PlayableDb(pojo);
		}
		return playable;
	}

	public static void savePlayableHelper(PlayableDb playable, boolean saveArtistsForPlayables, boolean saveStreamsForPlayables, boolean async) {
		// Save album, but don't save its artists ('cause we're going to save them below)
		AlbumDb album = playable.getAlbum();
		// The album is saved without its artists, because the playable's artist list is written to
		// the album junction below.
		if( album != null ) {
			saveAlbumHelper(album, false, async);
		}

		// When async is false, the album row is written before the playable, and junction and
		// stream rows follow after both.
		playable.save(async);

		// A non-null artist list, even an empty one, replaces the junction rows of both the
		// playable and its album with exactly that list. For example, previous artists [A, B] and
		// current [B] leave only B linked. A null list removes all links.
		if( saveArtistsForPlayables ) {
			if( playable.artists != null ) {	// array exists (empty or not)
				savePlayableArtists(playable, playable.artists, async);
				if( album != null ) {
					saveAlbumArtists(album, playable.artists, async);
				}
			} else {	// array is null: drop the existing associations
				deletePlayableArtistsAssociation(playable, async);
				if( album != null ) {
					deleteAlbumArtistsAssociation(album, async);
				}
			}
		}

		if( saveStreamsForPlayables ) {
			// Stream rows are rewritten from playable.streams, and stream types absent there are
			// deleted.
			savePlayableStreamsToDb(playable, playable.streams, async);
		}
	}

	public static void updatePlayableAvailabilityDetails(String bbId, AvailabilityDetailsPojo availabilityDetails) {
		// Null details clear all three availability columns to ''. Otherwise each array is stored
		// as a CSV string.
		boolean empty = ( availabilityDetails == null );
		Where<PlayableDb> update = new Update()
				.table(PlayableDb.class)
				.set(
						Condition.column("streamAvailability").eq(empty ? "" : AppUtils.getCsvStringFromArray(availabilityDetails.stream, false)),
						Condition.column("previewAvailability").eq(empty ? "" : AppUtils.getCsvStringFromArray(availabilityDetails.preview, false)),
						Condition.column("buyAvailability").eq(empty ? "" : AppUtils.getCsvStringFromArray(availabilityDetails.buy, false))
				).where(Condition.column("bbid").is(bbId));
		// queryClose runs the UPDATE synchronously, on every row whose bbid matches, of which
		// there may be several.
		update.queryClose();
	}

	public static void deletePlayableHelper(String playableId, boolean async) {
		Where<PlayableDb> deleteQuery = new Delete()
				.from(PlayableDb.class)
				.where(Condition.column("id").is(playableId));

		// Async queues the DELETE on DBFlow's transaction manager at normal priority; sync runs it
		// immediately on the calling thread.
		if( async ) {
			deleteQuery.transact(DBTransactionInfo.create("deletePlayableArtistsAssociation", BaseTransaction.PRIORITY_NORMAL));
		} else {
			deleteQuery.queryClose();
		}
	}

	public static void savePlayableArtists(final PlayableDb playable, final List<ArtistDb> artistList, final boolean async) {
		// Delete-then-insert: old junction rows are dropped first so artists no longer on the
		// playable lose their link.
		Runnable savePlayablesRunnable = new Runnable() {
			@Override
			public void run() {
				deletePlayableArtistsAssociation(playable, async);  // Deletes junction entries 'cause the artists might have changed for this playable

				// artistList must be non-null; each artist row is saved before its junction row.
				for( ArtistDb artist : artistList ) {
					artist.save(async);
					new PlayableArtistsDb(playable, artist).save(async);
				}
			}
		};

		// Synchronously, the delete and all inserts share one exclusive transaction and commit or
		// roll back together. In async mode the runnable runs on the caller's thread, and each
		// statement is queued separately.
		if( !async ) {
			transactExclusive("EncoreDB", savePlayablesRunnable);
		} else {
			savePlayablesRunnable.run();
		}
	}

	public static void deletePlayableArtistsAssociation(PlayableDb playable, boolean async) {
		// Removes every junction row for the playable, whatever artist it points to.
		Where<PlayableArtistsDb> deleteQuery = new Delete()
				.from(PlayableArtistsDb.class)
				.where(Condition.column("playableId").is(getDbIdHelper(playable))); // deletes all associations
		if( async ) {
			deleteQuery.transact(DBTransactionInfo.create("deletePlayableArtistsAssociation", BaseTransaction.PRIORITY_NORMAL));
		} else {
			deleteQuery.queryClose();
		}
	}

	public static List<PlaylistDb> getPlayablePlaylists(String playableId) {
		// The inner join returns each playlist that has a junction row for this playable.
		String playlistIdColumn = "PlaylistDb.id";
		String playlistPlayableIdColumn = "PlaylistPlayablesDb.playlistId";
		return new Select()
				.from(PlaylistDb.class)
				.join(PlaylistPlayablesDb.class, Join.JoinType.INNER)
				.on(Condition.column(playlistIdColumn).is(playlistPlayableIdColumn))
				.where(Condition.column("playableId").is(playableId))
				.queryList();
	}

	public static boolean isMarkedSyncForOffline(String playableId) {
		// An unknown playable id gives false.
		PlayableDb playable = getPlayableById(playableId);
		return playable == null ? false : playable.syncedForOffline;
	}

	public static boolean isAnyPlayablePlaylistSynced(String playableId) {
		// hasData is true as soon as one containing playlist has syncedForOffline set;
		// checkAndUpdateSyncedFlag relies on this.
		String playlistIdColumn = "PlaylistDb.id";
		String playlistPlayableIdColumn = "PlaylistPlayablesDb.playlistId";
		return new Select()
					.from(PlaylistDb.class)
					.join(PlaylistPlayablesDb.class, Join.JoinType.INNER)
					.on(Condition.column(playlistIdColumn).is(playlistPlayableIdColumn))
					.where(Condition.column("playableId").is(playableId))
					.and("syncedForOffline", true)
					.hasData();
	}

	public static void deletePlayablePlaylistsAssociation(String playableId, boolean async) {
		// Removes the playable from every playlist; the playlists' totalEntries counters are not
		// adjusted here.
		Where<PlaylistPlayablesDb> delete = new Delete()
				.from(PlaylistPlayablesDb.class)
				.where(Condition.column("playableId").is(playableId));
		if( async ) {
			delete.transact(DBTransactionInfo.create("deletePlayablePlaylistsAssociation", BaseTransaction.PRIORITY_NORMAL));
		} else {
			delete.queryClose();
		}
	}

	public static List<ArtistDb> getPlayableArtists(PlayableDb playable) {
		// Artists linked through the playable-artist junction, read synchronously.
		return getPlayableArtistsQuery(getDbIdHelper(playable)).queryList();
	}

	public static List<String> getPlayableArtistsIds(PlayableDb playable) {
		// Only the artistId column is read. A null result is treated as empty, so the returned
		// list is never null.
		List<String> artistIds = new ArrayList<>();
		List<PlayableArtistsDb> artists = new Select("artistId")
												.from(PlayableArtistsDb.class)
												.where(Condition.column("playableId").is(getDbIdHelper(playable)))
												.queryList();
		if (artists != null) {
			for( PlayableArtistsDb artist : artists ) {
				artistIds.add(artist.artistId);
			}
		}
		return artistIds;
	}

	public static void getPlayableArtists(PlayableDb playable, TransactionListener<List<ArtistDb>> callback) {
		// Runs the same join through DBFlow's transaction queue and hands the list to the
		// callback.
		getPlayableArtistsQuery(getDbIdHelper(playable)).transactList(callback);
	}

	private static Where<ArtistDb> getPlayableArtistsQuery(String playableId) {
		// Shared join: artist rows whose id appears in a junction row for the given playable id.
		String artistIdColumn = "ArtistDb.id";
		String artistJunctionArtistIdColumn = "PlayableArtistsDb.artistId";

		return new Select()
				.from(ArtistDb.class)
				.join(PlayableArtistsDb.class, Join.JoinType.INNER)
				.on(Condition.column(artistIdColumn).is(artistJunctionArtistIdColumn))
				.where(Condition.column("playableId").is(playableId));
	}

	public static void savePlayablesToDb(List<PlayableDb> playableList, int priority) {
		// Queues a SavePlayableTransaction for the whole list at the given priority; the call
		// returns before anything is written.
		ProcessModelInfo<PlayableDb> pmi = ProcessModelInfo.withModels(playableList)
				.info(DBTransactionInfo.create("savePlayablesToDb", priority));

		TransactionManager.getInstance().addTransaction(new SavePlayableTransaction(pmi, true, true));
	}

	public static void deletePlayablesFromDb(List<PlayableDb> playableList, int priority) {
		// Queues a batch delete of the given models at the given priority.
		ProcessModelInfo<PlayableDb> pmi = ProcessModelInfo.withModels(playableList)
				.info(DBTransactionInfo.create("deletePlayablesFromDb", priority));

		TransactionManager.getInstance().delete(pmi);
	}

	///////////////////////////////////
	//////////// STREAMS /////////////
	///////////////////////////////////

	public static List<StreamDb> getPlayableStreams(PlayableDb playable) {
		// Returns the playable's stream rows of every type.
		return new Select()
				.from(StreamDb.class)
				.where(Condition.column("playableId").is(getDbIdHelper(playable)))
				.queryList();
	}

	public static void savePlayableStreamsToDb(PlayableDb playable, StreamsPojo streamsPojo, boolean async) {
		// Each of the three stream types is saved when present and deleted when absent. A pojo
		// with only audio saves the audio row and deletes the video and external-video rows. A
		// null streamsPojo deletes all three types.
		AudioStreamPojo audioPojo = ( streamsPojo != null ) ? streamsPojo.getAudio() : null;
		VideoStreamPojo videoPojo = ( streamsPojo != null ) ? streamsPojo.getVideo() : null;
		ExternalVideoStreamPojo externalVideoPojo = ( streamsPojo != null ) ? streamsPojo.getExternalVideo() : null;

		if( audioPojo != null ) {
			StreamDb audioStream = new StreamDb(playable, audioPojo);
			audioStream.save(async);
		} else {
			deleteAllPlayableStreamsOfType(playable, SdkConstants.StreamType.AUDIO, async);
		}

		if( videoPojo != null ) {
			StreamDb videoStream = new StreamDb(playable, videoPojo);
			videoStream.save(async);
		} else {
			deleteAllPlayableStreamsOfType(playable, SdkConstants.StreamType.VIDEO, async);
		}

		if( externalVideoPojo != null ) {
			StreamDb externalVideoStream = new StreamDb(playable, externalVideoPojo);
			externalVideoStream.save(async);
		} else {
			deleteAllPlayableStreamsOfType(playable, SdkConstants.StreamType.EXTERNAL_VIDEO, async);
		}
	}

	////////////////////////////////////////
	//////////// UPDATES ///////////
	///////////////////////////////////////

	public static void setAllPlayablesAsSyncedForOffline(boolean synced) {
		// There is no WHERE clause, so every playable row gets the flag, synchronously.
		new Update()
				.table(PlayableDb.class)
				.set(Condition.column("syncedForOffline").is(synced))
				.queryClose();
	}

	//////////// DELETES ////////////

	public static void deleteAllPlayableStreamsOfType(PlayableDb playable, SdkConstants.StreamType streamType, boolean async) {
		// Deletes only rows matching both the playable id and the stream type.
		Where<StreamDb> deleteQuery = new Delete()
				.from(StreamDb.class)
				.where(Condition.column("playableId").is(getDbIdHelper(playable)))
				.and(Condition.column("type").is(streamType));

		if( async ) {
			deleteQuery.transact(DBTransactionInfo.create("deleteAllPlayableStreamsOfType", BaseTransaction.PRIORITY_NORMAL));
		} else {
			deleteQuery.queryClose();
		}
	}

	//////////////////////////////////
	////////// ALBUM ////////////
	/////////////////////////////////

	public static List<AlbumDb> getAlbumDbList(List<AlbumPojo> albumPojoList) {
		// Null input gives null; otherwise each pojo maps to a new unsaved AlbumDb, in order.
		List<AlbumDb> list = null;
		if( albumPojoList != null ) {
			list = new ArrayList<>(albumPojoList.size());

			for(AlbumPojo pojo : albumPojoList) {
				list.add(new AlbumDb(pojo));
			}
		}
		return list;
	}

	public static ArrayList<AlbumPojo> getAlbumPojoList(List<AlbumDb> albumList) {
		// Null input gives null; otherwise conversion goes through AlbumFactory, keeping the
		// order.
		ArrayList<AlbumPojo> list = null;
		if( albumList != null ) {
			list = new ArrayList<>(albumList.size());

			for(AlbumDb dbObj : albumList) {
				list.add(AlbumFactory.getAlbumPojo(dbObj));
			}
		}
		return list;
	}

	public static List<AlbumDb> getAllAlbums() {
		// Zero columns, so the unordered Select.all path is taken.
		return getAllAlbums(true);
	}

	public static List<AlbumDb> getAllAlbums(boolean ascending, String... columns) {
		// Columns are ordered with the null/empty-last, case-insensitive key.
		if( columns != null && columns.length > 0 ) {
			return new Select().from(AlbumDb.class)
					.where()
					.orderBy(getOrderByStringQuery(ascending, columns))
					.queryList();
		}
		return Select.all(AlbumDb.class);
	}

	public static AlbumDb getAlbum(String bbid) {
		AlbumDb album = null;
		// An empty bbid gives null. Only the id column is selected, so the result carries just its
		// id.
		if( !TextUtils.isEmpty(bbid) ) {
			album = new Select("id").from(AlbumDb.class)
					.where(Condition.column("bbid").is(bbid))
					.querySingle();
		}
		return album;
	}

	public static void saveAlbumHelper(AlbumDb album, final boolean saveArtistsForAlbum, final boolean async) {
		// Returns without saving anything when the album is null or its id is empty.
		if( album == null || TextUtils.isEmpty(getDbIdHelper(album)) ) {
			return;
		}

		album.save(async);

		// Junctions are rewritten only when asked and the list is non-null. A null list leaves the
		// existing album-artist rows untouched, unlike savePlayableHelper, which deletes them.
		if( saveArtistsForAlbum && album.artists != null ) {
			saveAlbumArtists(album, album.artists, async);
		}
	}

	public static void deleteAlbumHelper(String albumId, boolean async) {
		// Deletes the album row by id, queued when async, immediate otherwise.
		Where<AlbumDb> deleteQuery = new Delete()
				.from(AlbumDb.class)
				.where(Condition.column("id").is(albumId));

		if( async ) {
			deleteQuery.transact(DBTransactionInfo.create("deleteAlbumHelper", BaseTransaction.PRIORITY_NORMAL));
		} else {
			deleteQuery.queryClose();
		}
	}

	public static void saveAlbumArtists(final AlbumDb album, final List<ArtistDb> artistList, final boolean async) {
		// Same delete-then-insert pattern as savePlayableArtists, on the album-artist junction.
		Runnable saveAlbumsRunnable = new Runnable() {
			@Override
			public void run() {
				deleteAlbumArtistsAssociation(album, async);  // Deletes junction entries 'cause the artists might have changed for this album

				for( ArtistDb artist : artistList ) {
					artist.save(async);
					new AlbumArtistsDb(album, artist).save(async);
				}
			}
		};

		// Synchronous saves run in one exclusive transaction; async ones are queued individually.
		if( !async ) {
			transactExclusive("EncoreDB", saveAlbumsRunnable);
		} else {
			saveAlbumsRunnable.run();
		}
	}

	public static void deleteAlbumArtistsAssociation(AlbumDb album, boolean async) {
		// Removes every album-artist junction row for this album.
		Where<AlbumArtistsDb> deleteQuery = new Delete()
				.from(AlbumArtistsDb.class)
				.where(Condition.column("albumId").is(getDbIdHelper(album))); // deletes all associations
		if( async ) {
			deleteQuery.transact(DBTransactionInfo.create("deleteAlbumArtistsAssociation", BaseTransaction.PRIORITY_NORMAL));
		} else {
			deleteQuery.queryClose();
		}
	}

	public static List<ArtistDb> getAlbumArtists(AlbumDb album) {
		// Synchronous read of the artists joined to the album.
		return getAlbumArtistsQuery(getDbIdHelper(album)).queryList();
	}

	public static void getAlbumArtists(AlbumDb album, TransactionListener<List<ArtistDb>> callback) {
		// The same query through the transaction queue, with the result delivered to the callback.
		getAlbumArtistsQuery(getDbIdHelper(album)).transactList(callback);
	}

	/**
	 * Artist rows joined through the album-artist junction on artist id, filtered by album id.
	 */
	private static Where<ArtistDb> getAlbumArtistsQuery(String albumId) {
		String artistIdColumn = "ArtistDb.id";
		String artistJunctionArtistIdColumn = "AlbumArtistsDb.artistId";

		return new Select()
				.from(ArtistDb.class)
				.join(AlbumArtistsDb.class, Join.JoinType.INNER)
				.on(Condition.column(artistIdColumn).is(artistJunctionArtistIdColumn))
				.where(Condition.column("albumId").is(albumId));
	}

	public static void getAlbumPlayablesDb(String albumId, TransactionListener<List<PlayableDb>> result) {
		// Uses the default ordering: track number, then title, both ascending.
		getAlbumPlayablesQuery(albumId, true).transactList(result);
	}

	public static List<PlayableDb> getAlbumPlayablesDb(String albumId) {
		// Synchronous, with the number-then-title ordering.
		return getAlbumPlayablesQuery(albumId, true).queryList();
	}

	public static List<PlayableDb> getAlbumPlayablesDb(String albumId, boolean ascending, String... columns) {
		// Default ordering is skipped, so only the caller's columns order the rows. This is a
		// plain ORDER BY, without the null/empty-last key.
		return getAlbumPlayablesQuery(albumId, false).orderBy(ascending, columns).queryList();
	}

	private static Where<PlayableDb> getAlbumPlayablesQuery(String albumId, boolean applyDefaultOrdering) {
		Where<PlayableDb> query = new Select().from(PlayableDb.class)
				.where (Condition.column("albumId").is(albumId));
		// Where.orderBy(boolean, String...) emits a plain ORDER BY number, title, so NULL numbers
		// sort first, as SQLite places NULL lowest.
		if( applyDefaultOrdering ) {
			query.orderBy(true, "number", "title");
		}
		return query;
	}

	/////////////////////////////////
	///////////// ARTIST ///////////
	////////////////////////////////

	public static List<ArtistDb> getArtistDbList(List<ArtistPojo> artistPojoList) {
		// Null input gives null; otherwise each pojo maps to a new unsaved ArtistDb.
		List<ArtistDb> list = null;
		if( artistPojoList != null ) {
			list = new ArrayList<>(artistPojoList.size());

			for(ArtistPojo pojo : artistPojoList) {
				list.add(new ArtistDb(pojo));
			}
		}
		return list;
	}

	public static ArrayList<ArtistPojo> getArtistPojoList(List<ArtistDb> artistList) {
		// Null input gives null; otherwise conversion goes through ArtistFactory.
		ArrayList<ArtistPojo> list = null;
		if( artistList != null ) {
			list = new ArrayList<>(artistList.size());

			for(ArtistDb dbObj : artistList) {
				list.add(ArtistFactory.getArtistPojo(dbObj));
			}
		}
		return list;
	}

	public static List<ArtistDb> getAllArtists() {
		// A null column takes the unordered branch.
		return getAllArtists(null, true);
	}

	public static List<ArtistDb> getAllArtists(String orderByColumn, boolean ascending) {
		// An empty column name gives Select.all. Otherwise the rows are sorted with non-empty
		// names first, case-insensitive.
		if( TextUtils.isEmpty(orderByColumn) ) {
			return Select.all(ArtistDb.class);
		} else {
			Where<ArtistDb> query = new Select().from(ArtistDb.class)
					.where();
			return query.orderBy(getOrderByStringQuery(orderByColumn, ascending)).queryList();
		}
	}

	public static ArtistDb getArtist(String bbid) {
		ArtistDb artist = null;
		if( !TextUtils.isEmpty(bbid) ) {
			// Only the id column is selected; an empty bbid returns null without a query.
			artist = new Select("id").from(ArtistDb.class)
					.where(Condition.column("bbid").is(bbid))
					.querySingle();
		}
		return artist;
	}

	public static void deleteArtistHelper(String artistId, boolean async) {
		// Deletes the artist row by id, queued when async.
		Where<ArtistDb> deleteQuery = new Delete()
				.from(ArtistDb.class)
				.where(Condition.column("id").is(artistId));

		if( async ) {
			deleteQuery.transact(DBTransactionInfo.create("deleteArtistHelper", BaseTransaction.PRIORITY_NORMAL));
		} else {
			deleteQuery.queryClose();
		}
	}

	public static List<PlayableDb> getArtistPlayablesDb(String artistId) {
		// A null id gives null rather than an empty list; otherwise the playables come back
		// unordered.
		return (artistId != null) ? getArtistPlayablesDb(artistId, null, true) : null;
	}

	public static void getArtistPlayablesDb(String artistId, TransactionListener<List<PlayableDb>> callback) {
		// There is no null check on this path, so the id goes into the query as given.
		getArtistPlayablesQuery(artistId).transactList(callback);
	}

	public static List<PlayableDb> getArtistPlayablesDb(String artistId, String orderByColumn, boolean ascending) {
		if( artistId == null ) { return null; }
		// An empty column leaves the rows unordered. Otherwise it is a plain ORDER BY on that one
		// column, without the null/empty-last key.
		return TextUtils.isEmpty(orderByColumn) ? getArtistPlayablesQuery(artistId).queryList() : getArtistPlayablesQuery(artistId).orderBy(ascending, orderByColumn).queryList();	// ***** NOT Type-Safe! Must pass 'orderByColumn' as valid column name
	}

	private static Where<PlayableDb> getArtistPlayablesQuery(String artistId) {
		// Playable rows joined through the playable-artist junction on playable id, filtered by
		// artist id.
		String playableIdColumn = "PlayableDb.id";
		String artistJunctionPlayableIdColumn = "PlayableArtistsDb.playableId";

		return new Select()
				.from(PlayableDb.class)
				.join(PlayableArtistsDb.class, Join.JoinType.INNER)
				.on(Condition.column(playableIdColumn).is(artistJunctionPlayableIdColumn))
				.where(Condition.column("artistId").is(artistId));
	}

	//////////////////////////////
	//////////// PLAYLIST ////////////
	/////////////////////////////

	public static List<PlaylistDb> getPlaylistDbList(List<PlaylistPojo> playlistPojos) {
		// Null input gives null; otherwise each pojo maps to a new unsaved PlaylistDb.
		List<PlaylistDb> list = null;
		if( playlistPojos != null ) {
			list = new ArrayList<>(playlistPojos.size());

			for(PlaylistPojo pojo : playlistPojos) {
				list.add(new PlaylistDb(pojo));
			}
		}
		return list;
	}

	public static ArrayList<PlaylistPojo> getPlaylistPojoList(List<PlaylistDb> playlists) {
		// Null input gives null; otherwise conversion goes through
		// PlaylistFactory.getPlaylistPojo.
		ArrayList<PlaylistPojo> list = null;
		if( playlists != null ) {
			list = new ArrayList<>(playlists.size());

			for(PlaylistDb dbObj : playlists) {
				list.add(PlaylistFactory.getPlaylistPojo(dbObj));
			}
		}
		return list;
	}

	public static ArrayList<PlaylistPojo> getFansPlaylistPojoList(List<PlaylistDb> playlists) {
		// Like getPlaylistPojoList, but through PlaylistFactory.getFansPlaylistPojo.
		ArrayList<PlaylistPojo> list = null;
		if( playlists != null ) {
			list = new ArrayList<>(playlists.size());

			for(PlaylistDb item : playlists) {
				list.add(PlaylistFactory.getFansPlaylistPojo(item));
			}
		}
		return list;
	}

	/**
	 * isDateTime picks DATETIME() ordering, otherwise case-insensitive text. Both put NULL and ''
	 * values after real ones.
	 */
	public static List<PlaylistDb> getAllPlaylists(String propertyName, boolean isDateTime, boolean ascending) {
		// An empty property name falls back to an unordered select.
		return TextUtils.isEmpty(propertyName) ? Select.all(PlaylistDb.class) : new Select().from(PlaylistDb.class).where().orderBy(isDateTime ? getOrderByDateTimeQuery(propertyName, ascending) : getOrderByStringQuery(propertyName, ascending)).queryList();
	}

	public static List<PlaylistDb> getAllPlaylists() {
		// A null property gives an unordered list.
		return getAllPlaylists(null, false, true);
	}

	@Nullable
	public static PlaylistDb getPlaylistById(String playlistId) {
		// Null when no playlist has that id.
		PlaylistDb playlist = Select.byId(PlaylistDb.class, playlistId);
		return playlist;
	}

	public static PlaylistDb getOrCreatePlaylist(PlaylistPojo pojo) {
		// Returns the stored playlist when one exists; otherwise a new unsaved model built from
		// the pojo.
		PlaylistDb playlist = Select.byId(PlaylistDb.class, getDbIdHelper(pojo));
		if( playlist == null ) {
			playlist = new PlaylistDb(pojo);
		}
		return playlist;
	}

	public static PlaylistDb createNewPlaylistAndAssociatePlayables(PlaylistPojo playlistPojo, List<PlayablePojo> playables) {
		// This works on the stored playlist if one already exists, so the counts below add to its
		// current values.
		PlaylistDb playlistDb = DbHelper.getOrCreatePlaylist(playlistPojo);

		if( playables != null && !playables.isEmpty() ) {
			// The count grows by the list size up front, so a stored playlist with 5 entries and 3
			// playables ends at 8. Association below runs with updatePlaylist false, so the count
			// is not added a second time.
			playlistDb.totalEntries += playables.size();
			playlistDb.updatedAt = DateUtils.getStringFromIso8601(new DateTime(System.currentTimeMillis()));
		}
		// The save must come first, because associatePlayablesToPlaylist looks the playlist up by
		// id and does nothing if the row is missing.
		playlistDb.save(false);

		if( playables != null ) {
			DbHelper.associatePlayablesToPlaylist(playables, playlistPojo, false);
		}
		return playlistDb;
	}

	public static List<PlayableDb> getPlaylistPlayables(String playlistId, boolean ascOrder, boolean areStringColumns, String... sortByColumns) {
		// WARNING. If ordering by 'position', make sure it's a numeric type!!!
		String playableIdColumn = "PlayableDb.id";
		String playlistJunctionPlayableIdColumn = "PlaylistPlayablesDb.playableId";

		// Playables joined through the playlist-playable junction on playable id, filtered by
		// playlist id.
		Where<PlayableDb> query = new Select()
				.from(PlayableDb.class)
				.join(PlaylistPlayablesDb.class, Join.JoinType.INNER)
				.on(Condition.column(playableIdColumn).is(playlistJunctionPlayableIdColumn))
				.where(Condition.column("playlistId").is(playlistId));

		// Without sort columns, no ORDER BY is added and the rows come back in SQLite's order.
		if(sortByColumns != null && sortByColumns.length > 0) {
			if( areStringColumns ) { // string columns: empty values last, case-insensitive
				query.orderBy(getOrderByStringQuery(ascOrder, sortByColumns));
			} else {
				// Numeric columns such as position use a plain ORDER BY, so junction scores sort
				// by value.
				query.orderBy(ascOrder, sortByColumns);
			}
		}

		return query.queryList();
	}

	public static List<PlayableDb> getPlaylistPlayables(String playlistId) {
		// Passes no sort columns, so the playables come back unordered.
		return getPlaylistPlayables(playlistId, true, false);
	}

	public static List<PlaylistDb> getSyncedPlaylists() {
		// Synchronous list of playlists flagged for offline sync.
		return Select.all(PlaylistDb.class, Condition.column("syncedForOffline").is(true));
	}

	public static void getSyncedPlaylists(@NotNull TransactionListenerAdapter<List<PlaylistDb>> asyncCallback) {
		// The same filter, run on DBFlow's transaction queue, with the list handed to the
		// callback.
		new Select().from(PlaylistDb.class).where(Condition.column("syncedForOffline").is(true)).transactList(asyncCallback);
	}

	public static long getSyncedPlaylistsCount() {
		// Counts the playlists flagged for offline sync with a single COUNT query.
		return Select.count(PlaylistDb.class, Condition.column("syncedForOffline").is(true));
	}

	public static void savePlaylistHelper(PlaylistDb item, boolean async) {
		// Saves only the playlist row; its junction rows are not touched.
		item.save(async);
	}

	public static void deletePlaylistHelper(String playlistId, boolean async) {
		// Deletes the playlist row by id, queued when async.
		Where<PlaylistDb> deleteQuery = new Delete()
				.from(PlaylistDb.class)
				.where(Condition.column("id").is(playlistId));

		if( async ) {
			deleteQuery.transact(DBTransactionInfo.create("deletePlaylistHelper", BaseTransaction.PRIORITY_NORMAL));
		} else {
			deleteQuery.queryClose();
		}
	}

	public static void savePlaylistsToDb(List<PlaylistDb> playlists, int priority) {
		// Queues a batch save of the playlists at the given priority.
		ProcessModelInfo<PlaylistDb> pmi = ProcessModelInfo.withModels(playlists)
				.info(DBTransactionInfo.create("savePlaylistsToDb", priority));

		TransactionManager.getInstance().save(pmi);
	}

	public static void deletePlaylistsFromDb(List<PlaylistDb> playlistList, int priority) {
		// Queues a batch delete of the playlists at the given priority.
		ProcessModelInfo<PlaylistDb> pmi = ProcessModelInfo.withModels(playlistList)
				.info(DBTransactionInfo.create("deletePlaylistsFromDb", priority));

		TransactionManager.getInstance().delete(pmi);
	}

	////////////////////////////////
	/////////// PLAYLIST + PLAYABLE ///////////
	////////////////////////////////

	public static void deletePlayablePlaylistAssociation(PlayablePojo playable, PlaylistPojo playlist, boolean updatePlaylist) {
		// Both keys are derived from the pojos through FansSdkHelper.
		String playableId = getDbIdHelper(playable);
		String playlistId = getDbIdHelper(playlist);

		Where<PlaylistPlayablesDb> deleteQuery = new Delete()
				.from(PlaylistPlayablesDb.class)
				.where(Condition.column("playableId").is(playableId))
				.and(Condition.column("playlistId").is(playlistId));

		// The junction DELETE runs synchronously, before the counter is touched.
		deleteQuery.queryClose();

		// Decrement total entries in Playlist
		if( updatePlaylist ) {
			// When the playlist exists, each call lowers totalEntries by one, stamps updatedAt
			// with the current time as ISO-8601 text, and saves synchronously.
			PlaylistDb playlistDb = DbHelper.getPlaylistById(playlistId);
			if( playlistDb != null ) {
				playlistDb.totalEntries--;
				playlistDb.updatedAt = DateUtils.getStringFromIso8601(new DateTime(System.currentTimeMillis()));
				playlistDb.save(false);
			}
		}
	}

	public static void associatePlayablesToPlaylist(final List<PlayablePojo> playables, final PlaylistPojo playlistPojo, final boolean updatePlaylist) {
		// A null list or null playlist makes this a no-op.
		if( playables == null || playlistPojo == null ) { return; }

		final String playlistId = getDbIdHelper(playlistPojo);
		// The playlist must already be stored; otherwise nothing is associated.
		final PlaylistDb playlistDb = getPlaylistById(playlistId);

		if( playlistDb != null ) {
			// All junction inserts and the counter update share one exclusive transaction.
			transactExclusive("EncoreDB", new Runnable() {
				@Override
				public void run() {
					final int size = playables.size();

					// New items are added at the end of the playlist
					int newItemsAdded = 0;
					// The batch is scored just below Integer.MAX_VALUE, in list order. Three
					// playables get 2147483644, 2147483645 and 2147483646, below single adds
					// scored 2147483647. The long arithmetic keeps the subtraction from
					// overflowing.
					long lastPlaylistItemPosition = (long) (Integer.MAX_VALUE - size);
					for( int i = 0; i < size; i++ ) {
						// Each call adds a junction only for a stored playable not yet in the
						// playlist; updatePlaylist is false so that counting happens once below.
						boolean added = associatePlayableToPlaylist(playables.get(i), playlistDb, (double) (lastPlaylistItemPosition + i), false);
						if( added ) {
							newItemsAdded++;
						}
					}

					if( updatePlaylist ) {
						// Only new junctions are counted. With 4 playables, one already listed and
						// one not stored, totalEntries grows by 2.
						playlistDb.totalEntries += newItemsAdded;
						playlistDb.updatedAt = DateUtils.getStringFromIso8601(new DateTime(System.currentTimeMillis()));
						playlistDb.save(false);
					}
				}
			});
		}
	}

	/**
	 * @return True if the item was added, False if it already existed or couldn't be added
	 */
	public static boolean associatePlayableToPlaylist(PlayablePojo playable, String playlistId, Double position, boolean updatePlaylist) {
		// A missing playlist gives false with no writes.
		PlaylistDb playlist = DbHelper.getPlaylistById(playlistId);
		return (playlist != null && associatePlayableToPlaylist(playable, playlist, position, updatePlaylist));
	}

	/**
	 * @param position Can be null, in which case it will score a high value (MAX_VALUE)
	 * @return True if the item was added, False if it already existed or the playable isn't stored
	 */
	public static boolean associatePlayableToPlaylist(PlayablePojo playable, PlaylistDb playlistDb, Double position, boolean updatePlaylist) {
		boolean result = false;

		String playableId = getDbIdHelper(playable);
		String playlistId = getDbIdHelper(playlistDb);
		// The playable must already be stored; otherwise the method returns false and writes
		// nothing.
		PlayableDb playableDb = DbHelper.getPlayableById(playableId);
		if( playableDb != null) {
			// get the playable-playlist binding (if exists)
			PlaylistPlayablesDb junction = DbHelper.getPlaylistPlayableAssociationById(playlistId, playableId);
			boolean found = (junction != null);

			// If playlist-playable junction doesn't exist, add it (to avoid duplicate items)
			if( !found ) {
				boolean addAtEndOfList = ADD_NEW_PLAYABLES_TO_END_OF_PLAYLIST;
				// With the constant true, a non-null position is used as is. A null position
				// scores 2147483647 (Integer.MAX_VALUE), placing the item at the end.
				double score = (addAtEndOfList && position != null) ? position : Integer.MAX_VALUE;	// New items should be added at the END of the playlist
				// The junction is saved synchronously, so a repeated call in the same transaction
				// finds it.
				DbHelper.associatePlayableToPlaylist(playableDb, playlistDb, score, false);
			}

			// Increment total entries in Playlist
			if( updatePlaylist ) {
				// totalEntries grows only for a new junction. Whenever updatePlaylist is set,
				// updatedAt is refreshed and the playlist is saved.
				if( !found ) {
					playlistDb.totalEntries++;
				}
				playlistDb.updatedAt = DateUtils.getStringFromIso8601(new DateTime(System.currentTimeMillis()));
				playlistDb.save(false);
			}
			result = !found;	// new items are those that weren't added previously
		}
		return result;
	}

	public static void associatePlayableToPlaylist(PlayableDb playableDb, PlaylistDb playlistDb, double score, boolean async) {
		// The score is stored on the junction row and is what getPlaylistPlayables sorts by when
		// position is requested.
		new PlaylistPlayablesDb(playlistDb, playableDb, score).save(async);
	}

	public static PlaylistPlayablesDb getPlaylistPlayableAssociationById(String playlistId, String playableId) {
		// Returns one matching junction, or null; the caller uses this to avoid duplicate entries.
		return new Select().from(PlaylistPlayablesDb.class)
				.where(Condition.column("playableId").is(playableId))
				.and(Condition.column("playlistId").is(playlistId))
				.querySingle();
	}

	/**
	 * N.B. This function should run on background thread
	 */
	public static ArrayList<PlayableDb> setPlaylistSyncedHelper(String playlistId, boolean synced, boolean updatePlayables) {
		ArrayList<PlayableDb> result = null;

		// The playlist flag is written first, so isAnyPlayablePlaylistSynced sees the new value
		// when the playables are re-checked.
		new Update().table(PlaylistDb.class)
				.set(Condition.column("syncedForOffline").is(synced))
				.where (Condition.column("id").is(playlistId))
				.queryClose();

		if( updatePlayables ) {
			// Only playables of this playlist are re-evaluated, in unspecified order.
			List<PlayableDb> playables = DbHelper.getPlaylistPlayables(playlistId);
			result = checkAndUpdateSyncedFlag(playables);
		} else {
			// Returns an empty list, not null, when playables are not updated.
			result = new ArrayList<>(0);
		}

		return result;
	}

	public static ArrayList<PlayableDb> checkAndUpdateSyncedFlag(final List<PlayableDb> playables) {
		final ArrayList<PlayableDb> changedList = new ArrayList<>();
		// The library flag is read once, before the loop, and applies to every playable.
		final boolean isLibrarySynced = isLibrarySynced();

		transactExclusive("EncoreDB", new Runnable() {
			@Override
			public void run() {
				for (PlayableDb playable : playables) {
					// A playable should be synced when the library is synced or any containing
					// playlist is. With the library off, a playable in synced P1 and unsynced P2
					// stays true. Unsyncing P1 turns it false and adds it to the returned list.
					boolean shouldBeSyncedFlag = (isLibrarySynced || isAnyPlayablePlaylistSynced(getDbIdHelper(playable)));
					if (playable.syncedForOffline != shouldBeSyncedFlag) {
						Logger.d(TAG, "changing the synced flag of " + playable.title + " to " + shouldBeSyncedFlag);
						// Only changed rows are written, each synchronously inside the surrounding
						// exclusive transaction.
						playable.setSyncedForOffline(shouldBeSyncedFlag).save(false);

						changedList.add(playable);
					}
				}
			}
		});
		return changedList;
	}

	////////////////////////////////////
	//////////// TICKETS ////////////////
	////////////////////////////////////

	//////////// Converters ////////////

	public static ArrayList<TicketPojo> getTicketPojoList(List<UserTicketDb> ticketList) {
		// Null input gives null; otherwise conversion goes through TicketFactory, keeping the
		// order.
		ArrayList<TicketPojo> list = null;
		if( ticketList != null ) {
			list = new ArrayList<>(ticketList.size());

			for(UserTicketDb ticket : ticketList) {
				list.add(TicketFactory.getTicketPojo(ticket));
			}
		}

		return list;
	}

	public static List<UserTicketDb> getUserTicketDbList(List<TicketPojo> ticketPojos) {
		// Null input gives null; otherwise each pojo maps to a new unsaved UserTicketDb.
		List<UserTicketDb> list = null;
		if( ticketPojos != null ) {
			list = new ArrayList<>(ticketPojos.size());

			for(TicketPojo pojo : ticketPojos) {
				list.add(new UserTicketDb(pojo));
			}
		}
		return list;
	}

	public static ArtistPojo[] getArtistPojoArray(EventArtistsArrayDb eventArtistsArrayDb) {
		ArtistPojo[] artists = null;
		// A null wrapper or a null array gives null; otherwise the result is an index-aligned
		// array of the same length.
		if( eventArtistsArrayDb != null && eventArtistsArrayDb.artists != null ) {
			EventArtistDb[] artistsDb = eventArtistsArrayDb.artists;
			artists = new ArtistPojo[artistsDb.length];
			for(int i = 0; i < artistsDb.length; i++) {
				artists[i] = ArtistFactory.getArtistPojo(artistsDb[i]);
			}
		}
		return artists;
	}

	//////////// Selects ////////////

	public static List<UserTicketDb> getAllTickets(boolean ascending) {
		// The LEFT join keeps tickets without a matching event. Rows are ordered by isoStartDate
		// through DATETIME(), with NULL or empty dates last.
		return new Select()
				.from(UserTicketDb.class)
				.join(EventDb.class, Join.JoinType.LEFT)
				.on(Condition.column("UserTicketDb.eventId").is("EventDb.eventId"))
				.where()
					.orderBy(getOrderByDateTimeQuery("isoStartDate", ascending))
				.queryList();
	}

	//////////// Deletes & Inserts ////////////

	public static void deleteAllTicketInfoFromDb(boolean async, int priority) {
		//Delete tickets, events, ticket types
		if (async) {
			// The three deletes are queued as separate transactions at the given priority, with no
			// shared transaction. The synchronous branch clears all three tables at once and does
			// not use priority.
			TransactionManager.getInstance()
					.delete(DBTransactionInfo.create("deleteAllTicketInfo_UserTicketDb", priority), UserTicketDb.class);
			TransactionManager.getInstance()
					.delete(DBTransactionInfo.create("deleteAllTicketInfo_EventDb", priority), EventDb.class);
			TransactionManager.getInstance()
					.delete(DBTransactionInfo.create("deleteAllTicketInfo_TicketTypeDb", priority), TicketTypeDb.class);
		} else {
			Delete.tables(UserTicketDb.class, EventDb.class, TicketTypeDb.class);
		}
	}

	public static void saveUserTicketsToDb(List<UserTicketDb> tickets, int priority) {
		ProcessModelInfo<UserTicketDb> pmi =
				ProcessModelInfo.withModels(tickets)
						.info(DBTransactionInfo.create("saveUserTicketsToDb", priority));
		// Queues a SaveUserTicketTransaction for the list; writes happen later on DBFlow's queue.
		TransactionManager.getInstance().addTransaction(new SaveUserTicketTransaction(pmi));
	}

	public static void updateTicketsOnDb(final List<UserTicketDb> newTicketsDataset, final int priority) {
		transactExclusive("EncoreDB", new Runnable() {
			@Override
			public void run() {
		        // Delete and save both run inside this transaction, so the tickets are stored
		        // before the caller announces them.
		        deleteAllTicketInfoFromDb(false, priority);		// Deletes all tickets
		        // Deletion and saves are both synchronous inside the transaction. An exception
		        // while saving rolls back the delete too, leaving the old tickets in place.
		        for (UserTicketDb ticket : newTicketsDataset) saveUserTicketHelper(ticket, false);  // Save new tickets
			}
		});
	}

	public static void saveUserTicketHelper(@NonNull UserTicketDb ticketDb, boolean async) {
		// The ticket type and event rows are saved before the ticket that refers to them. Both
		// must be non-null, or the call throws before the ticket is saved.
		ticketDb.ticketType.save(async);
		ticketDb.event.save(async);
		ticketDb.save(async);
	}
}
