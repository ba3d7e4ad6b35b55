/*
 * Runs the question flow of the text ABCD quiz on a GameScreen. The constructor fixes the mode to
 * STANDARD: a random unasked question of the chosen category is shown, correct and wrong answers
 * mark the progress bar and advance a counter in StandardGameModeData, and once the counter
 * reaches GameHelper.ABCD_LEVEL_QUESTIONS_COUNT the score is saved through GameDataManager. After
 * each answer stage, nextQuestion either asks GameScreen for another question or shows the
 * category-complete stage. The question stage must exist before this manager, since the
 * constructor sets up its progress bar.
 */
package pl.evdatia.quizframework.game.mode;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pl.evdatia.quizframework.domain.Category;
import pl.evdatia.quizframework.domain.TextABCDQuestion;
import pl.evdatia.quizframework.game.screen.GameScreen;
import pl.evdatia.quizframework.game.stage.abcd.TextABCDAnswerStage;
import pl.evdatia.quizframework.game.stage.abcd.TextABCDQuestionStage;
import pl.evdatia.quizframework.game.stage.abcd.TextABCDSubCategoryCompleteStage;
import pl.evdatia.quizframework.utilities.GameDataManager;
import pl.evdatia.quizframework.utilities.GameHelper;
import pl.evdatia.quizframework.utilities.ResourceManager;

public class TextABCDGameModeManager {

    private TextABCDQuestionStage questionStage;

    private GameScreen gameScreen;

    public enum GameMode {
        STANDARD, ARCADE, SURVIVAL
    }

    private GameMode gameMode;
    /**
     * Always a StandardGameModeData here; the casts in the methods below rely on that.
     */
    private GameModeData gameModeData;

    public TextABCDGameModeManager(GameScreen gameScreen, TextABCDQuestionStage questionStage) {
        this.gameScreen = gameScreen;
        this.questionStage = questionStage;

        gameMode = GameMode.STANDARD;
        gameModeData = new StandardGameModeData();

        // Setup GameMode-specific questionStage
        if (gameMode.equals(GameMode.STANDARD)) {
            // Done in the constructor so the progress bar is ready before GameScreen asks for the
            // first question.
            questionStage.getQuestionsProgressBar().setup(this);
        }
    }

    /**
     * Called after an answer stage. When currentQuestion has reached the level count the category
     * is over, and the complete stage appears as success if setCategoryProgress reported an
     * unlock, failure otherwise. If not, GameScreen is asked for another question of the same
     * category, which routes back to nextQuestion(String, int) and then re-enables the question
     * stage; the 0 id is ignored in STANDARD mode.
     */
    public void nextQuestion() {
        if (gameMode.equals(GameMode.STANDARD)) {
            StandardGameModeData gameModeData = (StandardGameModeData) gameScreen.getGameModeManager().getGameModeData();

            // Czy odpowiedzial na wszystkie pytania?
            if (gameModeData.getCurrentQuestion() >= GameHelper.ABCD_LEVEL_QUESTIONS_COUNT) {
                // Czy odblokowal nowa kategorie?
                TextABCDSubCategoryCompleteStage.StageType stageType = TextABCDSubCategoryCompleteStage.StageType.STANDARD_FAILURE;
                if (gameModeData.isNewUnlocked())
                    stageType = TextABCDSubCategoryCompleteStage.StageType.STANDARD_SUCCESS;

                gameScreen.showTextABCDSubCategoryCompleteStage(gameModeData.getCurrentCategory().getId(), stageType);
            }
            else {
                gameScreen.nextQuestion(gameModeData.getCurrentCategory().getId(), 0);
            }
        }
    }

    /**
     * In STANDARD mode the question id is ignored and a random question of the category is picked;
     * a null category shows nothing. Other modes show the given id directly.
     */
    public void nextQuestion(String categoryId, int questionId) {
        if (gameMode.equals(GameMode.STANDARD)) {
            if (categoryId != null)
                showQuestionOfCategory(categoryId);
        }
        else {
            questionStage.showQuestion(questionId);
        }
    }

    /**
     * Filters all ABCD questions down to the given category, then draws random positions in that
     * filtered list until one not in questionsAsked comes up. Positions, not question ids, are
     * recorded. Example: with 5 questions in the category and positions 0 and 3 already asked, a
     * draw of 0 or 3 is repeated and 1, 2 or 4 is accepted.
     */
    public void showQuestionOfCategory(String categoryId) {
        List<TextABCDQuestion> questions = ResourceManager.INSTANCE.getABCDQuestions();

        List<TextABCDQuestion> categoryQuestions = new ArrayList<TextABCDQuestion>();
        for (TextABCDQuestion question : questions) {
            if (question.getCategory().equals(categoryId))
                categoryQuestions.add(question);
        }

        StandardGameModeData data = (StandardGameModeData) gameModeData;

        // Losowe pytanie
        Random random = new Random();
        int randomQuestion;
        do {
            randomQuestion = random.nextInt(categoryQuestions.size());
        } while (data.getQuestionsAsked().contains(randomQuestion));

        // Refreshed on every question so nextQuestion() can return to the same category.
        data.setCurrentCategory(ResourceManager.INSTANCE.getCategory(categoryId));
        data.getQuestionsAsked().add(randomQuestion);
        questionStage.showQuestion(categoryQuestions.get(randomQuestion).getId());
    }

    /**
     * Records a right answer in STANDARD mode and hands off to the correct-answer stage.
     */
    public void correct(TextABCDQuestion question, int questionIndex, int answerIndex) {
        if (gameMode.equals(GameMode.STANDARD)) {
            StandardGameModeData data = ((StandardGameModeData) gameModeData);

            // The slot is marked before the counter moves: on the first answer slot 0 turns
            // correct and currentQuestion becomes 1. The check after the increment means the
            // answer that brings the counter up to the level count saves the score and records
            // whether a new category was unlocked.
            questionStage.getQuestionsProgressBar().setCorrect(data.getCurrentQuestion());

            data.incrementCurrentQuestion();
            data.incrementCorrectAnswers();

            // Czy zakonczyl kategorie?
            if (data.getCurrentQuestion() >= GameHelper.ABCD_LEVEL_QUESTIONS_COUNT) {
                // Czy nowa kategoria odblokowana?
                data.setNewUnlocked(GameDataManager.INSTANCE.setCategoryProgress(question.getCategory(), data.getCorrectAnswers()));
            }

            gameScreen.showABCDAnswerStage(question, questionIndex, answerIndex, TextABCDAnswerStage.StageType.STANDARD_CORRECT);
        }
        else {
            // Outside STANDARD mode progress is kept per question: index 3 unlocks the level named
            // "question3", and a finished category unlocks the next one.
            GameDataManager.INSTANCE.unlockLevel("question".concat(Integer.toString(questionIndex)));

            // Sprawdz kategorie
            if (GameHelper.isABCDCategoryComplete(question.getCategory())) {
                GameHelper.unlockNextCategory(question.getCategory());
            }
        }
    }

    /**
     * Same steps as correct except correctAnswers is not raised, so a wrong answer still advances
     * the counter and can end the category; outside STANDARD mode nothing happens.
     */
    public void wrong(TextABCDQuestion question, int questionIndex, int answerIndex) {
        if (gameMode.equals(GameMode.STANDARD)) {
            StandardGameModeData data = ((StandardGameModeData) gameModeData);

            questionStage.getQuestionsProgressBar().setWrong(data.getCurrentQuestion());

            data.incrementCurrentQuestion();

            // Czy zakonczyl kategorie?
            if (data.getCurrentQuestion() >= GameHelper.ABCD_LEVEL_QUESTIONS_COUNT) {
                // Czy nowa kategoria odblokowana?
                data.setNewUnlocked(GameDataManager.INSTANCE.setCategoryProgress(question.getCategory(), data.getCorrectAnswers()));
            }

            gameScreen.showABCDAnswerStage(question, questionIndex, answerIndex, TextABCDAnswerStage.StageType.STANDARD_WRONG);
        }
    }

    /**
     * Base type for mode state; its private constructor is reachable only from classes nested in
     * this manager, such as StandardGameModeData.
     */
    public class GameModeData {

        private GameModeData() {

        }
    }

    /**
     * Per-category session state for STANDARD mode, created once with the manager; its counters
     * only grow, and a new GameScreen brings a new manager with fresh counters.
     */
    public class StandardGameModeData extends GameModeData {

        private Category currentCategory = null;
        /**
         * Answers given so far in the category, which is also the next progress-bar slot to mark.
         */
        private int currentQuestion = 0;
        /**
         * Positions within the category's filtered question list, used to avoid repeats.
         */
        private List<Integer> questionsAsked = new ArrayList<Integer>();
        private int correctAnswers = 0;
        private boolean newUnlocked = false;

        public StandardGameModeData() {
        }

        public int getCurrentQuestion() {
            return currentQuestion;
        }

        public void incrementCurrentQuestion() {
            this.currentQuestion++;
        }

        public List<Integer> getQuestionsAsked() {
            return questionsAsked;
        }

        public void incrementCorrectAnswers() {
            this.correctAnswers++;
        }

        public int getCorrectAnswers() {
            return correctAnswers;
        }

        public Category getCurrentCategory() {
            return currentCategory;
        }

        public void setCurrentCategory(Category currentCategory) {
            this.currentCategory = currentCategory;
        }

        public boolean isNewUnlocked() {
            return newUnlocked;
        }

        public void setNewUnlocked(boolean newUnlocked) {
            this.newUnlocked = newUnlocked;
        }
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public GameModeData getGameModeData() {
        return gameModeData;
    }
}
