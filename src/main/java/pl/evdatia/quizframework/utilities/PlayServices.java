/*
 * Declares the platform calls for sign-in, submitting and showing scores, rating the game and
 * sharing.
 */
package pl.evdatia.quizframework.utilities;

public interface PlayServices {

    boolean isSignedIn();

    void signIn();

    void signOut();

    void submitScore(int highScore);

    void showScore();

    void rateGame();

    void shareOnFacebook();
}
