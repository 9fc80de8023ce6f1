/*
 * Builds one Retrofit RestAdapter for an API endpoint and hands out the API modules made from it.
 * The constructor configures an OkHttp client with connect and read timeouts, a Gson converter
 * with underscore field naming and type hierarchy adapters, a request interceptor and a log tag,
 * and then builds the adapter. Each module getter creates its module from that shared adapter on
 * the first call and returns the cached object afterwards. Some modules are Retrofit proxies of an
 * interface; others are classes built around the adapter.
 */
package com.alsatia.android.sdk.core;

import com.alsatia.android.sdk.rest.adapters.TypeDetailsDeserializer;
import com.alsatia.android.sdk.rest.interceptors.EncoreInterceptor;
import com.alsatia.android.sdk.rest.modules.account.AccountApi;
import com.alsatia.android.sdk.rest.modules.activity.ActivityApi;
import com.alsatia.android.sdk.rest.modules.catalogue.CatalogueApi;
import com.alsatia.android.sdk.rest.modules.discover.DiscoverApi;
import com.alsatia.android.sdk.rest.modules.events.EventsApi;
import com.alsatia.android.sdk.rest.modules.library.LibraryApi;
import com.alsatia.android.sdk.rest.modules.misc.AccountingApi;
import com.alsatia.android.sdk.rest.modules.misc.AliasApi;
import com.alsatia.android.sdk.rest.modules.misc.ListsApi;
import com.alsatia.android.sdk.rest.modules.notifications.NotificationsApi;
import com.alsatia.android.sdk.rest.modules.notifications.gcm.GcmApi;
import com.alsatia.android.sdk.rest.modules.social.SocialApi;
import com.alsatia.android.sdk.rest.pojo.social.BaseTypeDetails;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.internal.http.HttpMethod;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;

public class RestClient {

    /**
     * The getters are the only place the module fields are assigned, so with this flag false every
     * getter would return null.
     */
    private static final boolean FLAG_LAZY_LOAD_API = true;

    final RestAdapter mRestAdapter;

    private AliasApi mAlias;
    private AccountApi mAccount;
    private AccountingApi mAccounting;
    private ActivityApi mActivity;
    private CatalogueApi mCatalogue;
    private DiscoverApi mDiscover;
    private EventsApi mEvents;
    private LibraryApi mLibrary;
    private ListsApi mLists;
    private GcmApi mGcm;
    private NotificationsApi mNotificationsApi;
    private SocialApi mSocial;
    /**
     * Both timeouts are in milliseconds, matching the TimeUnit passed to the setters below.
     */
    private final static long CONFIG_CONNECT_TIMEOUT = 10 * 1000; // 10s.
    private final static long CONFIG_READ_TIMEOUT = 15 * 1000;  // 15s.


    protected RestClient(String endPoint, @Nullable EncoreInterceptor requestInterceptor,
                         RestAdapter.LogLevel logLevel, String debugLogTag,
                         @Nullable Map<Class, Object> customTypeHierarchyAdapters) {

        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(CONFIG_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
        okHttpClient.setReadTimeout(CONFIG_READ_TIMEOUT, TimeUnit.MILLISECONDS);

        // A null adapter map makes buildGson use the defaults.
        Gson gson = buildGson(customTypeHierarchyAdapters);

        RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder()
                .setEndpoint(endPoint).setLogLevel(logLevel).setConverter(new GsonConverter(gson))
                .setLog(new AndroidLog(debugLogTag));

        // A default EncoreInterceptor stands in when none is given, so the adapter always has an
        // interceptor.
        if (requestInterceptor == null) {
            requestInterceptor = new EncoreInterceptor();
        }

        restAdapterBuilder.setRequestInterceptor(requestInterceptor);

        // Wrapping the configured OkHttpClient is what applies the timeouts above to API calls.
        // OkHttp 2.7 refuses a POST, PUT or PATCH without a body, which the modules' body-less calls
        // (e.g. GCM register) make: those go out with an empty body.
        restAdapterBuilder.setClient(new OkClient(okHttpClient) {
            @Override
            public Response execute(Request request) throws IOException {
                // Only a request that has no body but uses a method needing one, such as a POST,
                // is rebuilt; a GET passes through untouched. The copy keeps the method, URL and
                // headers and gets a zero-length body with a null MIME type.
                if (request.getBody() == null && HttpMethod.requiresRequestBody(request.getMethod())) {
                    request = new Request(request.getMethod(), request.getUrl(), request.getHeaders(),
                            new TypedByteArray(null, new byte[0]));
                }
                return super.execute(request);
            }
        });

        mRestAdapter = restAdapterBuilder.build();
    }

    /**
     * Builds a gson to work with the encore API
     *
     * @param customTypeHierarchyAdapters add specific type adapters for the given classes
     * @return the desired gson
     */
    @NotNull
    public static Gson buildGson(Map<Class, Object> customTypeHierarchyAdapters) {
        // Maps Java field names to lower-case underscore JSON keys; for example, a field
        // typeDetails is read from type_details.
        GsonBuilder gsonBuilder = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);

        // A non-null map replaces the defaults rather than adding to them. Callers who pass their
        // own map therefore lose the BaseTypeDetails adapter unless they include it, and an empty
        // map registers nothing.
        if (customTypeHierarchyAdapters == null) {
            customTypeHierarchyAdapters = getDefaultTypeHierarchyAdapters();
        }

        // Each adapter also applies to subclasses of its key class, because
        // registerTypeHierarchyAdapter covers the whole hierarchy.
        for (Class c : customTypeHierarchyAdapters.keySet()) {
            gsonBuilder.registerTypeHierarchyAdapter(c, customTypeHierarchyAdapters.get(c));
        }
        return gsonBuilder.create();
    }
    /**
     * Builds a basic Gson. Should only be used internally.
     */
    @NotNull
    public static Gson buildStockGson() {
        // Uses the same naming policy but no hierarchy adapters; this is the Gson handed to the
        // default deserializer.
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    }

    /**
     * Returns a new one-entry map on each call, in which the BaseTypeDetails hierarchy is read by
     * TypeDetailsDeserializer.
     */
    public static Map<Class, Object> getDefaultTypeHierarchyAdapters() {
        Map<Class, Object> adapters = new HashMap<>(1);
        adapters.put(BaseTypeDetails.class, new TypeDetailsDeserializer(buildStockGson()));
        return adapters;
    }

    /**
     * Creates the Retrofit proxy for AliasApi on the first call and caches it in mAlias; later
     * calls return the same object.
     */
    public AliasApi getAlias() {
        if (FLAG_LAZY_LOAD_API && mAlias == null) {
            mAlias = mRestAdapter.create(AliasApi.class);
        }

        return mAlias;
    }

    public AccountApi getAccount() {
        if (FLAG_LAZY_LOAD_API && mAccount == null) {
            mAccount = mRestAdapter.create(AccountApi.class);
        }

        return mAccount;
    }

    public AccountingApi getAccounting() {
        if (FLAG_LAZY_LOAD_API && mAccounting == null) {
            mAccounting = mRestAdapter.create(AccountingApi.class);
        }

        return mAccounting;
    }

    public ActivityApi getActivity() {
        if (FLAG_LAZY_LOAD_API && mActivity == null) {
            mActivity = mRestAdapter.create(ActivityApi.class);
        }

        return mActivity;
    }

    /**
     * Unlike the proxied modules, CatalogueApi is a class constructed with the shared adapter, as
     * are EventsApi, LibraryApi and SocialApi.
     */
    public CatalogueApi getCatalogue() {
        if (FLAG_LAZY_LOAD_API && mCatalogue == null) {
            mCatalogue = new CatalogueApi(mRestAdapter);
        }

        return mCatalogue;
    }

    public DiscoverApi getDiscover() {
        if (FLAG_LAZY_LOAD_API && mDiscover == null) {
            mDiscover = mRestAdapter.create(DiscoverApi.class);
        }

        return mDiscover;
    }

    public EventsApi getEvents() {
        if (FLAG_LAZY_LOAD_API && mEvents == null) {
            mEvents = new EventsApi(mRestAdapter);
        }

        return mEvents;
    }

    public LibraryApi getLibrary() {
        if (FLAG_LAZY_LOAD_API && mLibrary == null) {
            mLibrary = new LibraryApi(mRestAdapter);
        }

        return mLibrary;
    }

    public ListsApi getLists() {
        if (FLAG_LAZY_LOAD_API && mLists == null) {
            mLists = mRestAdapter.create(ListsApi.class);
        }

        return mLists;
    }

    public GcmApi getGcm() {
        if (FLAG_LAZY_LOAD_API && mGcm == null) {
            mGcm = mRestAdapter.create(GcmApi.class);
        }

        return mGcm;
    }

    public NotificationsApi getNotifications() {
        if (FLAG_LAZY_LOAD_API && mNotificationsApi == null) {
            mNotificationsApi = mRestAdapter.create(NotificationsApi.class);
        }

        return mNotificationsApi;
    }

    /**
     * Last of the lazy getters. All modules share the adapter, and hence the timeouts, converter
     * and interceptor set in the constructor.
     */
    public SocialApi getSocial() {
        if (FLAG_LAZY_LOAD_API && mSocial == null) {
            mSocial = new SocialApi(mRestAdapter);
        }

        return mSocial;
    }
}
