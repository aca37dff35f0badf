/*
 * Recomputes each component's weight from a time-ordered history and sorts the component list in
 * place. Components are keyed by package name, so when two share a package only the later one is
 * scored, and history entries whose package is not in the list are skipped.
 */
package com.mivorio.dev315366.app300122;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class WeightedPackageSorter implements TrackListsListener {
	final ResolveInfoSorter source;
	private final Map scores;
	
	private WeightedPackageSorter(ResolveInfoSorter s)
	{
		scores = new HashMap();
		source = s;
	}
	
	WeightedPackageSorter(ResolveInfoSorter r, byte byte0)
	{
		this(r);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void notifyListsChanged(List components, List time) {
		scores.clear();
        int size = components.size();
        for (int i = 0; i < size; i++) {
            WeightedResolveInfo info = (WeightedResolveInfo)components.get(i);
            info.weight = 0.0F;
            scores.put(info.resolveInfo.activityInfo.packageName, info);
        }
        // Newest entries count fully, each older one 5% less than the next.
        float M = 1.0F;
        // The walk starts at the end of the history, and the factor shrinks only after a matched
        // entry. For example, matched weights 2, 3 and 4 from oldest to newest add 4, 3 × 0.95 =
        // 2.85 and 2 × 0.9025 = 1.805.
        for (int i = time.size() - 1; i >= 0; i--) {
            ComponentTimeWeight t = (ComponentTimeWeight)time.get(i);
            WeightedResolveInfo info = (WeightedResolveInfo)scores.get(t.activity.getPackageName());
            if (info != null) {
                info.weight += t.weight * M;
                M *= 0.95F;
            }
        }
        // The order comes from WeightedResolveInfo's own comparison and runs only after every
        // weight has been updated.
        Collections.sort(components);
    }
}
