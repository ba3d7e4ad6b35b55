/*
 * Hosts one quiz session: a background, a question stage, a result stage and a rating stage drawn
 * in layers each frame. The constructor picks the stages by QuizConfig.TYPE; for the text ABCD
 * variant it also creates TextABCDGameModeManager, which calls back into showABCDAnswerStage,
 * showTextABCDSubCategoryCompleteStage and nextQuestion. Answers move control from the question
 * stage to the result stage through timed tasks on animationTimer, and nextQuestion moves it back.
 * Result stages can be replaced at run time, so every swap rebuilds the input multiplexer. The
 * exit methods open MainMenuScreen before disposing this screen.
 */
package pl.evdatia.quizframework.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.FitViewport;

import pl.evdatia.quizframework.QuizGame;
import pl.evdatia.quizframework.config.QuizConfig;
import pl.evdatia.quizframework.config.QuizType;
import pl.evdatia.quizframework.domain.ImageQuestion;
import pl.evdatia.quizframework.domain.TextABCDQuestion;
import pl.evdatia.quizframework.game.mode.TextABCDGameModeManager;
import pl.evdatia.quizframework.game.stage.CategoryCompleteStage;
import pl.evdatia.quizframework.game.stage.CorrectAnswerStage;
import pl.evdatia.quizframework.game.stage.ImageQuestionStage;
import pl.evdatia.quizframework.game.stage.RateStage;
import pl.evdatia.quizframework.game.stage.SubCategoryCompleteStage;
import pl.evdatia.quizframework.game.stage.abcd.TextABCDAnswerStage;
import pl.evdatia.quizframework.game.stage.abcd.TextABCDCategoryCompleteStage;
import pl.evdatia.quizframework.game.stage.abcd.TextABCDQuestionStage;
import pl.evdatia.quizframework.game.stage.abcd.TextABCDSubCategoryCompleteStage;
import pl.evdatia.quizframework.game.stage.base.BaseQuestionStage;
import pl.evdatia.quizframework.game.stage.base.BaseWinStage;
import pl.evdatia.quizframework.menu.screen.MainMenuScreen;
import pl.evdatia.quizframework.menu.stage.ABCDLevelChoiceStage;
import pl.evdatia.quizframework.menu.stage.LevelChoiceStage;
import pl.evdatia.quizframework.menu.stage.ShopStage;
import pl.evdatia.quizframework.utilities.GameDataManager;
import pl.evdatia.quizframework.utilities.GameHelper;
import pl.evdatia.quizframework.utilities.ResourceManager;

public class GameScreen implements Screen {

    /**
     * Runs the delayed transitions; stopped in dispose.
     */
    Timer animationTimer;

    private final QuizGame game;

    private OrthographicCamera camera;
    private FitViewport viewport;

    private BaseQuestionStage questionStage;
    private TextABCDGameModeManager gameModeManager;

    /**
     * Replaced by the show...CompleteStage methods, each of which disposes the previous stage
     * first.
     */
    private BaseWinStage winStage;
    private RateStage rateStage;

    InputProcessor backProcessor;

    public GameScreen(final QuizGame game, String categoryId, int questionId) {
        this.game = game;

        camera = new OrthographicCamera();
        // Every stage is built on this one viewport, so a single update in resize covers them all.
        viewport = new FitViewport(GameHelper.VIEWPORT_WIDTH, GameHelper.VIEWPORT_HEIGHT, camera);
        viewport.apply();

        animationTimer = new Timer();

        if (QuizConfig.TYPE.equals(QuizType.TEXT_ABCD_QUESTION_QUIZ)) {
            questionStage = new TextABCDQuestionStage(this, viewport);

            // Inicjalizuj opcje
            gameModeManager = new TextABCDGameModeManager(this, (TextABCDQuestionStage) questionStage);
            // Created after the question stage it drives; in STANDARD mode questionId is ignored
            // and a random question of categoryId is shown.
            gameModeManager.nextQuestion(categoryId, questionId);

            // Odpowiedz
            winStage = new TextABCDAnswerStage(this, viewport);
        }
        else if (QuizConfig.TYPE.equals(QuizType.IMAGE_QUESTION_QUIZ)) {
            questionStage = new ImageQuestionStage(this, viewport);
            questionStage.showQuestion(questionId);

            winStage = new CorrectAnswerStage(this, viewport);
        }

        // Ekran oceny gry
        rateStage = new RateStage(this, viewport);

        // Escape or BACK both act as back; returning false lets other processors still see
        // the key.
        backProcessor = new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
                    ResourceManager.INSTANCE.playSound("clickSound");
                    questionStage.onClickBackButton();
                }

                return false;
            }
        };

        // The multiplexer needs questionStage, winStage and backProcessor to exist, so it is set
        // up last.
        setDefaultInputMultiplexer();

        setDefaultBackground();
    }

    /**
     * Empty; the background is drawn in render from ResourceManager.
     */
    public void setDefaultBackground() {
    }

    /**
     * Draw order sets the layering: background, question stage with its custom sprites and any
     * special category background, then the result stage while enabled, and the rating stage last
     * so it covers everything. Stages act on Gdx delta time rather than the delta parameter.
     */
    @Override
    public void render(float delta) {
        // clear the screen with black
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        camera.update();
        game.batch.setProjectionMatrix(camera.combined);

        questionStage.act(Gdx.graphics.getDeltaTime());

        if (winStage.isEnabled())
            winStage.act(Gdx.graphics.getDeltaTime());

        rateStage.act();

        game.batch.begin();
        // Background
        ResourceManager.INSTANCE.getBackground().draw(game.batch, 0, 0, GameHelper.VIEWPORT_WIDTH, GameHelper.VIEWPORT_HEIGHT);
        game.batch.end();

        questionStage.draw();
        game.batch.begin();
        questionStage.customDraw();
        // Exact class comparison, so subclasses of these stages get no extra full-screen region;
        // the region name comes from the category id, e.g. category "animals" draws "bg-animals".
        if (winStage.isEnabled() && winStage.getClass().equals(SubCategoryCompleteStage.class)) {
            game.batch.draw(ResourceManager.INSTANCE.getRegion("bg-" + ((SubCategoryCompleteStage) winStage).getCategoryId()), 0, 0);
        }
        if (winStage.isEnabled() && winStage.getClass().equals(CategoryCompleteStage.class)) {
            game.batch.draw(ResourceManager.INSTANCE.getRegion("bg-category-complete"), 0, 0);
        }
        game.batch.end();

        if (winStage.isEnabled()) {
            winStage.draw();
            game.batch.begin();
            winStage.customDraw();
            game.batch.end();
        }

        rateStage.draw();
    }

    public TextABCDGameModeManager getGameModeManager() {
        return gameModeManager;
    }

    /**
     * Order matters: the question stage sees events first, then the result stage, then the back
     * handler, and a processor returning true stops the rest. Must be called again whenever
     * winStage is replaced, since the multiplexer keeps the old object.
     */
    public void setDefaultInputMultiplexer() {
        InputMultiplexer multiplexer = new InputMultiplexer(questionStage, winStage, backProcessor);
        Gdx.input.setInputProcessor (multiplexer);
    }

    /**
     * Used while the rating box is up: only it and the back key receive input.
     */
    public void setRateStageInputMultiplexer() {
        InputMultiplexer multiplexer = new InputMultiplexer(rateStage, backProcessor);
        Gdx.input.setInputProcessor (multiplexer);
    }

    /**
     * The menu is shown first; dispose then releases this screen's stages.
     */
    public void exitGame() {
        // Switching screens first means this screen is no longer current when its stages are
        // released.
        game.setScreen(new MainMenuScreen(game));
        dispose();
    }

    /**
     * Returns to MainMenuScreen with the level choice stage of the quiz variant.
     */
    public void exitGame(String categoryId) {
        MainMenuScreen nextScreen = new MainMenuScreen(game);
        game.setScreen(nextScreen);
        if (QuizConfig.TYPE.equals(QuizType.IMAGE_QUESTION_QUIZ)) {
            LevelChoiceStage stage = new LevelChoiceStage(nextScreen, nextScreen.getViewport());
            // A null category leaves the choice stage at its default view.
            if (categoryId != null)
                stage.showParentCategory(categoryId);
            nextScreen.changeStage(stage);
            // Returns early so the ABCD stage below is built only for the other quiz types.
            dispose();
            return;
        }
        ABCDLevelChoiceStage stage = new ABCDLevelChoiceStage(nextScreen, nextScreen.getViewport());
        if (categoryId != null)
            stage.showCategory(categoryId);
        nextScreen.changeStage(stage);

        dispose();
    }

    public void exitGameIntoShop() {
        MainMenuScreen nextScreen = new MainMenuScreen(game);
        game.setScreen(nextScreen);
        ShopStage stage = new ShopStage(nextScreen, nextScreen.getViewport());
        nextScreen.changeStage(stage);

        dispose();
    }

    /**
     * Timeline: the question stage is disabled now, the result is filled in and starts fading in
     * at 0.5 s, and the result stage is enabled at 0.9 s, once the 0.4 s fade has finished.
     */
    public void showCorrectAnswerStage(final ImageQuestion question, final int id) {
        questionStage.disable();
        animationTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                // Pokaz efekty przejscia
                CorrectAnswerStage correctAnswerStage = (CorrectAnswerStage) winStage;
                correctAnswerStage.setCorrectAnswer(question, id);
                correctAnswerStage.addAction(Actions.fadeIn(0.4f));

                animationTimer.scheduleTask(new Timer.Task() {
                    @Override
                    public void run() {
                        winStage.enable();
                    }
                }, 0.4f);
            }
        }, 0.5f);
    }

    /**
     * Called by TextABCDGameModeManager
     */
    public void showABCDAnswerStage(final TextABCDQuestion question, final int questionIndex, final int answerIndex, final TextABCDAnswerStage.StageType stageType) {
        // Ukryj aktualne pytanie
        questionStage.disable();
        // The result stage is reused; only its appearance and content change per answer.
        final TextABCDAnswerStage nextStage = (TextABCDAnswerStage) winStage;

        // Przygotuj strone z podpowiedia
        nextStage.setAppearanceType(stageType);
        nextStage.setAnswer(question, questionIndex, answerIndex);

        // Pokaz efekty przejscia
        nextStage.addAction(Actions.fadeIn(0.4f));

        // Wlacz nowa strone
        animationTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                winStage.enable();
            }
        }, 0.1f);

        if (canShowInterstitialAd()) {
            animationTimer.scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    if (!QuizConfig.DEBUG) {
                        game.adHandler.showInterstitialAd();
                    }
                }
            }, 0.6f);
        }
    }

    /**
     * Returns false in two cases: the last answer of a category when the rate box is due (correct
     * and wrong have already advanced currentQuestion, so it equals the level count there), and
     * the early answers of a player with zero game progress. Example: currentQuestion 2 with
     * progress 0 shows no ad; currentQuestion 4 does.
     */
    private boolean canShowInterstitialAd() {
        boolean canShow = true;

        // nie wyswietlaj InterstitialAd, jesli na koncu kategorii pokaze sie okno oceny
        TextABCDGameModeManager.StandardGameModeData gameModeData = (TextABCDGameModeManager.StandardGameModeData) gameModeManager.getGameModeData();

        if (gameModeData.getCurrentQuestion() == GameHelper.ABCD_LEVEL_QUESTIONS_COUNT && GameDataManager.INSTANCE.getShowRateBox()) {
            canShow = false;
        }

        // nie wyswietlaj InterstitialAd jesli gra dopiero co wystartowała
        if (gameModeData.getCurrentQuestion() < 4 && GameDataManager.INSTANCE.getGameProgress() == 0) {
            canShow = false;
        }

        return canShow;
    }

    /**
     * Called by TextABCDGameModeManager
     */
    public void showTextABCDSubCategoryCompleteStage(final String categoryId, final TextABCDSubCategoryCompleteStage.StageType stageType) {
        // The old result stage is disposed before its replacement is built, and the multiplexer is
        // rebuilt after the swap so input no longer goes to the disposed stage.
        winStage.dispose();

        final TextABCDSubCategoryCompleteStage nextStage = new TextABCDSubCategoryCompleteStage(this, viewport, categoryId);
        nextStage.setAppearanceType(stageType);

        winStage = nextStage;
        setDefaultInputMultiplexer();

        // Only a success starts the stars and opens the rating stage, 0.1 s later.
        if (stageType.equals(TextABCDSubCategoryCompleteStage.StageType.STANDARD_SUCCESS)) {
            animationTimer.scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    nextStage.startStarsEffect();

                    // Pokaz ekran oceny
                    rateStage.show();
                }
            }, 0.1f);
        }
    }

    /**
     * Same swap without a rating prompt; this stage class also makes render draw the category's
     * own background region.
     */
    public void showSubCategoryCompleteStage(String categoryId) {
        winStage.dispose();

        final SubCategoryCompleteStage nextStage = new SubCategoryCompleteStage(this, viewport, categoryId);

        animationTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                nextStage.startStarsEffect();
            }
        }, 0.1f);

        winStage = nextStage;
        setDefaultInputMultiplexer();
    }

    /**
     * This stage class also makes render draw the bg-category-complete region.
     */
    public void showCategoryCompleteStage(String categoryId) {
        winStage.dispose();

        final CategoryCompleteStage nextStage = new CategoryCompleteStage(this, viewport, categoryId);

        animationTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                nextStage.startStarsEffect();
            }
        }, 0.1f);

        winStage = nextStage;
        setDefaultInputMultiplexer();
    }

    /**
     * Text ABCD counterpart of the swap above; stars start 0.1 s after it.
     */
    public void showTextABCDCategoryCompleteStage(String categoryId) {
        winStage.dispose();

        final TextABCDCategoryCompleteStage nextStage = new TextABCDCategoryCompleteStage(this, viewport, categoryId);

        animationTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                nextStage.startStarsEffect();
            }
        }, 0.1f);

        winStage = nextStage;
        setDefaultInputMultiplexer();
    }


    /**
     * For callers without a category; in STANDARD ABCD mode a null category shows no new question.
     */
    public void nextQuestion(int questionId) {
        nextQuestion(null, questionId);
    }

    /**
     * Shows next question.
     */
    public void nextQuestion(String categoryId, int questionId) {
        // Once the question is chosen, the question stage becomes active and the result stage
        // inactive; render draws the result stage only while it is enabled, so this also hides it.
        if (QuizConfig.TYPE.equals(QuizType.TEXT_ABCD_QUESTION_QUIZ)) {
            gameModeManager.nextQuestion(categoryId, questionId);
        }
        else {
            questionStage.showQuestion(questionId);
        }

        // Now questionStage is responsible for inputs
        questionStage.enable();

        // Now InputController is disabled in winStage
        winStage.disable();
    }

    @Override
    public void resize(int width, int height) {
        // Updating the shared viewport resizes every stage, and the true flag recenters the
        // camera.
        questionStage.getViewport().update(width, height, true);
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Stops the animation timer and releases the question, result and rating stages.
     */
    @Override
    public void dispose() {
        // Stopping the timer first keeps pending transition tasks from running against stages that
        // are being disposed.
        animationTimer.stop();
        questionStage.dispose();
        winStage.dispose();
        rateStage.dispose();
    }

    public QuizGame getGame() {
        return game;
    }
}
