/*
 * Mutable record of title, artist, album and path for an ItemList owner. All four start as empty
 * strings and children as an empty list, so none of them is null.
 */
package com.mivorio.dev315366.app300122;

import java.util.ArrayList;
import java.util.List;

final class ItemRecord {
    final ItemList owner;
    String title;
    String artist;
    String album;
    String path;
    List children;

    private ItemRecord(ItemList owner) {
        this.owner = owner;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.path = "";
        this.children = new ArrayList();
    }

    ItemRecord(ItemList owner, byte unused) {
        this(owner);
    }
}
