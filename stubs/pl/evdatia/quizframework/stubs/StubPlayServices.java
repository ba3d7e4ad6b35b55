package pl.evdatia.quizframework.stubs;

import pl.evdatia.quizframework.utilities.PlayServices;

/**
 * Stand-in for the platform's sign-in, leaderboard, rating and sharing services, which are not
 * rebuilt here: it prints each call and is never signed in.
 */
public class StubPlayServices implements PlayServices {

    @Override
    public boolean isSignedIn() {
        System.out.println("PlayServices stand-in: isSignedIn() -> false");
        return false;
    }

    @Override
    public void signIn() {
        System.out.println("PlayServices stand-in: signIn()");
    }

    @Override
    public void signOut() {
        System.out.println("PlayServices stand-in: signOut()");
    }

    @Override
    public void submitScore(int highScore) {
        System.out.println("PlayServices stand-in: submitScore(" + highScore + ")");
    }

    @Override
    public void showScore() {
        System.out.println("PlayServices stand-in: showScore()");
    }

    @Override
    public void rateGame() {
        System.out.println("PlayServices stand-in: rateGame()");
    }

    @Override
    public void shareOnFacebook() {
        System.out.println("PlayServices stand-in: shareOnFacebook()");
    }
}
