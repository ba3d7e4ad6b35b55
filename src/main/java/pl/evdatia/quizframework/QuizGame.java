/*
 * Sets up shared rendering objects and platform services, then moves start-up through two screens.
 * create builds the shared SpriteBatch and AssetManager, loads translations plus the background
 * and logo textures, and opens SplashScreen. loadMainMenu runs the ResourceManager loaders in a
 * fixed order and opens MainMenuScreen only if every one reports success, otherwise it asks the
 * app to exit. The three services come in through the constructor and stay in public fields for
 * screens to reach.
 */
package pl.evdatia.quizframework;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import pl.evdatia.quizframework.menu.screen.MainMenuScreen;
import pl.evdatia.quizframework.splash.screen.SplashScreen;
import pl.evdatia.quizframework.utilities.AdHandler;
import pl.evdatia.quizframework.utilities.InAppBilling;
import pl.evdatia.quizframework.utilities.PlayServices;
import pl.evdatia.quizframework.utilities.ResourceManager;

public class QuizGame extends Game {

    private AssetManager assetManager;

    /**
     * Kept public so screens can reach them through the game; GameScreen uses adHandler to request
     * interstitial ads.
     */
    public PlayServices playServices;
    public InAppBilling inAppBilling;
    public AdHandler adHandler;
    /**
     * One batch shared by all screens; GameScreen sets its projection and draws backgrounds
     * through it. Null until create runs.
     */
    public SpriteBatch batch;

    public QuizGame(PlayServices playServices, InAppBilling inAppBilling, AdHandler adHandler) {
        this.playServices = playServices;
        this.inAppBilling = inAppBilling;
        this.adHandler = adHandler;
    }

    @Override
    public void create() {
        batch = new SpriteBatch();
        assetManager = new AssetManager();

        // Translations and the two textures are loaded before SplashScreen is constructed, so they
        // are already available to it.
        ResourceManager.INSTANCE.loadI18N();
        ResourceManager.INSTANCE.loadTexture("bg.jpg");
        ResourceManager.INSTANCE.loadTexture("logo.png");

        setScreen(new SplashScreen(this));
        // Delivers the Android back key to the input processors, where GameScreen turns it into a
        // back action, instead of leaving the app.
        Gdx.input.setCatchBackKey(true);
    }

    /**
     * Each loader returns false on failure and the chain stops at the first false; translations
     * are loaded again here even though create already loaded them.
     */
    public void loadMainMenu() {
        // Wczytaj wszystkie zasoby
        if (!ResourceManager.INSTANCE.loadI18N()) {
            Gdx.app.exit();
            return;
        }

        // Gdx.app.exit only requests shutdown, so each failure also returns at once: no later
        // loader runs and the menu is not opened.
        if (!ResourceManager.INSTANCE.loadTextures()) {
            Gdx.app.exit();
            return;
        }

        if (!ResourceManager.INSTANCE.loadSounds()) {
            Gdx.app.exit();
            return;
        }

        // The only loader given the game's AssetManager, which dispose releases at the end.
        if (!ResourceManager.INSTANCE.loadRegions(assetManager)) {
            Gdx.app.exit();
            return;
        }

        if (!ResourceManager.INSTANCE.loadCategories()) {
            Gdx.app.exit();
            return;
        }

        if (!ResourceManager.INSTANCE.loadQuestions()) {
            Gdx.app.exit();
            return;
        }

        if (!ResourceManager.INSTANCE.loadImageQuestions()) {
            Gdx.app.exit();
            return;
        }

        if (!ResourceManager.INSTANCE.setupButtonStyles()) {
            Gdx.app.exit();
            return;
        }

        if (!ResourceManager.INSTANCE.setupLabelStyles()) {
            Gdx.app.exit();
            return;
        }

        // Reached only after every loader has succeeded, so the menu may assume resources are
        // present.
        setScreen(new MainMenuScreen(this));
    }

    /**
     * Null until create has run.
     */
    public AssetManager getAssetManager() {
        return assetManager;
    }

    @Override
    public void render() {
        // Game.render forwards the frame to the current screen.
        super.render();
    }

    public void exitGame() {
        Gdx.app.exit();
    }

    /**
     * Disposes shared resources, the batch and the asset manager with the atlas it loaded.
     */
    @Override
    public void dispose() {
        System.out.println("QuizGame dispose()");
        ResourceManager.INSTANCE.dispose();
        batch.dispose();
        assetManager.dispose();
    }
}
