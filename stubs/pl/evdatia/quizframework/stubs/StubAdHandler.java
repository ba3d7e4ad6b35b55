package pl.evdatia.quizframework.stubs;

import pl.evdatia.quizframework.utilities.AdHandler;

/**
 * Stand-in for the platform's ad service, which is not rebuilt here: it shows no ad and prints
 * each call.
 */
public class StubAdHandler implements AdHandler {

    @Override
    public void showInterstitialAd() {
        System.out.println("AdHandler stand-in: showInterstitialAd()");
    }

    @Override
    public void showRewardedAd() {
        System.out.println("AdHandler stand-in: showRewardedAd()");
    }
}
