package pl.evdatia.quizframework.splash.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.viewport.FitViewport;

import pl.evdatia.quizframework.QuizGame;
import pl.evdatia.quizframework.splash.stage.SplashScreenStage;
import pl.evdatia.quizframework.utilities.GameHelper;
import pl.evdatia.quizframework.utilities.ResourceManager;

/**
 * Shows the logo and the loading label over the background, then asks the game to load every
 * resource and open the main menu once the splash has been on screen.
 */
public class SplashScreen implements Screen {

    /**
     * Seconds the splash stays up before loading starts, so one cycle of the loading dots shows.
     */
    private static final float MIN_SHOW_TIME = 1.0f;

    private final QuizGame game;
    private OrthographicCamera camera;
    private FitViewport viewport;
    private SplashScreenStage stage;
    private float shownTime = 0;

    public SplashScreen(QuizGame game) {
        this.game = game;
        camera = new OrthographicCamera();
        viewport = new FitViewport(GameHelper.VIEWPORT_WIDTH, GameHelper.VIEWPORT_HEIGHT, camera);
        viewport.apply();
        stage = new SplashScreenStage(this, viewport);
    }

    @Override
    public void render(float delta) {
        // Loading blocks this thread, so it starts only after a frame of the splash was drawn.
        if (shownTime >= MIN_SHOW_TIME) {
            // Returns at once, as the game may have switched screens, which hides and so disposes
            // this one.
            game.loadMainMenu();
            return;
        }
        // Time is added only below the limit, so the first frame at or past one second starts
        // loading.
        shownTime += delta;

        // White shows wherever the background does not reach, such as bars outside the fitted
        // viewport.
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        camera.update();
        game.batch.setProjectionMatrix(camera.combined);
        game.batch.begin();
        // Drawn before the stage, so the logo and label sit on top.
        ResourceManager.INSTANCE.getBackground().draw(game.batch, 0, 0, GameHelper.VIEWPORT_WIDTH, GameHelper.VIEWPORT_HEIGHT);
        game.batch.end();

        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height, true);
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
        // Hiding frees the stage, so this instance cannot be shown again.
        dispose();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        stage.dispose();
    }
}
