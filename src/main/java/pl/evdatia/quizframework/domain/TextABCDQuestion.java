package pl.evdatia.quizframework.domain;

import java.util.List;

import pl.evdatia.quizframework.domain.base.BaseQuestion;

/**
 * Text question with up to four answers, read from data/questions.json. The id equals the
 * question's position in the list; category holds the id of a leaf category and correctAnswer
 * the index of the right answer.
 */
public class TextABCDQuestion extends BaseQuestion {

    /**
     * ResourceManager.getQuestion looks a question up by list position, so this must equal its
     * position in the file.
     */
    private int id;
    private String category;
    private String question;
    private List<String> answers;
    /**
     * Zero-based index into answers.
     */
    private int correctAnswer;

    public int getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public String getQuestion() {
        return question;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public int getCorrectAnswer() {
        return correctAnswer;
    }
}
