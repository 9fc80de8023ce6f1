package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.alsatia.android.sdk.core.EncoreSdk;
import com.alsatia.android.sdk.rest.callbacks.EncoreCallback;
import com.alsatia.android.sdk.rest.constants.ApiConstants;
import com.alsatia.android.sdk.rest.pojo.ErrorPojo;
import com.alsatia.android.sdk.rest.pojo.media.playables.CollectionPlayablePojo;
import com.alsatia.android.sdk.rest.pojo.utils.IdsListPojo;
import com.alsatia.android.sdk.rest.requests.ImportBody;
import com.alsatia.android.sdk.rest.requests.LoginBody;
import com.alsatia.android.sdk.rest.responses.ListItemsResponse;
import com.alsatia.android.sdk.rest.responses.account.SignInUpResponse;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit.RetrofitError;
import retrofit.client.Response;

import static org.robolectric.Shadows.shadowOf;

/** The backend stand-in driven through the project's own EncoreSdk/RestClient. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendServerTest {

    private static final String EPOCH = "1970-01-01T00:00:00.000Z";

    private Server server;
    private EncoreSdk sdk;

    @Before
    public void setUp() throws Exception {
        server = Server.start(Paths.get("stubs/backend/seed.json"), 0);
        System.setProperty("encore.api.url", server.url());
        sdk = EncoreSdk.init(RuntimeEnvironment.getApplication(), ApiConstants.Environment.LOCAL);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("encore.api.url");
    }

    @Test
    public void signedInLibrarySyncAnswersAndNoTokenGets401() {
        sdk.setAccessToken(signIn().user.getAccessToken());
        Result<ListItemsResponse<CollectionPlayablePojo>> songs = call(
                cb -> sdk.getRestClient().getLibrary().getSongs().getChanges(EPOCH, 300, 0, cb));
        assertEquals(2, songs.data.getMeta().getTotal());
        CollectionPlayablePojo first = songs.data.getItems().get(0);
        assertEquals("lib_p1", first.id);
        assertEquals("p1", first.bbid);
        assertEquals("al1", first.album.bbid);
        assertTrue(first.stream.audio.url.startsWith(server.url() + "/media/stream/audio/p1"));

        sdk.setAccessToken(null);
        Result<ListItemsResponse<CollectionPlayablePojo>> denied = call(
                cb -> sdk.getRestClient().getLibrary().getSongs().getChanges(EPOCH, 300, 0, cb));
        assertEquals(401, denied.status);
        assertEquals(ApiConstants.ErrorCodes.INVALID_ACCESS_TOKEN, denied.error.getCode());
    }

    @Test
    public void importsAndRemovalsAreTheChangesSinceTheCheckpoint() {
        sdk.setAccessToken(signIn().user.getAccessToken());
        String checkpoint = call((Consumer<EncoreCallback<ListItemsResponse<CollectionPlayablePojo>>>)
                cb -> sdk.getRestClient().getLibrary().getSongs().getChanges(EPOCH, 300, 0, cb))
                .data.getMeta().getCheckpoint();

        List<CollectionPlayablePojo> imported = sdk.getRestClient().getLibrary().getGeneral()
                .importItems(new ImportBody(ImportBody.TYPE_ALBUM, Arrays.asList("al1"))).getData();
        assertEquals(Arrays.asList("lib_p1", "lib_p2"), ids(imported));
        assertEquals(Arrays.asList("lib_p3"), sdk.getRestClient().getLibrary().getSongs()
                .remove(new IdsListPojo("lib_p3")).getData());

        // lib_p1 was already in the library, so only the new song and the removed one changed
        ListItemsResponse<CollectionPlayablePojo> changes = call((Consumer<EncoreCallback<ListItemsResponse<CollectionPlayablePojo>>>)
                cb -> sdk.getRestClient().getLibrary().getSongs().getChanges(checkpoint, 300, 0, cb)).data;
        assertEquals(Arrays.asList("lib_p2", "lib_p3"), ids(changes.getItems()));
        assertNull(changes.getItems().get(0).deletedAt);
        assertNotNull(changes.getItems().get(1).deletedAt);
        assertEquals(0, call((Consumer<EncoreCallback<ListItemsResponse<CollectionPlayablePojo>>>)
                cb -> sdk.getRestClient().getLibrary().getSongs().getChanges(changes.getMeta().getCheckpoint(), 300, 0, cb))
                .data.getMeta().getTotal());
    }

    private SignInUpResponse signIn() {
        Result<SignInUpResponse> login = call(
                cb -> sdk.getRestClient().getAccount().login(new LoginBody("fan@example.com", "secret"), cb));
        assertEquals("u1", login.data.user.getId());
        return login.data;
    }

    private static List<String> ids(List<? extends CollectionPlayablePojo> items) {
        List<String> out = new ArrayList<>();
        for (CollectionPlayablePojo p : items) out.add(p.id);
        return out;
    }

    private static final class Result<T> {
        T data;
        ErrorPojo error;
        int status;
        boolean done;
    }

    /** Runs an asynchronous SDK call and waits for its callback on the main looper. */
    private static <T> Result<T> call(Consumer<EncoreCallback<T>> request) {
        Result<T> r = new Result<>();
        request.accept(new EncoreCallback<T>() {
            @Override
            public void onOkResponse(T data) {
                r.data = data;
                r.status = 200;
                r.done = true;
            }

            @Override
            public void onNotOkResponse(ErrorPojo error) {
                r.error = error;
                r.done = true;
            }

            @Override
            public void onRequestFailure(RetrofitError error) {
                r.done = true;
            }

            @Override
            public void onResponseFailure(int statusCode, Response response) {
                r.status = statusCode;
                r.done = true;
            }

            @Override
            protected boolean onAuthFailure(ErrorPojo error, Response response, int statusCode) {
                r.error = error;
                r.status = statusCode;
                r.done = true;
                return true;
            }
        });
        long end = System.currentTimeMillis() + 10_000;
        while (!r.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("no answer from the backend", r.done);
        return r;
    }
}
