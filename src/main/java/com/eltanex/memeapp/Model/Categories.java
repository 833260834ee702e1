/*
 * Holds one category as MainActivity parses it from the categories JSON: its id, name and post
 * count. All three are strings, kept exactly as getString returned them and never converted.
 */
package com.eltanex.memeapp.Model;

public class Categories {

    private String catId;
    private String catNam;
    private String catPostcount;

    public Categories() {
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getCatNam() {
        return catNam;
    }

    public void setCatNam(String catNam) {
        this.catNam = catNam;
    }

    public String getCatPostcount() {
        return catPostcount;
    }

    public void setCatPostcount(String catPostcount) {
        this.catPostcount = catPostcount;
    }
}
