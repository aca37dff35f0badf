/*
 * Keeps one static slot for each of fourteen ad networks and passes activity lifecycle events to
 * them. notifyCreate, notifyStart and notifyResume walk the slots in one fixed order and call only
 * the non-null ones. As a FallbackListener, the class also moves a shared cursor,
 * currentFallbackIndex, through fallback positions up to maxFallbackIndex. loadNextFallback
 * advances the cursor and may show a network in a view found inside the given container;
 * resetFallback sets it back to 0. All of this state is static, so every instance shares the same
 * networks and cursor.
 */
package com.mivorio.dev315366.app300122;

import android.app.Activity;
import android.view.View;

public final class AdNetworkManager
implements FallbackListener {
    /**
     * Each network slot starts null and is null-checked before every call, so a network that was
     * never created is skipped. leadBoltNetwork is the one slot that loadNextFallback fills on
     * demand.
     */
    private static PrimaryAdNetwork primaryNetwork = null;
    private static BannerAdNetwork bannerNetwork = null;
    private static BannerInterstitialAdNetwork bannerInterstitialNetwork = null;
    private static NoOpAdNetworkA noOpNetworkA = null;
    private static PartnerAdNetwork partnerNetwork = null;
    private static LeadBoltAdNetwork leadBoltNetwork = null;
    private static CustomAdNetwork customNetwork = null;
    private static NoOpAdNetworkD noOpNetworkD = null;
    private static SponsorAdNetwork sponsorNetwork = null;
    private static NoOpAdNetworkE noOpNetworkE = null;
    private static ThirdPartyAdNetwork thirdPartyNetwork = null;
    private static NoOpAdNetworkC noOpNetworkC = null;
    private static NoOpAdNetworkB noOpNetworkB = null;
    private static ThirdPartyInterstitialAdNetwork thirdPartyInterstitialNetwork = null;
    /**
     * Cursor of the last fallback position handed out; loadNextFallback searches strictly after it
     * and then increments it by one.
     */
    private static int currentFallbackIndex = 0;
    /**
     * Compile-time constant that feeds both the static block and the LeadBolt test in
     * loadNextFallback.
     */
    private static final boolean leadBoltForced = false;
    private static final boolean verbose = false;
    /**
     * Per-network position fields; all start at -1 except leadBoltIndex, which starts at 0.
     */
    private static int primaryIndex = -1;
    private static int bannerIndex = -1;
    private static int bannerInterstitialIndex = -1;
    private static int noOpAIndex = -1;
    private static int partnerIndex = -1;
    private static int leadBoltIndex = 0;
    private static int customIndex = -1;
    private static int noOpDIndex = -1;
    private static int sponsorIndex = -1;
    private static int noOpEIndex = -1;
    private static int thirdPartyIndex = -1;
    private static int noOpCIndex = -1;
    private static int noOpBIndex = -1;
    private static int thirdPartyInterstitialIndex = -1;
    private static int primaryFallbackIndex = -1;
    private static int bannerFallbackIndex = -1;
    private static int bannerInterstitialFallbackIndex = -1;
    private static int noOpAFallbackIndex = -1;
    private static int partnerFallbackIndex = -1;
    private static int leadBoltFallbackIndex = -1;
    private static int customFallbackIndex = -1;
    private static int noOpDFallbackIndex = -1;
    private static int sponsorFallbackIndex = -1;
    private static int noOpEFallbackIndex = -1;
    private static int thirdPartyFallbackIndex = -1;
    private static int noOpCFallbackIndex = -1;
    private static int noOpBFallbackIndex = -1;
    private static int thirdPartyInterstitialFallbackIndex = -1;
    private static boolean fallbackPaused = false;
    /**
     * Inclusive upper bound of the fallback search, set once in the static block.
     */
    private static final int maxFallbackIndex;

    static {
        // With leadBoltForced false, n2 is 0 and maxFallbackIndex is max(0, 0 + 9) = 9; with it
        // true, n2 would be 1 and the result would still be 9.
        int n = 0;
        int n2 = leadBoltForced ? 1 : n;
        maxFallbackIndex = Math.max(n2, n + 9);
    }

    /**
     * Forwards onActivityCreate with the same activity to every existing network, in the order
     * notifyStart and notifyResume also use. Nothing is caught, so an exception from one network
     * stops the calls to those after it.
     */
    static void notifyCreate(Activity activity) {
        if (primaryNetwork != null) {
            primaryNetwork.onActivityCreate(activity);
        }
        if (bannerNetwork != null) {
            bannerNetwork.onActivityCreate(activity);
        }
        if (bannerInterstitialNetwork != null) {
            bannerInterstitialNetwork.onActivityCreate(activity);
        }
        if (noOpNetworkA != null) {
            noOpNetworkA.onActivityCreate(activity);
        }
        if (partnerNetwork != null) {
            partnerNetwork.onActivityCreate(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityCreate(activity);
        }
        if (customNetwork != null) {
            customNetwork.onActivityCreate(activity);
        }
        if (noOpNetworkD != null) {
            noOpNetworkD.onActivityCreate(activity);
        }
        if (sponsorNetwork != null) {
            sponsorNetwork.onActivityCreate(activity);
        }
        if (noOpNetworkE != null) {
            noOpNetworkE.onActivityCreate(activity);
        }
        if (thirdPartyNetwork != null) {
            thirdPartyNetwork.onActivityCreate(activity);
        }
        if (noOpNetworkC != null) {
            noOpNetworkC.onActivityCreate(activity);
        }
        if (noOpNetworkB != null) {
            noOpNetworkB.onActivityCreate(activity);
        }
        if (thirdPartyInterstitialNetwork != null) {
            thirdPartyInterstitialNetwork.onActivityCreate(activity);
        }
    }

    // Only reads each network; nothing is called on them.
    static void validateNetworks() {
        if (primaryNetwork != null) {
            PrimaryAdNetwork network = primaryNetwork;
        }
        if (bannerNetwork != null) {
            BannerAdNetwork network = bannerNetwork;
        }
        if (bannerInterstitialNetwork != null) {
            BannerInterstitialAdNetwork network = bannerInterstitialNetwork;
        }
        if (noOpNetworkA != null) {
            NoOpAdNetworkA network = noOpNetworkA;
        }
        if (partnerNetwork != null) {
            PartnerAdNetwork network = partnerNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltAdNetwork network = leadBoltNetwork;
        }
        if (customNetwork != null) {
            CustomAdNetwork network = customNetwork;
        }
        if (noOpNetworkD != null) {
            NoOpAdNetworkD network = noOpNetworkD;
        }
        if (sponsorNetwork != null) {
            SponsorAdNetwork network = sponsorNetwork;
        }
        if (noOpNetworkE != null) {
            NoOpAdNetworkE network = noOpNetworkE;
        }
        if (thirdPartyNetwork != null) {
            ThirdPartyAdNetwork network = thirdPartyNetwork;
        }
        if (noOpNetworkC != null) {
            NoOpAdNetworkC network = noOpNetworkC;
        }
        if (noOpNetworkB != null) {
            NoOpAdNetworkB network = noOpNetworkB;
        }
        if (thirdPartyInterstitialNetwork != null) {
            ThirdPartyInterstitialAdNetwork network = thirdPartyInterstitialNetwork;
        }
    }

    /**
     * Forwards onActivityStart to every existing network, in the same order as notifyCreate.
     */
    static void notifyStart(Activity activity) {
        if (primaryNetwork != null) {
            primaryNetwork.onActivityStart(activity);
        }
        if (bannerNetwork != null) {
            bannerNetwork.onActivityStart(activity);
        }
        if (bannerInterstitialNetwork != null) {
            bannerInterstitialNetwork.onActivityStart(activity);
        }
        if (noOpNetworkA != null) {
            noOpNetworkA.onActivityStart(activity);
        }
        if (partnerNetwork != null) {
            partnerNetwork.onActivityStart(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityStart(activity);
        }
        if (customNetwork != null) {
            customNetwork.onActivityStart(activity);
        }
        if (noOpNetworkD != null) {
            noOpNetworkD.onActivityStart(activity);
        }
        if (sponsorNetwork != null) {
            sponsorNetwork.onActivityStart(activity);
        }
        if (noOpNetworkE != null) {
            noOpNetworkE.onActivityStart(activity);
        }
        if (thirdPartyNetwork != null) {
            thirdPartyNetwork.onActivityStart(activity);
        }
        if (noOpNetworkC != null) {
            noOpNetworkC.onActivityStart(activity);
        }
        if (noOpNetworkB != null) {
            noOpNetworkB.onActivityStart(activity);
        }
        if (thirdPartyInterstitialNetwork != null) {
            thirdPartyInterstitialNetwork.onActivityStart(activity);
        }
    }

    // Only reads each network; nothing is called on them.
    static void validateNetworksAgain() {
        if (primaryNetwork != null) {
            PrimaryAdNetwork network = primaryNetwork;
        }
        if (bannerNetwork != null) {
            BannerAdNetwork network = bannerNetwork;
        }
        if (bannerInterstitialNetwork != null) {
            BannerInterstitialAdNetwork network = bannerInterstitialNetwork;
        }
        if (noOpNetworkA != null) {
            NoOpAdNetworkA network = noOpNetworkA;
        }
        if (partnerNetwork != null) {
            PartnerAdNetwork network = partnerNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltAdNetwork network = leadBoltNetwork;
        }
        if (customNetwork != null) {
            CustomAdNetwork network = customNetwork;
        }
        if (noOpNetworkD != null) {
            NoOpAdNetworkD network = noOpNetworkD;
        }
        if (sponsorNetwork != null) {
            SponsorAdNetwork network = sponsorNetwork;
        }
        if (noOpNetworkE != null) {
            NoOpAdNetworkE network = noOpNetworkE;
        }
        if (thirdPartyNetwork != null) {
            ThirdPartyAdNetwork network = thirdPartyNetwork;
        }
        if (noOpNetworkC != null) {
            NoOpAdNetworkC network = noOpNetworkC;
        }
        if (noOpNetworkB != null) {
            NoOpAdNetworkB network = noOpNetworkB;
        }
        if (thirdPartyInterstitialNetwork != null) {
            ThirdPartyInterstitialAdNetwork network = thirdPartyInterstitialNetwork;
        }
    }

    /**
     * Forwards onActivityResume to every existing network, in the same order as the other notify
     * methods.
     */
    static void notifyResume(Activity activity) {
        if (primaryNetwork != null) {
            primaryNetwork.onActivityResume(activity);
        }
        if (bannerNetwork != null) {
            bannerNetwork.onActivityResume(activity);
        }
        if (bannerInterstitialNetwork != null) {
            bannerInterstitialNetwork.onActivityResume(activity);
        }
        if (noOpNetworkA != null) {
            noOpNetworkA.onActivityResume(activity);
        }
        if (partnerNetwork != null) {
            partnerNetwork.onActivityResume(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onActivityResume(activity);
        }
        if (customNetwork != null) {
            customNetwork.onActivityResume(activity);
        }
        if (noOpNetworkD != null) {
            noOpNetworkD.onActivityResume(activity);
        }
        if (sponsorNetwork != null) {
            sponsorNetwork.onActivityResume(activity);
        }
        if (noOpNetworkE != null) {
            noOpNetworkE.onActivityResume(activity);
        }
        if (thirdPartyNetwork != null) {
            thirdPartyNetwork.onActivityResume(activity);
        }
        if (noOpNetworkC != null) {
            noOpNetworkC.onActivityResume(activity);
        }
        if (noOpNetworkB != null) {
            noOpNetworkB.onActivityResume(activity);
        }
        if (thirdPartyInterstitialNetwork != null) {
            thirdPartyInterstitialNetwork.onActivityResume(activity);
        }
    }

    static void releaseNetworks() {
    }

    @Override
    public final void resetFallback() {
        StringBuilder stringBuilder = new StringBuilder().append("resetting mCurrentFallbackIndex from ").append(currentFallbackIndex).append(" to ").append(0);
        // Going back to 0 makes the next loadNextFallback search start again from position 1.
        currentFallbackIndex = 0;
    }

    @Override
    public final void loadNextFallback(Activity activity, View defaultContainer) {
        // Without a container there is nowhere to show a fallback, so the call returns with the
        // cursor unchanged.
        if (defaultContainer == null) {
            return;
        }
        Object object = new StringBuilder().append("getNextFallbackNetwork - mCurrentFallbackIndex is: ").append(currentFallbackIndex);
        object = new StringBuilder().append("getNextFallbackNetwork starting from: ").append(currentFallbackIndex + 1);
        AdNetwork adNetwork = null;
        // The cursor advances before the search, whether or not a network is found. From 2, the
        // search covers 3 through 9 and the field becomes 3; from 9 or more, the loop body never
        // runs.
        int n = currentFallbackIndex;
        currentFallbackIndex = n + 1;
        int n2 = n;
        while (++n2 <= maxFallbackIndex) {
            // A position is chosen only when leadBoltForced is true and n2 equals -1; every other
            // position is skipped.
            if (!leadBoltForced || n2 != -1) continue;
            // The LeadBolt network is created the first time it is chosen and is reused afterwards
            // from its static slot.
            if (leadBoltNetwork == null) {
                leadBoltNetwork = new LeadBoltAdNetwork();
            }
            adNetwork = leadBoltNetwork;
            object = new StringBuilder().append("chose LeadBolt, index: ").append(n2);
            break;
        }
        // If no position matched, nothing is shown.
        if (adNetwork == null) {
            return;
        }
        // The network gets this manager as its fallbackListener and is marked as a fallback before
        // it is placed and shown.
        adNetwork.fallbackListener = this;
        adNetwork.isFallback = true;
        // ViewFinder.find searches inside defaultContainer using the network's width. When it
        // returns null, the network stays configured but is not shown.
        View view = ViewFinder.find(defaultContainer, adNetwork.getWidth());
        if (view != null) {
            adNetwork.showIn(activity, view);
        }
    }
}
