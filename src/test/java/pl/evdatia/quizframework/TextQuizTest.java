/*
 * Plays the ABCD text quiz through the menu: each test resets progress and starts on the main
 * menu, and playRound answers the ten questions of a round, a chosen number of them right,
 * clicking on after each answer stage. The tests check what a round leaves in GameDataManager,
 * namely progress, credits, unlocks, the rate box flag and what restartedDataManager reads back.
 * They also count the interstitial ads asked for and check the success, retry and rate stages.
 * Progress unlocks are also driven directly on the data manager.
 */
package pl.evdatia.quizframework;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.evdatia.quizframework.domain.TextABCDQuestion;
import pl.evdatia.quizframework.game.screen.GameScreen;
import pl.evdatia.quizframework.game.stage.RateStage;
import pl.evdatia.quizframework.game.stage.abcd.TextABCDSubCategoryCompleteStage;
import pl.evdatia.quizframework.menu.screen.MainMenuScreen;
import pl.evdatia.quizframework.utilities.GameDataManager;
import pl.evdatia.quizframework.utilities.GameHelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.evdatia.quizframework.GameTestSupport.*;

class TextQuizTest {

    /**
     * The three People subcategory ids, which unlock in this order.
     */
    private static final String PER_L1 = "category.per.l1";
    private static final String PER_L2 = "category.per.l2";
    private static final String PER_L3 = "category.per.l3";

    @BeforeAll
    static void bootGame() {
        boot();
    }

    @BeforeEach
    void newPlayerOnTheMainMenu() {
        // A reset gives 40 credits and the rate box turned on, which the ad counts depend on.
        resetProgress();
        onApp(() -> game.setScreen(new MainMenuScreen(game)));
    }

    /**
     * Answers the ten questions of a round, the first rightAnswers of them right, and continues
     * after each answer; returns the ids of the questions asked.
     */
    private static Set<Integer> playRound(String subCategoryName, int rightAnswers) {
        // A set, so a question asked twice would leave fewer than ten ids.
        Set<Integer> asked = new HashSet<Integer>();
        click(subCategoryName);
        for (int i = 0; i < GameHelper.ABCD_LEVEL_QUESTIONS_COUNT; i++) {
            TextABCDQuestion question = shownQuestion();
            asked.add(question.getId());
            // A wrong answer takes the next letter round the four, (correct + 1) % 4, so a right D
            // (3) gives A (0).
            int answer = i < rightAnswers ? question.getCorrectAnswer() : (question.getCorrectAnswer() + 1) % 4;
            click(GameHelper.ABCD_ANSWERS_LETTERS[answer] + question.getAnswers().get(answer));
            // The answer stage names the next question one-based, i + 2, and after the tenth it
            // offers Finish with the subcategory name.
            click(i < 9 ? "Go to question " + (i + 2) : "Finish " + subCategoryName);
        }
        // The interstitial ad of the last answer comes 0.6 s after its answer stage.
        sleep(1000);
        return asked;
    }

    @Test
    void roundThatUnlocksTheNextSubcategoryIsSavedAndShownInTheMenu() {
        click("Play");
        click("People");
        // Ten different questions were asked.
        assertEquals(10, playRound("Inventors", 7).size());

        // Progress stores 7, the number of right answers in the round.
        assertEquals(7, (int) onApp(() -> GameDataManager.INSTANCE.getCategoryProgress(PER_L1)));
        // 40 plus seven question rewards plus the subcategory reward; the menu later shows 95, so
        // those rewards add up to 55.
        assertEquals(40 + 7 * GameHelper.QUESTION_COMPLETE_REWARD + GameHelper.SUBCATEGORY_COMPLETE_REWARD,
                (int) onApp(() -> GameDataManager.INSTANCE.getCreditsLeft()));
        assertTrue(onApp(() -> GameDataManager.INSTANCE.isCategoryUnlocked(PER_L2)));
        assertFalse(onApp(() -> GameDataManager.INSTANCE.isCategoryUnlocked(PER_L3)));
        // No ad while the round has just started with no progress, nor on the last answer that
        // leads to the rate box: answers 4 to 9 show one.
        assertEquals(6, count("AdHandler.showInterstitialAd()"));

        // Yes then Rate now calls the rating service once and turns the rate box off.
        click("Yes");
        click("Rate now");
        assertEquals(1, count("PlayServices.rateGame()"));
        assertFalse(onApp(() -> GameDataManager.INSTANCE.getShowRateBox()));

        assertTrue(shows("Awesome!"));
        click("Continue");
        // The subcategory list shows the round's score as (7/10).
        assertTrue(shows("(7/10)"));
        assertTrue(shows("7 more answers to unlock"));
        // Two Escapes go back until People shows again, with the new balance of 95.
        pressKey(Input.Keys.ESCAPE);
        pressKey(Input.Keys.ESCAPE);
        assertTrue(shows("People"));
        assertTrue(shows("95"));
        assertTrue(shows("Continue"));

        // The round's results are read again through restartedDataManager: progress, game
        // progress, credits, the unlock, the rate box flag and the last category played.
        GameDataManager restarted = onApp(GameTestSupport::restartedDataManager);
        assertEquals(7, restarted.getCategoryProgress(PER_L1));
        assertEquals(7, restarted.getGameProgress());
        assertEquals(95, restarted.getCreditsLeft());
        assertTrue(restarted.isCategoryUnlocked(PER_L2));
        assertFalse(restarted.getShowRateBox());
        assertEquals("category.per", restarted.getLastCategoryPlayed());
    }

    @Test
    void roundBelowTheRequirementOffersTryAgainAndBackLeadsToTheSubcategories() {
        onApp(() -> {
            // With the rate box off and progress made elsewhere, neither exception in the ad rule
            // applies, so each of the ten answers asks for an ad.
            GameDataManager.INSTANCE.setShowRateBox(false);
            GameDataManager.INSTANCE.setCategoryProgress("category.car.l1", 1);
        });
        click("Play");
        click("People");
        // Three right answers fall short of what unlocks the next subcategory.
        playRound("Inventors", 3);

        assertTrue(onApp(() -> stages().get(1) instanceof TextABCDSubCategoryCompleteStage));
        assertTrue(shows("Nice try!"));
        assertFalse(onApp(() -> GameDataManager.INSTANCE.isCategoryUnlocked(PER_L2)));
        assertEquals(3, (int) onApp(() -> GameDataManager.INSTANCE.getCategoryProgress(PER_L1)));
        // With progress already made and the rate box turned off, every answer shows an ad.
        assertEquals(10, count("AdHandler.showInterstitialAd()"));

        // Try again returns to the subcategory list, from which Inventors starts a new round.
        click("Try again");
        assertTrue(shows("(3/10)"));
        click("Inventors");
        assertTrue(onApp(() -> game.getScreen() instanceof GameScreen));
        // The round's stages are kept before leaving, so they can still be checked after the
        // screen change.
        List<Stage> round = onApp(GameTestSupport::stages);
        pressKey(Input.Keys.ESCAPE);
        assertTrue(onApp(() -> game.getScreen() instanceof MainMenuScreen));
        // Leaving the round released its stages.
        assertTrue(onApp(() -> round.stream().allMatch(stage -> stage.getRoot().getChildren().isEmpty())));
        assertTrue(shows("PEOPLE"));
        assertTrue(shows("3 more answers to unlock"));
        // A locked subcategory does not start a round.
        click("Explorers");
        assertTrue(onApp(() -> game.getScreen() instanceof MainMenuScreen));
    }

    @Test
    void progressUnlocksOneSubcategoryPerRaiseOnCumulativeAnswersAndOnlyRises() {
        onApp(() -> {
            GameDataManager data = GameDataManager.INSTANCE;
            // Answers in a locked subcategory count towards the ones after it.
            assertFalse(data.setCategoryProgress(PER_L2, 8));
            assertFalse(data.setCategoryProgress(PER_L1, 5));
            assertFalse(data.isCategoryUnlocked(PER_L2));

            // 6 + 8 reaches both requirements, but one call opens only the first.
            int credits = data.getCreditsLeft();
            assertTrue(data.setCategoryProgress(PER_L1, 6));
            assertTrue(data.isCategoryUnlocked(PER_L2));
            assertFalse(data.isCategoryUnlocked(PER_L3));
            // Raising PER_L1 from 5 to 6 pays one question reward, plus the subcategory reward for
            // the unlock.
            assertEquals(credits + GameHelper.QUESTION_COMPLETE_REWARD + GameHelper.SUBCATEGORY_COMPLETE_REWARD, data.getCreditsLeft());

            // The same or a lower score changes nothing, so it unlocks nothing either.
            credits = data.getCreditsLeft();
            assertFalse(data.setCategoryProgress(PER_L1, 6));
            assertFalse(data.setCategoryProgress(PER_L1, 2));
            assertEquals(6, data.getCategoryProgress(PER_L1));
            assertEquals(credits, data.getCreditsLeft());
            assertFalse(data.isCategoryUnlocked(PER_L3));

            // The next raise opens PER_L3, the one the earlier call left shut.
            assertTrue(data.setCategoryProgress(PER_L1, 7));
            assertTrue(data.isCategoryUnlocked(PER_L3));
        });
    }

    private static void showRateBox() {
        onApp(() -> {
            // Builds a game screen on PER_L1 and shows its success stage at once, which brings up
            // the rate box while it is turned on.
            GameScreen screen = new GameScreen(game, PER_L1, 0);
            game.setScreen(screen);
            screen.showTextABCDSubCategoryCompleteStage(PER_L1, TextABCDSubCategoryCompleteStage.StageType.STANDARD_SUCCESS);
        });
    }

    @Test
    void rateBoxChoicesDecideWhetherItComesBack() {
        showRateBox();
        click("Yes");
        click("Later");
        // Later keeps the box turned on.
        assertTrue(onApp(() -> GameDataManager.INSTANCE.getShowRateBox()));

        showRateBox();
        click("Yes");
        click("Never");
        assertFalse(onApp(() -> GameDataManager.INSTANCE.getShowRateBox()));
        // Neither Later nor Never called the rating service.
        assertEquals(0, count("PlayServices.rateGame()"));

        // The reset turns the box back on after Never.
        resetProgress();
        showRateBox();
        click("No");
        click("Close");
        assertFalse(onApp(() -> GameDataManager.INSTANCE.getShowRateBox()));
        // The choice made through No and Close also reads back through restartedDataManager.
        assertFalse(onApp(() -> restartedDataManager().getShowRateBox()));

        // Once turned off, the box does not open again.
        showRateBox();
        // The pause gives the rate box time to appear before its absence is checked.
        sleep(500);
        assertFalse(onApp(() -> stages().stream().anyMatch(stage -> stage instanceof RateStage)));
    }
}
