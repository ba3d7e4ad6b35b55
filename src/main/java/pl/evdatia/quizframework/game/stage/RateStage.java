/*
 * Shows the rating prompt as an overlay: a centred table starts at scale 0 and holds one panel at
 * a time. The first panel asks whether the player likes the game; yes replaces it with the rate
 * panel and no with the sorry panel, each time by clearing the table and adding the other panel.
 * Every final button hides the overlay, and all of them except later clear the saved show-rate
 * flag that show checks before it opens. show and hide also switch the screen between its
 * rate-stage and default input multiplexers.
 */
package pl.evdatia.quizframework.game.stage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.Viewport;

import pl.evdatia.quizframework.config.QuizConfig;
import pl.evdatia.quizframework.game.screen.GameScreen;
import pl.evdatia.quizframework.utilities.GameDataManager;
import pl.evdatia.quizframework.utilities.ResourceManager;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class RateStage extends Stage {
    /**
     * The three panels are built once in the constructor; table holds only one of them at a time.
     */
    private Table likeTable;
    private Table sorryTable;
    private Table rateTable;
    private Table table;
    /**
     * Each panel has its own 1x1 white background texture at 90% opacity, freed in dispose.
     */
    private Texture likeTexture;
    private Texture sorryTexture;
    private Texture rateTexture;
    public GameScreen gameScreen;

    public RateStage(final GameScreen gameScreen, final Viewport viewport) {
        super(viewport);

        this.gameScreen = gameScreen;

        table = new Table();
        table.setFillParent(true);
        table.center();

        setupLikeTable();
        setupSorryTable();
        setupRateTable();

        addActor(table);

        // Transform lets the scale actions take effect; scale 0 keeps the overlay invisible until
        // show, and the scaling pivots around (200, 300).
        table.setTransform(true);
        table.setScale(0.0f);
        table.setOrigin(200, 300);
    }

    /**
     * This is the only setup method that puts its panel into table; the sorry and rate panels are
     * added later by the no and yes handlers.
     */
    private void setupLikeTable() {
        likeTable = new Table();
        likeTable.setDebug(QuizConfig.DEBUG);

        // The pixmap is only needed until the texture is created from it, so it is freed right
        // after.
        final Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(1.0f, 1.0f, 1.0f, 0.9f);
        pixmap.fill();

        likeTexture = new Texture(pixmap);
        pixmap.dispose();
        likeTable.setBackground(new TextureRegionDrawable(new TextureRegion(likeTexture)));
        likeTable.top();

        Label likeLabel = new Label(ResourceManager.INSTANCE.getI18NBundle().get("ui.rate.doYouLike"), ResourceManager.INSTANCE.getLabelStyle("oswald30LabelStyle"));
        likeLabel.setColor(Color.BLACK);
        // The label spans both button columns of the row below it.
        likeTable.add(likeLabel).padTop(60).colspan(2);

        likeTable.row().padTop(50);

        TextButton noButton = new TextButton(ResourceManager.INSTANCE.getI18NBundle().get("ui.rate.no"), (TextButton.TextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("dimmedButtonStyle"));
        noButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClickLikeNo();
            }
        });

        likeTable.add(noButton).width(160).height(80).padRight(10).padBottom(60);

        TextButton yesButton = new TextButton(ResourceManager.INSTANCE.getI18NBundle().get("ui.rate.yes"), (TextButton.TextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("dimmedButtonStyle"));
        yesButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClickLikeYes();
            }
        });

        likeTable.add(yesButton).width(160).height(80).padLeft(10).padBottom(60);

        table.add(likeTable).width(600);
    }

    /**
     * Built now but only shown after the player answers no.
     */
    private void setupSorryTable() {
        sorryTable = new Table();
        sorryTable.setDebug(QuizConfig.DEBUG);

        final Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(1.0f, 1.0f, 1.0f, 0.9f);
        pixmap.fill();

        sorryTexture = new Texture(pixmap);
        pixmap.dispose();
        sorryTable.setBackground(new TextureRegionDrawable(new TextureRegion(sorryTexture)));
        sorryTable.top();

        Label sorryLabel = new Label(ResourceManager.INSTANCE.getI18NBundle().get("ui.rate.sorry"), ResourceManager.INSTANCE.getLabelStyle("oswald30LabelStyle"));
        sorryLabel.setColor(Color.BLACK);
        sorryTable.add(sorryLabel).padTop(60).colspan(2);

        sorryTable.row().padTop(50);

        TextButton closeButton = new TextButton(ResourceManager.INSTANCE.getI18NBundle().get("ui.rate.close"), (TextButton.TextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("dimmedButtonStyle"));
        closeButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClickSorryClose();
            }
        });

        sorryTable.add(closeButton).width(500).height(90).padBottom(60);
    }

    /**
     * Stacks the rate, later and never buttons in a single column.
     */
    private void setupRateTable() {
        rateTable = new Table();
        rateTable.setDebug(QuizConfig.DEBUG);

        final Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(1.0f, 1.0f, 1.0f, 0.9f);
        pixmap.fill();

        rateTexture = new Texture(pixmap);
        pixmap.dispose();
        rateTable.setBackground(new TextureRegionDrawable(new TextureRegion(rateTexture)));
        rateTable.top();

        Label rateLabel = new Label(ResourceManager.INSTANCE.getI18NBundle().get("ui.rate.wouldYou"), ResourceManager.INSTANCE.getLabelStyle("oswald30LabelStyle"));
        rateLabel.setColor(Color.BLACK);
        rateTable.add(rateLabel).padTop(60).colspan(2);

        rateTable.row().padTop(50);

        TextButton rateButton = new TextButton(ResourceManager.INSTANCE.getI18NBundle().get("ui.rate.rate"), (TextButton.TextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("dimmedButtonStyle"));
        rateButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClickRateRate();
            }
        });

        rateTable.add(rateButton).width(500).height(90);
        rateTable.row().padTop(30);

        TextButton laterButton = new TextButton(ResourceManager.INSTANCE.getI18NBundle().get("ui.rate.later"), (TextButton.TextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("dimmedQuestionStageButtonStyle"));
        laterButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClickRateLater();
            }
        });

        rateTable.add(laterButton).width(500).height(80);
        rateTable.row().padTop(30);

        TextButton neverButton = new TextButton(ResourceManager.INSTANCE.getI18NBundle().get("ui.rate.never"), (TextButton.TextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("dimmedQuestionStageButtonStyle"));
        neverButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                onClickRateNever();
            }
        });

        rateTable.add(neverButton).width(500).height(80).padBottom(60);
    }

    /**
     * Does nothing once the flag is cleared, so a player who rated, chose never or closed the
     * sorry panel is not asked again. The grow overshoots to 1.1 before settling at 1. The panel
     * shown is whichever one table still holds, so after a later answer it is the rate panel
     * again.
     */
    public void show() {
        if (GameDataManager.INSTANCE.getShowRateBox()) {
            gameScreen.setRateStageInputMultiplexer();
            table.addAction(sequence(Actions.scaleTo(1.1f, 1.1f, 0.3f), Actions.scaleTo(1.0f, 1.0f, 0.1f)));
        }
    }

    /**
     * Input goes back to the default multiplexer at once, while the shrink to 0 is still playing.
     */
    public void hide() {
        gameScreen.setDefaultInputMultiplexer();
        table.addAction(sequence(Actions.scaleTo(1.1f, 1.1f, 0.1f), Actions.scaleTo(0.0f, 0.0f, 0.2f)));
    }

    /**
     * Replacing the table's contents keeps its scale and position, so the new panel appears where
     * the old one was.
     */
    private void onClickLikeYes() {
        ResourceManager.INSTANCE.playSound("clickSound");

        table.clear();
        table.add(rateTable).width(600);
    }

    private void onClickLikeNo() {
        ResourceManager.INSTANCE.playSound("clickSound");

        table.clear();
        table.add(sorryTable).width(600);
    }

    private void onClickSorryClose() {
        ResourceManager.INSTANCE.playSound("clickSound");

        GameDataManager.INSTANCE.setShowRateBox(false);

        hide();
    }

    private void onClickRateRate() {
        ResourceManager.INSTANCE.playSound("clickSound");

        // Opening the rating counts as answered, so the flag is cleared and show will not open the
        // box again.
        gameScreen.getGame().playServices.rateGame();

        GameDataManager.INSTANCE.setShowRateBox(false);
        hide();
    }

    /**
     * Only hides the overlay; the flag stays set, so a later call to show opens the box again.
     */
    private void onClickRateLater() {
        ResourceManager.INSTANCE.playSound("clickSound");

        hide();
    }

    private void onClickRateNever() {
        ResourceManager.INSTANCE.playSound("clickSound");

        GameDataManager.INSTANCE.setShowRateBox(false);

        hide();
    }

    @Override
    public void dispose() {
        // Frees the three panel textures before the base stage disposes itself.
        likeTexture.dispose();
        sorryTexture.dispose();
        rateTexture.dispose();
        super.dispose();
    }
}
