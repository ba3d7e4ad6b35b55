/*
 * Shows the player's remaining credits as an icon next to a number, and keeps that number in step
 * with the saved credit count. The constructor sets the label from the current count. Each act()
 * then compares a cached value with GameDataManager and rewrites the label only when they differ,
 * so the text is not rebuilt every frame.
 */
package pl.evdatia.quizframework.game.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import pl.evdatia.quizframework.config.QuizConfig;
import pl.evdatia.quizframework.utilities.GameDataManager;
import pl.evdatia.quizframework.utilities.ResourceManager;

public class CreditButton extends Button {
    private Label creditLabel;
    /**
     * Last count written by act(). It starts at 0, so the first act() rewrites the label unless
     * the player has zero credits, in which case the constructor's text already matches.
     */
    private int currentCredits;

    public CreditButton(Image image) {
        super(ResourceManager.INSTANCE.getButtonStyle("emptyButtonStyle"));

        Table layoutTable = new Table();

        Label.LabelStyle creditLabelStyle = new Label.LabelStyle();
        creditLabelStyle.font = ResourceManager.INSTANCE.getBitmapFont(new ResourceManager.FontDescriptor(QuizConfig.DEFAULT_FONT, 48));
        creditLabelStyle.fontColor = Color.WHITE;

        creditLabel = new Label(String.valueOf(GameDataManager.INSTANCE.getCreditsLeft()), creditLabelStyle);
        creditLabel.setColor(Color.valueOf("fdd701"));

        layoutTable.left();
        layoutTable.add(image).width(108).height(108).setActorX(0);
        layoutTable.add(creditLabel);

        add(layoutTable);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (currentCredits != GameDataManager.INSTANCE.getCreditsLeft()) {
            creditLabel.setText(String.valueOf(GameDataManager.INSTANCE.getCreditsLeft()));
            currentCredits = GameDataManager.INSTANCE.getCreditsLeft();
        }
    }
}
