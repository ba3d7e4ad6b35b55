/*
 * Builds one shop entry as a full-viewport-width row: the item image, then the name with an
 * optional description under it, then the price. The price arrives as ready-made text, and only
 * its first character is inspected, to choose its colour.
 */
package pl.evdatia.quizframework.menu.button;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import pl.evdatia.quizframework.utilities.GameHelper;
import pl.evdatia.quizframework.utilities.ResourceManager;

public class ShopButton extends ImageTextButton {
    public ShopButton(Image image, String name, String desc, String price) {
        // The button's own label text is empty; all visible text lives in the nested table.
        super("", (ImageTextButtonStyle) ResourceManager.INSTANCE.getButtonStyle("shopButtonStyle"));

        Color priceTextColor = Color.BLACK;
        // A price beginning with "0", such as "0.99", is shown in the description's green, while
        // "1.99" stays black.
        if (price.startsWith("0")) {
            priceTextColor = Color.valueOf("278a2f");
        }

        Table layoutTable = new Table();

        Label itemName = new Label(name, ResourceManager.INSTANCE.getLabelStyle("oswald38LabelStyle"));
        itemName.setColor(Color.BLACK);
        Label itemDesc = new Label(desc, ResourceManager.INSTANCE.getLabelStyle("oswald30LabelStyle"));
        itemDesc.setColor(Color.valueOf("278a2f"));
        Label itemPrice = new Label(price, ResourceManager.INSTANCE.getLabelStyle("oswald38LabelStyle"));
        itemPrice.setColor(priceTextColor);

        layoutTable.left();
        layoutTable.add(image).setActorX(0);
        Table textTable = new Table();
        textTable.center();
        textTable.add(itemName);
        // The description row is added only for a non-empty desc, so an item with just a name
        // keeps a single centred line.
        if (!itemDesc.getText().toString().isEmpty()) {
            textTable.row();
            textTable.add(itemDesc);
        }
        layoutTable.add(textTable).width(340);

        layoutTable.add(itemPrice).expandX();

        this.add(layoutTable).width(GameHelper.VIEWPORT_WIDTH);

        this.setWidth(GameHelper.VIEWPORT_WIDTH);
    }


}
