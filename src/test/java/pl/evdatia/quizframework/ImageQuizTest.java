/*
 * Drives the image-question variant of the quiz, in which the player answers by tapping letter
 * tiles into answer slots. The quiz type is switched before the game boots, and each test resets
 * progress, opens the main menu, reaches the People grid and starts questions by index. Helpers
 * find the shown question by matching the stage's image texture, read the slots as a string with
 * '_' for each empty one, and wait until tile actions end before tapping or reading, since tiles
 * pop in, shrink away and come back through actions. The tests cover solving, wrong answers giving
 * letters back, subcategory and category completion rewards and unlocks, and the letter hint.
 */
package pl.evdatia.quizframework;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.function.Predicate;

import pl.evdatia.quizframework.config.QuizConfig;
import pl.evdatia.quizframework.config.QuizType;
import pl.evdatia.quizframework.domain.ImageQuestion;
import pl.evdatia.quizframework.game.screen.GameScreen;
import pl.evdatia.quizframework.game.stage.CategoryCompleteStage;
import pl.evdatia.quizframework.game.stage.SubCategoryCompleteStage;
import pl.evdatia.quizframework.game.widget.HintButton;
import pl.evdatia.quizframework.menu.screen.MainMenuScreen;
import pl.evdatia.quizframework.menu.stage.LevelChoiceStage;
import pl.evdatia.quizframework.utilities.GameDataManager;
import pl.evdatia.quizframework.utilities.GameHelper;
import pl.evdatia.quizframework.utilities.ResourceManager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.evdatia.quizframework.GameTestSupport.*;

class ImageQuizTest {

    @BeforeAll
    static void bootImageVariant() {
        // The type is set before boot() so the game starts as the image variant; nothing here sets
        // it back.
        QuizConfig.TYPE = QuizType.IMAGE_QUESTION_QUIZ;
        boot();
    }

    @BeforeEach
    void newPlayerOnTheMainMenu() {
        resetProgress();
        onApp(() -> game.setScreen(new MainMenuScreen(game)));
    }

    /**
     * The image question whose picture the question stage shows.
     */
    private static ImageQuestion shownImageQuestion() {
        return onApp(() -> {
            for (ImageQuestion question : ResourceManager.INSTANCE.getQuestions()) {
                Texture texture = ResourceManager.INSTANCE.getTexture(question.getTextureId());
                // Only actors on the first stage are searched, and an image matches when its
                // sprite's texture is the very texture object loaded for the question.
                Actor image = find(actor -> actor.getStage() == stages().get(0) && actor instanceof Image
                        && ((Image) actor).getDrawable() instanceof SpriteDrawable
                        && ((SpriteDrawable) ((Image) actor).getDrawable()).getSprite().getTexture() == texture);
                // The null check keeps a question whose texture is not loaded from being returned.
                if (texture != null && image != null) return question;
            }
            return null;
        });
    }

    private static Predicate<Actor> tile(char letter) {
        // A tile matches only when settled, at full scale with no actions, so a tile shrinking
        // away after use or still popping in is neither tapped nor counted.
        return actor -> style("availableButtonStyle").test(actor) && actor.getScaleX() == 1 && actor.getActions().size == 0
                && ((ImageTextButton) actor).getText().toString().equals(String.valueOf(letter));
    }

    /**
     * Waits until no letter tile is popping in, shrinking away or coming back.
     */
    private static void tilesSettled() {
        waitUntil(() -> {
            // Every tile shares the parent of the first tile found with the available style, so
            // the whole row is checked.
            for (Actor tile : find(style("availableButtonStyle")).getParent().getChildren())
                if (tile.hasActions()) return false;
            return true;
        });
    }

    private static void type(String letters) {
        // Each letter taps some settled tile showing it, so a repeated letter, like the two Ts in
        // WATT, needs a second tile.
        for (char letter : letters.toCharArray()) click(tile(letter));
    }

    private static String answerSlots() {
        // slots() switches no thread, so this wrapper runs it through onApp for callers on the
        // test thread.
        return onApp(ImageQuizTest::slots);
    }

    private static String slots() {
        StringBuilder slots = new StringBuilder();
        for (Actor actor : find(style("answerButtonStyle")).getParent().getChildren())
            slots.append(((ImageTextButton) actor).getText().toString().isEmpty() ? "_" : ((ImageTextButton) actor).getText());
        return slots.toString();
    }

    /**
     * Solved as a win solves them: the level unlocked and its thumbnail loaded.
     */
    private static void solvedBefore(String... answers) {
        onApp(() -> {
            for (ImageQuestion question : ResourceManager.INSTANCE.getQuestions()) {
                // Questions are matched by answer text, so each name given unlocks that level and
                // loads its thumbnail, the two effects a win has.
                if (Arrays.asList(answers).contains(question.getAnswer())) {
                    GameDataManager.INSTANCE.unlockLevel(question.getAnswer());
                    ResourceManager.INSTANCE.loadThumbnailTexture(question.getTextureId());
                }
            }
        });
    }

    private static void openPeople() {
        click("Play");
        click("Open");
    }

    private static void playQuestion(int index) {
        // Starts the question at that index through the main menu screen without tapping the grid;
        // index 2 is WATT, as a later test checks.
        onApp(() -> ((MainMenuScreen) game.getScreen()).play(index));
    }

    @Test
    void solvingEveryQuestionOfASubcategoryUnlocksTheNext() {
        openPeople();
        // The first subcategory's button is found by a style named after its id.
        click(style("category.per.l1ButtonStyle"));
        // The three questions of category.per.l1 are solved in turn, and the score sent each time
        // is the count solved so far, 1 to 3.
        for (int solved = 1; solved <= 3; solved++) {
            ImageQuestion question = shownImageQuestion();
            assertEquals("category.per.l1", question.getCategoryId());
            type(question.getAnswer());
            // Waiting for the full answer to show as text makes sure the win has been handled
            // before its effects are checked.
            waitUntil(() -> find(text(question.getAnswer())) != null);
            assertCalled("PlayServices.submitScore(" + solved + ")");
            assertTrue(onApp(() -> GameDataManager.INSTANCE.isLevelUnlocked(question.getAnswer())));
            click("Continue");
        }

        assertTrue(onApp(() -> stages().get(1) instanceof SubCategoryCompleteStage));
        assertTrue(shows("INVENTORS"));
        assertTrue(onApp(() -> GameDataManager.INSTANCE.isCategoryUnlocked("category.per.l2")));
        // 40 starting credits, plus the question reward three times, plus one subcategory reward.
        assertEquals(40 + 3 * GameHelper.QUESTION_COMPLETE_REWARD + GameHelper.SUBCATEGORY_COMPLETE_REWARD,
                (int) onApp(() -> GameDataManager.INSTANCE.getCreditsLeft()));

        // Explorers is not done, so Continue goes back to the menu at the People grid.
        click("Continue");
        assertTrue(onApp(() -> stages().get(0) instanceof LevelChoiceStage));
        assertTrue(shows("People"));
        // Solving TESLA loaded its thumbnail, so it is present back at the grid.
        assertTrue(onApp(() -> ResourceManager.INSTANCE.getTexture("thumbnail-images/tesla.png") != null));
    }

    @Test
    void wrongAnswerGivesTheLettersBackAndContinueWrapsToTheFirstUnsolvedQuestion() {
        // EDISON counts as solved, so the search for the next question must skip it.
        solvedBefore("EDISON");
        openPeople();
        playQuestion(2);
        assertEquals("WATT", shownImageQuestion().getAnswer());

        // TTAW fills all four slots with the right letters in the wrong order; the slots then
        // empty out and the level stays locked.
        type("TTAW");
        waitUntil(() -> slots().equals("____"));
        assertFalse(onApp(() -> GameDataManager.INSTANCE.isLevelUnlocked("WATT")));

        type("WA");
        assertEquals("WA__", answerSlots());
        // Tapping a filled slot gives its letter back to the tile, once that tile has shrunk away.
        tilesSettled();
        // The slot holding A is tapped, not a tile.
        click(actor -> style("answerButtonStyle").test(actor) && ((ImageTextButton) actor).getText().toString().equals("A"));
        assertEquals("W___", answerSlots());
        // ATT completes WATT after the W already placed.
        type("ATT");
        // From the last question of the subcategory the search wraps round, past the solved EDISON.
        click("Continue");
        // Skipping EDISON lands on TESLA, so the search goes in list order.
        assertEquals("TESLA", shownImageQuestion().getAnswer());

        // Escape from the question returns to the level choice stage showing People.
        pressKey(Input.Keys.ESCAPE);
        assertTrue(onApp(() -> game.getScreen() instanceof MainMenuScreen && stages().get(0) instanceof LevelChoiceStage));
        assertTrue(shows("People"));
    }

    private static int shownTiles(char letter) {
        return onApp(() -> {
            int shown = 0;
            for (Actor tile : find(style("availableButtonStyle")).getParent().getChildren())
                if (tile(letter).test(tile)) shown++;
            return shown;
        });
    }

    @Test
    void aUsedTileTakesNoSecondTapAndItsSlotTappedAtOnceGivesItBack() {
        openPeople();
        playQuestion(2);
        tilesSettled();
        // Counts are taken first, since a question may offer more than one tile of a letter.
        int ws = shownTiles('W');
        int as = shownTiles('A');

        // Two quick taps on one tile put its letter in one slot only.
        onApp(() -> {
            Actor w = find(tile('W'));
            tap(w);
            tap(w);
        });
        tilesSettled();
        assertEquals("W___", answerSlots());
        // Exactly one W tile is gone.
        assertEquals(ws - 1, shownTiles('W'));

        // A slot tapped before its tile has shrunk away gives that tile back.
        onApp(() -> {
            // The slot is tapped in the same call as its tile, before the tile's shrink action has
            // run a single frame.
            tap(find(tile('A')));
            tap(find(actor -> style("answerButtonStyle").test(actor) && ((ImageTextButton) actor).getText().toString().equals("A")));
        });
        tilesSettled();
        assertEquals("W___", answerSlots());
        // Every A tile is back, so the count equals the one taken at the start.
        assertEquals(as, shownTiles('A'));
    }

    @Test
    void lastSubcategoryOfACategoryLeadsToTheCategoryCompleteStage() {
        // With these solved, RODIN at index 8 is the only unsolved question of category.per.l3, as
        // the checks before and after it show.
        solvedBefore("EDISON", "TESLA", "WATT", "COLUMBUS", "COOK", "MAGELLAN", "MONET", "PICASSO");
        onApp(() -> {
            // solvedBefore unlocks levels only, so both later subcategories are unlocked here
            // directly.
            GameDataManager.INSTANCE.unlockCategory("category.per.l2");
            GameDataManager.INSTANCE.unlockCategory("category.per.l3");
            assertFalse(GameHelper.isCategoryComplete("category.per.l3"));
        });
        // Credits are read before play so the rewards can be checked as a difference.
        int credits = onApp(() -> GameDataManager.INSTANCE.getCreditsLeft());
        openPeople();
        playQuestion(8);
        type("RODIN");
        click("Continue");
        assertTrue(onApp(() -> GameHelper.isCategoryComplete("category.per.l3")));
        // Finishing the last subcategory of People opens the next category.
        assertEquals(credits + GameHelper.QUESTION_COMPLETE_REWARD + GameHelper.CATEGORY_COMPLETE_REWARD,
                (int) onApp(() -> GameDataManager.INSTANCE.getCreditsLeft()));
        // Completing People leaves category.car.l2 locked.
        assertFalse(onApp(() -> GameDataManager.INSTANCE.isCategoryUnlocked("category.car.l2")));

        click("Continue");
        // The first Continue shows the category complete stage as the second stage; the next one
        // returns to the level choice.
        assertTrue(onApp(() -> stages().get(1) instanceof CategoryCompleteStage));
        assertTrue(shows("You completed the category"));
        click("Continue");
        assertTrue(onApp(() -> stages().get(0) instanceof LevelChoiceStage));
        assertTrue(shows("Choose a set"));
    }

    @Test
    void letterHintRemovesUpToThreeUselessLettersUntilNoneIsLeft() {
        // 60 extra credits make 100, so four hints at 15 bring it to 85, 70, 55 and 40.
        onApp(() -> GameDataManager.INSTANCE.addCredits(60));
        openPeople();
        playQuestion(0);
        tilesSettled();
        // A letter that is not in EDISON, put into the first slot, is useless too.
        char wrong = onApp(() -> {
            for (char letter : GameHelper.ALPHABET.toCharArray()) {
                if ("EDISON".indexOf(letter) < 0 && find(tile(letter)) != null) return letter;
            }
            return '?';
        });
        // Typing it puts a letter the answer cannot use into the first slot.
        type(String.valueOf(wrong));

        // Four hints are charged; the fifth finds no useless letter left and charges nothing, so
        // credits stay at 40.
        int[] creditsAfter = {85, 70, 55, 40, 40};
        for (int hint = 0; hint < creditsAfter.length; hint++) {
            click(actor -> actor instanceof HintButton);
            tilesSettled();
            assertEquals(creditsAfter[hint], (int) onApp(() -> GameDataManager.INSTANCE.getCreditsLeft()));
            // Greyed out once the last useless letter has gone.
            assertEquals(hint >= 3, onApp(() -> find(actor -> actor instanceof HintButton).getColor().a < 1));
        }
        String left = onApp(() -> {
            StringBuilder letters = new StringBuilder();
            for (char letter : GameHelper.ALPHABET.toCharArray()) {
                Actor tile = find(tile(letter));
                if (tile != null) letters.append(letter);
            }
            return letters.toString();
        });
        // The useless letter typed into the first slot was taken out as well, so all six slots are
        // empty.
        assertEquals("______", answerSlots());
        // Every tile left shows a letter of EDISON.
        for (char letter : left.toCharArray()) assertTrue("EDISON".indexOf(letter) >= 0);
        assertTrue(onApp(() -> game.getScreen() instanceof GameScreen));
    }
}
