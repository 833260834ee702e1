/*
 * Tests the category screen end to end against the backend. It covers paging with ad rows mixed
 * in, a failed page asked again on the next scroll, voting, one row per post, and sharing. Each
 * test signs in, taps a row of the main screen's category strip and follows the started intent
 * into CategoryPosts. Vote counts are read from the backend at run time. Only page sizes, row
 * positions and post ids are fixed numbers.
 */
package com.eltanex.memeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.eltanex.memeapp.activity.CategoryPosts;
import com.eltanex.memeapp.activity.MainActivity;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

public class CategoryPostsTest extends AppTest {

    /**
     * Waits for the category strip to fill, taps the row at position and returns the CategoryPosts
     * screen built from the intent that tap started.
     */
    private static CategoryPosts openCategory(MainActivity main, int position) {
        RecyclerView categories = main.findViewById(R.id.recyclerCategories);
        waitFor(() -> categories.getAdapter().getItemCount() > 0);
        row(categories, position).performClick();
        return follow(main, CategoryPosts.class);
    }

    private static String likes(String postId) {
        // optInt gives 0 when the post has no likes field. The value is turned to text so it
        // compares directly with a row's TextView.
        return String.valueOf(Backend.post(postId).optInt("likes"));
    }

    private static long volleyDispatchers() {
        // Counts the live Volley worker threads in the whole JVM. Each RequestQueue starts its own
        // NetworkDispatcher threads, so a higher count means an extra queue is still running.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @Test
    public void showsPagesOfPostsWithTheirVotesAndImagesOnTheNewHost() throws Exception {
        MainActivity main = signIn();
        // Taken after sign-in, so the main screen's queue is already part of the baseline.
        long dispatchers = volleyDispatchers();
        CategoryPosts screen = openCategory(main, 0);
        RecyclerView list = screen.findViewById(R.id.recyclerCatpost);
        waitFor(() -> list.getAdapter().getItemCount() == 37); // the first 30 posts, 7 ads
        // Row 0 shows post 35, the newest in this category. The check is repeated until its shown
        // likes match the backend's.
        waitFor(() -> likes("35").equals(text(row(list, 0), R.id.tvupShowimg)));
        assertEquals(String.valueOf(Backend.post("35").getInt("dislikes")), text(row(list, 0), R.id.tvdownShowimg));
        // The page and its votes leave no request threads behind.
        waitFor(() -> volleyDispatchers() == dispatchers);

        // Post 8's image is on the old host.
        row(list, 33).findViewById(R.id.imgPostslayout).performClick();
        // Row 33 holds post 8. The tap's intent must carry its image address in imgpost exactly as
        // written here.
        assertEquals("http://media-host.example/memes/blue.png", shadowOf(screen).getNextStartedActivity().getStringExtra("imgpost"));

        // A page that fails to come is asked for again when the list is next scrolled down.
        View progress = screen.findViewById(R.id.progresCategories);
        View indicator = screen.findViewById(R.id.aviCatpost);
        // With the network cut, scrolling far down triggers the next page. The loop keeps
        // scrolling until the progress view appears, showing that a load has started.
        setNetworkUp(false);
        waitFor(() -> {
            list.scrollBy(0, 3000);
            return progress.getVisibility() == View.VISIBLE;
        });
        // Both loading views must go GONE once the failed request gives up, which leaves the list
        // ready for another try.
        waitFor(() -> progress.getVisibility() == View.GONE && indicator.getVisibility() == View.GONE);
        setNetworkUp(true);
        // Scrolling up and then down again produces a fresh downward scroll, which is what asks
        // again for the page that failed.
        list.scrollBy(0, -1000);
        waitFor(() -> {
            list.scrollBy(0, 3000);
            return list.getAdapter().getItemCount() == 43; // all 35 posts, 8 ads
        });
        // Position 42 is the last of the 43 rows and holds post 1, the oldest of the 35.
        waitFor(() -> likes("1").equals(text(row(list, 42), R.id.tvupShowimg)));

        screen.findViewById(R.id.imgbackCategorypost).performClick();
        // isFinishing is already true right after the click, so the back view finishes the screen
        // without waiting for the looper.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void votingRaisesTheShownCountAndTheBackendsCount() throws Exception {
        // Position 1 opens the second category, whose newest post, in row 0, is 39.
        RecyclerView list = openCategory(signIn(), 1).findViewById(R.id.recyclerCatpost);
        // Counts are read before voting, so the assertions hold whatever values the backend starts
        // with.
        int likes = Backend.post("39").getInt("likes");
        int dislikes = Backend.post("39").getInt("dislikes");
        // Waiting on row 3, post 36, makes sure the page's vote counts are in before voting on row
        // 0.
        waitFor(() -> likes("36").equals(text(row(list, 3), R.id.tvupShowimg)));

        View row = row(list, 0);
        row.findViewById(R.id.imgupShowimg).performClick();
        // The shown count rises at once, before the backend answers, while the row's progress view
        // shows the vote is in flight.
        assertEquals(String.valueOf(likes + 1), text(row, R.id.tvupShowimg));
        assertEquals(View.VISIBLE, row.findViewById(R.id.progresPostlayout).getVisibility());
        // The request has finished only once the progress view hides, so the backend's count is
        // checked after that.
        waitFor(() -> row.findViewById(R.id.progresPostlayout).getVisibility() == View.GONE);
        assertEquals(likes + 1, Backend.post("39").getInt("likes"));

        row.findViewById(R.id.imgdownShowimg).performClick();
        assertEquals(String.valueOf(dislikes + 1), text(row, R.id.tvdownShowimg));
        // The dislike has no progress check here, so the backend's count is polled instead.
        waitFor(() -> Backend.post("39").optInt("dislikes") == dislikes + 1);
    }

    /** The post that each row shows, from the intent that a tap on its image starts; null for an ad. */
    private static List<String> postIdsByRow(Activity screen, RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // Ad rows have no imgPostslayout view, so findViewById gives null for them.
            View image = row(list, position).findViewById(R.id.imgPostslayout);
            if (image == null) {
                ids.add(null);
            } else {
                image.performClick();
                // Taking the intent also removes it, so the next row's tap is read on its own.
                ids.add(shadowOf(screen).getNextStartedActivity().getStringExtra("postId"));
            }
        }
        return ids;
    }

    /**
     * Expects exactly the 30 ids from newest down to newest − 29, in order; for the feed that is
     * 39 to 10. The last row must be a post, not an ad, and once the ad nulls are dropped no id
     * may repeat or be missing.
     */
    private static void assertEveryPostShownOnce(List<String> ids, int newest) {
        List<String> expected = new ArrayList<>();
        for (int id = newest; id > newest - 30; id--) {
            expected.add(String.valueOf(id));
        }
        assertEquals(expected.get(29), ids.get(ids.size() - 1));
        ids.removeIf(Objects::isNull);
        assertEquals(expected, ids);
    }

    @Test
    public void everyPostOfAPageGetsOneRowBesideTheAds() throws Exception {
        MainActivity main = signIn();
        // The feed's first page starts at post 39, the category's at post 35.
        assertEveryPostShownOnce(postIdsByRow(main, feed(main)), 39);

        CategoryPosts screen = openCategory(main, 0);
        RecyclerView list = screen.findViewById(R.id.recyclerCatpost);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEveryPostShownOnce(postIdsByRow(screen, list), 35);
    }

    /** A media store that takes a new image's entry but cannot write its file, as when storage is full. */
    private static class FullMediaStore extends ContentProvider {
        static final Uri IMAGE = Uri.parse("content://media/external/images/media/1");

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Every insert returns the same entry, so the write stream registered for IMAGE in the
            // test is the one the app gets.
            return IMAGE;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // delete reports one row removed, so removing the half-made entry appears to succeed.
            return 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void shareOffersTheImageOrSaysWhenItCannotBeStored() throws Exception {
        CategoryPosts screen = openCategory(signIn(), 1);
        RecyclerView list = screen.findViewById(R.id.recyclerCatpost);
        // The first share uses Robolectric's default media store and must end in a chooser for an
        // image type.
        row(list, 0).findViewById(R.id.imgsharePostlayout).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // Registering this provider under the media store's authority makes it receive the app's
        // later inserts in this test.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new FullMediaStore());
        // Opening the new entry for writing throws an IOException wrapped as unchecked, as a full
        // disk would.
        shadowOf(screen.getContentResolver()).registerOutputStreamSupplier(FullMediaStore.IMAGE, () -> {
            throw new UncheckedIOException(new IOException("No space left on device"));
        });
        row(list, 0).findViewById(R.id.imgsharePostlayout).performClick();
        waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        // No chooser may start after the failure; null means nothing was started.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
