/*
 * Shows the splash screen: a logo above a localized loading label in a top-aligned table, with
 * dots added to the label as time passes. The constructor takes the texture, a size-40 default
 * font and the text from the shared resource manager, so those must be loadable before the stage
 * is built.
 */
package pl.evdatia.quizframework.splash.stage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.viewport.Viewport;

import pl.evdatia.quizframework.config.QuizConfig;
import pl.evdatia.quizframework.splash.screen.SplashScreen;
import pl.evdatia.quizframework.utilities.ResourceManager;

public class SplashScreenStage extends Stage {

    private Image logo;
    private Label loading;
    private Table table;
    SplashScreen splashScreen;

    public SplashScreenStage(SplashScreen splashScreen, Viewport viewport) {
        super(viewport);
        this.splashScreen = splashScreen;
        logo = new Image(ResourceManager.INSTANCE.getTexture("logo.png"));

        Label.LabelStyle ls = new Label.LabelStyle();
        ls.font = ResourceManager.INSTANCE.getBitmapFont(new ResourceManager.FontDescriptor(QuizConfig.DEFAULT_FONT, 40));
        ls.fontColor = Color.BLACK;
        loading = new Label(ResourceManager.INSTANCE.getI18NBundle().get("ui.loading"), ls);
        setupLayout();
    }

    private void setupLayout() {
        table = new Table();
        // Filling the parent makes the table span the viewport, so top() puts the logo 180 units
        // below the top edge with the label under it.
        table.setFillParent(true);
        table.top();
        table.add(logo).padTop(180).padBottom(120);
        table.row();
        table.add(loading);
        addActor(table);
    }

    float dotTimer = 0;
    String dots = "";

    @Override
    public void act(float delta) {
        super.act(delta);

        // Every half second one dot is added; on the fourth tick the suffix reaches four
        // characters and is cleared, so it cycles through none, one, two and three dots every two
        // seconds. Resetting the timer to zero drops any overshoot past 0.5.
        dotTimer += delta;
        if (dotTimer > 0.5f) {
            dotTimer = 0;
            dots = dots.concat(".");
            if (dots.length() > 3) {
                dots = "";
            }
            loading.setText(ResourceManager.INSTANCE.getI18NBundle().get("ui.loading").concat(dots));
        }
    }
}
