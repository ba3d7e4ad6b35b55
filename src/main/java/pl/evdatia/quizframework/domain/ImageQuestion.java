/*
 * A BaseQuestion carrying three strings, the answer, the owning category id and a texture id, each
 * with a plain getter and setter. The empty constructor lets it be created bare and filled later
 * through the setters.
 */
package pl.evdatia.quizframework.domain;

import pl.evdatia.quizframework.domain.base.BaseQuestion;

public class ImageQuestion extends BaseQuestion {

    private String answer;
    private String categoryId;
    private String textureId;

    public ImageQuestion() {

    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getTextureId() {
        return textureId;
    }

    public void setTextureId(String textureId) {
        this.textureId = textureId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

}
