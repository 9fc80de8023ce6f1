/*
 * Holds the string and number constants the REST client needs: header names and values, parameter
 * names, server error codes, sort order, server environments, per-call limits and endpoint paths.
 * Paths are built by concatenating a shared prefix (AUTH or API) inside nested classes grouped by
 * area, and braced segments such as {id} name a value substituted per request. The class holds no
 * state and cannot be instantiated.
 */
package com.alsatia.android.sdk.rest.constants;

public final class ApiConstants {

	// header contants
	public static final String HEADER_AUTHORIZATION = "authorization";
	/**
	 * Header names are lowercase; HTTP header names are case-insensitive, so this matches whatever
	 * case the server sends.
	 */
	public static final String HEADER_ACCEPT_LANGUAGE = "accept-language";
	public static final String HEADER_X_CONTEXT_ID = "x-context-id";
	public static final String HEADER_CONTENT_TYPE = "content-type";
	public static final String HEADER_ACCEPT = "accept";
	public static final String HEADER_CACHE_CONTROL = "cache-control";
	
	/**
	 * Has no trailing space, so an authorization value needs a separator, as in "Bearer" + " " +
	 * token.
	 */
	public static final String VALUE_BEARER = "Bearer";
	public static final String VALUE_CONTENT_TYPE_JSON_UTF8 = "application/json; charset=utf-8";
	public static final String VALUE_ACCEPT_JSON = "application/json";
	public static final String VALUE_ACCEPT_ALL = "*/*";

	// api contants
	public static final String API_DEBUG_TAG = "API";
	public static final String AUTH = "/auth";
	public static final String API = "/api";

	public static final class Params {

		/**
		 * Snake_case parameter keys, as the server names them.
		 */
		public static final String ACCESS_TOKEN = "access_token";
		public static final String CONTEXT_ID = "context_id";
	}
	
	public static final class ErrorCodes {
		
		/**
		 * Compared case-insensitively by EncoreCallback.isAuthFailure to decide that a non-401
		 * response is still an auth failure.
		 */
		public static final String INVALID_ACCESS_TOKEN = "INVALID_ACCESS_TOKEN";
		public static final String INVALID_CONTEXT = "INVALID_CONTEXT";
	}

	/**
	 * Sort order values.
	 */
	public enum SortOrder {
		ASCENDING,
		DESCENDING;


		/**
		 * Gives the lowercase forms "asc" and "desc" when a constant is turned into a string;
		 * name() and valueOf still use ASCENDING and DESCENDING.
		 */
		@Override
		public String toString() {
			final String s;
			switch (this) {
				case ASCENDING: {
					s = "asc";
					break;
				}
				case DESCENDING: {
					s = "desc";
					break;
				}
				// Never reached with two constants, but Java does not treat an enum switch as
				// exhaustive, so this branch is needed for the final s to be definitely assigned.
				default : {
					s = super.toString();
					break;
				}
			}
			return s;
		}
	}

	public enum Environment {

		/**
		 * A port of -1 makes getEndpoint omit the port, so these three endpoints use the scheme's
		 * default port.
		 */
		MASTER("master.musicservice.example", -1, true),
		BETA("beta.musicservice.example", -1, true),
		PRODUCTION("musicservice.example", -1, true),
		/**
		 * A plain-http server on this machine; the "encore.api.url" system property gives its base
		 * URL (host and port), read on each call.
		 */
		LOCAL("localhost", 8080, false) {
			@Override
			public String getEndpoint() {
				// When the property is unset, falls back to the built endpoint: http, its host and
				// ":8080".
				return System.getProperty("encore.api.url", super.getEndpoint());
			}
		};
		
		final String mServerAddr;
		final boolean mHttps;
		final int mPort; // negative means no explicit port
		
		Environment(String serverAddr, int port, boolean https) {
			mServerAddr = serverAddr;
			mHttps = https;
			mPort = port;
		}
		
		/**
		 * Traced for PRODUCTION: mHttps is true giving "https", then "://" and the host; mPort is
		 * -1, which fails the >= 0 test, so nothing is appended. The result has no trailing slash,
		 * which fits the path constants below since they all start with "/".
		 */
		public String getEndpoint() {
			return new StringBuilder((mHttps ? "https" : "http"))
			.append("://")
			.append(mServerAddr)
			.append((mPort >= 0) ? ":" + mPort : "")
			.toString();
		}
	}

	// total library (songs/albums/artists)
	public static final int LIBRARY_GET_ALL_LIMIT = 500;
	// total tickets (event tickets)
	public static final int EVENTS_GET_ALL_LIMIT = 500;
	public static final int CATALOGUE_GET_ALL_LIMIT = 500;
	public static final int LISTS_GET_ALL_LIMIT = 500;

	/**
	 * Private constructor, together with the final class, keeps ApiConstants from being
	 * instantiated or subclassed.
	 */
	private ApiConstants() {
	}
	
	public static final class Account {

		/**
		 * Written out literally, but equals API + "/account".
		 */
		public static final String ACCOUNT = "/api/account";

		public static final String REGISTER = AUTH + "/register";
		public static final String LOGIN = AUTH + "/login";
		public static final String LOGOUT = AUTH + "/logout";
		/**
		 * GET_ACCOUNT_INFO and UPDATE_ACCOUNT_INFO are the same string; the path alone does not
		 * tell the two calls apart.
		 */
		public static final String GET_ACCOUNT_INFO = API + "/account/profile";
		public static final String UPDATE_ACCOUNT_INFO = API + "/account/profile";
		public static final String CONFIRM_EMAIL = API + "/account/email/confirm";
		public static final String RECOVER_PASSWORD = API + "/account/password/recover";
		public static final String RESET_PASSWORD = API + "/account/password/reset";
	}
	
	public static final class Accounting {
		
		public static final String ACCOUNTING = API + "/accounting";
		
		public static final String CURRENCY_RATES = ACCOUNTING + "/rates/currency";
	}
	
	public static final class Alias {
		
		public static final String ALIAS = API + "/alias";
		
		public static final String INFO = ALIAS + "/info/{alias}";
	}
	
	public static final class Discover {
		
		public static final String DISCOVER = API + "/discover";
		
		/**
		 * Ends with a slash, so it is "/api/discover/" and not the bare DISCOVER path.
		 */
		public static final String GET_DISCOVER = DISCOVER + "/";
	}

	public static final class Lists {

		public static final String LISTS = API + "/lists";
		/**
		 * Template under the lists path, with {list_id} to be substituted.
		 */
		public static final String GET_ITEMS = LISTS + "/{list_id}/items";
	}
	
	public static final class Notifications {
		
		public static final String NOTIFICATIONS = API + "/notifications";
		
		public static final String READ = NOTIFICATIONS + "/read";
		public static final String PULL = NOTIFICATIONS + "/pull";

		public static final class Gcm {
			
			public static final String GCM = NOTIFICATIONS + "/gcm";

			/**
			 * Private, so callers reach this path only through the named aliases below; GET_INFO,
			 * REGISTER and UNREGISTER are identical strings.
			 */
			private static final String BASE_INSTANCE_ID = GCM + "/{instance_id}";
			public static final String GET_INFO = BASE_INSTANCE_ID;
			public static final String REGISTER = BASE_INSTANCE_ID;
			public static final String UNREGISTER = BASE_INSTANCE_ID;

			public static final String ASSOCIATE_USER = BASE_INSTANCE_ID + "/user";
			/**
			 * Same string as ASSOCIATE_USER.
			 */
			public static final String DISASSOCIATE_USER = BASE_INSTANCE_ID + "/user";

			public static final String SYNC = BASE_INSTANCE_ID + "/sync";
		}
	}
	
	public static final class Social {
		
		public static final String SOCIAL = API + "/social";
		
		/**
		 * Sits directly under the social prefix, outside the nested per-entity classes.
		 */
		public static final String SIGN_IN_UP = SOCIAL + "/authenticate";
		
		public static final class User {
			
			public static final String USER = SOCIAL + "/user";
			
			public static final String FOLLOWS = USER + "/{user_id}/follows";
		}
		
		public static final class Playable {
			
			public static final String PLAYABLE = SOCIAL + "/playable";

			/**
			 * Each entity class repeats the pattern PREFIX + "/{entity_id}/likes" or "/comments",
			 * with its own placeholder name.
			 */
			public static final String LIKES = PLAYABLE + "/{playable_id}/likes";
			public static final String COMMENTS = PLAYABLE + "/{playable_id}/comments";
		}
		
		public static final class Album {
			
			public static final String ALBUM = SOCIAL + "/album";
			
			public static final String LIKES = ALBUM + "/{album_id}/likes";
			public static final String COMMENTS = ALBUM + "/{album_id}/comments";
		}
		
		public static final class Artist {
			
			public static final String ARTIST = SOCIAL + "/artist";
			
			public static final String COMMENTS = ARTIST + "/{artist_id}/comments";
			public static final String FOLLOWS = ARTIST + "/{artist_id}/follows";
		}
		
		public static final class Event {
			
			public static final String EVENT = SOCIAL + "/event";

			public static final String LIKES = EVENT + "/{event_id}/likes";
			public static final String COMMENTS = EVENT + "/{event_id}/comments";
		}
		
		public static final class Video {
			
			public static final String VIDEO = SOCIAL + "/video";

			/**
			 * Built from SOCIAL with the plural "/videos", so it does not sit under VIDEO's
			 * "/video" prefix.
			 */
			public static final String REGISTER_PLAYS = SOCIAL + "/videos/register_plays";
			
			public static final String LIKES = VIDEO + "/{video_id}/likes";
			public static final String COMMENTS = VIDEO + "/{video_id}/comments";
		}
		
		public static final class Photo {
			
			public static final String PHOTO = SOCIAL + "/photo";
			
			public static final String LIKES = PHOTO + "/{photo_id}/likes";
			public static final String COMMENTS = PHOTO + "/{photo_id}/comments";
		}
	}
	
	public static final class Activity {
		
		public static final String ACTIVITY = API + "/activity";
		
		/**
		 * Detail paths embed the entity kind and a placeholder, for example
		 * "/api/activity/details/album/{album_id}".
		 */
		public static final String PLAYABLE_DETAILS = ACTIVITY + "/details/playable/{playable_id}";
		public static final String ALBUM_DETAILS = ACTIVITY + "/details/album/{album_id}";
		public static final String SOCIAL_VIDEO_DETAILS = ACTIVITY + "/details/video/{video_id}";
		public static final String PHOTO_DETAILS = ACTIVITY + "/details/photo/{photo_id}";
		
		/**
		 * Resolves to "/api/activity/social", distinct from Social.SOCIAL ("/api/social").
		 */
		public static final String SOCIAL = ACTIVITY + "/social";

		public static final class Fields {

			/**
			 * JSON field names for counts and flags, written in snake_case.
			 */
			public static final String LIKES_COUNT = "likes_count";
			public static final String COMMENTS_COUNT = "comments_count";
			public static final String SHARES_COUNT = "shares_count";
			public static final String HAS_LIKED = "has_liked";
			public static final String HAS_COMMENTED = "has_commented";
			public static final String HAS_SHARED = "has_shared";
			public static final String IS_FOLLOWING = "is_following";
			public static final String FOLLOWERS_COUNT = "followers_count";
			public static final String FOLLOWING_COUNT = "following_count";
		}
	}
	
	public static final class Catalogue {

		public static final String CATALOGUE = API + "/catalogue";

		public static final class Playables {

			public static final String PLAYABLES = CATALOGUE + "/playables";

			/**
			 * Catalogue templates use the placeholder {id}, while Artists.GET_ARTIST uses
			 * {artist_id}; the substituted value must carry the matching name.
			 */
			public static final String PLAYABLE_ID = PLAYABLES + "/{id}";
			public static final String HYDRATE = PLAYABLES + "/hydrate";

			public static final String REGISTER_PLAYS = PLAYABLES + "/register_plays";
		}

		public static final class Albums {

			public static final String ALBUMS = CATALOGUE + "/albums";

			/**
			 * Identical to ALBUMS.
			 */
			public static final String GET = ALBUMS;
			public static final String ALBUM_ID = ALBUMS + "/{id}";
			public static final String ALBUM_SONGS = ALBUM_ID + "/playables";
		}

		public static final class Artists {

			public static final String ARTISTS = CATALOGUE + "/artists";

			public static final String GET = ARTISTS;
			public static final String GET_ARTIST = ARTISTS + "/{artist_id}";
			public static final String GET_ALBUMS = GET_ARTIST + "/albums";
			public static final String GET_PHOTOS = GET_ARTIST + "/photos";
			public static final String GET_VIDEOS = GET_ARTIST + "/videos";
			public static final String GET_PLAYABLES = GET_ARTIST + "/playables";
		}
	}
	
	public static final class Events {
		
		public static final String EVENTS = API + "/events";

		public static final class UserEvents {

			public static final String USER_TICKETS = EVENTS + "/user/tickets";
			public static final String USER_EVENT_TICKETS = EVENTS + "/{event_id}/user/tickets";
			public static final String EVENT_TICKET = EVENTS + "/{event_id}/tickets/{ticket_id}";

			public static final String EVENT_TICKET_ATTACHMENTS = EVENT_TICKET + "/attachments";
		}
		
		public static final class ArtistEvents {

			/**
			 * Ends with "/", so the templates below append without a leading slash: EVENT_DOORLIST
			 * is "/api/events/{event_id}/tickets".
			 */
			public static final String ARTIST_EVENTS = EVENTS + "/";
			
			public static final String EVENT_DOORLIST = ARTIST_EVENTS + "{event_id}/tickets";
			/**
			 * PROCESS_TICKET and UNPROCESS_TICKET differ only in their last segment; both are
			 * keyed by {ticket_code}, not {ticket_id}.
			 */
			public static final String PROCESS_TICKET = ARTIST_EVENTS + "{event_id}/tickets/{ticket_code}/process";
			public static final String UNPROCESS_TICKET = ARTIST_EVENTS + "{event_id}/tickets/{ticket_code}/unprocess";
			public static final String GET_EVENT_TICKET = ARTIST_EVENTS + "{event_id}/tickets/{ticket_code}";
		}
	}
	
	public static final class Library {
			
		public static final String LIBRARY = API + "/library"; 
		public static final String IMPORT = LIBRARY + "/import";
		
		/**
		 * Private nested class, so STORAGE is only reachable from inside ApiConstants.
		 */
		private static final class Storage {
			
			public static final String STORAGE = LIBRARY + "/storage";
		}
		
		public static final class Overview {
			
			public static final String OVERVIEW = LIBRARY + "/overview";
		}
		
		public static final class Songs {

			public static final String SONGS = LIBRARY + "/songs";
			
			public static final String SONG_ID = SONGS + "/{id}";
			public static final String GET = SONGS;
			/**
			 * DELETE, EDIT and UPLOAD are all "/api/library/songs/" with a trailing slash, while
			 * GET has none.
			 */
			public static final String DELETE = SONGS + "/";
			public static final String EDIT = SONGS + "/";
			public static final String UPLOAD = SONGS + "/";
		}

		public static final class PlayCounter {

			/**
			 * Spelled out from API, but equals LIBRARY + "/register_plays".
			 */
			public static final String PLAY_COUNTER = API + "/library/register_plays";
		}

		public static final class Albums {

			public static final String ALBUM = LIBRARY + "/albums";
			/**
			 * Template form with an {id} placeholder, an alternative to appending the id to GET.
			 */
			public static final String ALBUM_ID = ALBUM + "/{id}";
			
			public static final String GET = ALBUM + "/"; // album id appended
			public static final String ALBUM_SONGS = ALBUM_ID + "/songs";
		}
		
		public static final class Artists {

			public static final String ARTIST = LIBRARY + "/artists";
			public static final String ARTIST_ID = ARTIST + "/{id}";
			
			public static final String GET = ARTIST + "/"; // artist id appended
			/**
			 * Built on the ARTIST_ID template, so {id} must be substituted here too.
			 */
			public static final String ARTIST_ALBUMS = ARTIST_ID + "/albums";
			public static final String ARTIST_SONGS = ARTIST_ID + "/songs";
		}
		
		public static final class Playlists {

			public static final String PLAYLIST = LIBRARY + "/playlists";
			public static final String PLAYLIST_ID = PLAYLIST + "/{id}";
			/**
			 * Entries path for one playlist: "/api/library/playlists/{id}/entries".
			 */
			public static final String PLAYLIST_ENTRIES = PLAYLIST_ID + "/entries";
			
			// for validation
			public static final int PLAYLIST_NAME_MAX_CHARS = 50;
			
			public static final String GET = PLAYLIST + "/"; // playlist id appended
			/**
			 * Same string as GET; the playlist id is appended only in the GET case.
			 */
			public static final String CREATE = PLAYLIST + "/";
		}
	}
}
