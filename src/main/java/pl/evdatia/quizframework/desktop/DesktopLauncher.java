/*
 * Opens a 450 by 800 window titled Quiz and runs QuizGame in it, handing the game stub play
 * services, billing and ad handlers instead of a platform backend.
 */
package pl.evdatia.quizframework.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import pl.evdatia.quizframework.QuizGame;
import pl.evdatia.quizframework.stubs.StubAdHandler;
import pl.evdatia.quizframework.stubs.StubInAppBilling;
import pl.evdatia.quizframework.stubs.StubPlayServices;

/**
 * Starts the game in a portrait desktop window.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Quiz");
        // Width 450 to height 800 is a 9:16 portrait window.
        config.setWindowedMode(450, 800);
        new Lwjgl3Application(new QuizGame(new StubPlayServices(), new StubInAppBilling(), new StubAdHandler()), config);
    }
}
