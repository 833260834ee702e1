/*
 * Tests the main screen after sign-in. It covers the category strip with its counts and the intent
 * a category starts, and the feed's first page with vote counts and an ad row. It also covers
 * opening an image full size, copying a post's link, and sharing, which first asks for storage
 * permission. Shown values are compared with what the backend holds for the same post, read at run
 * time.
 */
package com.eltanex.memeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.eltanex.memeapp.activity.CategoryPosts;
import com.eltanex.memeapp.activity.MainActivity;
import com.eltanex.memeapp.activity.ShowImage;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

public class MainActivityTest extends AppTest {

    @Test
    public void categoriesShowTheirCountsAndOpenTheirPosts() throws Exception {
        MainActivity main = signIn();
        RecyclerView list = main.findViewById(R.id.recyclerCategories);
        // Three categories are expected. Counts appear in parentheses, and an empty category still
        // shows (0).
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Funny", text(row(list, 0), R.id.tvCatglayout));
        assertEquals("(35)", text(row(list, 0), R.id.tvcountCatglayout));
        assertEquals("(0)", text(row(list, 2), R.id.tvcountCatglayout));

        row(list, 1).performClick();
        CategoryPosts category = follow(main, CategoryPosts.class);
        // Tapping row 1 passes that category's id, 2, as the catid string extra, and the new
        // screen shows its name.
        assertEquals("2", category.getIntent().getStringExtra("catid"));
        // android.R.id.content is the root of the activity's own layout, so text() can search the
        // whole screen from it.
        assertEquals("Animals", text(category.findViewById(android.R.id.content), R.id.tvnamCategorypost));
    }

    @Test
    public void feedShowsTheNewestPostsWithTheirCountsAndAnAdRow() throws Exception {
        RecyclerView list = feed(signIn());
        assertEquals(String.valueOf(Backend.post("39").getInt("likes")), text(row(list, 0), R.id.tvupShowimg));
        assertEquals(String.valueOf(Backend.post("39").getInt("dislikes")), text(row(list, 0), R.id.tvdownShowimg));
        // Position 5 is an ad: rows 0 to 4 hold posts 39 down to 35, so post 34 moves to position
        // 6.
        assertTrue(row(list, 5) instanceof AdView);
        assertEquals(String.valueOf(Backend.post("34").getInt("likes")), text(row(list, 6), R.id.tvupShowimg));

        int likes = Backend.post("39").getInt("likes");
        row(list, 0).findViewById(R.id.imgupShowimg).performClick();
        // The shown count rises straight away; the backend's count is then polled until the vote
        // request lands.
        assertEquals(String.valueOf(likes + 1), text(row(list, 0), R.id.tvupShowimg));
        waitFor(() -> Backend.post("39").optInt("likes") == likes + 1);
    }

    @Test
    public void tappingAnImageShowsItInFull() throws Exception {
        MainActivity main = signIn();
        RecyclerView list = feed(main);
        row(list, 0).findViewById(R.id.imgPostslayout).performClick();

        ShowImage show = follow(main, ShowImage.class);
        assertEquals(Backend.post("39").getString("featured_img"), show.getIntent().getStringExtra("imgpost"));
        // The intent carries both the image address and the post id, though ShowImage reads only
        // imgpost.
        assertEquals("39", show.getIntent().getStringExtra("postId"));
        ImageView image = show.findViewById(R.id.imgShowimage);
        // Glide fades from the placeholder to the loaded image.
        waitFor(() -> image.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) image.getDrawable()).getDrawable(1) instanceof GlideBitmapDrawable);
    }

    @Test
    public void copyLinkPutsThePostsLinkOnTheClipboard() throws Exception {
        MainActivity main = signIn();
        RecyclerView list = feed(main);
        row(list, 0).findViewById(R.id.imgmorePostslayout).performClick();

        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the copylink item, as a tap on that menu
        // entry would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.copylink));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's first item must be the post_url exactly as the backend has it.
        assertEquals(Backend.post("39").getString("post_url"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAsksForStorageAndOffersTheImageOnceGranted() throws Exception {
        MainActivity main = signIn();
        RecyclerView list = feed(main);
        row(list, 0).findViewById(R.id.imgsharePostlayout).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Before the permission is granted, the click only asks for it. The activity the click did
        // start must not be the chooser.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is granted on the shadow application first, then the result is delivered
        // by hand through MainActivity, which passes it on to the posts adapter.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share image via...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // The send intent must carry a stream extra for the stored image, with a generic image
        // type.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }
}
