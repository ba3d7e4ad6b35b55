/*
 * Runs the main menu: a camera and fit viewport of fixed virtual size, a background drawn over the
 * whole viewport, and one active menu stage drawn on top each frame. Stages are swapped through
 * changeStage, which disposes the old one and re-routes input so the new stage sees events before
 * a shared back-key handler. Stages call back into play or playABCDText to start a GameScreen, and
 * into exitGame to quit. The screen keeps only the current stage and disposes it on replacement or
 * in dispose.
 */
package pl.evdatia.quizframework.menu.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.viewport.FitViewport;

import pl.evdatia.quizframework.QuizGame;
import pl.evdatia.quizframework.config.QuizConfig;
import pl.evdatia.quizframework.game.mode.TextABCDGameModeManager;
import pl.evdatia.quizframework.game.screen.GameScreen;
import pl.evdatia.quizframework.menu.stage.BaseMenuStage;
import pl.evdatia.quizframework.menu.stage.MainMenuStage;
import pl.evdatia.quizframework.utilities.GameDataManager;
import pl.evdatia.quizframework.utilities.GameHelper;
import pl.evdatia.quizframework.utilities.ResourceManager;

/**
 * Ekran menu głównego.
 */
public class MainMenuScreen implements Screen {

    private final QuizGame game;

    private OrthographicCamera camera;
    private FitViewport viewport;

    private Image logoImage;

    private BaseMenuStage stage;
    private Color clearColor;
    private InputProcessor backProcessor;
    private ResourceManager.FontDescriptor creditsFontDescriptor;

    public MainMenuScreen(final QuizGame quizGame) {
        this.game = quizGame;

        camera = new OrthographicCamera();
        viewport = new FitViewport(GameHelper.VIEWPORT_WIDTH, GameHelper.VIEWPORT_HEIGHT, camera);

        // Sets the GL viewport from the fit viewport before the first frame is drawn.
        viewport.apply();

        logoImage = new Image(ResourceManager.INSTANCE.getTexture("logo.png"));

        // The stage gets this screen so it can later swap stages and start games through it.
        stage = new MainMenuStage(this, viewport);
        clearColor = Color.BLACK;

        // Reads the stage field at key-press time, so after changeStage the back key reaches the
        // new stage; returning false leaves the event unmarked as handled.
        this.backProcessor = new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                if(keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
                    ResourceManager.INSTANCE.playSound("clickSound");
                    stage.handleBackKeyPress();
                }
                return false;
            }
        };
        // The stage comes first so UI widgets receive input before the back-key handler.
        InputMultiplexer multiplexer = new InputMultiplexer(stage, this.backProcessor);
        Gdx.input.setInputProcessor(multiplexer);

        this.creditsFontDescriptor = new ResourceManager.FontDescriptor(QuizConfig.DEFAULT_FONT, 44);
        setDefaultBackground();
    }

    @Override
    public void render(float delta) {
        // Clears to clearColor, which starts as black and can be changed through setClearColor.
        Gdx.gl.glClearColor(this.clearColor.r, this.clearColor.g, this.clearColor.b, this.clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // --- Tło
        camera.update();
        // The batch uses the menu camera so the background is drawn in virtual viewport units, not
        // window pixels.
        game.batch.setProjectionMatrix(camera.combined);

        game.batch.begin();
        // Rysujemy tło.
        ResourceManager.INSTANCE.getBackground().draw(game.batch, 0, 0, GameHelper.VIEWPORT_WIDTH, GameHelper.VIEWPORT_HEIGHT);
        game.batch.end();

        // Advances stage actions by the frame time read from Gdx.graphics, then draws the stage
        // over the background.
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
    }

    public void play(int index) {
        // Starts a game with no category id; index is passed on as the screen's third argument.
        game.setScreen(new GameScreen(game, null, index));
    }

    public void playABCDText(String categoryId, TextABCDGameModeManager.GameMode gameMode) {
        // Only STANDARD mode records the parent of the chosen category as last played; every mode
        // then opens the same GameScreen at index 0.
        if(gameMode.equals(TextABCDGameModeManager.GameMode.STANDARD)) {
            GameDataManager.INSTANCE.setLastCategoryPlayed(
                    ResourceManager.INSTANCE.getParentCategory(categoryId).getId());
            game.setScreen(new GameScreen(game, categoryId, 0));
        }
        else {
            game.setScreen(new GameScreen(game, categoryId, 0));
        }
    }

    public void changeStage(BaseMenuStage newStage) {
        // The old stage is disposed first, and a new multiplexer is built because the previous one
        // still holds the disposed stage.
        stage.dispose();
        stage = newStage;
        InputMultiplexer multiplexer = new InputMultiplexer(stage, this.backProcessor);
        Gdx.input.setInputProcessor(multiplexer);
    }

    public void setClearColor(Color color) {
        this.clearColor = color;
    }

    public void exitGame() {
        // Disposes this screen's stage before asking the game to exit.
        this.dispose();
        game.exitGame();
    }

    public Image getLogoImage() {
        return logoImage;
    }

    public FitViewport getViewport() {
        return viewport;
    }

    /**
     * Empty body; it runs at construction and again whenever ABCDLevelChoiceStage is disposed.
     */
    public void setDefaultBackground() {
    }

    @Override
    public void dispose() {
        System.out.println("MainMenuScreen dispose()");
        stage.dispose();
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

    @Override
    public void resize(int width, int height) {
        // Zmieniamy wielkość viewportu wraz ze zmianą wielkości okna.
        stage.getViewport().update(width, height, true);
    }

    public QuizGame getGame() {
        return game;
    }
}
