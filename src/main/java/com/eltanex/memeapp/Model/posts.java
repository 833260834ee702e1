/*
 * Holds one post that MainActivity fills from the posts JSON: its id, image address, page link and
 * vote counts. Every value is a String, so the vote counts are text as getString returned them,
 * and any arithmetic on them needs parsing first.
 */
package com.eltanex.memeapp.Model;

public class posts {

    private String postId;
    private String postImg;
    private String postUrl;
    private String likes;
    private String dislike;

    public posts() {
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getPostImg() {
        return postImg;
    }

    public void setPostImg(String postImg) {
        this.postImg = postImg;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getDislike() {
        return dislike;
    }

    public void setDislike(String dislike) {
        this.dislike = dislike;
    }
}
