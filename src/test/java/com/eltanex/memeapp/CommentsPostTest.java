/*
 * Tests the comments screen that a feed row's comment icon opens: listing a post's comments, or a
 * toast when there are none, and sending a new one. A send with the network cut must leave the
 * screen open, the typed text intact and the backend's comments unchanged. A second send with the
 * network back must finish the screen and store the comment, trimmed, under the signed-in name and
 * email.
 */
package com.eltanex.memeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltanex.memeapp.activity.CommentsPost;
import com.eltanex.memeapp.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

public class CommentsPostTest extends AppTest {

    private static CommentsPost openComments(MainActivity main, int position) {
        // feed waits for the first page; the chosen row's comment icon then starts CommentsPost.
        row(feed(main), position).findViewById(R.id.imgcomentPostlayout).performClick();
        return follow(main, CommentsPost.class);
    }

    @Test
    public void listsAPostsCommentsOrSaysThereAreNone() throws Exception {
        MainActivity main = signIn();
        CommentsPost comments = openComments(main, 0);
        RecyclerView list = comments.findViewById(R.id.recyclerComents);
        // The test waits for an adapter to be set at all, then expects exactly two rows in it.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Sara", text(row(list, 0), R.id.tvnamComentlayout));
        assertEquals("Too funny!", text(row(list, 0), R.id.tvcomntComentlayout));
        assertEquals("Omar", text(row(list, 1), R.id.tvnamComentlayout));
        comments.findViewById(R.id.imgbackCmntpost).performClick();
        assertTrue(comments.isFinishing());

        // Row 1's post has no comments, so only a toast is expected.
        openComments(main, 1);
        waitFor(() -> "No comments added".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSentCommentIsKeptWithTheSignedInNameAndEmail() throws Exception {
        CommentsPost comments = openComments(signIn(), 1);
        TextView typed = comments.findViewById(R.id.edComentpost);
        typed.setText(" Nice one ");
        // Recorded before sending, so any comment stored by the failed try would show up as a
        // change in size.
        int count = Backend.comments.size();
        setNetworkUp(false);
        comments.findViewById(R.id.imgsendComent).performClick();
        waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(comments.isFinishing());
        assertEquals(" Nice one ", typed.getText().toString());
        assertEquals(count, Backend.comments.size());

        setNetworkUp(true);
        comments.findViewById(R.id.imgsendComent).performClick();
        waitFor(comments::isFinishing);
        assertEquals("Comment will be visible after approval", ShadowToast.getTextOfLatestToast());

        JSONObject kept = Backend.comments.get(Backend.comments.size() - 1);
        // Feed row 1 is post 38, the second newest.
        assertEquals("38", kept.getString("post_id"));
        assertEquals("Ann", kept.getString("author_name"));
        assertEquals("ann@mail.example", kept.getString("author_email"));
        // The spaces typed around the text are gone from what the backend kept.
        assertEquals("Nice one", kept.getString("content"));
    }
}
