/*
 * Static global settings: debug flag, progress-reset flag, active quiz variant and default font
 * name.
 */
package pl.evdatia.quizframework.config;

public class QuizConfig {

    // WYLACZYC PRZY WYDANIU:
    public static boolean DEBUG = false;
    public static boolean RESET_PROGRESS = false;
    public static QuizType TYPE = QuizType.TEXT_ABCD_QUESTION_QUIZ;

    public static String DEFAULT_FONT = "oswald";
}
