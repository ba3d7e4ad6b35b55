/*
 * Drives the ABCD text quiz's hint button and shop through the running game, with every UI step
 * run on the app thread by the static GameTestSupport helpers. Each test resets progress, opens
 * the main menu and clicks Play, People and Inventors to reach a round. Hint tests read which
 * answers stay visible once fade actions end, the credit balance and the hint button's alpha,
 * tracing a fresh player's 40 credits down by 15 per charged hint. Shop tests check which platform
 * service call each shop item leads to, and that Escape returns to the main menu stage.
 */
package pl.evdatia.quizframework;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import pl.evdatia.quizframework.domain.TextABCDQuestion;
import pl.evdatia.quizframework.game.screen.GameScreen;
import pl.evdatia.quizframework.game.stage.abcd.TextABCDQuestionStage;
import pl.evdatia.quizframework.game.widget.CreditButton;
import pl.evdatia.quizframework.game.widget.HintButton;
import pl.evdatia.quizframework.menu.screen.MainMenuScreen;
import pl.evdatia.quizframework.menu.stage.MainMenuStage;
import pl.evdatia.quizframework.menu.stage.ShopStage;
import pl.evdatia.quizframework.utilities.GameDataManager;
import pl.evdatia.quizframework.utilities.GameHelper;
import pl.evdatia.quizframework.utilities.ResourceManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.evdatia.quizframework.GameTestSupport.*;

class HintAndShopTest {

    @BeforeAll
    static void bootGame() {
        // The game boots once for the whole class; each test then resets progress instead of
        // booting again.
        boot();
    }

    @BeforeEach
    void newPlayerInARound() {
        // The reset comes first so every test starts from 40 credits and no hints used, the
        // numbers the credit assertions assume.
        resetProgress();
        // Screen changes run on the app thread through onApp; the three clicks after it open the
        // Inventors round at its first question.
        onApp(() -> game.setScreen(new MainMenuScreen(game)));
        click("Play");
        click("People");
        click("Inventors");
    }

    /**
     * The answers still on screen, once the hint's fade has ended.
     */
    private static List<String> shownAnswers() {
        // Hidden answers fade out through actions, so a button only half faded would pass the
        // alpha check; waiting until no TextButton has actions left keeps it from being counted.
        waitUntil(() -> find(actor -> actor instanceof TextButton && actor.hasActions()) == null);
        return onApp(() -> {
            List<String> answers = new ArrayList<String>();
            for (int i = 0; i < 4; i++) {
                String letter = GameHelper.ABCD_ANSWERS_LETTERS[i];
                // Each answer button's text starts with its letter, since the answer is clicked as
                // letter plus answer text; the button is found by that prefix.
                Actor button = find(actor -> actor instanceof TextButton && ((TextButton) actor).getText().toString().startsWith(letter));
                // A button counts as shown only when it is visible and not fully transparent;
                // substring(3) takes the prefix before the answer to be three characters long.
                if (button.isVisible() && button.getColor().a > 0) answers.add(((TextButton) button).getText().toString().substring(3));
            }
            return answers;
        });
    }

    private static int credits() {
        return onApp(() -> GameDataManager.INSTANCE.getCreditsLeft());
    }

    private static boolean hintGreyedOut() {
        // Greyed out is read as an alpha below 1 on the hint button.
        return onApp(() -> find(actor -> actor instanceof HintButton).getColor().a < 1);
    }

    @Test
    void hintHidesOneWrongAnswerForFifteenCredits() {
        // shownQuestion gives the domain question on screen, whose answers and correct index are
        // compared with what stays visible.
        TextABCDQuestion question = shownQuestion();
        click(actor -> actor instanceof HintButton);

        List<String> answers = shownAnswers();
        assertEquals(3, answers.size());
        assertTrue(answers.contains(question.getAnswers().get(question.getCorrectAnswer())));
        // A fresh player has 40 credits and one hint costs 15, so 25 remain.
        assertEquals(40 - 15, credits());
        // Hints are counted per question, keyed by the question id turned into a string.
        assertEquals(1, (int) onApp(() -> GameDataManager.INSTANCE.getHintsUsed(String.valueOf(question.getId()))));
        // USED: more wrong answers are left, so the hint stays available.
        assertFalse(hintGreyedOut());
    }

    @Test
    void hintGreysOutAfterTheLastRemovableAnswerAndOpensTheShopWithoutCredits() {
        // 10 extra credits make 50, enough for two hints at 15 each: 50 - 30 leaves 20.
        onApp(() -> GameDataManager.INSTANCE.addCredits(10));
        TextABCDQuestion question = shownQuestion();
        click(actor -> actor instanceof HintButton);
        // Waiting for the first fade to end before the second click means the second hint acts on
        // three shown answers.
        shownAnswers();
        click(actor -> actor instanceof HintButton);

        // USED_LAST: one wrong answer is left beside the right one.
        List<String> answers = shownAnswers();
        assertEquals(2, answers.size());
        assertTrue(answers.contains(question.getAnswers().get(question.getCorrectAnswer())));
        assertEquals(50 - 30, credits());
        assertTrue(hintGreyedOut());

        // UNAVAILABLE: nothing left to hide, so nothing is charged or counted as used.
        click(actor -> actor instanceof HintButton);
        assertEquals(2, shownAnswers().size());
        // Still 20 credits and two hints used, the same as before the third click.
        assertEquals(20, credits());
        assertEquals(2, (int) onApp(() -> GameDataManager.INSTANCE.getHintsUsed(String.valueOf(question.getId()))));

        // Below the 15 credits a hint is charged, a click opens the shop and charges nothing.
        onApp(() -> GameDataManager.INSTANCE.addCredits(-8));
        // Moving to question 2 gives a question whose hint is not used up, so the next click
        // reaches the credit check; the balance stays 12, so answering pays nothing during the
        // round.
        click(GameHelper.ABCD_ANSWERS_LETTERS[question.getCorrectAnswer()] + question.getAnswers().get(question.getCorrectAnswer()));
        click("Go to question 2");
        click(actor -> actor instanceof HintButton);
        // The shop opens as the first stage, and the unchanged 12 credits show nothing was
        // charged.
        assertTrue(onApp(() -> stages().get(0) instanceof ShopStage));
        assertEquals(12, credits());
    }

    @Test
    void hintOnAThreeAnswerQuestionHidesOnlyTheShownWrongAnswers() {
        // The first question with its last answer dropped: A is right, B and C are wrong.
        TextABCDQuestion question = onApp(() -> ResourceManager.INSTANCE.getQuestion(0));
        // The setup relies on question 0 having its right answer at A.
        assertEquals(0, question.getCorrectAnswer());
        // The answer list is changed in place; the finally block appends the removed answer back
        // at index 3, where it was, so later tests see four answers again.
        String removed = onApp(() -> question.getAnswers().remove(3));
        try {
            // showQuestion redraws the round's stage with the shortened question, which leaves the
            // fourth button hidden.
            onApp(() -> ((TextABCDQuestionStage) stages().get(0)).showQuestion(question.getId()));
            click(actor -> actor instanceof HintButton);

            // The hidden fourth button is no candidate: one of the two wrong answers goes, and
            // that was the last one the hint may take.
            List<String> answers = shownAnswers();
            assertEquals(2, answers.size());
            assertTrue(answers.contains(question.getAnswers().get(0)));
            // One hint cost 15, and with a single wrong answer left beside A the button greys out
            // at once.
            assertEquals(40 - 15, credits());
            assertTrue(hintGreyedOut());
        } finally {
            onApp(() -> question.getAnswers().add(removed));
        }
    }

    @Test
    void creditButtonOpensTheShopWhoseItemsReachTheirServices() {
        // The credit button leaves the game screen for the main menu with the shop as its first
        // stage.
        click(actor -> actor instanceof CreditButton);
        assertTrue(onApp(() -> game.getScreen() instanceof MainMenuScreen && stages().get(0) instanceof ShopStage));
        assertTrue(shows("Your credits:"));
        assertTrue(shows("40"));
        // Opening the shop asks billing for the price of each of the five products exactly once.
        for (String productId : new String[]{"noads", "credits20", "share", "credits200", "credits800"})
            assertEquals(1, count("InAppBilling.getItemPrice(" + productId + ")"));

        // Watch a video leads to a rewarded ad and Share the game to sharing; the other three lead
        // to purchases.
        click("No ads");
        click("Watch a video");
        click("Share the game");
        click("200 credits");
        click("800 credits");
        assertEquals(1, count("InAppBilling.purchaseItem(noads)"));
        assertEquals(1, count("AdHandler.showRewardedAd()"));
        assertEquals(1, count("PlayServices.shareOnFacebook()"));
        assertEquals(1, count("InAppBilling.purchaseItem(credits200)"));
        assertEquals(1, count("InAppBilling.purchaseItem(credits800)"));
        // The purchases were not paid, so the credits stay as they were.
        assertEquals(40, credits());

        // Escape leaves the shop for the main menu stage.
        pressKey(Input.Keys.ESCAPE);
        assertTrue(onApp(() -> stages().get(0) instanceof MainMenuStage));
    }

    @Test
    void facebookButtonSharesHalfASecondLater() {
        click(style("facebookContextButtonStyle"));
        // The share comes after a delay, so right after the click none is counted yet;
        // assertCalled then expects it to appear.
        assertEquals(0, count("PlayServices.shareOnFacebook()"));
        assertCalled("PlayServices.shareOnFacebook()");
        // Sharing leaves the player on the game screen.
        assertTrue(onApp(() -> game.getScreen() instanceof GameScreen));
    }
}
