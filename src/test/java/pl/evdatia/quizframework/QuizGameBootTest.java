package pl.evdatia.quizframework;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

import org.junit.jupiter.api.Test;

import pl.evdatia.quizframework.menu.button.MainButton;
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
        // 40 is the starting credit count.
        assertTrue(shows("40"));
        assertTrue(shows("Play"));
        // A file that fails to load answers false, which makes loadMainMenu exit.
        assertFalse(onApp(() -> ResourceManager.INSTANCE.loadTexture("no/such/texture.png")));

        // Cleared so that the counts below cover only the clicks that follow.
        calls.clear();
        click("Rate");
        assertCalled("PlayServices.rateGame()");
        assertEquals(1, count("Sound.play(clickSound)"));

        // The sound button clicks, then turns sounds off; pressed again it turns them back on.
        click(actor -> actor instanceof ImageButton && !(actor instanceof MainButton));
        click("Rate");
        // 2 is the sound button's own click; Rate after it stays silent.
        assertEquals(2, count("Sound.play(clickSound)"));
        click(actor -> actor instanceof ImageButton && !(actor instanceof MainButton));
        click("Rate");
        // Turning sounds back on makes no click, so the third count comes from Rate.
        assertEquals(3, count("Sound.play(clickSound)"));

        pressKey(Input.Keys.ESCAPE);
        waitUntil(() -> exitRequested);
        // All three come from the Rate clicks; leaving with ESCAPE adds none.
        assertEquals(3, count("PlayServices.rateGame()"));
    }
}
