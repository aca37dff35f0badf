package com.mivorio.dev315366.app300122;

/** A list of items in the model, the owner an ItemRecord names; Playlist is one. */
interface ItemList {
}
