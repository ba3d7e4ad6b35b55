/*
 * Quiz variants; the configured one selects which stages GameScreen builds.
 */
package pl.evdatia.quizframework.config;

public enum QuizType {
    IMAGE_QUESTION_QUIZ,
    IMAGE_REVEAL_QUESTION_QUIZ,
    TEXT_ABCD_QUESTION_QUIZ
}
