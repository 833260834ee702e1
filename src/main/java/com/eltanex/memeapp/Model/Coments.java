/*
 * Plain data holder for one comment, an author name and its text; CommentsPost fills one per JSON
 * entry and passes the list to the comment adapter.
 */
package com.eltanex.memeapp.Model;

public class Coments {

    private String comentNam;
    private String comentText;

    public Coments() {
    }

    public String getComentNam() {
        return comentNam;
    }

    public void setComentNam(String comentNam) {
        this.comentNam = comentNam;
    }

    public String getComentText() {
        return comentText;
    }

    public void setComentText(String comentText) {
        this.comentText = comentText;
    }
}
