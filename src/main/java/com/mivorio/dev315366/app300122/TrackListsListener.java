/*
 * Lets implementers receive the tracks and media lists through notifyListsChanged.
 */
package com.mivorio.dev315366.app300122;

import java.util.List;

public abstract interface TrackListsListener {

	void notifyListsChanged(List tracks, List media);
}
