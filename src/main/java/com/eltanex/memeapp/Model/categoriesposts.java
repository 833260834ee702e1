package com.eltanex.memeapp.Model;

// A post of one category: the same fields as a post of the main feed.
public class categoriesposts extends posts {
}
