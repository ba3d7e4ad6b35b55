/*
 * Declares the two ad kinds, interstitial and rewarded, that the platform layer shows.
 */
package pl.evdatia.quizframework.utilities;

public interface AdHandler {

    void showInterstitialAd();

    void showRewardedAd();

}
