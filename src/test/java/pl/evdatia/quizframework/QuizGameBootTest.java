package pl.evdatia.quizframework;

import com.badlogic.gdx.Input;

import org.junit.jupiter.api.Test;

import pl.evdatia.quizframework.menu.screen.MainMenuScreen;
import pl.evdatia.quizframework.utilities.ResourceManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.evdatia.quizframework.GameTestSupport.*;

class QuizGameBootTest {

    @Test
    void bootsThroughTheSplashIntoTheMainMenu() {
        QuizGame game = boot();

        // Every loader returned true: none asked the app to exit.
        assertFalse(exitRequested);
        assertTrue(game.getScreen() instanceof MainMenuScreen);
        assertTrue(shows("None"));
        assertTrue(shows("0"));
        assertTrue(shows("40"));
        assertTrue(shows("Play"));
        // A file that fails to load answers false, which makes loadMainMenu exit.
        assertFalse(onApp(() -> ResourceManager.INSTANCE.loadTexture("no/such/texture.png")));

        click("Rate");
        assertCalled("PlayServices.rateGame()");

        pressKey(Input.Keys.ESCAPE);
        waitUntil(() -> exitRequested);
        assertEquals(1, count("PlayServices.rateGame()"));
    }
}
