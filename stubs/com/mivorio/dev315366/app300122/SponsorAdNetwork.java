// Stand-in for an ad network wrapper backed by an SDK that can't be had here: it never serves (NeverServingAdNetwork).
package com.mivorio.dev315366.app300122;

public final class SponsorAdNetwork extends NeverServingAdNetwork {
}
